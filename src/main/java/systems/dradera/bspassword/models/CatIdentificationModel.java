/*
 * Holds one identification entry in a mutable object that Gson maps to and from JSON: national
 * identity number, tax number and social security number, plus website, title, tag, icon and note,
 * all as Strings. The numbers are kept as given, so leading zeros, letters and separators survive.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatIdentificationModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("national_identity_no")
    String national_identity_no;
    /**
     * The JSON key is tax_number, not the tax_no used by CatCompanyModel, so records of the two
     * types do not share this key.
     */
    @SerializedName("tax_number")
    String tax_number;
    @SerializedName("social_security_no")
    String social_security_no;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Takes eight String parameters. The three numbers follow tag in the order national identity,
     * tax, social security, and any two can be swapped and still compile.
     */
    public CatIdentificationModel(String title, String tag,
                                  String national_identity_no, String tax_number,
                                  String social_security_no, String website,
                                  String icon, String note){
        this.title = title;
        this.tag = tag;
        this.national_identity_no = national_identity_no;
        this.tax_number = tax_number;
        this.social_security_no = social_security_no;
        this.website = website;
        this.icon = icon;
        this.note = note;
    }

    public String getIcon() {
        return icon;
    }

    public String getNational_identity_no() {
        return national_identity_no;
    }

    public String getNote() {
        return note;
    }

    public String getSocial_security_no() {
        return social_security_no;
    }

    public String getTag() {
        return tag;
    }

    public String getTax_number() {
        return tax_number;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNational_identity_no(String national_identity_no) {
        this.national_identity_no = national_identity_no;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSocial_security_no(String social_security_no) {
        this.social_security_no = social_security_no;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTax_number(String tax_number) {
        this.tax_number = tax_number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
