/*
 * Carries three strings, cat, action and label, and prints all of them in toString.
 */
package com.garrora.kaoyanpro.model;

public class GAEventModel extends BaseDataProvider {
    
    public String cat;
    public String action;
    public String label;
    @Override
    public String toString() {
        return "GAEventModel [cat=" + cat + ", action=" + action + ", label=" + label + "]";
    }
    
}
