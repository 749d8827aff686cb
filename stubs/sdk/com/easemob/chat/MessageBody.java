/*
 * Stand-in for the EaseMob chat SDK (not the real SDK), written from the app's callers.
 */
package com.easemob.chat;

/**
 * Content of a message; the stand-in has text only (TextMessageBody).
 */
public abstract class MessageBody {
}
