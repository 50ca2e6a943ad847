/*
 * Holds one icon description parsed from a JSON response: its URL, width and height, format, byte
 * count, checksum and an error value. There are no setters, so the values are read-only once Gson
 * has filled them.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IconModel {

    @SerializedName("bytes")
    @Expose
    private Integer bytes;
    /**
     * error is typed Object, so whatever JSON value arrives under this key, whether string, object
     * or null, is kept as Gson parsed it.
     */
    @SerializedName("error")
    @Expose
    private Object error;
    @SerializedName("format")
    @Expose
    private String format;
    @SerializedName("height")
    @Expose
    private Integer height;
    @SerializedName("sha1sum")
    @Expose
    private String sha1sum;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("width")
    @Expose
    private Integer width;

    public Integer getBytes() {
        return bytes;
    }

    public Object getError() {
        return error;
    }

    public String getFormat() {
        return format;
    }

    public Integer getHeight() {
        return height;
    }

    public String getSha1sum() {
        return sha1sum;
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }
}
