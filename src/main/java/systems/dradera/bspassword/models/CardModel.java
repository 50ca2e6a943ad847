/*
 * Holds one payment card's details as plain mutable fields. Three constructors each fill a
 * different subset: full card details, the number alone, or a type paired with a pattern. Fields a
 * constructor skips stay null, or 0 for the int fields, until their setter is called.
 */
package systems.dradera.bspassword.models;

import android.content.Context;

public class CardModel {
    String cardNumber, cardHolder, month, year, cardType, cardPattern, bank;
    /**
     * Stored as an int, so leading zeros are not kept: a CVV entered as 012 reads back as 12.
     */
    int cvv;
    /**
     * No constructor sets it, so it stays 0 until setmPIN is called; like cvv, it drops leading
     * zeros.
     */
    int pin;

    public CardModel(Context context, String cardNumber, String cardHolder, String month, String year, int cvv){
        this.cardNumber = cardNumber;
        this.cardHolder = cardHolder;
        this.month = month;
        this.year = year;
        this.cvv = cvv;
    }

    public CardModel(String cardNumber){
        this.cardNumber = cardNumber;
    }

    /**
     * Leaves cardNumber and the holder details null and carries only a card type and its pattern.
     */
    public CardModel(String cardType, String cardPattern){
        this.cardType = cardType;
        this.cardPattern = cardPattern;
    }

    public String getmBank() {
        return bank;
    }

    public int getmCVV() {
        return cvv;
    }

    public String getmCardHolder() {
        return cardHolder;
    }

    public String getmCardNumber() {
        return cardNumber;
    }

    public String getmCardPattern() {
        return cardPattern;
    }

    public String getmCardType() {
        return cardType;
    }

    public String getmMonth() {
        return month;
    }

    public int getmPIN() {
        return pin;
    }

    public String getmYear() {
        return year;
    }

    public void setmBank(String mBank) {
        this.bank = mBank;
    }

    public void setmCVV(int mCVV) {
        this.cvv = mCVV;
    }

    public void setmCardHolder(String mCardHolder) {
        this.cardHolder = mCardHolder;
    }

    public void setmCardNumber(String mCardNumber) {
        this.cardNumber = mCardNumber;
    }

    public void setmCardPattern(String mCardPattern) {
        this.cardPattern = mCardPattern;
    }

    public void setmCardType(String mCardType) {
        this.cardType = mCardType;
    }

    public void setmMonth(String mMonth) {
        this.month = mMonth;
    }

    public void setmPIN(int mPIN) {
        this.pin = mPIN;
    }

    public void setmYear(String mYear) {
        this.year = mYear;
    }
}
