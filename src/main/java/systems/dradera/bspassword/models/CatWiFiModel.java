/*
 * Holds one Wi-Fi network entry as eight string fields mapped to JSON keys by @SerializedName,
 * filled either by Gson or by the setters.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Java supplies the empty one. A new instance has every field null
 * until a setter runs or Gson fills it, and any key missing from the JSON also leaves its field
 * null.
 */
public class CatWiFiModel {

    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("location")
    String location;
    /**
     * ssid and location are the keys that set this entry apart from the web and social-media
     * entries. title, tag, password, icon and note use the same key names as those entries.
     */
    @SerializedName("ssid")
    String ssid;
    @SerializedName("username")
    String username;
    @SerializedName("password")
    String password;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;

    public String getIcon() {
        return icon;
    }

    public String getLocation() {
        return location;
    }

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
    public String getUsername() {return username;}

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsername(String username) {this.username = username;}

}
