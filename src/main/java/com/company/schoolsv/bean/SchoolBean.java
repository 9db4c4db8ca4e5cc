/*
 * Models the parsed list of schools. Each row holds a code, name, distance, coordinates, address,
 * and province, city and area codes and names. Only code, name and the two coordinates have
 * setters, so those are the fields the app can fill in or replace on a row.
 */
package com.company.schoolsv.bean;

import com.company.schoolsv.mvp.base.BaseData;

import java.io.Serializable;
import java.util.List;

/**
 * 学校列表: {code, msg, total, rows}. distance is in metres.
 */
public class SchoolBean extends BaseData {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() { return rows; }

    public static class RowsBean implements Serializable {
        private String code;
        private String name;
        /**
         * Metres as text, e.g. "1500"; parse it first, then 1500 / 1000.0 gives 1.5 km.
         */
        private String distance;
        /**
         * Coordinates are Strings, so Double.parseDouble is needed before any distance or map
         * math, and it throws on empty or malformed text.
         */
        private String latitude;
        private String longitude;
        private String address;
        private String cityCode;
        private String cityName;
        private String provinceCode;
        private String provinceName;
        private String areaCode;
        private String areaName;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getDistance() { return distance; }
        public String getLatitude() { return latitude; }
        public void setLatitude(String latitude) { this.latitude = latitude; }
        public String getLongitude() { return longitude; }
        public void setLongitude(String longitude) { this.longitude = longitude; }
        public String getAddress() { return address; }
        public String getCityCode() { return cityCode; }
        public String getCityName() { return cityName; }
        public String getProvinceCode() { return provinceCode; }
        public String getProvinceName() { return provinceName; }
        public String getAreaCode() { return areaCode; }
        public String getAreaName() { return areaName; }
    }
}
