package com.daldaza.widget.wheel;

/**
 * Told when the user starts moving a wheel and when it has come to rest on an item. Setting the
 * current item in code tells it nothing.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
