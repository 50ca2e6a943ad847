/*
 * Holds one credit card entry in a mutable object that Gson maps to and from JSON: number, holder,
 * type, expiry date text, CVV, PIN and bank, plus title, tag, icon and note. Unlike CardModel, it
 * keeps a single date String rather than separate month and year. All fields are set through one
 * constructor.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatCreditCardModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("card_no")
    String card_no;
    @SerializedName("card_holder")
    String card_holder;
    @SerializedName("card_type")
    String card_type;
    /**
     * A single String with no enforced format, so month-and-year text and a full date are both
     * stored as given.
     */
    @SerializedName("date")
    String date;
    /**
     * An int, so leading zeros are lost: 012 is stored and written to JSON as 12. A missing JSON
     * key leaves the field at 0.
     */
    @SerializedName("cvv")
    int cvv;
    /**
     * Handled as an int like cvv, unlike the String PIN codes of CatSimModel, so a PIN of 0042
     * becomes 42.
     */
    @SerializedName("pin")
    int pin;
    @SerializedName("bank")
    String bank;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * cvv and pin are the only int parameters and sit next to each other, so swapping them still
     * compiles. The String parameters can also be swapped among themselves without a compile
     * error.
     */
    public CatCreditCardModel(String title, String tag, String card_no,
                              String card_holder, String card_type, String date,
                              int cvv, int pin, String bank, String icon,
                              String note){
        this.title = title;
        this.tag = tag;
        this.card_no = card_no;
        this.card_holder = card_holder;
        this.card_type = card_type;
        this.date = date;
        this.cvv = cvv;
        this.pin = pin;
        this.bank = bank;
        this.icon = icon;
        this.note = note;
    }

    public String getBank() {
        return bank;
    }

    public String getCard_holder() {
        return card_holder;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getCard_type() {
        return card_type;
    }

    public int getCvv() {
        return cvv;
    }

    public String getDate() {
        return date;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
    }

    public int getPin() {
        return pin;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCard_holder(String card_holder) {
        this.card_holder = card_holder;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setCvv(int cvv) {
        this.cvv = cvv;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
