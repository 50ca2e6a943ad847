/*
 * Copies the title, tag and category details of a database Secret into plain fields so they can
 * travel in a Parcel between Android components. The Secret constructor pulls the values in
 * through setvalues, and writeToParcel flattens six fields in a fixed order. CREATOR rebuilds an
 * instance through the Parcel constructor, which reads the six values back in that same order. The
 * Category and Secret references are not written, so an unparceled copy holds only the six copied
 * values.
 */
package systems.dradera.bspassword.models;

import android.os.Parcel;
import android.os.Parcelable;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.Secret;

public class CommonPasswordFieldsModel implements Parcelable{

    private Category mCat;
    private Secret sec;
    private String mTitle,mTag,mIcon;
    private String mCategoryName,mCategoryFields;
    private Long mCategoryID;


    /**
     * sec must not be null and getCategory() must return a Category, because setvalues
     * dereferences both. mIcon is not set here and stays null until setmIcon is called.
     */
    public CommonPasswordFieldsModel(Secret sec) {
        this.sec = sec;
        setvalues();
    }

    public CommonPasswordFieldsModel(Parcel in)
    {
        // Reads must follow exactly the order used in writeToParcel: title, tag, icon, category
        // id, name, fields. Reading even one value out of place shifts every later value into the
        // wrong field.
        mTitle = in.readString();
        mTag = in.readString();
        mIcon = in.readString();
        mCategoryID = in.readLong();
        mCategoryName = in.readString();
        mCategoryFields = in.readString();

    }

    private void setvalues() {
        mTitle = sec.getSec_title();
        mTag = sec.getSec_tag();
        mCat = sec.getCategory();
        mCategoryID = mCat.getId();
        mCategoryName = mCat.getCat_category();
        mCategoryFields = mCat.getCat_fields();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getmCategoryFields() {
        return mCategoryFields;
    }

    public Long getmCategoryID() {
        return mCategoryID;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public String getmIcon() {
        return mIcon;
    }

    public String getmTag() {
        return mTag;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public void setmTag(String mTag) {
        this.mTag = mTag;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeString(this.mTag);
        dest.writeString(this.mIcon);
        // writeLong unboxes mCategoryID, so the id must hold a value before the model is written;
        // a null id throws NullPointerException here.
        dest.writeLong(this.mCategoryID);
        dest.writeString(this.mCategoryName);
        dest.writeString(this.mCategoryFields);

    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances. newArray only
     * allocates an array of the requested size with every slot null.
     */
    public static final Creator<CommonPasswordFieldsModel> CREATOR = new Creator<CommonPasswordFieldsModel>() {
        @Override
        public CommonPasswordFieldsModel createFromParcel(Parcel in) {
            return new CommonPasswordFieldsModel(in);
        }

        @Override
        public CommonPasswordFieldsModel[] newArray(int i) {
            return new CommonPasswordFieldsModel[i];
        }
    };
}
