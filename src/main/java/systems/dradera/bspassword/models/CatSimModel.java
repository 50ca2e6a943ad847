package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatSimModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    /**
     * gsmno and simno are Strings, so leading zeros and a "+" are kept.
     */
    @SerializedName("gsmno")
    String gsmno;
    @SerializedName("operator")
    String operator;
    @SerializedName("simno")
    String simno;
    /**
     * PIN and PUK codes are ints, so leading zeros are dropped: a PIN of 0042 reads back as 42.
     * Gson fails to read a record whose code is above 2147483647.
     */
    @SerializedName("pin1")
    int pin1;
    @SerializedName("pin2")
    int pin2;
    @SerializedName("puk1")
    int puk1;
    @SerializedName("puk2")
    int puk2;
    @SerializedName("website")
    String website;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * Four int codes follow simno in the order pin1, pin2, puk1, puk2. Swapping two of them still
     * compiles.
     */
    public CatSimModel(String title, String tag, String gsmno, String operator,
                       String simno, int pin1, int pin2, int puk1, int puk2,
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

    public int getPin1() {
        return pin1;
    }

    public int getPin2() {
        return pin2;
    }

    public int getPuk1() {
        return puk1;
    }

    public int getPuk2() {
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

    public void setPin1(int pin1) {
        this.pin1 = pin1;
    }

    public void setPin2(int pin2) {
        this.pin2 = pin2;
    }

    public void setPuk1(int puk1) {
        this.puk1 = puk1;
    }

    public void setPuk2(int puk2) {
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
