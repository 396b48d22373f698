package com.draratra.xfqc.driver.util;

public class AppConfig {
	/**
	 * Returns a fixed literal, so every caller gets the same value.
	 */
	public static String getAppId() {
		return "YOUR_APP_ID";
	}

	/**
	 * Base address of the driver service: System property xfqc.service, else the placeholder.
	 */
	public static String getService() {
		return System.getProperty("xfqc.service", "https://api.driver-service.example/xxx/index.php");
	}

	/**
	 * Base address of the trace service (track/addpoint, track/getdistance): System property xfqc.trace, else Baidu's.
	 */
	public static String getTrace() {
		return System.getProperty("xfqc.trace", "http://yingyan.baidu.com/api/v3");
	}

	/**
	 * Base address of the place search (place/v2/search): System property xfqc.place, else Baidu's.
	 */
	public static String getPlace() {
		return System.getProperty("xfqc.place", "http://api.map.baidu.com/place/v2");
	}

	/**
	 * Push broker as host:port: System property xfqc.broker, else the placeholder.
	 */
	private static String[] getBroker() {
		return System.getProperty("xfqc.broker", "push.example:1883").split(":");
	}

	public static String getBrokerHost() {
		return getBroker()[0];
	}

	public static int getBrokerPort() {
		return Integer.parseInt(getBroker()[1]);
	}
}
