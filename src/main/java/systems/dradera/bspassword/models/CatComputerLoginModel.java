/*
 * Holds one computer login entry in a mutable object that Gson maps to and from JSON: username,
 * password, domain, IP address and operating system, plus title, tag, icon and note, all as
 * Strings. The password is held as plain String text in memory and in any JSON produced from this
 * object.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatComputerLoginModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("username")
    String username;
    @SerializedName("password")
    String password;
    @SerializedName("domain")
    String domain;
    /**
     * The address is free text that nothing parses, so an IPv4 address, an IPv6 address or a host
     * name are all stored the same way.
     */
    @SerializedName("ip_address")
    String ip_address;
    @SerializedName("operating_system")
    String operating_system;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Takes nine String parameters in the order title, tag, username, password, domain,
     * ip_address, operating_system, icon, note. Swapping username and password still compiles.
     */
    public CatComputerLoginModel(String title, String tag, String username,
                                 String password, String domain, String ip_address,
                                 String operating_system, String icon, String note){
        this.title = title;
        this.tag = tag;
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.ip_address = ip_address;
        this.operating_system = operating_system;
        this.icon = icon;
        this.note = note;
    }

    public String getDomain() {
        return domain;
    }

    public String getIcon() {
        return icon;
    }

    public String getIp_address() {
        return ip_address;
    }

    public String getNote() {
        return note;
    }

    public String getOperating_system() {
        return operating_system;
    }

    public String getPassword() {
        return password;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOperating_system(String operating_system) {
        this.operating_system = operating_system;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
