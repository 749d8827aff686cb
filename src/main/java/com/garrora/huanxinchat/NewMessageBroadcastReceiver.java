/*
 * Empty class with no members, and not a BroadcastReceiver subclass.
 */
package com.garrora.huanxinchat;

public class NewMessageBroadcastReceiver
{
}
