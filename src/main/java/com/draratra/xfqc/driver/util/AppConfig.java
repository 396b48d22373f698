package com.draratra.xfqc.driver.util;

public class AppConfig {
	/**
	 * Returns a fixed literal, so every caller gets the same value.
	 */
	public static String getAppId() {
		return "YOUR_APP_ID";
	}
}
