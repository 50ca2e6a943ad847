/*
 * Holds a JSON response made of a page URL and a list of icon descriptions, each of which Gson
 * parses into an IconModel.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class URLModel {

    /**
     * icons stays null when the response has no "icons" key, so callers must check it before
     * iterating.
     */
    @SerializedName("icons")
    @Expose
    private List<IconModel> icons = null;
    @SerializedName("url")
    @Expose
    private String url;

    public List<IconModel> getIcons() {
        return icons;
    }

    public String getUrl() {
        return url;
    }


}
