/*
 * Holds one located place: its coordinates and address parts, held in plain fields with getters
 * and setters. writeToParcel and the Parcel constructor carry those eight fields in one fixed
 * order. getX, getY, getCityName and getAddress are read-only views of the same fields.
 */
package com.zaldeto.reader.me.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A located place: coordinates and the address parts the locator gives. It is stored as JSON by
 * AppConfigStore, so every part has a getter and a setter, and handed to the place search in a
 * Bundle.
 */
public class LocationBean implements Parcelable {

    /**
     * With the no-argument constructor the coordinates stay 0.0 and every string stays null until
     * it is set.
     */
    private double latitude;
    private double longitude;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String poiName;

    public LocationBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, two doubles and then six
     * strings. Adding or reordering a field means changing both methods.
     */
    protected LocationBean(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        poiName = in.readString();
    }

    /**
     * Used by Parcel and Bundle to rebuild the bean from the data written by writeToParcel.
     */
    public static final Creator<LocationBean> CREATOR = new Creator<LocationBean>() {
        @Override
        public LocationBean createFromParcel(Parcel in) {
            return new LocationBean(in);
        }

        @Override
        public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(poiName);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    /**
     * The longitude, as the server's x.
     */
    public double getX() {
        // x is the longitude, so it is the east-west value.
        return longitude;
    }

    /**
     * The latitude, as the server's y.
     */
    public double getY() {
        // y is the latitude.
        return latitude;
    }

    /**
     * Same value as getCity.
     */
    public String getCityName() {
        return city;
    }

    /**
     * City, district and place, as shown under a diary.
     */
    public String getAddress() {
        // Joins city, district and place name with no separator, skipping null or empty parts.
        // City "A", a null district and place "B" give "AB". When all three are empty the result
        // is the empty string.
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{city, district, poiName}) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
