package systems.dradera.bspassword;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up icon URLs for a page through a remote JSON service and downloads icon files into the
 * app data directory.
 */
public class IconFinder {
    Context context;
    private final String PATH = "/data/data/systems.dradera.bspassword/";
    int width=0;
    int height=0;

    JSONObject currentIcon=null;
    String currentUrl=null;
    List<String>iconUrls=null;

    public IconFinder(Context context) {
        this.context = context;
    }

    /**
     * Blocking network I/O, so it must run off the main thread. The file is named after the last
     * path segment and an existing file of that name is overwritten. Example:
     * ".../img/favicon.png" is saved as "favicon.png".
     */
    public void DownloadFromUrl(String passedUrl) {
        try {
            URL url = new URL(passedUrl);
            String savedFileName=passedUrl.substring(passedUrl.lastIndexOf("/") + 1);
            File file = new File(PATH, savedFileName);

            URLConnection ucon = url.openConnection();
            // The whole body is read in 50-byte chunks and kept in memory before anything is
            // written.
            ByteArrayOutputStream baf = new ByteArrayOutputStream(50);
            byte[] data = new byte[50];
            int current = 0;
            try (InputStream is = ucon.getInputStream(); BufferedInputStream bis = new BufferedInputStream(is)) {
                while ((current = bis.read(data, 0, data.length)) != -1) {
                    baf.write(data, 0, current);
                }
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(baf.toByteArray());
            }
        } catch (IOException e) {
            // Failures are not passed back to the caller.
        }
    }

    /**
     getIconURLs
     Returns a List of strings containing the icon URLS
     note:Not multithreaded!!! caller must wait for request end

     * @return List of String with URLs
     */

    public List<String> getIconURLs(String pageURL) {
        // A new list on every call. The Volley callback fills it later, so the list is returned
        // empty and callers poll it with waitForDownload.
        iconUrls = Collections.synchronizedList(new ArrayList<String>());  // store icons urls in list
        String url = "https://icons.example:7342/allicons.json?url=" + Uri.encode(pageURL);


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray icons; // store the json array as json object for parsing icons
                        response.toString();

                        try {
                            icons = response.getJSONArray("icons");

                            // A missing or empty array leaves the list empty.
                            if (icons==null || icons.length()==0) return;
                            // look first for 32x32 icons

                            for (int j = 0; j < icons.length(); j++) {
                                currentIcon = icons.getJSONObject(j);
                                currentUrl=currentIcon.getString("url");
                                width=currentIcon.getInt("width");
                                height=currentIcon.getInt("height");

                                // Only the first 32x32 icon is kept, and the loop stops there.
                                if (width==32 && height==32) {
                                    iconUrls.add(currentUrl);
                                    break;
                                }
                            }

                            // Fallback: with no 32x32 icon, every URL is added in response order.
                            // Example: 16x16 and 64x64 give both URLs, while 16x16, 32x32 and
                            // 32x32 give only the first 32x32.
                            if (iconUrls.isEmpty()) {
                                // none found, take all icons
                                for (int j = 0; j < icons.length(); j++) {
                                    currentIcon = icons.getJSONObject(j);
                                    width = currentIcon.getInt("width");
                                    currentUrl=currentIcon.getString("url");
                                    iconUrls.add(currentUrl);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Volley delivers onResponse later on the main thread, after this method has returned.
        MyApp.getInstance().addToRequestQueue(jsonObjReq, "iconRequest");
        return iconUrls;
    }

    /*
    This function sends a request to the given URL and returns an array
    containing one String, which is filled with the start of the response
    once it arrives.
     */

    public String[] sendRequest(String url) {
        // A one-element array lets the anonymous listener write a result, since captured locals
        // must be effectively final. It stays null until the response arrives, and on error.
        final String[] result = {null};
        // Each call uses the app's shared request queue, so no call leaves worker threads behind.
        RequestQueue queue = MyApp.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Keeps at most the first 1000 characters. Example: a 2500-character response
                // keeps characters 0 to 999.
                result[0] = response.substring(0, Math.min(1000, response.length()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
        return result;
    }

    /**
     * something for in activity to download and then wait for the JSONResponse
     * 20 tries!
     */

    public boolean waitForDownload() {
        // Polls once a second, up to 20 times (about 20 seconds), and returns true as soon as any
        // URL is present. getIconURLs must be called first. It must not run on the main thread,
        // where Volley delivers responses. An interrupt returns false.
        for (int i=0; i<20; i++ ) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            if (iconUrls.size() > 0) return true;
        }
        return false;
    }
}
