/*
 * Carries no data; a posted instance signals its subscribers by its type alone.
 */
package com.garrora.kaoyanpro.model;

public class OnRealnameEvent {

}
