/*
 * Holds one address entry as a plain mutable object that Gson can map to and from JSON: its title,
 * tag and icon, the postal lines, and the coordinates. Each field's SerializedName fixes its JSON
 * key. Renaming a Java field therefore keeps the JSON format, while changing a key string would
 * stop stored JSON from filling that field.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatAddressModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("address1")
    String address1;
    @SerializedName("address2")
    String address2;
    @SerializedName("zip")
    String zip;
    @SerializedName("state")
    String state;
    @SerializedName("city")
    String city;
    @SerializedName("country")
    String country;
    /**
     * A double has no null state. If the key is absent when Gson reads JSON, the field stays 0.0,
     * which cannot be told apart from a real zero coordinate.
     */
    @SerializedName("latitude")
    double latitude;
    /**
     * Set separately from latitude with no range check, so any double, such as 200.0, is stored as
     * given.
     */
    @SerializedName("longitude")
    double longitude;
    @SerializedName("icon")
    String icon;
    /**
     * There are eleven positional arguments, nine of them Strings, and swapping two Strings still
     * compiles.
     */
    public CatAddressModel(String title, String tag, String address1,
                           String address2, String zip, String state,
                           String city, String country, double latitude,
                           double longitude, String icon){
        this.title = title;
        this.tag = tag;
        this.address1 = address1;
        this.address2 = address2;
        this.zip = zip;
        this.state = state;
        this.city = city;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        return icon;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Setters here replace a value without any check, so null or empty strings are stored as
     * given.
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
