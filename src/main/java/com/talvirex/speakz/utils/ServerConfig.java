/*
 * Global settings: the server's base API address and a muteFor value that starts at 0.
 */
package com.talvirex.speakz.utils;

public class ServerConfig {
	public static String serverUrl = "https://m.messenger.example/app/index.php?scallback=v3/";
	
	public static int muteFor = 0;
}
