/*
 * Carries three login flags, all false by default; isLoginChanged is unboxed when it is read, so
 * it must stay non-null.
 */
package com.garrora.kaoyanpro.model;

public class OnLoginChangedEvent {
    
    public Boolean isLoginChanged = false;
    
    public boolean isChangeHeader = false;
    
    public Boolean isLoginOut = false;
    
}
