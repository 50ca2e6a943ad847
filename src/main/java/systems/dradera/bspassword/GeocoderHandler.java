/*
 * Receives a message on the handler's thread: code 1 reads the "address" string from the message's
 * bundle, and any other code gives null.
 */
package systems.dradera.bspassword;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GeocoderHandler extends Handler {
    @Override
    public void handleMessage(Message message) {
        String locationAddress;
        switch (message.what) {
            case 1:
                Bundle bundle = message.getData();
                locationAddress = bundle.getString("address");
                break;
            default:
                locationAddress = null;
        }
    }
}
