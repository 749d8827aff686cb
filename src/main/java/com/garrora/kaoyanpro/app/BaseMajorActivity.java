/*
 * Adds nothing to BaseSwipeActivity; subclasses get its behaviour unchanged.
 */
package com.garrora.kaoyanpro.app;

import com.daldaza.BaseSwipeActivity;

public class BaseMajorActivity extends BaseSwipeActivity {
}
