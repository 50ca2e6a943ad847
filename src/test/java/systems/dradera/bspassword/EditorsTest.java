/*
 * Creates secrets through each category editor and checks them on the list and details screens,
 * then covers the helpers that editors use: address lookup from a location, card type from the
 * number, operating system completion, and the website icon that is fetched when a record is
 * saved. Most tests go through Host to sign up, open an editor, type and save, then read the
 * MainActivity list or PasswordDetailsActivity. Because every test signs up afresh, secret counts
 * start at zero or at what the test itself added. Network, location, geocoder and image loading
 * are arranged per test before the editor acts on them.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import phone.GeocoderService;
import systems.dradera.bspassword.db.Secret;

/** Jobs 16 to 30: each editor creates a secret; address lookup, card type, operating system. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Set anew before each test; used for system services, permissions, strings and Glide.
     */
    private Application app;

    @Before
    public void boot() throws Exception {
        Host.bootPhone();
        // Read after bootPhone so it refers to the application of this test run.
        app = RuntimeEnvironment.getApplication();
    }

    /** Saves through the editor, then finds the secret in the list and each typed value on its details. */
    private PasswordDetailsActivity saved(int category, int saveItem, Object... fields) throws Exception {
        // fields alternates a view id and the text to type: even indices hold ids, odd indices
        // hold values, so fields[1] is the first value, which every caller makes the title.
        MainActivity list = Host.addSecret(Host.signUp("secret12"), category, saveItem, fields);
        // The vault is fresh, so exactly one row must exist after the save.
        assertEquals(1, list.adapter.getItemCount());
        assertEquals(fields[1], list.secrets.get(0).getSec_title());
        PasswordDetailsActivity details = Host.openRow(list, 0);
        List<String> shown = new ArrayList<>();
        // Collects the text of every edit field on the details screen, in whatever order they
        // appear.
        for (TextView field : details.editFields) {
            shown.add(field.getText().toString());
        }
        // Each typed value only has to appear somewhere among the shown texts; the failure message
        // names the value and everything that was shown.
        for (int i = 1; i < fields.length; i += 2) {
            assertTrue(fields[i] + " in " + shown, shown.contains(fields[i]));
        }
        return details;
    }

    private static TextView field(PasswordDetailsActivity details, String key) {
        // editFields and fieldNames are parallel lists; an unknown key gives index -1, and get(-1)
        // throws IndexOutOfBoundsException.
        return details.editFields.get(details.fieldNames.indexOf(key));
    }

    private static void assertSavedWithoutIcon(MainActivity list, int count) throws Exception {
        // The count is checked first so that a save which never happened is not hidden by a loop
        // over fewer records.
        assertEquals(count, list.secrets.size());
        for (Secret secret : list.secrets) {
            // Each record's decrypted data must hold the icon key with an empty string value.
            assertTrue(SecurityUtils.decryptBase64(secret.getSec_data()).contains("\"icon\":\"\""));
        }
    }

    /** Job 32: the website's icon, fetched from the icon service on save, is stored with the secret. */
    private static void assertIconFetched(PasswordDetailsActivity details) {
        String icon = field(details, "icon").getText().toString();
        // The icon value must be a file name ending in .png that exists under
        // ImageConstants.IMAGE_PATH; the assertion message shows the value.
        assertTrue(icon, icon.endsWith(".png") && new File(ImageConstants.IMAGE_PATH, icon).exists());
    }

    @Test
    public void webAccountSaves() throws Exception {
        // All six web account fields are filled; the website makes the save fetch an icon, which
        // is checked afterwards.
        PasswordDetailsActivity details = saved(R.string.static_group_default, R.id.action_web_account_save,
                R.id.tit_cat_web_acc_title, "Forum",
                R.id.tit_cat_web_acc_tag, "hobby",
                R.id.tit_cat_web_acc_username, "kim",
                R.id.tit_cat_web_acc_password, "pa55word",
                R.id.tit_cat_web_acc_website, "forum.example",
                R.id.tit_cat_web_acc_note, "old account");
        assertIconFetched(details);
    }

    @Test
    public void emailSaves() throws Exception {
        // All ten email fields are filled, including the recovery and secret question fields, with
        // a website that leads to an icon.
        PasswordDetailsActivity details = saved(R.string.static_group_email, R.id.action_email_save,
                R.id.tit_cat_email_title, "Personal mail",
                R.id.tit_cat_email_tag, "home",
                R.id.tit_cat_email_email, "kim@mail.example",
                R.id.tit_cat_email_password, "m4il-pw",
                R.id.tit_cat_email_recovery_email, "kim2@mail.example",
                R.id.tit_cat_email_recovery_phone, "555 0101",
                R.id.tit_cat_email_secret_question, "Pet?",
                R.id.tit_cat_email_secret_answer, "Rex",
                R.id.tit_cat_email_website, "mail.example",
                R.id.tit_cat_email_note, "main address");
        assertIconFetched(details);
    }

    @Test
    public void simSavesWithPhoneNumberField() throws Exception {
        // All eleven SIM fields are filled; pins and puks are typed like any other text.
        PasswordDetailsActivity details = saved(R.string.static_group_sim_card, R.id.action_sim_save,
                R.id.tit_cat_sim_title, "Phone SIM",
                R.id.tit_cat_sim_tag, "mobile",
                R.id.tit_cat_sim_gsmno, "5550199",
                R.id.tit_cat_sim_operator, "Carrier",
                R.id.tit_cat_sim_simno, "8901",
                R.id.tit_cat_sim_pin1, "1111",
                R.id.tit_cat_sim_pin2, "2222",
                R.id.tit_cat_sim_puk1, "33333333",
                R.id.tit_cat_sim_puk2, "44444444",
                R.id.tit_cat_sim_website, "carrier.example",
                R.id.tit_cat_sim_note, "prepaid");
        // The number field must use exactly the phone input class, with no other flags set.
        assertEquals(InputType.TYPE_CLASS_PHONE, field(details, "gsmno").getInputType());
        assertIconFetched(details);
    }

    @Test
    public void socialMediaSaves() throws Exception {
        // Eight social media fields, with the recovery email id lacking the media part that the
        // other ids have.
        PasswordDetailsActivity details = saved(R.string.static_group_smedia, R.id.action_social_media_save,
                R.id.tit_cat_social_media_title, "Chat",
                R.id.tit_cat_social_media_tag, "friends",
                R.id.tit_cat_social_media_nickname, "kimmy",
                R.id.tit_cat_social_media_email, "kim@chat.example",
                R.id.tit_cat_social_media_password, "ch4t",
                R.id.tit_cat_social_recovery_email, "r@chat.example",
                R.id.tit_cat_social_media_website, "chat.example",
                R.id.tit_cat_social_media_note, "since 2019");
        assertIconFetched(details);
    }

    @Test
    public void companySaves() throws Exception {
        // All thirteen company fields are filled, so the details screen must show every one of
        // them.
        PasswordDetailsActivity details = saved(R.string.static_group_company, R.id.action_company_save,
                R.id.tit_cat_company_title, "My firm",
                R.id.tit_cat_company_tag, "work",
                R.id.tit_cat_company_country, "Norway",
                R.id.tit_cat_company_name, "Firm AS",
                R.id.tit_cat_company_tax_no, "NO123",
                R.id.tit_cat_company_address1, "Street 1",
                R.id.tit_cat_company_address2, "Floor 2",
                R.id.tit_cat_company_rep_person, "Kim",
                R.id.tit_cat_company_phone, "5550100",
                R.id.tit_cat_company_email, "post@firm.example",
                R.id.tit_cat_company_fax, "5550102",
                R.id.tit_cat_company_website, "firm.example",
                R.id.tit_cat_company_note, "founded 2020");
        assertIconFetched(details);
    }

    @Test
    public void bankAccountSavesWithItsFieldFlags() throws Exception {
        // Nine bank account fields; the IBAN is typed as plain text and only has to appear on the
        // details screen.
        PasswordDetailsActivity details = saved(R.string.static_group_bank_account, R.id.action_bank_account_save,
                R.id.tit_cat_bank_account_title, "Savings",
                R.id.tit_cat_bank_account_tag, "money",
                R.id.tit_cat_bank_account_bank, "Good Bank",
                R.id.tit_cat_bank_account_country, "Norway",
                R.id.tit_cat_bank_account_account, "12345",
                R.id.tit_cat_bank_account_iban, "NO9386011117947",
                R.id.tit_cat_bank_account_currency, "NOK",
                R.id.tit_cat_bank_account_website, "bank.example",
                R.id.tit_cat_bank_account_note, "joint");
        // The note field must be exactly multi-line text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                field(details, "note").getInputType());
        assertIconFetched(details);
    }

    @Test
    public void addressSaves() throws Exception {
        // Ten address fields with latitude and longitude typed by hand; there is no icon check
        // here.
        saved(R.string.static_group_address, R.id.action_address_save,
                R.id.tit_cat_address_title, "Home",
                R.id.tit_cat_address_tag, "family",
                R.id.tit_cat_address_address1, "Main street 3",
                R.id.tit_cat_address_address2, "Flat 4",
                R.id.tit_cat_address_zip, "0150",
                R.id.tit_cat_address_state, "Oslo",
                R.id.tit_cat_address_city, "Oslo city",
                R.id.tit_cat_address_country, "Norway",
                R.id.tit_cat_address_latitude, "59.91",
                R.id.tit_cat_address_longitude, "10.75");
    }

    @Test
    public void creditCardSaves() throws Exception {
        // The card number is typed without spaces; the card type that the number sets is covered
        // in cardNumberSetsTypeAndIcon.
        saved(R.string.static_group_credit_card, R.id.action_credit_card_save,
                R.id.tit_cat_credit_card_title, "Travel card",
                R.id.tit_cat_credit_card_tag, "trips",
                R.id.tit_cat_credit_card_no, "378282246310005",
                R.id.tit_cat_credit_card_holder, "KIM DOE",
                R.id.tit_cat_credit_card_date, "12/30",
                R.id.tit_cat_credit_card_cvv, "1234",
                R.id.tit_cat_credit_card_pin, "9876",
                R.id.tit_cat_credit_card_bank, "Good Bank",
                R.id.tit_cat_credit_card_note, "no fees");
    }

    @Test
    public void identificationSaves() throws Exception {
        // Seven identification fields, including a website, but no icon check.
        saved(R.string.static_group_personal_ids, R.id.action_identification_save,
                R.id.tit_cat_identification_title, "Passport",
                R.id.tit_cat_identification_tag, "papers",
                R.id.tit_cat_identification_national_id, "P1234",
                R.id.tit_cat_identification_tax_no, "T555",
                R.id.tit_cat_identification_social_id, "S777",
                R.id.tit_cat_identification_website, "ids.example",
                R.id.tit_cat_identification_note, "renew 2030");
    }

    @Test
    public void computerLoginSaves() throws Exception {
        // The operating system goes into an AutoCompleteTextView, typed the same way as the other
        // fields.
        saved(R.string.static_group_computer_login, R.id.action_computer_save,
                R.id.tit_cat_computer_title, "Laptop",
                R.id.tit_cat_computer_tag, "work",
                R.id.tit_cat_computer_username, "kim",
                R.id.tit_cat_computer_password, "l4ptop",
                R.id.tit_cat_computer_domain, "CORP",
                R.id.tit_cat_computer_ip, "10.0.0.5",
                R.id.act_cat_computer_os, "Linux",
                R.id.tit_cat_computer_note, "docking station");
    }

    @Test
    public void noteSaves() throws Exception {
        // The smallest editor: title, tag and the note itself.
        saved(R.string.static_group_note, R.id.action_note_save,
                R.id.tit_cat_note_title, "Safe combination",
                R.id.tit_cat_note_tag, "house",
                R.id.tit_cat_note_note, "left 12, right 7");
    }

    @Test
    public void wifiSaves() throws Exception {
        // Seven wifi fields, with location and SSID beside the credentials.
        saved(R.string.static_group_wifi, R.id.action_wifi_save,
                R.id.tit_cat_wifi_title, "Home WiFi",
                R.id.tit_cat_wifi_tag, "house",
                R.id.tit_cat_wifi_location, "Living room",
                R.id.tit_cat_wifi_ssid, "HomeNet",
                R.id.tit_cat_wifi_username, "admin",
                R.id.tit_cat_wifi_password, "w1f1-pw",
                R.id.tit_cat_wifi_note, "router in hall");
    }

    @Test
    public void missingRequiredFieldOrTakenTitleIsRefused() throws Exception {
        // The existing record named Taken is what the second save attempt collides with.
        MainActivity list = Host.addNote(Host.signUp("secret12"), "Taken", "first");
        Activity editor = Host.openEditor(list, R.string.static_group_wifi);
        Host.type(editor, R.id.tit_cat_wifi_title, "Guest WiFi");
        Host.type(editor, R.id.tit_cat_wifi_ssid, "Guests");
        // The previous message is cleared first, so the snackbar read after the save belongs to
        // this attempt.
        Host.messageGone();
        Host.menu(editor, R.id.action_wifi_save);
        // Title and SSID alone are not enough: the missing password blocks the save, its label
        // hint turns the error colour, and the count stays at one.
        assertEquals(editor.getString(R.string.warn_missing_data), Host.snackbar(editor));
        TextInputLayout password = editor.findViewById(R.id.til_cat_wifi_password);
        assertEquals(editor.getColor(R.color.colorError), password.getDefaultHintTextColor().getDefaultColor());
        assertEquals(1, list.daoSession.getSecretDao().count());

        // Now every required field is filled, but the title repeats an existing record, so the
        // save is refused with the record-exists message.
        Host.type(editor, R.id.tit_cat_wifi_title, "Taken");
        Host.type(editor, R.id.tit_cat_wifi_password, "w1f1-pw");
        Host.messageGone();
        Host.menu(editor, R.id.action_wifi_save);
        assertEquals(editor.getString(R.string.message_record_exists), Host.snackbar(editor));
        assertEquals(1, list.daoSession.getSecretDao().count());
    }

    @Test
    public void offlineWebsiteEditorWarnsAndSavesWithoutIcon() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // A null active network makes the device look offline before the editor saves.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list = Host.addSecret(list, R.string.static_group_smedia, R.id.action_social_media_save,
                R.id.tit_cat_social_media_title, "Photos",
                R.id.tit_cat_social_media_email, "kim@photo.example",
                R.id.tit_cat_social_media_password, "ph0to",
                R.id.tit_cat_social_media_website, "photo.example");
        // Offline, the save warns with a toast yet still stores the record, with an empty icon.
        assertEquals(app.getString(R.string.warn_no_internet), ShadowToast.getTextOfLatestToast());
        Secret secret = list.secrets.get(0);
        assertTrue(SecurityUtils.decryptBase64(secret.getSec_data()).contains("\"icon\":\"\""));
    }

    @Test
    public void addressIsFilledFromLocationAndGeocoder() throws Exception {
        // Port 0 binds a free local port; its host and port are published as system properties,
        // and the socket stays open until the try block ends.
        try (ServerSocket probe = new ServerSocket(0)) {
            System.setProperty("probe.host", "127.0.0.1");
            System.setProperty("probe.port", String.valueOf(probe.getLocalPort()));
            // Both location permissions are granted up front so no permission prompt interrupts
            // the lookup.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(59.9139);
            here.setLongitude(10.7522);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // GPS is enabled before the fix is simulated, so the location manager reports this fix
            // as current.
            shadowOf(locations).simulateLocation(here);
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Karl Johans gate 1");
            address.setPostalCode("0154");
            address.setLocality("Oslo");
            address.setCountryName("Norway");
            address.setLatitude(59.9139);
            address.setLongitude(10.7522);
            // The address queued here carries the same coordinates as the fix.
            GeocoderService.ADDRESSES.add(address);

            Activity editor = Host.openEditor(Host.signUp("secret12"), R.string.static_group_address);
            Host.click(editor, R.id.btn_address_get_address);
            // Five seconds of main looper time let the location and geocoder callbacks run before
            // the fields are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals("Karl Johans gate 1", text(editor, R.id.tit_cat_address_address1));
            assertEquals("0154", text(editor, R.id.tit_cat_address_zip));
            assertEquals("Oslo", text(editor, R.id.tit_cat_address_city));
            assertEquals("Norway", text(editor, R.id.tit_cat_address_country));
            // Latitude and longitude come back as text: 59.9139 is shown as "59.9139".
            assertEquals("59.9139", text(editor, R.id.tit_cat_address_latitude));
            assertEquals("10.7522", text(editor, R.id.tit_cat_address_longitude));
        }
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView in that activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardNumberSetsTypeAndIcon() throws Exception {
        Activity editor = Host.openEditor(Host.signUp("secret12"), R.string.static_group_credit_card);
        // A number typed with spaces still sets the type to master, the icon path to /master.png,
        // and a drawable on the image view.
        Host.type(editor, R.id.tit_cat_credit_card_no, "5555 5555 5555 4444");
        assertEquals("master", text(editor, R.id.tit_cat_credit_card_type));
        assertEquals("/master.png", text(editor, R.id.tit_cat_credit_card_icon));
        assertNotNull(((ImageView) editor.findViewById(R.id.iv_cat_credit_card_icon)).getDrawable());
        // Retyping a number of unknown type clears both the type and the icon text.
        Host.type(editor, R.id.tit_cat_credit_card_no, "1234");
        assertEquals("", text(editor, R.id.tit_cat_credit_card_type));
        assertEquals("", text(editor, R.id.tit_cat_credit_card_icon));
    }

    @Test
    public void operatingSystemCompletesAndShowsItsIcon() throws Exception {
        Activity editor = Host.openEditor(Host.signUp("secret12"), R.string.static_group_computer_login);
        AutoCompleteTextView os = editor.findViewById(R.id.act_cat_computer_os);
        List<String> offered = new ArrayList<>();
        // The completion adapter must offer exactly the operating_systems array, in the same
        // order.
        for (int i = 0; i < os.getAdapter().getCount(); i++) {
            offered.add(os.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList(editor.getResources().getStringArray(R.array.operating_systems)), offered);
        os.setText("Ubuntu");
        // Setting the text to Ubuntu sets the icon field to ubuntu.png and loads its image.
        assertEquals("ubuntu.png", text(editor, R.id.tit_cat_computer_icon));
        assertNotNull(((ImageView) editor.findViewById(R.id.iv_cat_computer_icon)).getDrawable());
    }

    /** Job 32: an icon the service lists but that fails to download (404) leaves each record saved without one. */
    @Test
    public void iconDownloadFailureSavesWithoutIcon() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // Replaces Glide's GlideUrl-to-stream loader for the rest of this test.
        Glide.get(app).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        // Every request is fetched from the same URL with ".gone" appended and a
                        // 2500 ms timeout, so the download fails while the icon lookup before it
                        // does not.
                        return new LoadData<>(url, new HttpUrlFetcher(new GlideUrl(url.toStringUrl() + ".gone"), 2500));
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        // Returning true makes this loader take every GlideUrl.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        try {
            // Three editors that have a website field each save after a failed icon download.
            list = Host.addSecret(list, R.string.static_group_bank_account, R.id.action_bank_account_save,
                    R.id.tit_cat_bank_account_title, "Loan", R.id.tit_cat_bank_account_bank, "Good Bank",
                    R.id.tit_cat_bank_account_website, "loan.example");
            list = Host.addSecret(list, R.string.static_group_company, R.id.action_company_save,
                    R.id.tit_cat_company_title, "Shop", R.id.tit_cat_company_name, "Shop AS",
                    R.id.tit_cat_company_website, "shop.example");
            list = Host.addSecret(list, R.string.static_group_email, R.id.action_email_save,
                    R.id.tit_cat_email_title, "Work mail", R.id.tit_cat_email_email, "kim@work.example",
                    R.id.tit_cat_email_password, "w0rk", R.id.tit_cat_email_website, "work.example");
        } finally {
            // The finally block drops the altered Glide instance even if a save throws, so the
            // next Glide.get builds a fresh one.
            Glide.tearDown();
        }
        assertSavedWithoutIcon(list, 3);
    }

    /** A website with no site name in it ("https://") is saved without an icon. */
    @Test
    public void websiteWithoutSiteNameSavesWithoutIcon() throws Exception {
        // The website is only a scheme with no host, for both the company and the email editor.
        MainActivity list = Host.addSecret(Host.signUp("secret12"), R.string.static_group_company, R.id.action_company_save,
                R.id.tit_cat_company_title, "Shop", R.id.tit_cat_company_name, "Shop AS",
                R.id.tit_cat_company_website, "https://");
        list = Host.addSecret(list, R.string.static_group_email, R.id.action_email_save,
                R.id.tit_cat_email_title, "Work mail", R.id.tit_cat_email_email, "kim@work.example",
                R.id.tit_cat_email_password, "w0rk", R.id.tit_cat_email_website, "https://");
        assertSavedWithoutIcon(list, 2);
    }

    /** An editor opened on a stored secret in view mode (process 2) shows its values. */
    @Test
    public void viewModeShowsTheStoredSecret() throws Exception {
        // Twelve records, one per editor, each with a distinct title so it can be found again
        // below.
        MainActivity list = Host.addNote(Host.signUp("secret12"), "Safe", "left 12");
        list = Host.addSecret(list, R.string.static_group_credit_card, R.id.action_credit_card_save,
                R.id.tit_cat_credit_card_title, "Card", R.id.tit_cat_credit_card_holder, "KIM DOE");
        list = Host.addSecret(list, R.string.static_group_company, R.id.action_company_save,
                R.id.tit_cat_company_title, "Firm", R.id.tit_cat_company_name, "Firm AS");
        list = Host.addSecret(list, R.string.static_group_bank_account, R.id.action_bank_account_save,
                R.id.tit_cat_bank_account_title, "Bank", R.id.tit_cat_bank_account_bank, "Good Bank");
        list = Host.addSecret(list, R.string.static_group_email, R.id.action_email_save,
                R.id.tit_cat_email_title, "Mail", R.id.tit_cat_email_email, "kim@mail.example",
                R.id.tit_cat_email_password, "m4il");
        list = Host.addSecret(list, R.string.static_group_personal_ids, R.id.action_identification_save,
                R.id.tit_cat_identification_title, "Passport", R.id.tit_cat_identification_national_id, "P1234");
        list = Host.addSecret(list, R.string.static_group_smedia, R.id.action_social_media_save,
                R.id.tit_cat_social_media_title, "Chat", R.id.tit_cat_social_media_email, "kim@chat.example",
                R.id.tit_cat_social_media_password, "ch4t");
        list = Host.addSecret(list, R.string.static_group_wifi, R.id.action_wifi_save, R.id.tit_cat_wifi_title, "Home",
                R.id.tit_cat_wifi_ssid, "HomeNet", R.id.tit_cat_wifi_password, "w1f1-pw");
        list = Host.addSecret(list, R.string.static_group_computer_login, R.id.action_computer_save,
                R.id.tit_cat_computer_title, "Laptop", R.id.tit_cat_computer_username, "kim");
        list = Host.addSecret(list, R.string.static_group_sim_card, R.id.action_sim_save,
                R.id.tit_cat_sim_title, "Phone", R.id.tit_cat_sim_gsmno, "5550199");
        list = Host.addSecret(list, R.string.static_group_default, R.id.action_web_account_save,
                R.id.tit_cat_web_acc_title, "Forum", R.id.tit_cat_web_acc_username, "kim",
                R.id.tit_cat_web_acc_password, "pa55word");
        list = Host.addSecret(list, R.string.static_group_address, R.id.action_address_save,
                R.id.tit_cat_address_title, "Flat", R.id.tit_cat_address_city, "Oslo");
        // Each row gives the editor class, the title used to find the secret, a field id, and the
        // value that field must show.
        Object[][] shown = {{NoteActivity.class, "Safe", R.id.tit_cat_note_note, "left 12"},
                {CreditCardActivity.class, "Card", R.id.tit_cat_credit_card_holder, "KIM DOE"},
                {CompanyActivity.class, "Firm", R.id.tit_cat_company_name, "Firm AS"},
                {BankAccountActivity.class, "Bank", R.id.tit_cat_bank_account_bank, "Good Bank"},
                {EmailActivity.class, "Mail", R.id.tit_cat_email_email, "kim@mail.example"},
                {IdentificationActivity.class, "Passport", R.id.tit_cat_identification_national_id, "P1234"},
                {SocialMediaActivity.class, "Chat", R.id.tit_cat_social_media_email, "kim@chat.example"},
                {WifiActivity.class, "Home", R.id.tit_cat_wifi_ssid, "HomeNet"},
                {ComputerLoginActivity.class, "Laptop", R.id.tit_cat_computer_username, "kim"},
                {SimActivity.class, "Phone", R.id.tit_cat_sim_gsmno, "5550199"},
                {WebAccountActivity.class, "Forum", R.id.tit_cat_web_acc_username, "kim"},
                {AddressActivity.class, "Flat", R.id.tit_cat_address_city, "Oslo"}};
        for (Object[] editor : shown) {
            // Finds the record by title; get throws NoSuchElementException if the record was never
            // saved.
            Secret secret = list.secrets.stream().filter(s -> s.getSec_title().equals(editor[1])).findFirst().get();
            // process 2 with catid and secid opens the stored record in view mode rather than as a
            // new entry.
            Activity view = Host.launch(new Intent(list, (Class<?>) editor[0]).putExtra("process", 2)
                    .putExtra("catid", secret.getSec_catid()).putExtra("secid", secret.getId()));
            assertEquals(editor[3], text(view, (Integer) editor[2]));
        }
    }

    /** Saving in an editor opened without a category fails with the error message and stores nothing. */
    @Test
    public void saveWithoutCategoryShowsError() throws Exception {
        MainActivity list = Host.signUp("secret12");
        // Each row gives the editor class, its save menu item, then the field ids to fill, typed
        // from index 2 onward.
        Object[][] editors = {{NoteActivity.class, R.id.action_note_save, R.id.tit_cat_note_title, R.id.tit_cat_note_note},
                {CreditCardActivity.class, R.id.action_credit_card_save, R.id.tit_cat_credit_card_title},
                {EmailActivity.class, R.id.action_email_save, R.id.tit_cat_email_title, R.id.tit_cat_email_email,
                        R.id.tit_cat_email_password},
                {SimActivity.class, R.id.action_sim_save, R.id.tit_cat_sim_title, R.id.tit_cat_sim_gsmno},
                {WifiActivity.class, R.id.action_wifi_save, R.id.tit_cat_wifi_title, R.id.tit_cat_wifi_ssid,
                        R.id.tit_cat_wifi_password}};
        for (Object[] fields : editors) {
            // process 1 with no catid extra opens an empty editor that has no category.
            Activity editor = Host.launch(new Intent(list, (Class<?>) fields[0]).putExtra("process", 1));
            for (int i = 2; i < fields.length; i++) {
                Host.type(editor, (Integer) fields[i], "Lost");
            }
            // The message is cleared before each save so the snackbar read belongs to this editor.
            Host.messageGone();
            Host.menu(editor, (Integer) fields[1]);
            assertEquals(app.getString(R.string.error), Host.snackbar(editor));
        }
        // None of the five saves may have stored a record.
        assertEquals(0, list.daoSession.getSecretDao().count());
    }
}
