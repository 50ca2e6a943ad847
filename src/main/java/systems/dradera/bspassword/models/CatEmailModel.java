/*
 * Holds one email account entry in a mutable object that Gson maps to and from JSON. It keeps the
 * address, password, recovery email and phone, a security question and answer, and website, plus
 * title, tag, icon and note, all as Strings. The password and security answer are kept as plain
 * text. Each SerializedName key equals its field name, so JSON uses the underscored spellings such
 * as recovery_email and security_answer.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatEmailModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;
    @SerializedName("recovery_email")
    String recovery_email;
    /**
     * Kept as a String, so a leading plus sign or zero in the number survives.
     */
    @SerializedName("recovery_phone")
    String recovery_phone;
    @SerializedName("security_question")
    String security_question;
    /**
     * Linked to security_question only by sitting in the same entry; nothing checks that both are
     * set together.
     */
    @SerializedName("security_answer")
    String security_answer;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Takes eleven String parameters in the order title, tag, email, password, recovery_email,
     * recovery_phone, security_question, security_answer, website, icon, note. Neighbours such as
     * email and recovery_email can be swapped and still compile.
     */
    public CatEmailModel(String title, String tag, String email,
                         String password, String recovery_email, String recovery_phone,
                         String security_question, String security_answer,
                         String website, String icon, String note){
        this.title = title;
        this.tag = tag;
        this.email = email;
        this.password = password;
        this.recovery_email = recovery_email;
        this.recovery_phone = recovery_phone;
        this.security_question = security_question;
        this.security_answer = security_answer;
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

    public String getNote() {
        return note;
    }

    public String getPassword() {
        return password;
    }

    public String getRecovery_email() {
        return recovery_email;
    }

    public String getRecovery_phone() {
        return recovery_phone;
    }

    public String getSecurity_answer() {
        return security_answer;
    }

    public String getSecurity_question() {
        return security_question;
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

    public void setNote(String note) {
        this.note = note;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRecovery_email(String recovery_email) {
        this.recovery_email = recovery_email;
    }

    public void setRecovery_phone(String recovery_phone) {
        this.recovery_phone = recovery_phone;
    }

    public void setSecurity_answer(String security_answer) {
        this.security_answer = security_answer;
    }

    public void setSecurity_question(String security_question) {
        this.security_question = security_question;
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
