/*
 * Flattens one database Secret and its Category into plain fields and passes them between Android
 * components as a Parcel. The Secret constructor copies the id, title, tag, data and category
 * details through setvalues. writeToParcel writes ten values in a fixed order, and the protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The Secret and
 * Category references themselves are not parceled, so getSecret and getCategory return null on a
 * rebuilt copy.
 */
package systems.dradera.bspassword.models;

import android.os.Parcel;
import android.os.Parcelable;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.Secret;

public class PasswordModel implements Parcelable{

    private Category mCategory;
    private Secret secret;
    private Boolean mIsFavorite;

    private long mSecid;
    private String mTitle,mTag,mData,mIcon,mImageResource;
    private String mCategoryName,mCategoryFields;
    private int mCatid;

    protected PasswordModel(Parcel in) {
        mSecid = in.readLong();
        mTitle = in.readString();
        mTag = in.readString();
        mData = in.readString();
        mIcon = in.readString();
        // The favorite flag travels as an int. A 1 reads back as true and anything else as false,
        // so a null mIsFavorite, written as 0, comes back as false rather than null.
        mIsFavorite = in.readInt() == 1;
        mCatid = in.readInt();
        mImageResource = in.readString();
        // Here the category fields come before the category name, the reverse of the order in the
        // common-fields model. This order must stay matched with writeToParcel.
        mCategoryFields = in.readString();
        mCategoryName = in.readString();
    }

    public static final Creator<PasswordModel> CREATOR = new Creator<PasswordModel>() {
        @Override
        public PasswordModel createFromParcel(Parcel in) {
            return new PasswordModel(in);
        }

        @Override
        public PasswordModel[] newArray(int size) {
            return new PasswordModel[size];
        }
    };

    public Category getCategory() {
        return mCategory;
    }

    public int getCatid() {
        return mCatid;
    }

    public PasswordModel(Secret secret) {
        this.secret = secret;
        setvalues();
    }

    public Secret getSecret() {
        return secret;
    }

    /**
     * Leaves mIcon and mIsFavorite null; they are set only through setmIcon and setmIsFavorite.
     * secret.getCategory() must be non-null, because the image resource, fields and name are all
     * read from it.
     */
    private void setvalues() {
        mSecid = secret.getId();
        mTitle = secret.getSec_title();
        mTag = secret.getSec_tag();
        mData = secret.getSec_data();
        // intValue narrows the long category id to int. For example, an id of 2147483648 would be
        // stored as -2147483648.
        mCatid = secret.getSec_catid().intValue();
        mCategory = secret.getCategory();
        mImageResource = mCategory.getCat_icon();
        mCategoryFields = mCategory.getCat_fields();
        mCategoryName = mCategory.getCat_category();

    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getmCategoryFields() {
        return mCategoryFields;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public String getmData() {
        return mData;
    }

    public String getmIcon() {
        return mIcon;
    }

    public String getmImageResource() {
        return mImageResource;
    }

    public Boolean getmIsFavorite() {
        return mIsFavorite;
    }

    public long getmSecid() {
        return mSecid;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public void setmIsFavorite(Boolean mIsFavorite) {
        this.mIsFavorite = mIsFavorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mSecid);
        dest.writeString(this.mTitle);
        dest.writeString(this.mTag);
        dest.writeString(this.mData);
        dest.writeString(this.mIcon);
        // A null favorite is written as 0 instead of being unboxed, so writing never throws on it.
        // Only a true flag writes 1.
        dest.writeInt(this.mIsFavorite != null && this.mIsFavorite ? 1 :0);
        dest.writeInt(this.mCatid);
        dest.writeString(this.mImageResource);
        dest.writeString(this.mCategoryFields);
        dest.writeString(this.mCategoryName);

    }
}
