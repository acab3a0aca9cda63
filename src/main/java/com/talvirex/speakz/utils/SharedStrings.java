/*
 * Two static strings that start empty and hold whatever value was last assigned to them anywhere
 * in the process.
 */
package com.talvirex.speakz.utils;

/**
 * This class contains the modifiable shared data that needs to be shared
 * across the activities and services of the application.
 */
public class SharedStrings {
	/////////////////// GLOBAL STRINGS ///////////////////
	public static String registrationId = "";
	public static String secondaryText = "";
}
