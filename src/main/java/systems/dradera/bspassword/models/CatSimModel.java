/*
 * Holds one SIM card entry in a mutable object that Gson maps to and from JSON: phone number,
 * operator, SIM number, two PIN and two PUK codes, website, title, tag, icon and note, all as
 * Strings. Each SerializedName key equals its field name, so JSON uses the short keys gsmno and
 * simno as written. No code here relates the fields to each other, so a PUK can be set without its
 * PIN.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatSimModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    /**
     * Phone number kept as a String, so a leading plus sign and zeros survive.
     */
    @SerializedName("gsmno")
    String gsmno;
    @SerializedName("operator")
    String operator;
    /**
     * SIM number kept as a String, so a long run of digits is stored exactly rather than as a
     * number that could overflow.
     */
    @SerializedName("simno")
    String simno;
    /**
     * PIN and PUK codes are Strings too, so a PIN of 0042 keeps its leading zeros.
     */
    @SerializedName("pin1")
    String pin1;
    @SerializedName("pin2")
    String pin2;
    /**
     * PUK codes are Strings like the PINs. puk1 goes with pin1 and puk2 with pin2 only by their
     * names.
     */
    @SerializedName("puk1")
    String puk1;
    @SerializedName("puk2")
    String puk2;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Four String codes follow simno in the order pin1, pin2, puk1, puk2. Swapping two of them
     * still compiles.
     */
    public CatSimModel(String title, String tag, String gsmno, String operator,
                       String simno, String pin1, String pin2, String puk1, String puk2,
                       String website, String icon, String note){
        this.title = title;
        this.tag = tag;
        this.gsmno = gsmno;
        this.operator = operator;
        this.simno = simno;
        this.pin1 = pin1;
        this.pin2 = pin2;
        this.puk1 = puk1;
        this.puk2 = puk2;
        this.website = website;
        this.icon = icon;
        this.note = note;
    }

    public String getGsmno() {
        return gsmno;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
    }

    public String getOperator() {
        return operator;
    }

    public String getPin1() {
        return pin1;
    }

    public String getPin2() {
        return pin2;
    }

    public String getPuk1() {
        return puk1;
    }

    public String getPuk2() {
        return puk2;
    }

    public String getSimno() {
        return simno;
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

    public void setGsmno(String gsmno) {
        this.gsmno = gsmno;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPin1(String pin1) {
        this.pin1 = pin1;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    public void setPuk1(String puk1) {
        this.puk1 = puk1;
    }

    public void setPuk2(String puk2) {
        this.puk2 = puk2;
    }

    public void setSimno(String simno) {
        this.simno = simno;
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
