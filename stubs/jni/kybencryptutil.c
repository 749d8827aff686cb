/*
 * Stand-in for libkybencryptutil (not the real library), written from its caller
 * com.melrinia.encrypt.KybEncryptUtil: the key comes from the environment variable
 * KYB_ENCRYPT_KEY ("" when it is unset).
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_melrinia_encrypt_KybEncryptUtil_getKybEncryptInfo(JNIEnv *env, jobject thiz)
{
	const char *key = getenv("KYB_ENCRYPT_KEY");

	(void) thiz;
	return (*env)->NewStringUTF(env, key != NULL ? key : "");
}
