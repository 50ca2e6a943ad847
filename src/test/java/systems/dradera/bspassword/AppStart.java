/*
 * Boots the simulated phone, launches the activity that the launcher intent resolves to, and
 * reports what ends up on screen: the activity class, its title, then each visible text in
 * depth-first view order. The decor view is then drawn into a PNG. Nothing is asserted, so the
 * test fails only if a step throws.
 */
package systems.dradera.bspassword;


import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the phone. The app comes up as the manifest declares it (MyApp,
 * then the launcher activity, following the activities it opens), with the stand-ins in place;
 * the screen shown is printed with its visible texts and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.bootPhone();
        Activity activity = Host.launch(Host.launcherIntent());

        System.out.println("On screen: " + activity.getClass().getName());
        CharSequence title = activity.getTitle();
        // The cast assumes the launched screen is an AppCompatActivity and throws
        // ClassCastException otherwise; when it has a support action bar, that bar's title
        // replaces the window title.
        if (((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        System.out.println("  [title] " + title);
        printTexts(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; if either side were zero, createBitmap
        // would throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }

    private static void printTexts(View view) {
        // Returning here also skips every child, so a hidden parent drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            // For a field inside a TextInputLayout, the label is on the layout two levels up, so
            // that hint is printed instead of the field's own.
            CharSequence hint = view.getParent().getParent() instanceof TextInputLayout
                    ? ((TextInputLayout) view.getParent().getParent()).getHint() : ((EditText) view).getHint();
            System.out.println("  [field] " + hint + ": " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
