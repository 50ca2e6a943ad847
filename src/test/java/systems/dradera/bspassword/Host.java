package systems.dradera.bspassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import androidkeystore.AndroidKeyStoreProvider;

/**
 * What the phone does around the app: its keystore, a fresh process for each run, and the start
 * of the activities the app asks for.
 */
public class Host {

    /**
     * Robolectric keeps one class loader for all tests, so the contexts that the app's classes
     * keep in static fields are set again, as a new process would find them.
     */
    public static void bootPhone() throws Exception {
        AndroidKeyStoreProvider.install();
        for (String name : new String[]{"systems.dradera.bspassword.Utils:appContext",
                "systems.dradera.bspassword.BackupUtils:appContext",
                "systems.dradera.bspassword.utils.MyJsonUtils:context",
                "systems.dradera.bspassword.utils.ImageUtils:context"}) {
            String[] parts = name.split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, RuntimeEnvironment.getApplication());
        }
    }

    /** Starts the activity of the intent, then each one it opens while it finishes. */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            intent = activity.isFinishing() ? next : null;
        }
        return activity;
    }
}
