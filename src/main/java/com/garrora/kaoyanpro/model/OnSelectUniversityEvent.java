/*
 * Carries a chosen university model plus three flags that are false by default; the one-argument
 * constructor sets only model and leaves every flag false.
 */
package com.garrora.kaoyanpro.model;

public class OnSelectUniversityEvent {
    
    public UniversityModel model;
    
    public boolean isPerfectInformation = false;
    
    public boolean isMyInfo = false;
    
    public boolean isHomeChangeUniversity = false;
    
    public OnSelectUniversityEvent() {
        super();
    }
    
    public OnSelectUniversityEvent(UniversityModel model) {
        super();
        this.model = model;
    }
    
}
