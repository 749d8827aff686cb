/*
 * Stand-in for ShareSDK (not the real SDK), written from the app's callers.
 */
package cn.sharesdk.renren;

/**
 * Only the platform name is used; nothing shares to Renren.
 */
public class Renren {
	public static final String NAME = "Renren";
}
