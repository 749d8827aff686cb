/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
