/*
 * Holds one place: a display title and name, the icon code PoiAdapter reads to pick a row image,
 * and its coordinates.
 */
package com.draratra.xfqc.point;

public class PoiItem {

	public String title;
	public String name;
	public int icon;
	public double latitude;
	public double longitude;

	public PoiItem() {
	}

	public PoiItem(double latitude, double longitude, String title,
			String name, int icon) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.title = title;
		this.name = name;
		this.icon = icon;
	}
}
