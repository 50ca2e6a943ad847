/*
 * Robolectric tests that drive the real activities by typing and clicking through the Host
 * helpers, from first-run setup through password and fingerprint sign-in, every way of signing
 * out, and changing the master password. Each test boots a fresh phone in boot(). Results are read
 * from shared preferences, from the encrypted vault file, and from the activity each step starts.
 * A non-null "token" pref marks a signed-in session. "caspian" holds the master password in
 * encrypted form. The vault helper seeds a vault directly, so a test can start from a vault whose
 * key differs from the one the app now derives.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.greendao.database.Database;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import systems.dradera.bspassword.db.DaoMaster;
import systems.dradera.bspassword.db.Secret;

/** Jobs 1 to 6: start, setup, sign-in by password and fingerprint, sign-out, password change. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Application context, set anew before each test and used for system services, prefs and
     * database paths.
     */
    private Context app;

    @Before
    public void boot() throws Exception {
        Host.bootPhone();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Asserts that the launcher lands on LoginActivity, so the caller must already have a stored
     * password and no token. It returns the login screen itself, so callers that expect success
     * fetch the started activity with Host.next().
     */
    private Activity signIn(String password) throws Exception {
        Activity login = Host.launch(Host.launcherIntent());
        assertEquals(LoginActivity.class, login.getClass());
        Host.type(login, R.id.et_login_password, password);
        Host.click(login, R.id.btn_login);
        return login;
    }

    /** The master password stored and one secret in a vault file keyed with key. */
    private void vault(String key) throws Exception {
        // The master password is stored apart from the vault key, so a test can pair "secret12"
        // with a vault keyed any way it likes.
        SecurityUtils.encryptWithPublicKey(app, "secret12");
        // The file name must be the one the app opens, the same one
        // setupStoresPasswordAndOpensEncryptedVault inspects, or the seeded row would sit in a
        // file the app never reads.
        Database db = new DaoMaster.DevOpenHelper(app, "mysecrets_encrypted.db").getEncryptedWritableDb(key);
        // A single row lets later checks expect a count of exactly 1 after the app opens or rekeys
        // the file.
        new DaoMaster(db).newSession().getSecretDao().insert(new Secret(null, "Door code", "",
                SecurityUtils.encryptBase64("{\"data\":[]}"), 11L));
        // Closed so the app under test can open the same file with its own helper.
        db.close();
    }

    @Test
    public void launcherOpensListWithTokenAndLoginWithout() throws Exception {
        Host.signUp("secret12");
        assertEquals(MainActivity.class, Host.launch(Host.launcherIntent()).getClass());
        // Clearing only the token imitates a sign-out while the stored password stays, which turns
        // the launcher route from the list to login.
        Utils.setStringValue("token", null);
        assertEquals(LoginActivity.class, Host.launch(Host.launcherIntent()).getClass());
    }

    @Test
    public void setupStoresPasswordAndOpensEncryptedVault() throws Exception {
        MainActivity list = Host.signUp("secret12");
        assertNotNull(Utils.getStringPref("token"));
        assertEquals("secret12", SecurityUtils.decryptQuietly(list, Utils.getStringPref("caspian")));
        File db = list.getDatabasePath("mysecrets_encrypted.db");
        assertTrue(db.exists());
        // ISO-8859-1 maps each byte to one char, so the prefix test compares raw bytes. An
        // unencrypted SQLite file begins with "SQLite format 3", so a missing header shows the
        // file is encrypted.
        assertFalse(new String(Files.readAllBytes(db.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));
    }

    @Test
    public void setupRefusesShortOrDifferentPasswords() throws Exception {
        Activity setup = Host.launch(Host.launcherIntent());
        TextInputLayout password = setup.findViewById(R.id.til_set_password_password);
        TextInputLayout confirm = setup.findViewById(R.id.til_set_password_confirm);

        // "abc" is too short. The error is matched with startsWith because the shown message may
        // carry more text after the warning.
        Host.type(setup, R.id.et_set_login1, "abc");
        Host.type(setup, R.id.et_set_login2, "abc");
        Host.click(setup, R.id.btn_set_login_save);
        assertTrue(password.getError().toString().startsWith(setup.getString(R.string.warn_min_pwd_length)));

        Host.type(setup, R.id.et_set_login1, "secret12");
        Host.type(setup, R.id.et_set_login2, "secret13");
        Host.click(setup, R.id.btn_set_login_save);
        assertEquals(setup.getString(R.string.warn_password_not_match), password.getError().toString());
        assertEquals(setup.getString(R.string.warn_password_not_match), confirm.getError().toString());
        // A refused setup must store no password and start no activity.
        assertNull(Utils.getStringPref("caspian"));
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
    }

    @Test
    public void passwordSignsInAndWrongOneIsRefused() throws Exception {
        Host.signUp("secret12");
        Utils.setStringValue("token", null);

        Activity login = signIn("wrong-one");
        EditText field = login.findViewById(R.id.et_login_password);
        // A wrong password empties the field and puts the error on the field itself, with no
        // session created.
        assertEquals("", field.getText().toString());
        assertEquals(login.getString(R.string.err_wrong_password), field.getError().toString());
        assertNull(Utils.getStringPref("token"));

        login = signIn("secret12");
        assertNotNull(Utils.getStringPref("token"));
        // Host.next() gives the activity the successful login started.
        assertEquals(MainActivity.class, Host.next().getClass());
    }

    @Test
    public void fingerprintSwitchedOnInSettingsSignsIn() throws Exception {
        // Feature flag, detected hardware, one enrolled fingerprint, a secure lock screen and the
        // permission are all set before sign-up, so the settings switch can be asserted enabled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.USE_FINGERPRINT);

        MainActivity list = Host.signUp("secret12");
        Host.click(list, R.id.fab_settings);
        Activity settings = Host.next();
        Switch fingerprint = settings.findViewById(R.id.sw_settings_fingerprint);
        assertTrue(fingerprint.isEnabled());
        fingerprint.performClick();
        assertTrue(Utils.getBooleanPref("activateFingerPrint"));
        Utils.setStringValue("token", null);

        Activity login = Host.launch(Host.launcherIntent());
        // The first tap starts listening and the second tap cancels it. The shadow then has no
        // pending request, so authenticationSucceeds throws IllegalStateException.
        Host.click(login, R.id.iv_fingerprint);
        Host.click(login, R.id.iv_fingerprint);
        assertThrows(IllegalStateException.class, () -> sensor.authenticationSucceeds());

        Host.click(login, R.id.iv_fingerprint);
        sensor.authenticationSucceeds();
        // Runs the work the success callback posts to the main looper before the token is checked.
        Host.idle();
        assertNotNull(Utils.getStringPref("token"));
        assertEquals(MainActivity.class, Host.next().getClass());
    }

    @Test
    public void idleTimeSignsOutOnNextTouch() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // The first touch starts the idle clock.
        Host.touch(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two idle minutes then a touch keep the session.
        Host.touch(list);
        assertNotNull(Utils.getStringPref("token"));

        // Four further idle minutes end it, so the limit is over two minutes and reached within
        // these four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Host.touch(list);
        assertNull(Utils.getStringPref("token"));
        assertEquals(LoginActivity.class, Host.next().getClass());

        // Signing in again must restart the idle clock, so a touch right away keeps the new
        // session.
        signIn("secret12");
        list = (MainActivity) Host.next();
        Host.touch(list);
        assertNotNull(Utils.getStringPref("token"));
    }

    @Test
    public void screenOffSignsOutWithAutoLock() throws Exception {
        Host.signUp("secret12");
        // Auto-lock is switched on before the activity is launched.
        Utils.setBooleanPref("activateAutoLock", true);
        Host.launch(Host.launcherIntent());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Delivers the screen-off broadcast and whatever it posts before the sign-out is checked.
        Host.idle();
        assertNull(Utils.getStringPref("token"));
        assertEquals(LoginActivity.class, Host.next().getClass());
    }

    @Test
    public void backTwiceOnListSignsOut() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // The first back press only arms the exit and leaves the session open.
        list.onBackPressed();
        assertNotNull(Utils.getStringPref("token"));
        // The second press finishes the list and clears the token, so the next launch asks for the
        // password.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertNull(Utils.getStringPref("token"));
        assertEquals(LoginActivity.class, Host.launch(Host.launcherIntent()).getClass());
    }

    @Test
    public void vaultKeyedByAnEarlierVersionOpensAndIsRekeyed() throws Exception {
        // The vault is keyed with the plain password, not the derived key
        // SecUtils.encrypt(password, password) that the app now uses.
        vault("secret12");
        signIn("secret12");
        assertEquals(1, ((MainActivity) Host.next()).adapter.getItemCount());
        // Opening with the derived key and finding the one row shows the sign-in rekeyed the file.
        assertEquals(1, new DaoMaster(new DaoMaster.DevOpenHelper(app, "mysecrets_encrypted.db")
                .getEncryptedWritableDb(SecUtils.encrypt("secret12", "secret12"))).newSession().getSecretDao().count());
    }

    @Test
    public void passwordChangeThatCannotRekeyKeepsTheOldPassword() throws Exception {
        // The phone brings the change screen back in a new process, which has not opened the vault.
        vault(SecUtils.encrypt("secret12", "secret12"));
        // A token set by hand lets the change screen run without a sign-in, as after a process
        // restart.
        Utils.setStringPref("token", TokenGenerator.nextSessionID());
        Activity change = Host.launch(new Intent(app, SetLoginActivity.class));
        Host.type(change, R.id.et_set_login1, "better99");
        Host.type(change, R.id.et_set_login2, "better99");
        Host.click(change, R.id.btn_set_login_save);
        // The save work ends off the main thread, so the test waits until the progress bar is gone
        // before reading the toast.
        Host.waitUntil(() -> change.findViewById(R.id.setlogin_progbar).getVisibility() == View.GONE);
        assertEquals(change.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The failed rekey leaves "caspian" at the old password.
        assertEquals("secret12", SecurityUtils.decryptQuietly(app, Utils.getStringPref("caspian")));
    }

    @Test
    public void changedMasterPasswordRekeysVault() throws Exception {
        // One note is added so the rekeyed vault can be checked for exactly that row.
        MainActivity list = Host.addNote(Host.signUp("secret12"), "Door code", "1234");
        Host.click(list, R.id.fab_settings);
        Activity settings = Host.next();
        Host.click(settings, R.id.linlay__settings_password);
        Activity change = Host.next();
        assertEquals(SetLoginActivity.class, change.getClass());
        Host.type(change, R.id.et_set_login1, "better99");
        Host.type(change, R.id.et_set_login2, "better99");
        Host.click(change, R.id.btn_set_login_save);
        list = (MainActivity) Host.next();
        assertEquals(1, list.adapter.getItemCount());

        String path = app.getDatabasePath("mysecrets_encrypted.db").getPath();
        // After the change, the old derived key no longer opens the file.
        assertThrows(RuntimeException.class, () -> new DaoMaster.DevOpenHelper(app, path)
                .getEncryptedWritableDb(SecUtils.encrypt("secret12", "secret12")));
        assertEquals(1, new DaoMaster(new DaoMaster.DevOpenHelper(app, path)
                .getEncryptedWritableDb(SecUtils.encrypt("better99", "better99"))).newSession().getSecretDao().count());

        // Only the new password signs in afterwards, so the stored password and the vault key
        // moved together.
        Utils.setStringValue("token", null);
        signIn("secret12");
        assertNull(Utils.getStringPref("token"));
        signIn("better99");
        assertNotNull(Utils.getStringPref("token"));
    }
}
