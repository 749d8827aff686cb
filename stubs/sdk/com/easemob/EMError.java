/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob;

/**
 * Error codes passed to EMConnectionListener.onDisconnected. They equal the errcode the stand-in
 * server's /chat/fetch answers with in that case.
 */
public class EMError {
	/** The same account logged in elsewhere. */
	public static final int CONNECTION_CONFLICT = 2;
	/** The account was removed. */
	public static final int USER_REMOVED = 3;
}
