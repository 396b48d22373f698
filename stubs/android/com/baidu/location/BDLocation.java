// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): a GPS fix from Android, with the address Android's Geocoder gives ("" when none).
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final Address address;

    BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getAddrStr() {
        return address == null || address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
    }

    public String getCity() {
        return address == null || address.getLocality() == null ? "" : address.getLocality();
    }

    public String getDistrict() {
        return address == null || address.getSubLocality() == null ? "" : address.getSubLocality();
    }

    public String getStreet() {
        return address == null || address.getThoroughfare() == null ? "" : address.getThoroughfare();
    }

    /** Android has no Baidu city or area codes: a fix carries them in its extras where the device knows them. */
    public String getCityCode() {
        return location.getExtras() == null ? "" : location.getExtras().getString("cityCode", "");
    }

    public String getAdCode() {
        return location.getExtras() == null ? "" : location.getExtras().getString("adCode", "");
    }
}
