package systems.dradera.bspassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import androidkeystore.AndroidKeyStoreProvider;
import iconservice.IconServer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * What the phone does around the app: its keystore, a fresh process for each run, the icon
 * service it reaches, and the start of the activities the app asks for.
 */
public class Host {

    /**
     * Robolectric keeps one class loader for all tests, so the contexts that the app's classes
     * keep in static fields are set again, and the snackbar queue emptied, as a new process would
     * find them.
     */
    public static void bootPhone() throws Exception {
        AndroidKeyStoreProvider.install();
        IconServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Retrofit hands its callbacks to the main thread when it runs on Dalvik, the phone's VM;
        // OkHttp is set up first, so that it keeps the JDK's TLS.
        new OkHttpClient();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder().baseUrl("https://icons.example/").build();
        System.setProperty("java.vm.name", vm);
        for (String name : new String[]{"systems.dradera.bspassword.Utils:appContext",
                "systems.dradera.bspassword.BackupUtils:appContext",
                "systems.dradera.bspassword.utils.MyJsonUtils:context",
                "systems.dradera.bspassword.utils.ImageUtils:context"}) {
            String[] parts = name.split(":");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, RuntimeEnvironment.getApplication());
        }
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Starts the activity of the intent, then each one it opens while it finishes. */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            intent = activity.isFinishing() ? next : null;
        }
        return activity;
    }

    /** Starts the activity that the app asked for last, after waiting up to 20 s for one. */
    public static Activity next() throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Runs the activity the caller started for a result, then hands that result back to the
     * caller, as the phone does when the started activity finishes.
     */
    public static Activity forResult(Activity caller, Consumer<Activity> user) throws Exception {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity started = next();
        user.accept(started);
        waitUntil(started::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
        return started;
    }

    /** The user's answer to the permission the activity asked for last. */
    public static void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; ; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i == 1000) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A finger on the screen, which counts as a user interaction. */
    public static void touch(Activity activity) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
    }

    public static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** The list's add button, then the category named in the grid; returns its editor. */
    public static Activity openEditor(MainActivity list, int categoryName) throws Exception {
        click(list, R.id.fab_add);
        CategoryActivity grid = (CategoryActivity) next();
        GridView categories = grid.findViewById(R.id.gv_category);
        for (int i = 0; i < categories.getCount(); i++) {
            View cell = categories.getAdapter().getView(i, null, categories);
            String name = ((TextView) cell.findViewById(R.id.tv_category_name)).getText().toString();
            if (name.equals(grid.getString(categoryName))) {
                categories.performItemClick(cell, i, i);
                return next();
            }
        }
        throw new AssertionError("no category " + grid.getString(categoryName));
    }

    /**
     * Adds a secret through the list's add button: the editor of the category, its fields typed
     * (view id, then text) and its save item tapped. Returns the list shown after it.
     */
    public static MainActivity addSecret(MainActivity list, int category, int saveItem, Object... fields)
            throws Exception {
        Activity editor = openEditor(list, category);
        for (int i = 0; i < fields.length; i += 2) {
            type(editor, (Integer) fields[i], (String) fields[i + 1]);
        }
        menu(editor, saveItem);
        return (MainActivity) next();
    }

    public static MainActivity addNote(MainActivity list, String title, String note) throws Exception {
        return addSecret(list, R.string.static_group_note, R.id.action_note_save,
                R.id.tit_cat_note_title, title, R.id.tit_cat_note_note, note);
    }

    /** The list's rows, laid out on the screen. */
    public static RecyclerView rows(MainActivity list) {
        RecyclerView rows = list.findViewById(R.id.rv_main);
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 2000);
        return rows;
    }

    public static View row(MainActivity list, int position) {
        return rows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row; returns the details screen it opens. */
    public static PasswordDetailsActivity openRow(MainActivity list, int position) throws Exception {
        row(list, position).performClick();
        return (PasswordDetailsActivity) next();
    }

    /**
     * Waits, as the user does, until the message on screen has gone. The next one then shows at
     * once: one queued behind a message on screen is held only weakly, and a collection loses it.
     */
    public static void messageGone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** First-run setup through the setup screen; returns the list that opens after it. */
    public static MainActivity signUp(String password) throws Exception {
        Activity setup = launch(launcherIntent());
        type(setup, R.id.et_set_login1, password);
        type(setup, R.id.et_set_login2, password);
        click(setup, R.id.btn_set_login_save);
        return (MainActivity) next();
    }
}
