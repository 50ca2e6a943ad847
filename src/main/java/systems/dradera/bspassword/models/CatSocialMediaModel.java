/*
 * Holds one social-media account entry as nine string fields. Gson maps these fields to and from
 * JSON using the keys in each @SerializedName, so a JSON object with keys such as "title" or
 * "recovery_mail" fills the matching fields. The full constructor sets every field at once, and
 * the getters and setters then read or replace single fields. No field is checked, so any of them
 * may be null or empty.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatSocialMediaModel {

    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("nickname")
    String nickname;
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;
    /**
     * Both the key and the field use the underscore form recovery_mail, which is why its accessors
     * are named getRecovery_mail and setRecovery_mail.
     */
    @SerializedName("recovery_mail")
    String recovery_mail;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;

    /**
     * All nine arguments are strings taken by position, so passing two of them in swapped order
     * still compiles and silently stores each value in the wrong field. Nothing is validated, and
     * nulls are stored as given.
     */
    public CatSocialMediaModel(String title, String tag, String nickname, String email, String password, String recovery_mail, String website, String icon, String note) {
        this.title = title;
        this.tag = tag;
        this.nickname = nickname;
        this.email = email;
        this.password = password;
        this.recovery_mail = recovery_mail;
        this.website = website;
        this.icon = icon;
        this.note = note;
    }

    public String getEmail() {
        return email;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public String getRecovery_mail() {
        return recovery_mail;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRecovery_mail(String recovery_mail) {
        this.recovery_mail = recovery_mail;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
