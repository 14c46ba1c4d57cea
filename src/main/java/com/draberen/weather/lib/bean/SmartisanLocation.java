/*
 * Plain data holder for a saved weather location; its fields are public and set directly.
 */
package com.draberen.weather.lib.bean;

/**
 * A saved weather location (row of the location table).
 */
public class SmartisanLocation {
    public int id;
    public String locationKey;
    public int sortOrder;
    public String locationName;
    public String locationParentName;

    public SmartisanLocation() {
    }

    /**
     * Copies only key and names from the city; id and sortOrder stay 0.
     */
    public SmartisanLocation(SinaCity city) {
        this.locationKey = city.cityId;
        this.locationName = city.cityChild;
        this.locationParentName = city.cityParent;
    }
}
