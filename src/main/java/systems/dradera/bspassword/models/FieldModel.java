/*
 * Describes one input field of a category form: a name, an id, and Boolean flags for kinds such as
 * password, web address, date, phone, number and multi-line text. An instance is either read from
 * JSON by Gson or built in code with the long constructor.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class FieldModel {

    /**
     * The flags are Boolean objects, so a key missing from the JSON leaves its flag null rather
     * than false. Unboxing a getter result then throws, so callers need a value to be present.
     */
    @SerializedName("isPassword")
    Boolean isPassword;
    @SerializedName("isPasswordType")
    Boolean isPasswordType;
    @SerializedName("isWeb")
    Boolean isWeb;
    @SerializedName("isRequired")
    Boolean isRequired;
    @SerializedName("isDate")
    Boolean isDate;
    @SerializedName("isPhone")
    Boolean isPhone;
    @SerializedName("isNumber")
    Boolean isNumber;
    @SerializedName("isMultiLine")
    Boolean isMultiLine;
    @SerializedName("fieldName")
    String fieldName;
    int fieldId;

    /**
     * Leaves every flag and the name null and the id 0 until Gson or the setters fill them.
     */
    public FieldModel() {

    }

    /**
     * The parameter list puts isRequired before isWeb, the reverse of the field order. A caller
     * who follows the field order would therefore swap those two flags.
     */
    public FieldModel(int id, Boolean isPassword, Boolean isPasswordType, Boolean isRequired, Boolean isWeb, Boolean isDate, Boolean isPhone, Boolean isNumber, Boolean isMultiLine, String name) {
        this.fieldId = id;
        this.isPassword = isPassword;
        this.isPasswordType = isPasswordType;
        this.isWeb = isWeb;
        this.isRequired = isRequired;
        this.isDate = isDate;
        this.isPhone = isPhone;
        this.isNumber = isNumber;
        this.isMultiLine = isMultiLine;
        this.fieldName = name;
    }

    public String getFname() {
        return fieldName;
    }

    public int getId() {
        return fieldId;
    }

    public Boolean getIsDate() {
        return isDate;
    }

    public Boolean getIsMultiLine() {
        return isMultiLine;
    }

    public Boolean getIsNumber() {
        return isNumber;
    }

    public Boolean getIsPhone() {
        return isPhone;
    }

    public Boolean getIspwd() {
        return isPassword;
    }

    public Boolean getIspwdType() {
        return isPasswordType;
    }

    public Boolean getIsrequired() {
        return isRequired;
    }

    public Boolean getIsweb() {
        return isWeb;
    }

    /**
     * Setters exist only for the date, multi-line, number and phone flags. The other flags, the
     * name and the id can be set only through the constructor or from JSON.
     */
    public void setIsDate(Boolean date) {
        isDate = date;
    }

    public void setIsMultiLine(Boolean multiLine) {
        isMultiLine = multiLine;
    }

    public void setIsNumber(Boolean number) {
        isNumber = number;
    }

    public void setIsPhone(Boolean phone) {
        isPhone = phone;
    }



}
