/*
 * Holds one company entry in a mutable object that Gson maps to and from JSON. It keeps the
 * registration country, name, tax number, two address lines, representative, phone, fax, email and
 * website, plus title, tag, icon and note, all as Strings. Each SerializedName key equals its
 * field name, so the JSON spellings follow the underscores in reg_country, company_name, tax_no
 * and rep_person. No field is checked or formatted, so phone, fax and email are kept exactly as
 * given.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatCompanyModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("reg_country")
    String reg_country;
    @SerializedName("company_name")
    String company_name;
    /**
     * Tax number kept as a String, so leading zeros and separators such as hyphens are preserved.
     */
    @SerializedName("tax_no")
    String tax_no;
    @SerializedName("address1")
    String address1;
    @SerializedName("address2")
    String address2;
    @SerializedName("rep_person")
    String rep_person;
    /**
     * Free text; a leading plus sign or zero in the number is kept.
     */
    @SerializedName("phone")
    String phone;
    @SerializedName("fax")
    String fax;
    @SerializedName("email")
    String email;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Takes fourteen String parameters in the order title, tag, reg_country, company_name, tax_no,
     * the two address lines, rep_person, phone, fax, email, website, then icon before note. Any
     * two can be swapped and still compile. This is the only constructor, so every field must be
     * supplied at creation, as null where unknown.
     */
    public CatCompanyModel(String title, String tag, String reg_country,
                           String company_name, String tax_no, String address1,
                           String address2, String rep_person, String phone,
                           String fax, String email, String website,
                           String icon, String note){
        this.title = title;
        this.tag = tag;
        this.reg_country = reg_country;
        this.company_name = company_name;
        this.tax_no = tax_no;
        this.address1 = address1;
        this.address2 = address2;
        this.rep_person = rep_person;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.website = website;
        this.icon = icon;
        this.note = note;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
    }

    public String getPhone() {
        return phone;
    }

    public String getReg_country() {
        return reg_country;
    }

    public String getRep_person() {
        return rep_person;
    }

    public String getTag() {
        return tag;
    }

    public String getTax_no() {
        return tax_no;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReg_country(String reg_country) {
        this.reg_country = reg_country;
    }

    public void setRep_person(String rep_person) {
        this.rep_person = rep_person;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTax_no(String tax_no) {
        this.tax_no = tax_no;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
