/*
 * Drives the settings, database and backup screens through real clicks, starting each test from a
 * signed-up vault. The helpers chain: settings opens from the list, database goes through
 * settings, and backedUp goes through database, each casting the screen Host.next returns. Results
 * are read from preferences, toasts, dialogs and the files on disk. backupTitles opens the backup
 * file as a separate encrypted database so a test can see exactly which records a backup holds and
 * which password opens it.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import phone.FolderDocuments;
import systems.dradera.bspassword.db.DaoMaster;
import systems.dradera.bspassword.db.SecretDao;

/** Jobs 34 to 40: settings, the database screen, backup, restore, auto backup and the copy to a folder. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Set anew before each test; used to read started intents and to send the screen-off
     * broadcast.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        Host.bootPhone();
        // Read after bootPhone so it refers to the application of this test run.
        app = RuntimeEnvironment.getApplication();
    }

    private static SettingsActivity settings(MainActivity list) throws Exception {
        // The cast below throws ClassCastException if the settings button leads anywhere other
        // than SettingsActivity.
        Host.click(list, R.id.fab_settings);
        return (SettingsActivity) Host.next();
    }

    private static DatabaseActivity database(MainActivity list) throws Exception {
        SettingsActivity settings = settings(list);
        Host.click(settings, R.id.linlay__settings_database);
        return (DatabaseActivity) Host.next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static File backupFile() {
        // The folder comes from the backup_directory preference, so call this only after the app
        // has set it; with the preference unset, File treats a null parent as absent and the name
        // becomes relative to the working directory.
        return new File(Utils.getStringPref("backup_directory"), "mysecrets_encrypted_bak.db");
    }

    /** Titles in the backup file, read with the master password it was made with. */
    private String backupTitles(String password) throws Exception {
        // The key is SecUtils.encrypt of the password with itself, so only the password the backup
        // was made or re-keyed with opens it; a wrong one throws a RuntimeException, which the
        // auto backup test relies on.
        SecretDao secrets = new DaoMaster(new DaoMaster.DevOpenHelper(app, backupFile().getPath())
                .getEncryptedWritableDb(SecUtils.encrypt(password, password))).newSession().getSecretDao();
        StringBuilder titles = new StringBuilder();
        // Titles are sorted ascending and each is followed by a semicolon, so two records give
        // "Bike lock;Gym;" and an empty backup gives "".
        secrets.queryBuilder().orderAsc(SecretDao.Properties.Sec_title).list()
                .forEach(secret -> titles.append(secret.getSec_title()).append(';'));
        return titles.toString();
    }

    private static MainActivity backedUp(MainActivity list) throws Exception {
        DatabaseActivity database = database(list);
        Host.click(database, R.id.linlay_database_backup);
        // The screen started for the backup needs no input, so the callback is empty; the success
        // toast proves the write finished.
        Host.forResult(database, backup -> { });
        assertEquals(database.getString(R.string.msg_db_backup_success), ShadowToast.getTextOfLatestToast());
        // The same list is returned unchanged so calls can be nested inside one another.
        return list;
    }

    @Test
    public void settingsSwitchesAndIdleTimeTakeEffect() throws Exception {
        MainActivity list = Host.signUp("secret12");
        SettingsActivity settings = settings(list);
        assertEquals("1.2.0", ((TextView) settings.findViewById(R.id.tv_settings_app_version)).getText().toString());
        assertEquals(settings.getString(R.string.msg_fingerprint_state_sensor_err),
                ((TextView) settings.findViewById(R.id.tv_settings_finprint_state)).getText().toString());

        // Turning auto backup on asks for storage write permission first: a denial leaves the
        // switch off and the preference false, while a grant sets the preference.
        Switch autoBackup = settings.findViewById(R.id.sw_settings_auto_backup);
        autoBackup.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        Host.answerPermission(settings, false);
        assertFalse(autoBackup.isChecked());
        assertFalse(Utils.getBooleanPref("activateAutoBackup"));
        autoBackup.performClick();
        Host.answerPermission(settings, true);
        assertTrue(Utils.getBooleanPref("activateAutoBackup"));

        ((Spinner) settings.findViewById(R.id.spin_idle)).setSelection(0);
        // The spinner reports its selection through the main looper, so the looper is drained
        // before the preference is read; position 0 stores 1.
        Host.idle();
        assertEquals(1, Utils.getIntPref("idleTimeThreshold"));
        ((Switch) settings.findViewById(R.id.sw_settings_lock)).performClick();
        assertTrue(Utils.getBooleanPref("activateAutoLock"));

        // Auto lock takes effect on a fresh launch: a touch, then 90 simulated seconds with no
        // input, then another touch must clear the token.
        list = (MainActivity) Host.launch(Host.launcherIntent());
        Host.touch(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Host.touch(list);
        assertNull(Utils.getStringPref("token"));

        // The token is put back by hand so the screen-off broadcast alone can be seen clearing it.
        Utils.setStringPref("token", "t");
        Host.launch(Host.launcherIntent());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertNull(Utils.getStringPref("token"));
    }

    @Test
    public void settingsLinksRateShareAndContact() throws Exception {
        SettingsActivity settings = settings(Host.signUp("secret12"));
        TextView policy = settings.findViewById(R.id.tv_settings_policy);
        Host.click(settings, R.id.linlay_settings_policy);
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        // The policy text must carry exactly two URL spans, and LinkMovementMethod is what makes
        // them tappable.
        assertEquals(2, ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class).length);

        Host.click(settings, R.id.linlay_settings_rate);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=systems.dradera.bspassword", rate.getDataString());

        Host.click(settings, R.id.linlay_settings_share);
        // Share and contact are wrapped in a chooser, so the real intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=systems.dradera.bspassword"));

        Host.click(settings, R.id.linlay_settings_contact);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{settings.getString(R.string.contact_mail)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // From here Robolectric refuses intents that no activity resolves, so the contact row must
        // fall back to the no-email-app dialog.
        shadowOf(app).checkActivities(true);
        Host.click(settings, R.id.linlay_settings_contact);
        assertEquals(settings.getString(R.string.dialog_no_email_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backupIsRefusedWithNoSecretsAndShownOnTheDatabaseScreen() throws Exception {
        MainActivity list = Host.signUp("secret12");
        DatabaseActivity database = database(list);
        // Before any backup exists, both labels read "NA".
        assertEquals("NA", text(database, R.id.tv_database_bkp_date));
        assertEquals("NA", text(database, R.id.tv_database_bkp_path));
        Host.click(database, R.id.linlay_database_backup);
        assertEquals(database.getString(R.string.backup_warn_no_record), ShadowToast.getTextOfLatestToast());
        // With no records, backup is refused by a toast and no activity is started.
        assertNull(shadowOf(database).getNextStartedActivity());

        list = Host.addNote((MainActivity) Host.launch(Host.launcherIntent()), "Locker", "4711");
        database = database(backedUp(list));
        // onResume is called directly so the labels are read again after the backup.
        database.onResume();
        assertTrue(backupFile().exists());
        // settings.json is written next to the backup file; the checksum in its first database
        // entry must equal the MD5 of that file.
        JSONObject settingsJson = new JSONObject(new String(Files.readAllBytes(
                new File(backupFile().getParent(), "settings.json").toPath())));
        assertEquals(BackupUtils.computeMd5(Files.newInputStream(backupFile().toPath())), settingsJson
                .getJSONArray("database").getJSONObject(0).getString("backup_file_checksum"));
        assertEquals(backupFile().getParent(), text(database, R.id.tv_database_bkp_path));
        // The date label must read as two digits, a dash, two digits, a dash, four digits, a
        // space, then anything.
        assertTrue(text(database, R.id.tv_database_bkp_date).matches("\\d\\d-\\d\\d-\\d{4} .*"));
        assertEquals("Locker;", backupTitles("secret12"));

        // With external storage unmounted, a second backup must fail with the failure toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.click(database, R.id.linlay_database_backup);
        Host.forResult(database, backup -> { });
        assertEquals(database.getString(R.string.message_backup_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Database screen, restore, the backup file picked, the master password typed in. */
    private static MainActivity restore(MainActivity list, String password) throws Exception {
        // Each restore reopens the database screen from the given list, so it can run again on the
        // list it returns.
        DatabaseActivity database = database(list);
        Host.click(database, R.id.linlay_database_restore);
        Host.forResult(database, backups -> {
            ListView files = backups.findViewById(R.id.lv_backup);
            for (int i = 0; i < files.getCount(); i++) {
                // Any row whose text equals the backup file name is clicked, with a null view; the
                // dialog read below is the password prompt that this pick opens.
                if (files.getItemAtPosition(i).equals("mysecrets_encrypted_bak.db")) {
                    files.performItemClick(null, i, i);
                }
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_input_password)).setText(password);
        // The positive button checks the typed password against the backup before anything is
        // replaced.
        dialog.findViewById(R.id.btn_input_password_positive).performClick();
        return (MainActivity) Host.next();
    }

    @Test
    public void restoreNeedsTheBackupsPasswordAndBringsItsSecretsBack() throws Exception {
        // Two records are backed up and a third is added afterwards; then the record at index 1,
        // Bike lock, is deleted straight through the DAO, leaving After backup and Gym.
        MainActivity list = Host.addNote(Host.addNote(Host.signUp("secret12"), "Bike lock", "1234"), "Gym", "5678");
        list = backedUp(list);
        list = Host.addNote((MainActivity) Host.launch(Host.launcherIntent()), "After backup", "x");
        assertEquals("Bike lock", list.secrets.get(1).getSec_title());
        list.daoSession.getSecretDao().deleteByKey(list.secrets.get(1).getId());

        list = restore(list, "wrong-one");
        // A wrong password leaves the live records as they were: still two, with After backup
        // first.
        assertEquals("The master password you entered not correct!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("After backup", list.secrets.get(0).getSec_title());

        // The right password replaces the live records with the backup's, so After backup is gone
        // and Bike lock and Gym return.
        list = restore(list, "secret12");
        assertEquals(2, list.adapter.getItemCount());
        assertEquals("Bike lock", list.secrets.get(0).getSec_title());
        assertEquals("Gym", list.secrets.get(1).getSec_title());
    }

    @Test
    public void autoBackupFollowsDeleteUpdateAndPasswordChange() throws Exception {
        MainActivity list = Host.addNote(Host.addNote(Host.signUp("secret12"), "Bike lock", "1234"), "Gym", "5678");
        SettingsActivity settings = settings(list);
        ((Switch) settings.findViewById(R.id.sw_settings_auto_backup)).performClick();
        Host.answerPermission(settings, true);

        list = (MainActivity) Host.launch(Host.launcherIntent());
        PasswordDetailsActivity details = Host.openRow(list, 1);
        Host.menu(details, R.id.action_pwd_details_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        list = (MainActivity) Host.next();
        // Deleting one of the two rows rewrites the backup, which then holds only the other title.
        assertEquals("Bike lock;", backupTitles("secret12"));

        details = Host.openRow(list, 0);
        Host.menu(details, R.id.action_pwd_details_edit);
        // The field is found by key rather than by position, then saved through the menu.
        details.editFields.get(details.fieldNames.indexOf("title")).setText("Bike lock 2");
        Host.menu(details, R.id.action_pwd_details_save);
        assertEquals("Bike lock 2;", backupTitles("secret12"));

        // Changing the master password re-keys the backup: the new password opens it and the old
        // one throws.
        settings = settings(list);
        Host.click(settings, R.id.linlay__settings_password);
        Activity change = Host.next();
        Host.type(change, R.id.et_set_login1, "better99");
        Host.type(change, R.id.et_set_login2, "better99");
        Host.click(change, R.id.btn_set_login_save);
        list = (MainActivity) Host.next();
        assertEquals("Bike lock 2;", backupTitles("better99"));
        assertThrows(RuntimeException.class, () -> backupTitles("secret12"));

        // With the storage unmounted the delete still goes through, and the backup stays.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        details = Host.openRow(list, 0);
        Host.menu(details, R.id.action_pwd_details_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        // The vault is now empty, yet the backup still opens with the new password and keeps the
        // last title.
        assertEquals(0, ((MainActivity) Host.next()).adapter.getItemCount());
        assertEquals("Bike lock 2;", backupTitles("better99"));
    }

    @Test
    public void passwordRowWarnsWhenVaultIsEmptyAndABackupExists() throws Exception {
        MainActivity list = backedUp(Host.addNote(Host.signUp("secret12"), "Bike lock", "1234"));
        list = (MainActivity) Host.launch(Host.launcherIntent());
        // Emptying the vault while a backup file exists is what makes the password row warn.
        list.daoSession.getSecretDao().deleteAll();

        SettingsActivity settings = settings(list);
        Host.click(settings, R.id.linlay__settings_password);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.warn_backup_consistency),
                ((TextView) warning.findViewById(R.id.tv_widget_backup_consistency_dialog_caution)).getText()
                        .toString());
        warning.findViewById(R.id.btn_backup_consistency_dialog_negative).performClick();

        // With auto backup on, the same row shows the auto-backup wording; the text is read from
        // the dialog captured above, so that dialog must be reused.
        Utils.setBooleanPref("activateAutoBackup", true);
        Host.click(settings, R.id.linlay__settings_password);
        assertEquals(settings.getString(R.string.warn_auto_backup_consistency),
                ((TextView) warning.findViewById(R.id.tv_widget_backup_consistency_dialog_caution)).getText()
                        .toString());
        warning.findViewById(R.id.btn_backup_consistency_dialog_positive).performClick();
        // Confirming the warning goes on to SetLoginActivity.
        assertEquals(SetLoginActivity.class, Host.next().getClass());
    }

    @Test
    public void databaseIsCopiedToThePickedFolder() throws Exception {
        MainActivity list = Host.addNote(Host.signUp("secret12"), "Bike lock", "1234");
        File folder = Files.createTempDirectory("picked").toFile();
        // DBBackupActivity is started directly; its backup row asks for a folder with
        // ACTION_OPEN_DOCUMENT_TREE, and the tree URI for a temp folder is fed back as the result.
        Activity copy = Host.launch(new Intent(list, DBBackupActivity.class));
        Host.click(copy, R.id.linlay_dbbackup_backup);
        Intent picker = shadowOf(copy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(copy).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderDocuments.pick(folder)));
        // The copy must match the live database file byte for byte.
        assertArrayEquals(Files.readAllBytes(list.getDatabasePath("mysecrets_encrypted.db").toPath()),
                Files.readAllBytes(new File(folder, "mysecrets_encrypted.db").toPath()));

        // A folder where the copy cannot be written: it holds a folder of the database's name.
        File taken = Files.createTempDirectory("picked").toFile();
        new File(taken, "mysecrets_encrypted.db").mkdir();
        Host.click(copy, R.id.linlay_dbbackup_backup);
        picker = shadowOf(copy).getNextStartedActivityForResult().intent;
        shadowOf(copy).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderDocuments.pick(taken)));
        // The same activity gets a second pick, so the toast read here belongs to that failed
        // copy.
        assertEquals(copy.getString(R.string.message_backup_fail), ShadowToast.getTextOfLatestToast());
    }
}
