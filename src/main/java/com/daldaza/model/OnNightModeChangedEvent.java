package com.daldaza.model;

/**
 * Posted through EventBus when the night mode brightness changes; BaseActivity's
 * onNightModeChangedEvent applies nightValue (0–255) to its window.
 */
public class OnNightModeChangedEvent {
	public int nightValue;
}
