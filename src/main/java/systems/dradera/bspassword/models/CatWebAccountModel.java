/*
 * Holds one website login entry as seven string fields mapped to JSON keys through
 * @SerializedName. The constructor builds the entry whole, and the accessors then read or change
 * one field at a time. Unlike the social-media entry, it keeps a single username in place of
 * nickname, email and recovery mail.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatWebAccountModel {

    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("username")
    String username;
    @SerializedName("password")
    String password;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;

    /**
     * Arguments are taken by position, so every caller must keep the order title, tag, username,
     * password, website, icon, note. A swapped pair compiles without error, and nulls are stored
     * unchecked.
     */
    public CatWebAccountModel(String title, String tag, String username, String password, String website, String icon, String note) {
        this.title = title;
        this.tag = tag;
        this.username = username;
        this.password = password;
        this.website = website;
        this.icon = icon;
        this.note = note;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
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

    public String getWebsite() {
        return website;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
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

    public void setWebsite(String website) {
        this.website = website;
    }
}
