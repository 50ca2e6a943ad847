/*
 * Checks that the app fetches a site's icon from the icon service that Host.bootPhone starts,
 * stores it as a file under ImageConstants.IMAGE_PATH, records its name in the secret's encrypted
 * data and draws it. Each test signs up and then reaches the icon in one of two ways: by
 * long-pressing a list row, or through NewPasswordIconActivity. It then compares the centre colour
 * the service returns for a site with the centre pixel of the ImageView on screen. Native graphics
 * mode makes drawing produce real pixels, so that comparison is meaningful. The tests poll with
 * Host.waitUntil for the icon name and the pixels instead of expecting them after a single idle.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.Secret;

/** Jobs 31 to 33: website icons from the icon service, drawn with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {

    @Before
    public void boot() throws Exception {
        // Runs before every test, so each test starts with the keystore provider, the icon service
        // and the app's static contexts set as in a new process.
        Host.bootPhone();
    }

    /** The colour at the centre of the icon the service draws for the site. */
    private static int serviceColour(String site) throws Exception {
        // The service serves a 32-pixel icon for each site name; the site string is passed with
        // its case kept, so the colour read here belongs to the icon the app should have saved.
        URL icon = new URL("https://icons.example:7342/icon/32/" + site + ".png");
        // Pixel (16,16) is the middle of the 32 by 32 image, which matches what centre reads from
        // the view.
        return BitmapFactory.decodeStream(icon.openStream()).getPixel(16, 16);
    }

    private static int centre(ImageView view) {
        // The view must already be laid out, as Host.row does; a zero width or height makes
        // createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Integer division picks the middle pixel; for a view 45 pixels wide the column is 22.
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void assertSameColour(int expected, int actual) {
        // The two hex colours in the message show what differed when the check fails.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), sameColour(expected, actual));
    }

    private static boolean sameColour(int expected, int actual) {
        // Red, green and blue may each differ by at most 7, and alpha is ignored. For example,
        // 0xff336699 against 0xff3a6699 passes because red differs by 7, while 0xff3b6699 fails
        // because red differs by 8.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private static ImageView rowIcon(MainActivity list, int position) {
        // Goes through Host.row, which lays out the list first, so the icon has a size that centre
        // can use.
        return Host.row(list, position).findViewById(R.id.iv_widget_main_icon);
    }

    @Test
    public void longPressGetIconFetchesSavesAndShowsIt() throws Exception {
        MainActivity list = Host.signUp("secret12");
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the secret is saved without a
        // network.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list = Host.addSecret(list, R.string.static_group_default, R.id.action_web_account_save,
                R.id.tit_cat_web_acc_title, "Garden shop",
                R.id.tit_cat_web_acc_username, "kim",
                R.id.tit_cat_web_acc_password, "s3cret",
                R.id.tit_cat_web_acc_website, "https://garden.example/");
        shadowOf(network).setActiveNetworkInfo(online);
        // With no network during the save, the stored icon entry is still empty; the long-press
        // action below has to fill it.
        assertTrue(SecurityUtils.decryptBase64(list.secrets.get(0).getSec_data()).contains("\"icon\":\"\""));

        // The long press opens the list's action mode, and its get-icon item starts the fetch.
        Host.row(list, 0).performLongClick();
        list.mActionMode.getMenu().performIdentifierAction(R.id.action_main_ctx_geticon, 0);
        // A copy for the lambdas, because list is reassigned above and so is not effectively
        // final.
        MainActivity shown = list;
        // Polls the database, not the in-memory secret, until the icon name built from the website
        // host is stored.
        Host.waitUntil(() -> "/garden.example.png".equals(storedIcon(shown)));
        assertTrue(new File(ImageConstants.IMAGE_PATH, "garden.example.png").exists());
        int colour = serviceColour("garden.example");
        // The row shows the icon only after the saved file has been read, so the pixel check is
        // polled as well.
        Host.waitUntil(() -> sameColour(colour, centre(rowIcon(shown, 0))));
    }

    private static NewPasswordIconActivity iconScreen(MainActivity list) throws Exception {
        // unique returns null when no category has this code, and getId would then throw; the id
        // and the title are passed to the icon screen as extras.
        Long webAccount = list.daoSession.getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Cat_code.eq("membership")).unique().getId();
        Intent intent = new Intent(list, NewPasswordIconActivity.class)
                .putExtra("catid", webAccount).putExtra("title", list.getString(R.string.static_group_default));
        return (NewPasswordIconActivity) Host.launch(intent);
    }

    @Test
    public void iconScreenParsesThenNextCreatesTheSecret() throws Exception {
        NewPasswordIconActivity screen = iconScreen(Host.signUp("secret12"));
        Host.type(screen, R.id.tit_new_pwd_icon_title, "Library");
        Host.type(screen, R.id.tit_new_pwd_icon_tag, "books");
        Host.type(screen, R.id.tit_new_pwd_icon_web, "https://library.example");
        Host.click(screen, R.id.btn_new_pwd_icon);
        // Once parsing finishes, the icon field holds the site host with a leading slash and
        // ".png" appended.
        Host.waitUntil(() -> "/library.example.png".equals(text(screen, R.id.tit_new_pwd_icon_icon)));
        assertTrue(new File(ImageConstants.IMAGE_PATH, "library.example.png").exists());
        ImageView icon = screen.findViewById(R.id.iv_new_pwd_icon);
        assertSameColour(serviceColour("library.example"), centre(icon));

        Host.click(screen, R.id.btn_new_pwd_next);
        NewPasswordActivity fields = (NewPasswordActivity) Host.next();
        // The category's form has seven inputs; entries two and three take the username and
        // password, as the stored "username" check below confirms.
        assertEquals(7, fields.fieldInputs.size());
        fields.fieldInputs.get(2).setText("reader");
        fields.fieldInputs.get(3).setText("b00ks!");
        Host.click(fields, R.id.btn_new_pwd_save);
        MainActivity list = (MainActivity) Host.next();
        Secret secret = list.secrets.get(0);
        assertEquals("Library", secret.getSec_title());
        assertEquals("books", secret.getSec_tag());
        // The decrypted data is a JSON object whose "data" array holds this secret's field values
        // and its icon name.
        JSONObject data = new JSONObject(SecurityUtils.decryptBase64(secret.getSec_data()))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("/library.example.png", data.getString("icon"));
        assertEquals("https://library.example", data.getString("website"));
        assertEquals("reader", data.getString("username"));
        int colour = serviceColour("library.example");
        Host.waitUntil(() -> sameColour(colour, centre(rowIcon(list, 0))));
    }

    @Test
    public void iconScreenKeepsTheCaseOfTheIconItSaved() throws Exception {
        NewPasswordIconActivity screen = iconScreen(Host.signUp("secret12"));
        Host.type(screen, R.id.tit_new_pwd_icon_title, "Museum");
        // A mixed-case host: the icon name, the file and the service request all keep
        // "Museum.Example" as typed.
        Host.type(screen, R.id.tit_new_pwd_icon_web, "https://Museum.Example");
        Host.click(screen, R.id.btn_new_pwd_icon);
        Host.waitUntil(() -> "/Museum.Example.png".equals(text(screen, R.id.tit_new_pwd_icon_icon)));
        Host.click(screen, R.id.btn_new_pwd_next);
        NewPasswordActivity fields = (NewPasswordActivity) Host.next();
        fields.fieldInputs.get(2).setText("guide");
        fields.fieldInputs.get(3).setText("m00seum!");
        Host.click(fields, R.id.btn_new_pwd_save);
        MainActivity list = (MainActivity) Host.next();
        int colour = serviceColour("Museum.Example");
        Host.waitUntil(() -> sameColour(colour, centre(rowIcon(list, 0))));
    }

    @Test
    public void iconScreenRefusesEmptyOrInvalidAddress() throws Exception {
        NewPasswordIconActivity screen = iconScreen(Host.signUp("secret12"));
        Host.click(screen, R.id.btn_new_pwd_icon);
        // With the address field empty, the screen shows only a toast; text that is not an address
        // gets a different toast.
        assertEquals("please input web address to parse the icon!", ShadowToast.getTextOfLatestToast());
        Host.type(screen, R.id.tit_new_pwd_icon_web, "not a web address");
        Host.click(screen, R.id.btn_new_pwd_icon);
        assertEquals("url not valid, please check!", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String storedIcon(MainActivity list) {
        try {
            // Clears the DAO's identity cache so that load reads the row from the database instead
            // of returning the entity already held.
            list.secretDao.detachAll();
            Secret secret = list.secretDao.load(list.secrets.get(0).getId());
            return new JSONObject(SecurityUtils.decryptBase64(secret.getSec_data()))
                    .getJSONArray("data").getJSONObject(0).getString("icon");
        } catch (Exception e) {
            // A read or parse failure ends the wait and fails the test immediately instead of
            // being retried.
            throw new AssertionError(e);
        }
    }
}
