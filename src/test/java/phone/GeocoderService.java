package phone;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoding service, shared by every Geocoder the app creates (Robolectric's answers
 * only the instance a test holds): it returns the addresses the test gives for a location.
 */
@Implements(Geocoder.class)
public class GeocoderService {

    public static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }

    @Resetter
    public static void reset() {
        ADDRESSES.clear();
    }
}
