/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob;

/**
 * Connection state of the chat account, called on the main thread.
 */
public interface EMConnectionListener {
	/** After a login succeeded. */
	void onConnected();

	/** The account was logged out by the relay: EMError.CONNECTION_CONFLICT or EMError.USER_REMOVED. */
	void onDisconnected(int error);
}
