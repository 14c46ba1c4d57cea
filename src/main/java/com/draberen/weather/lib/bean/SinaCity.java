/*
 * Mutable city record filled from the city tables by CityDatabaseHelper, carrying ids, names,
 * coordinates as text and whether the city is already added.
 */
package com.draberen.weather.lib.bean;

/**
 * SinaCity 中描述城市信息
 */
public class SinaCity {
    public int id;
    public String cityId;
    public String cityChild;
    public String cityParent;
    public String province;
    public String country;
    public String cityNameAB;
    public String otherData;
    public String latitude;
    public String longitude;
    public String keyName;
    public boolean isAdd;

    public SinaCity() {

    }

    /**
     * Builds a light record with only id and the two names, as the set-based id lookup does; every
     * other field keeps its default.
     */
    public SinaCity(String cityId, String cityChild, String cityParent) {
        this.cityId = cityId;
        this.cityChild = cityChild;
        this.cityParent = cityParent;
    }
}
