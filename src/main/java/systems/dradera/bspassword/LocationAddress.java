/*
 * Turns a latitude/longitude pair into a readable address on a background thread and reports it to
 * a Handler. The thread asks the platform Geocoder for one result, joins its address lines,
 * locality, postal code and country with newlines, and prefixes the coordinates. In the finally
 * block it sends one message with what = 1 and the text under the "address" key. When no address
 * was found, that text is a fallback saying the address is unavailable.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";

    /**
     * Returns at once; the text arrives later on the handler's thread, where callers read it from
     * the message data under "address".
     */
    public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;

                try {
                    // maxResults is 1, so only the first match is used.
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();

                        // Address line indices run from 0 to getMaxAddressLineIndex() inclusive,
                        // hence <=; an address with no lines (index -1) skips the loop.
                        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                            sb.append(address.getAddressLine(index)).append("\n");
                        }
                        sb.append(address.getLocality()).append("\n");
                        sb.append(address.getPostalCode()).append("\n");
                        sb.append(address.getCountryName());
                        result = sb.toString();
                    }
                }
                catch (IOException e) {
                    // result stays null; the "unable" message is sent below
                }
                finally{
                    Message message = Message.obtain();
                    message.setTarget(handler);
                    message.what = 1;
                    // Example: for 10.5, 20.25 with a found address the text is "Latitude: 10.5
                    // Longitude: 20.25", a blank line, "Address:" and the joined lines.
                    if (result != null) {
                        Bundle bundle = new Bundle();
                        result = "Latitude: " + latitude + " Longitude: " + longitude +
                                "\n\nAddress:\n" + result;
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    else {
                        Bundle bundle = new Bundle();
                        result = "Latitude: " + latitude + " Longitude: " + longitude + "\n Unable to get address for this lat-long.";
                        bundle.putString("address", result);
                        message.setData(bundle);
                    }
                    message.sendToTarget();
                }


            }
        };
        thread.start();
    }
}
