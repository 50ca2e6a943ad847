/*
 * Drives the app through Host, starting from first sign-up, to test the main list, search, the
 * details screen, editing, deletion, reset and the category grid. Most tests begin with
 * twoSecrets, which adds a note and a computer login through the real editors, and then read the
 * screen back. Row texts come from the laid-out RecyclerView, details fields are found by their
 * key, dialogs come from ShadowDialog, and messages come from ShadowToast or Host.snackbar. Stored
 * results are checked by reloading secrets from the DAO and decrypting their data with
 * SecurityUtils.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.Secret;

/** Jobs 7 to 15: the list, search, the details screen, delete, reset and the category grid. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @Before
    public void boot() throws Exception {
        // Resets the phone before every test so that categories, secrets and messages from one
        // test do not carry into the next.
        Host.bootPhone();
    }

    private static List<String> rows(MainActivity list) {
        // Host.rows first lays the list out at 320 by 2000 pixels; only children that fit are
        // returned, which covers the few rows these tests add.
        RecyclerView view = Host.rows(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Each row becomes "title|tag"; an empty tag leaves a trailing bar, as in "Zoo
            // locker|".
            titles.add(((TextView) view.getChildAt(i).findViewById(R.id.tv_widget_main_acc_title)).getText()
                    + "|" + ((TextView) view.getChildAt(i).findViewById(R.id.tv_widget_main_tag)).getText());
        }
        return titles;
    }

    private static MainActivity twoSecrets() throws Exception {
        return twoSecrets(Host.signUp("secret12"));
    }

    private static MainActivity twoSecrets(MainActivity list) throws Exception {
        // The note is added first, yet the list shows "Mail (work)" above "Zoo locker", so row
        // positions follow the titles and not the order in which secrets were added.
        list = Host.addNote(list, "Zoo locker", "code 77");
        return Host.addSecret(list, R.string.static_group_computer_login, R.id.action_computer_save,
                R.id.tit_cat_computer_title, "Mail (work)",
                R.id.tit_cat_computer_tag, "office",
                R.id.tit_cat_computer_username, "ann",
                R.id.tit_cat_computer_password, "Xy7#kLm9!pQ");
    }

    private static TextInputEditText field(PasswordDetailsActivity details, String key) {
        // fieldNames and editFields are parallel lists; an unknown key gives index -1, and get
        // then throws.
        return details.editFields.get(details.fieldNames.indexOf(key));
    }

    private static void confirmDialog() {
        // Presses the positive button of the dialog that opened last, then runs the looper so that
        // its action completes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        Host.idle();
    }

    @Test
    public void firstOpenWritesTheTwelveCategories() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // Opening the list for the first time has written twelve categories to the database.
        List<Category> categories = list.daoSession.getCategoryDao().loadAll();
        assertEquals(12, categories.size());
        Category bank = list.daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Cat_code.eq("bankAccount")).unique();
        assertEquals(list.getString(R.string.static_group_bank_account), bank.getCat_category());
        assertEquals("drawable/ic_account_balance_black_32dp", bank.getCat_icon());
        // cat_fields holds a JSON array describing the category's fields; the bank account
        // category has ten.
        assertEquals(10, new org.json.JSONArray(bank.getCat_fields()).length());
        for (Category category : categories) {
            // getIdentifier returns 0 when no drawable has that name, so every stored icon must
            // resolve to a resource.
            assertTrue(list.getResources().getIdentifier(category.getCat_icon(), "drawable", list.getPackageName())
                    != 0);
            // The JSONArray constructor throws if any category's fields are not a valid JSON
            // array.
            new org.json.JSONArray(category.getCat_fields());
        }
    }

    @Test
    public void listShowsSecretsByTitleOrEmptyText() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // With no secrets, the empty-list text is visible; it is hidden once rows exist.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_main_empty).getVisibility());

        list = twoSecrets(list);
        assertEquals(View.GONE, list.findViewById(R.id.tv_main_empty).getVisibility());
        assertEquals(List.of("Mail (work)|office", "Zoo locker|"), rows(list));
        assertNotNull(((ImageView) Host.row(list, 1).findViewById(R.id.iv_widget_main_icon)).getDrawable());
    }

    @Test
    public void searchKeepsTitleOrTagMatchesAndRefreshReloads() throws Exception {
        MainActivity list = twoSecrets();
        // Matching ignores case: "OFFICE" finds the computer login through its tag "office".
        list.searchView.setQuery("OFFICE", false);
        // Polled until the filter has been applied, then cleared and polled again back to both
        // rows.
        Host.waitUntil(() -> list.adapter.getItemCount() == 1);
        assertEquals(List.of("Mail (work)|office"), rows(list));
        list.searchView.setQuery("", false);
        Host.waitUntil(() -> list.adapter.getItemCount() == 2);

        // Inserted directly through the DAO, bypassing the editors; the list picks it up only when
        // the refresh item is used.
        list.daoSession.getSecretDao().insert(new Secret(null, "Added", "", "{\"data\":[{}]}", 1L));
        Host.menu(list, R.id.action_main_refresh);
        // The count is read right after Host.menu, which idles the looper, so the reload has
        // already happened.
        assertEquals(3, list.adapter.getItemCount());
    }

    @Test
    public void secretWithoutCategoryShowsItsOwnRow() throws Exception {
        MainActivity list = Host.addNote(Host.signUp("secret12"), "Zoo locker", "code 77");
        // The same direct insert, with null as the last argument instead of 1L; after a refresh,
        // search still finds it by title and by its tag "loose".
        list.daoSession.getSecretDao().insert(new Secret(null, "Added", "loose", "{\"data\":[{}]}", null));
        Host.menu(list, R.id.action_main_refresh);
        list.searchView.setQuery("zoo", false);
        Host.waitUntil(() -> list.adapter.getItemCount() == 1);
        assertEquals(List.of("Zoo locker|"), rows(list));
        list.searchView.setQuery("loose", false);
        Host.waitUntil(() -> list.adapter.getItemCount() == 1);
        assertEquals(List.of("Added|loose"), rows(list));
    }

    @Test
    public void rowOpensDetailsTypedByCategoryFields() throws Exception {
        // Row 0 is the computer login; its action bar shows "Mail", although the stored title is
        // "Mail (work)".
        PasswordDetailsActivity details = Host.openRow(twoSecrets(), 0);
        assertEquals("Mail", details.getSupportActionBar().getTitle());
        assertEquals("ann", field(details, "username").getText().toString());
        // Each field's input type follows its key: the password is masked and the note accepts
        // several lines.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                field(details, "password").getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                field(details, "note").getInputType());
    }

    @Test
    public void detailsCopyOpenWebAndRatePassword() throws Exception {
        MainActivity list = Host.addSecret(Host.signUp("secret12"), R.string.static_group_default,
                R.id.action_web_account_save,
                R.id.tit_cat_web_acc_title, "Shop",
                R.id.tit_cat_web_acc_username, "bob",
                R.id.tit_cat_web_acc_password, "Xy7#kLm9!pQ",
                R.id.tit_cat_web_acc_website, "https://shop.example");
        PasswordDetailsActivity details = Host.openRow(list, 0);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);

        // Tapping a field copies its value to the clipboard.
        field(details, "username").performClick();
        assertEquals("bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Advances the main looper's clock by 61 seconds; by then the copied value has been
        // replaced with an empty string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        field(details, "website").performClick();
        // Tapping the website field starts a view intent for its address instead of copying it.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example", browser.getDataString());

        // The edit text sits inside TextInputLayout's frame, so the layout is two parents up.
        TextInputLayout password = (TextInputLayout) field(details, "password").getParent().getParent();
        assertEquals(TextInputLayout.END_ICON_PASSWORD_TOGGLE, password.getEndIconMode());
        // The 11-character password mixes lower case, upper case, digits and symbols; it rates 80
        // and is labelled strong.
        assertEquals(80, details.strengthBar.getProgress());
        assertTrue(details.strengthText.getText().toString().startsWith(details.getString(R.string.strong)));

        // each character class counts once: 62 signs, 10 long, about 59.5 bits
        PasswordDetailsActivity medium = Host.openRow(Host.addSecret(list, R.string.static_group_default,
                R.id.action_web_account_save, R.id.tit_cat_web_acc_title, "Bank",
                R.id.tit_cat_web_acc_username, "bob", R.id.tit_cat_web_acc_password, "Abcdefgh12"), 0);
        // "Bank" sorts above "Shop", so row 0 is the secret that was just added.
        assertEquals(60, medium.strengthBar.getProgress());
    }

    @Test
    public void editSavesChecksAndCancelReverts() throws Exception {
        MainActivity list = twoSecrets();
        PasswordDetailsActivity details = Host.openRow(list, 0);
        Host.menu(details, R.id.action_pwd_details_edit);

        field(details, "username").setText("");
        // Lets any message still on screen time out, so that the required-field snackbar appears
        // at once and Host.snackbar can read it.
        Host.messageGone();
        Host.menu(details, R.id.action_pwd_details_save);
        // An empty required field blocks the save and shows a snackbar.
        assertTrue(Host.snackbar(details).startsWith(details.getString(R.string.snackbar_required_field_err)));

        field(details, "username").setText("ann");
        field(details, "title").setText("Zoo locker");
        Host.menu(details, R.id.action_pwd_details_save);
        // A title already used by another secret is refused with a toast.
        assertEquals(details.getString(R.string.title_exists_msg), ShadowToast.getTextOfLatestToast());

        field(details, "title").setText("Mail (work)");
        field(details, "password").setText("n3w-Pass");
        Host.menu(details, R.id.action_pwd_details_save);
        // Drops cached entities so that the load below returns what was written to the database.
        details.secretDao.detachAll();
        Secret saved = details.secretDao.load(details.secretId);
        assertEquals("Mail (work)", saved.getSec_title());
        // The password exists only inside the encrypted data, so the check decrypts it first.
        assertTrue(SecurityUtils.decryptBase64(saved.getSec_data()).contains("n3w-Pass"));

        Host.menu(details, R.id.action_pwd_details_edit);
        field(details, "domain").setText("CORP");
        Host.menu(details, R.id.action_pwd_details_cancel);
        // Cancel restores the values from before editing; the domain had never been set, so it is
        // empty again.
        assertEquals("", field(details, "domain").getText().toString());
    }

    @Test
    public void cardNumberSetsCardIconOnSave() throws Exception {
        // Only the title is filled in here; the card number is entered later on the details
        // screen.
        MainActivity list = Host.addSecret(Host.signUp("secret12"), R.string.static_group_credit_card,
                R.id.action_credit_card_save,
                R.id.tit_cat_credit_card_title, "Bank card");
        PasswordDetailsActivity details = Host.openRow(list, 0);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                field(details, "card_no").getInputType());
        Host.menu(details, R.id.action_pwd_details_edit);
        // A card number starting with 4 leads the save to store "/visa.png" as the icon.
        field(details, "card_no").setText("4111111111111111");
        Host.menu(details, R.id.action_pwd_details_save);
        details.secretDao.detachAll();
        Secret saved = details.secretDao.load(details.secretId);
        JSONObject data = new JSONObject(SecurityUtils.decryptBase64(saved.getSec_data()));
        assertEquals("/visa.png", data.getJSONArray("data").getJSONObject(0).getString("icon"));
    }

    @Test
    public void deleteFromDetailsAndFromLongPress() throws Exception {
        MainActivity list = twoSecrets();
        // Row 1 is "Zoo locker"; deleting it closes the details screen, and the list reopened by
        // Host.next shows only the computer login.
        PasswordDetailsActivity details = Host.openRow(list, 1);
        Host.menu(details, R.id.action_pwd_details_delete);
        confirmDialog();
        list = (MainActivity) Host.next();
        assertEquals(List.of("Mail (work)|office"), rows(list));

        Host.row(list, 0).performLongClick();
        // The action mode opened by the long press deletes the selected row after the same
        // confirmation dialog.
        list.mActionMode.getMenu().performIdentifierAction(R.id.action_main_ctx_delete, 0);
        confirmDialog();
        list = (MainActivity) Host.next();
        assertEquals(0, list.adapter.getItemCount());
    }

    @Test
    public void resetNeedsTheMasterPassword() throws Exception {
        MainActivity list = Host.signUp("secret12");
        Host.click(list, R.id.fab_reset);
        // With no secrets, the reset button only reports that there is nothing to delete.
        assertEquals(list.getString(R.string.no_records_to_delete), Host.snackbar(list));

        list = twoSecrets(list);
        Host.click(list, R.id.fab_reset);
        // Confirming the reset opens a second dialog that asks for the master password.
        confirmDialog();
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        ((TextView) passwordDialog.findViewById(R.id.et_input_password)).setText("wrong-one");
        passwordDialog.findViewById(R.id.btn_input_password_positive).performClick();
        assertEquals(list.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves both secrets in place.
        assertEquals(2, list.daoSession.getSecretDao().count());

        Host.click(list, R.id.fab_reset);
        confirmDialog();
        passwordDialog = ShadowDialog.getLatestDialog();
        ((TextView) passwordDialog.findViewById(R.id.et_input_password)).setText("secret12");
        passwordDialog.findViewById(R.id.btn_input_password_positive).performClick();
        // The password chosen at sign-up deletes every secret and brings back the empty-list text.
        assertEquals(0, list.daoSession.getSecretDao().count());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_main_empty).getVisibility());
    }

    @Test
    public void categoryGridOpensEachEditor() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // names and editors are parallel arrays: the category at each index must open the editor
        // class at the same index.
        int[] names = {R.string.static_group_default, R.string.static_group_email, R.string.static_group_credit_card,
                R.string.static_group_sim_card, R.string.static_group_address, R.string.static_group_smedia,
                R.string.static_group_personal_ids, R.string.static_group_computer_login,
                R.string.static_group_bank_account, R.string.static_group_wifi, R.string.static_group_company,
                R.string.static_group_note};
        Class<?>[] editors = {WebAccountActivity.class, EmailActivity.class, CreditCardActivity.class,
                SimActivity.class, AddressActivity.class, SocialMediaActivity.class, IdentificationActivity.class,
                ComputerLoginActivity.class, BankAccountActivity.class, WifiActivity.class, CompanyActivity.class,
                NoteActivity.class};
        for (int i = 0; i < names.length; i++) {
            Activity editor = Host.openEditor(list, names[i]);
            assertEquals(editors[i], editor.getClass());
            // The cancel item's id is built from the editor's class name; getIdentifier returns 0
            // for an unknown name, which matches no menu item.
            Host.menu(editor, editor.getResources().getIdentifier(
                    "action_" + menuName(editor) + "_cancel", "id", editor.getPackageName()));
            // Cancel returns to the category grid by starting CategoryActivity again.
            assertEquals(CategoryActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                            .getComponent().getClassName());
        }
    }

    private static String menuName(Activity editor) {
        // Strips "Activity", puts an underscore before each inner capital and lowers the case; for
        // example, CreditCardActivity becomes "credit_card", giving action_credit_card_cancel.
        String name = editor.getClass().getSimpleName().replace("Activity", "")
                .replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
        // The computer login editor's menu ids use "computer" instead of the derived name.
        return name.equals("computer_login") ? "computer" : name;
    }

    @Test
    public void leavingTheListWithoutAutoLockDoesNotCrash() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // Auto-lock is off after a fresh sign-up.
        assertFalse(Utils.getBooleanPref("activateAutoLock"));
        list.finish();
        // Calls onDestroy directly after finish, so the teardown runs with auto-lock off.
        list.onDestroy();
    }
}
