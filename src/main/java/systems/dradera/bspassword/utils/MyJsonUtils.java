/*
 * Reads and edits the JSON kept in secrets. It flattens arrays of objects into string maps, looks
 * up a value by exact key or by key pattern, decodes a secret's stored data to its field object,
 * and sets a key in every object of a nested array. Requested keys and patterns are lower-cased
 * before matching, while stored keys are compared as they are, so an exact lookup never finds a
 * stored key that has capitals.
 */
package systems.dradera.bspassword.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.MyApp;
import systems.dradera.bspassword.SecurityUtils;
import systems.dradera.bspassword.db.Secret;

public class MyJsonUtils {
    static Context context = MyApp.appContext;

    public static Map<String, String> jarrToMap(JSONArray array) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObj.get(key);
                // A key repeated across objects keeps its last value: [{"a":1},{"a":2}] gives a →
                // "2". Nested objects and arrays become their JSON text.
                map.put(key, value.toString());
            }
        }
        return map;
    }

    public static String parseDataFromJSONArray(JSONArray nestedArray, String fileNrequested) throws JSONException{
        Map<String, String> jsonMap = new HashMap<>();
        String result = "";

        jsonMap = jarrToMap(nestedArray);

        Iterator<Map.Entry<String, String>> iterator = jsonMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, String> item = iterator.next();
            String keyItem = item.getKey();
            Object valItem = item.getValue();

            // The map already has unique keys, so this loop is a single lookup, and "" is returned
            // when the key is absent.
            if (keyItem.equals(fileNrequested.toLowerCase())){
                result = valItem.toString();
                break;
            }
            else {
                result = "";
            }
        }
        return result;
    }

    public static String parseFromJSONString(String jsonString, String arrayNested, String patternRequested) throws JSONException {
        JSONObject jsonStr = new JSONObject(jsonString);
        // getJSONArray throws JSONException when arrayNested is missing or is not an array.
        JSONArray jarr = jsonStr.getJSONArray(arrayNested);
        String result = null;
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject jsonObj = jarr.getJSONObject(i);
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObj.get(key).toString();

                // matches must cover the whole key, and the last matching key in the last object
                // wins; null is returned when nothing matches.
                if (key.matches(patternRequested.toLowerCase())) {
                    result = value;
                }
            }
        }
        return result;
    }

    /**
     * A stored secret's fields: the first object of the "data" array in its decoded data.
     */
    public static JSONObject secretFields(Secret secret) throws JSONException, UnsupportedEncodingException {
        // Throws JSONException when the decoded data is not JSON, has no "data" array, or that
        // array is empty.
        return new JSONObject(SecurityUtils.decryptBase64(secret.getSec_data())).getJSONArray("data").getJSONObject(0);
    }

    public static JSONObject strToJson(String src) throws JSONException{
        JSONObject json = null;
        // Null or empty input gives null instead of an exception, so callers must check for null.
        if (src != null && !src.isEmpty()) {
            json = new JSONObject(src);
        }
        return json;
    }

    public static JSONObject updateJSONKey(JSONObject src, String keyReplace, String valueReplace, String nestedKeyString) throws JSONException {
        JSONObject jsonObj = null;
        // The array and its objects are edited in place, so src itself changes.
        JSONArray jsonArr = src.getJSONArray(nestedKeyString);
        String keyToLower = keyReplace.toLowerCase();
             for (int i = 0; i < jsonArr.length(); i++) {
                 jsonObj = jsonArr.getJSONObject(i);
                 // Both branches end with the key set to valueReplace, whether or not it was
                 // already there.
                 if (jsonObj.has(keyToLower)) {
                     Iterator<String> keys = jsonObj.keys();
                     while (keys.hasNext()) {
                         String key2 = keys.next();
                         Object value = jsonObj.get(key2);
                         if (key2.equals(keyToLower)) {
                             jsonObj.put(keyToLower, valueReplace);
                         }
                     }
                 } else {jsonObj.put(keyToLower, valueReplace);}
             }
        // Returns the last object of the array, or null when the array is empty.
        return jsonObj;
    }

}
