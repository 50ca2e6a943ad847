/*
 * Holds a free-text note entry, with its title, tag, icon and note text, as a mutable object that
 * Gson maps to and from JSON using the field names as keys.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class CatNoteModel {
    @SerializedName("title")
    String title;
    @SerializedName("tag")
    String tag;
    @SerializedName("icon")
    String icon;
    @SerializedName("note")
    String note;
    /**
     * The icon comes before the note text, so the last two String arguments can be swapped and
     * still compile.
     */
    public CatNoteModel(String title, String tag, String icon, String note){
        this.title = title;
        this.tag = tag;
        this.icon = icon;
        this.note = note;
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
}
