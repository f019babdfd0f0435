/*
 * Runs a single AMap location fix and reports the result through a Callback. startLocating stores
 * the callback, calls onLocationStart, and starts a battery-saving one-shot client. On a fix, the
 * listener copies the address parts and coordinates into this object's fields and builds a
 * LocationBean. If country, province and city are all present, it reports onLocated, saves the
 * bean to AppConfigStore and stops the client; any other outcome reports onLocationFailed.
 * formatLocation turns a LocationBean into a pipe-separated string.
 */
package com.zaldeto.reader.me.helper;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.bean.LocationBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <pre>
 *     desc   : 定位工具类
 * </pre>
 */
public class LocationHelper {

    private static final String TAG = "LocationUtils";

    // 默认经纬度
    public static final double DEFAULT_LONGITUDE = 113.947742;
    public static final double DEFAULT_LATITUDE = 22.551067;

    private String country = "";
    private String province = "";
    /**
     * Static, unlike the other fields: setCity on any instance changes the value that every
     * instance and the static getCity see.
     */
    private static String city = "";
    private String district = "";
    private String street = "";
    /**
     * Coordinates hold the defaults until a successful fix overwrites them.
     */
    private double longitude = DEFAULT_LONGITUDE;
    private double latitude = DEFAULT_LATITUDE;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        LocationHelper.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getProvince() {
        return province;
    }

    public static String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Returns an empty string for every call.
     */
    public String getDefaultCode(){
        return "";
    }

    public interface Callback {
        /**
         * 定位开始
         */
        void onLocationStart();

        /**
         * 定位成功
         */
        void onLocated(LocationBean locationInfo);

        /**
         * 定位失败
         */
        void onLocationFailed();
    }
    /**
     * Set by startLocating and read by the listener; a null callback only suppresses the
     * notifications.
     */
    private Callback callback;

    private AMapLocationClient locationClient = null;
    /**
     * Created with the instance and handed to each new client that startLocating builds.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 marks a fix; non-zero codes and a null location only report
                // onLocationFailed.
                if (amapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();
                    amapLocation.getLatitude();
                    amapLocation.getLongitude();
                    amapLocation.getAccuracy();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);
                    amapLocation.getAddress();
                    amapLocation.getCityCode();
                    amapLocation.getAdCode();
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    String country = amapLocation.getCountry();
                    String province = amapLocation.getProvince();   //省
                    String city = amapLocation.getCity();
                    String district = amapLocation.getDistrict();
                    String street = amapLocation.getStreet();
                    String poiName = amapLocation.getPoiName();

                    // The fields are updated before the completeness check below, so even a fix
                    // that then counts as failed replaces the stored place and coordinates.
                    setCountry(country);
                    setProvince(province);
                    setCity(city);
                    setDistrict(district);
                    setStreet(street);
                    setLatitude(latitude);
                    setLongitude(longitude);

                    LocationBean locationInfo = new LocationBean();
                    locationInfo.setLatitude(latitude);
                    locationInfo.setLongitude(longitude);
                    locationInfo.setCountry(country);
                    locationInfo.setProvince(province);
                    locationInfo.setCity(city);
                    locationInfo.setDistrict(district);
                    locationInfo.setStreet(street);
                    locationInfo.setPoiName(poiName);

                    // Success needs non-empty country, province and city; e.g. a fix with an empty
                    // city reports onLocationFailed, although its coordinates were already stored
                    // above.
                    if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        DebugLog.info(TAG, "country：" + amapLocation.getCountry() + "province：" + amapLocation.getProvince()
                                + "city：" + amapLocation.getCity());
                        if (LocationHelper.this.callback != null) {
                            LocationHelper.this.callback.onLocated(locationInfo);
                        }
                        // Saved after onLocated returns, so the callback runs before
                        // AppConfigStore holds the new bean.
                        AppConfigStore.getInstance().setLocationInfo(locationInfo);
                        // Both outcomes of a fix with error code 0 stop and destroy the client,
                        // which ends the single fix.
                        stopLocating();
                    } else {
                        if (callback != null) {
                            callback.onLocationFailed();
                        }
                        stopLocating();
                    }
                } else {
                    if (callback != null) {
                        callback.onLocationFailed();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onLocationFailed();
                }
            }
        }
    };

    /**
     * 开始定位
     */
    public void startLocating(Context context, Callback callback) {
        // Each call replaces locationClient with a new client, and stopLocating acts only on the
        // latest one.
        this.callback = callback;
        if (this.callback != null) {
            this.callback.onLocationStart();
        }
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(locationListener);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        // 是否只定位一次
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        // 主动扫描WIFI
        locationOption.setWifiActiveScan(true);
        // 不模拟定位
        locationOption.setMockEnable(false);
        // 定位间隔2秒
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocating() {
        if (locationClient != null) {
            // onDestroy after stopLocation releases the client; locationClient still refers to it,
            // so another fix needs a new startLocating call.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    /**
     * Null gives an empty string. Otherwise the order is city, POI name, district, country,
     * street, e.g. "A|B|C|D|E", and a null part is appended as the text "null".
     */
    public static String formatLocation(LocationBean locationBean) {
        if (locationBean == null) {
            return "";
        }
        StringBuffer locationPath = new StringBuffer().append(locationBean.getCity())
                .append("|")
                .append(locationBean.getPoiName())
                .append("|")
                .append(locationBean.getDistrict())
                .append("|")
                .append(locationBean.getCountry())
                .append("|")
                .append(locationBean.getStreet());
        return locationPath.toString();
    }

}
