/*
 * Holds image metadata under the same JSON keys as the icon model, but with primitive int sizes
 * and a String error. It also has constructors, so it can be built in code as well as parsed.
 */
package systems.dradera.bspassword.models;

import com.google.gson.annotations.SerializedName;

public class ImageModel {
    @SerializedName("url")
    String url;
    /**
     * width, height and bytes are primitive ints. A missing key therefore leaves 0, which cannot
     * be told apart from a real zero.
     */
    @SerializedName("width")
    int width;
    @SerializedName("height")
    int height;
    @SerializedName("format")
    String format;
    @SerializedName("bytes")
    int bytes;
    @SerializedName("error")
    String error;
    @SerializedName("sha1sum")
    String sha1sum;

    /**
     * Leaves all strings null and all numbers 0 until Gson fills the fields. No setters exist, so
     * this form is only useful for deserializing.
     */
    public ImageModel(){

    }

    public ImageModel(String url, int width, int height, String format, int bytes, String error, String sha1sum) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.format = format;
        this.bytes = bytes;
        this.error = error;
        this.sha1sum = sha1sum;
    }

    public int getBytes() {
        return bytes;
    }

    public String getError() {
        return error;
    }

    public String getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }

    public String getSha1sum() {
        return sha1sum;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
