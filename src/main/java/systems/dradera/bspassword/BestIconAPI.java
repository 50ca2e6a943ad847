/*
 * Retrofit GET calls that pass a site url as a query and fetch a URLModel icon listing or a sized
 * Bitmap.
 */
package systems.dradera.bspassword;

import android.graphics.Bitmap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import systems.dradera.bspassword.models.URLModel;

public interface BestIconAPI {

    @GET ("allicons.json")
    Call<URLModel> getAllURLs(@Query("url") String url);

    @GET("icon")
    Call<Bitmap> getURLBySize(@Query("url") String url, @Query("size") String size);
}
