/*
 * Holds one bank account entry in a mutable object that Gson maps to and from JSON: title, tag,
 * icon and note, plus bank, country, account number, IBAN, currency and website, all as Strings.
 * The SerializedName keys match the field names, including the underscore in account_no, so a JSON
 * record uses the same spellings.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatBankAccountModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("bank")
    String bank;
    @SerializedName("country")
    String country;
    /**
     * The JSON key keeps its underscore, so stored JSON with a key such as accountNo would not
     * fill this field.
     */
    @SerializedName("account_no")
    String account_no;
    @SerializedName("iban")
    String iban;
    @SerializedName("currency")
    String currency;
    @SerializedName("website")
    String website;
    @SerializedName("note")
    String note;
    @SerializedName("icon")
    String icon;
    /**
     * Takes ten String parameters in a fixed order, with nothing to tell them apart at compile
     * time, so passing iban where account_no belongs still compiles. The last two are note then
     * icon, the reverse of the company, computer login and SIM models.
     */
    public CatBankAccountModel(String title, String tag, String bank,
                               String country, String account_no, String iban,
                               String currency, String website, String note,
                               String icon){
        this.title = title;
        this.tag = tag;
        this.bank = bank;
        this.country = country;
        this.account_no = account_no;
        this.iban = iban;
        this.currency = currency;
        this.website = website;
        this.note = note;
        this.icon = icon;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getBank() {
        return bank;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIban() {
        return iban;
    }

    public String getIcon() {
        return icon;
    }

    public String getNote() {
        return note;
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

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNote(String note) {
        this.note = note;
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
