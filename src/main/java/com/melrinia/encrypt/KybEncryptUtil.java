/*
 * Loads a native library on class load and exposes its string getter.
 */
package com.melrinia.encrypt;

public class KybEncryptUtil {
	static {
		System.loadLibrary("kybencryptutil");
	}

	public native String getKybEncryptInfo();
}
