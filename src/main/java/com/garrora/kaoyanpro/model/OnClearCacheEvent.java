/*
 * Carries no data; when one is posted, UserCenterActivity reloads its header and name.
 */
package com.garrora.kaoyanpro.model;

public class OnClearCacheEvent {

}
