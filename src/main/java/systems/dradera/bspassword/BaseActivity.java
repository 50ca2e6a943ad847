package systems.dradera.bspassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/*
    Base Activity that can be used for all over activity, will help to logout if required
    if a timeout value is set for the user
 */

public class BaseActivity extends AppCompatActivity {

    private  final String TAG = "BaseActivity";
    public static final String PREF_FILE = "systems.dradera.PREFERENCE_FILE_KEY";
    public static final String LAST_INTERACTION_TIME = "last_interaction_time";
    /**
     * Milliseconds per minute; thresholds are stored in minutes and multiplied by this.
     */
    public static final long TIMEOUT_IN_MILLI = 60000;
    private static final long DEFAULT_TIMEOUT_INMINUTES = 3;
    BroadcastReceiver screenOffReceiver;

    public BaseActivity() {
    }

    /** Set the SnackBar */
    public static void setSnackBar(View v, String text)
    {
        if (v == null) return;
        Snackbar sb = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
        sb.show();
        TextView textView = (TextView) sb.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    protected void logoutIfTokenMissing() {
        String token = Utils.getStringPref("token");
        // Only a missing token triggers logout; any stored string, even an empty one, is kept.
        if (token == null)
            logout();
    }

    public SharedPreferences getSharedPreference() {
        SharedPreferences sharedPref =  getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return sharedPref;
    }

    public boolean isValidLogin() {
        int threeHoursInMinutes = Utils.getIntPref("idleTimeThreshold");
        long unixTimeMinimum;
        // Calculate unix timestamp difference to see if a user interaction is over or
        // not and log user out if the idle threshold is exceeded
        if (threeHoursInMinutes > -1) {
            // Any setting of 0 or more is read as minutes, e.g. 10 gives 10 * 60000 = 600000 ms. A
            // setting of 0 gives a limit of 0 ms, so any stored interaction time counts as
            // expired.
            unixTimeMinimum = threeHoursInMinutes * TIMEOUT_IN_MILLI;
        } else {
            // A negative setting falls back to 3 minutes, i.e. 3 * 60000 = 180000 ms.
            unixTimeMinimum = DEFAULT_TIMEOUT_INMINUTES * TIMEOUT_IN_MILLI;
        }

        SharedPreferences sharedPref = getSharedPreference();
        long lastInteractionStime = sharedPref.getLong(LAST_INTERACTION_TIME, 0);

        boolean valid = true;
        // A stored time of 0 (key absent) counts as valid, so the first interaction after login
        // always starts a session instead of logging out.
        if (lastInteractionStime != 0 ) { // On login screen, this should be 0
            long diff = System.currentTimeMillis() - lastInteractionStime;
            // The comparison is strict, so an idle gap exactly equal to the limit logs out.
            valid = diff < unixTimeMinimum;
        }

        return valid;
    }

    public void logout ()
    {
        // Not storing lastInteractionTime in Preference File to invalidate logout on logout
        Utils.setStringValue(LAST_INTERACTION_TIME, null);
        Utils.setStringValue("token", null);// clear token.
        Intent intent = new Intent(this, LoginActivity.class);
        // These flags clear the back stack, so Back cannot return to screens opened before logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        Toast.makeText(this, getString(R.string.msg_inactivity_logout), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // check for timeout
        // Not storing lastInteractionTime in Preference File would invalidate logout on logout
        if (isValidLogin()) {
            SharedPreferences sharedPref = getSharedPreference();
            sharedPref.edit().putLong(LAST_INTERACTION_TIME,
                    System.currentTimeMillis()).apply(); // update last interaction time
        } else {
            logout(); // invalid login session or not logged in.
        }
    }

    public void setLogoutWhenDisPlayOff() {
        boolean autoLock = Utils.getBooleanPref("activateAutoLock");
        if (autoLock) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Register a broadcast receiver and logout user when the screen turns off.
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter also delivers SCREEN_ON, so the action must be checked; only
                    // screen-off logs out.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        logout();
                    }
                }
            };

            registerReceiver(screenOffReceiver, filter);
        }
    }
}
