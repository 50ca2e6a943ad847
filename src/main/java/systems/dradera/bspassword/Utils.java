/*
 * Wraps the app's private SharedPreferences file with typed getters and setters, each reopening it
 * through getPreferences with the context taken from MyApp at class load. It also opens an email
 * chooser with a fallback dialog, checks URL text in two stages, and loads vector drawables by API
 * level.
 */
package systems.dradera.bspassword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.net.URL;

public class Utils {

  /**
   * Read once when Utils is initialized, so it must be set by then; a later reassignment of
   * MyApp.appContext is not seen here.
   */
  static Context appContext = MyApp.appContext;

  /**
   * The file name comes from a string resource, so every helper reads and writes the same private
   * file.
   */
  static SharedPreferences getPreferences() {
    return appContext.getSharedPreferences (
      appContext.getResources().getString(R.string.preference_file_key),
      Context.MODE_PRIVATE);
  }
  static Boolean getBooleanPref(String key) {
    return getPreferences().getBoolean(key, false);
  }
  static void sendEmail(Context  ctx, int flag) {
    try {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      // setFlags replaces the intent's flags rather than adding to them, so flag must be the full
      // set.
      intent.setFlags(flag);
      intent.setData(Uri.parse("mailto:")); //only email apps should handle this
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getResources().getString(R.string.contact_mail)});
      intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.app_name));

      ctx.startActivity(Intent.createChooser(intent, null));
    } catch (android.content.ActivityNotFoundException ex) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
      builder.setMessage(R.string.dialog_no_email_app);
      builder.setPositiveButton(ctx.getString(R.string.positive_btn), null);
      builder.show();
    }
  }
  static void setIntPref(String key, int val){
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putInt(key, val);
    // apply updates the in-memory values at once and writes to disk in the background, as in the
    // other setters.
    editor.apply();
  }

  static void setBooleanPref(String key, Boolean val){
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putBoolean(key, val);
    editor.apply();
  }

  static void setStringPref(String key, String val){
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString(key, val);
    editor.apply();
  }
  static Boolean hasToken(String key){
    String token = getPreferences().getString(key, null); //returns null if not found
    // True for any stored string, the empty one included.
    return (token != null);
  }

  static void setStringValue(String key, String val) {
    SharedPreferences.Editor editor = getPreferences().edit();
    editor.putString(key, val);
    editor.apply();
  }

  static int getIntPref(String key) {
    // -1 means the key is missing, so a stored -1 reads the same as none.
    return getPreferences().getInt(key, -1);
  }

  public static boolean checkURL(CharSequence input) {
    if (TextUtils.isEmpty(input)) {
      return false;
    }
    boolean isURL = Patterns.WEB_URL.matcher(input).matches();
    // Text the pattern rejects still passes if it has a network scheme and java.net.URL can parse
    // it.
    if (!isURL) {
      String urlString = input + "";

      if (URLUtil.isNetworkUrl(urlString)) {
        try {
          new URL(urlString);
          isURL = true;
        } catch (Exception ignored) {
        }
      }
    }

    return isURL;
  }

  static String getStringPref(String key) {
    return getPreferences().getString(key, null);
  }
  public static Drawable setVectorForPreLollipop(int resourceId, Context ctx) {
    Drawable drawable = null;
    // Below Lollipop the framework cannot inflate vector XML, so the compat loader is used.
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
      drawable = VectorDrawableCompat.create(ctx.getResources(), resourceId, ctx.getTheme());
    } else {
      drawable = ctx.getResources().getDrawable(resourceId, ctx.getTheme());
    }
    return drawable;
  }
}
