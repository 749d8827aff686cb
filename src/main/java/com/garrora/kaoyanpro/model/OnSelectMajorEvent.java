/*
 * Carries a chosen major model; the no-argument constructor leaves model null.
 */
package com.garrora.kaoyanpro.model;

public class OnSelectMajorEvent {
    
    public MajorModel model;
    
    public OnSelectMajorEvent() {
        super();
    }
    
    public OnSelectMajorEvent(MajorModel model) {
        super();
        this.model = model;
    }
    
}
