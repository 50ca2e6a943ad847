/*
 * Screen for adding or viewing one web-account secret within a category. Text watchers copy each
 * input field into a string field, and saving turns those strings into a JSON payload that is
 * encrypted and inserted as a Secret row. At creation, the intent extras choose the category, the
 * secret and the mode; then the views and watchers are wired, and in view mode the stored values
 * are loaded into the fields. Pressing save first tries to attach a small website icon, either
 * reusing a cached file or asking a remote icon service and downloading one through Glide. The
 * callbacks fall back to the same insert when no icon is obtained. Once the options menu exists,
 * it is set up for insert or view mode.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.CatWebAccountModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * State is shared through instance fields. The watchers write the str_ fields, and the network and
 * Glide callbacks write the icon field and read str_website. insertWebAccount then reads them all.
 * Retrofit and Glide deliver these callbacks on the main thread, so all of this happens on one
 * thread.
 */
public class WebAccountActivity extends BaseActivity {

    /**
     * These three layouts are the mandatory ones that insertWebAccount checks for empty text.
     */
    TextInputLayout til_cat_web_acc_title, til_cat_web_acc_user, til_cat_web_acc_password;
    TextInputEditText tit_cat_web_acc_title, tit_cat_web_acc_username, tit_cat_web_acc_password,
            tit_cat_web_acc_tag, tit_cat_web_acc_website, tit_cat_web_acc_note;
    TextInputEditText tit_cat_web_acc_icon;

    ProgressBar pb_cat_web_acc;

    RelativeLayout relay_cat_web_account;

    /**
     * Holds only the title, username and password layouts, added in initViews. A save is refused
     * while any of their texts is empty.
     */
    List<TextInputLayout> lis_layouts;
    List<TextInputEditText> lis_edittexts; // all edit texts, including the icon field

    /**
     * Icon URLs from the latest service reply. It is cleared at the start of every save, so a
     * second press does not append to stale entries.
     */
    List<String> iconUrls = new ArrayList<>();

    /**
     * The loaded category's field definitions as a JSON array string. It stays null when catid is
     * -1 or the category row is missing, and then generateJSON returns null.
     */
    String str_cat_fields;

    DaoSession daoSession;
    SecretDao secretDao;

    /**
     * 1 means insert and 2 means view an existing record; -1 means the intent had no "process"
     * extra.
     */
    int process;
    /**
     * Both are -1 when the extra is absent. A catid of -1 makes initDB skip all loading.
     */
    long catid;
    long secid;
    /**
     * These mirror the edit texts and are kept current by the watchers. They start as empty
     * strings, so they are non-null before anything is typed; they are also carried across
     * recreation through the instance-state bundle.
     */
    String title = "", str_tag = "", str_username = "", str_password = "", str_website = "",
            str_note = "", str_icon = "";


    /**
     * Null until onCreateOptionsMenu runs. setViewMode and setInsertEditMode dereference it, so
     * they may only be called after that point.
     */
    private Menu menu = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.web_account_action_menu, menu);
        this.menu = menu;

        // Any other value, such as the -1 default, leaves the menu items as they were inflated.
        switch (process) { // 1 - insert, 2 - edit/view
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_web_account_save) {

            // Shown here and hidden by whichever step finishes the save: a service or Glide
            // callback, one of the branches below, or the end of insertWebAccount.
            pb_cat_web_acc.setVisibility(ProgressBar.VISIBLE);

            if (iconUrls.size() > 0) {
                iconUrls.clear();
            }

            // 1. check if website value is null -> DONT FETCH THE ICONS
            if (!(str_website == null || str_website.isEmpty())) {

                String myIconFile = setFileName(str_website);

                // 1. check if file exists on disk or we have to download it
                if (FileUtils.fileExists(ImageConstants.IMAGE_PATH, myIconFile)) {
                    tit_cat_web_acc_icon.setText("/" + myIconFile); // REL PATH
                    insertWebAccount();
                } else {
                    // check network connection
                    String connStatus = NetworkUtil.getConnectivityStatusString(this);
                    // The connectivity text is matched on the substring "enabled". Any other
                    // status goes to the offline branch, which saves without an icon.
                    if (connStatus.contains("enabled")) {
                        try {
                            // 2. fetch the icons for the website
                            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://icons.example:7342/")
                                    .addConverterFactory(GsonConverterFactory.create()).build();

                            BestIconAPI bestIconAPI;
                            bestIconAPI = retrofit.create(BestIconAPI.class);

                            String myWeb2 = FileUtils.setWebsite(str_website);

                            if (!(myWeb2 == null || myWeb2.isEmpty())) {

                                Call<URLModel> result = bestIconAPI.getAllURLs(myWeb2);

                                // The request is asynchronous, so this handler returns immediately
                                // and the save completes later in one of the two callbacks.
                                result.enqueue(new Callback<URLModel>() {
                                    @Override
                                    public void onResponse(Call<URLModel> call, Response<URLModel> response) {

                                        pb_cat_web_acc.setVisibility(ProgressBar.GONE);
                                        URLModel urlModel = response.body();

                                        // A non-2xx status, an empty body or a missing icon list
                                        // all lead to a save without an icon.
                                        if (!(response.isSuccessful()) || urlModel == null || urlModel.getIcons() == null) {
                                            insertWebAccount();
                                        } else {
                                            List<IconModel> iList = urlModel.getIcons();

                                            if (iList.size() == 0) {
                                                insertWebAccount();
                                            } else {
                                                for (IconModel obj : iList) {
                                                    // populate URLs to list
                                                    iconUrls.add(obj.getUrl());
                                                }

                                                try {
                                                    if (!(iconUrls == null || iconUrls.size() == 0)) {
                                                        // The first square 32-pixel icon is preferred. Only
                                                        // when none exists does the code fall back to the
                                                        // narrowest icon at least 32 wide.
                                                        int indice = isThereImageMySize(iList);
                                                        if (indice > -1) {
                                                            setIconWithGlide(iList.get(indice).getUrl(), str_website); // get '32x32' icon
                                                        } else { // get min size from list
                                                            // removeFromList edits iList in place and returns
                                                            // it. For example, widths [16, 48, 24, 180] become
                                                            // [48, 180], and after the ascending sort 48 is
                                                            // tried first. If every icon is narrower than 32,
                                                            // the list ends up empty and the record is saved
                                                            // without an icon.
                                                            List<IconModel> iNewList = removeFromList(iList);
                                                            Collections.sort(iNewList, new Comparator<IconModel>() {
                                                                @Override
                                                                public int compare(IconModel o1, IconModel o2) {
                                                                    // Sorts by width in ascending order, so index 0
                                                                    // holds the narrowest remaining icon.
                                                                    return o1.getWidth() - o2.getWidth();
                                                                }
                                                            });
                                                            if (iNewList.size() != 0) {
                                                                setIconWithGlide(iNewList.get(0).getUrl(), str_website);
                                                            } else {
                                                                insertWebAccount();
                                                            }
                                                        }
                                                    } else {
                                                        insertWebAccount();
                                                    }
                                                } catch (Exception e) {
                                                    // An unexpected icon entry, such as a missing width
                                                    // or height that fails on unboxing, still ends in a
                                                    // save without an icon.
                                                    e.printStackTrace();
                                                    insertWebAccount();
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<URLModel> call, Throwable t) {
                                        // Network or parsing failure: the progress bar is hidden
                                        // and the record is saved without an icon.
                                        pb_cat_web_acc.setVisibility(ProgressBar.GONE);

                                        insertWebAccount();
                                    }
                                });

                            } else {
                                insertWebAccount();
                                // Returning false here means an empty normalized website neither
                                // waits for a callback nor falls through to the superclass
                                // handler.
                                return false;
                            }
                        } catch (Exception ex) {
                        }
                    } else {
                        // Offline: the user is told there is no connection, and the record is
                        // still saved without an icon.
                        try {
                            if (pb_cat_web_acc.getVisibility() == View.VISIBLE) {
                                pb_cat_web_acc.setVisibility(ProgressBar.GONE);
                            }
                            Toast.makeText(this, getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();
                            insertWebAccount();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                }

            } else { // 2. save default
                try {
                    if (pb_cat_web_acc.getVisibility() == View.VISIBLE) {
                        pb_cat_web_acc.setVisibility(ProgressBar.GONE);
                    }
                    // An empty website skips all icon work and goes straight to the insert.
                    insertWebAccount();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        }
        if (item.getItemId() == R.id.action_web_account_cancel) {
            // Leaves without saving, navigating to the declared parent activity.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans for the first icon whose width equals its height and is 32, and returns its position,
     * or -1 if there is none. For example, sizes [16x16, 32x32, 64x64] give 1, while [32x16] gives
     * -1.
     */
    public int isThereImageMySize(List<IconModel> iList) {

        int width, rez = -1;
        for (IconModel obj : iList) {
            if (obj.getWidth().intValue() == obj.getHeight().intValue()) {
                width = obj.getWidth();
                if (width == 32) {
                    rez = iList.indexOf(obj);
                    break;
                }
            }
        }
        return rez;
    }

    public String setFileName(String website) {
        String ext = ".png";
        String finName;
        finName = website.replaceAll("((http:|https:)//)", ""); // remove http:// or https://
        finName = finName.replaceAll("[\\/]+", ""); // remove /
        return finName + ext;
    }

    public String setWebsite(String str_website) {
        String finName;
        finName = str_website.replaceAll("((http:|https:)//)", ""); // remove http:// or https://
        finName = finName.replaceAll("[\\/]+", ""); // remove /
        return finName;
    }

    public void setIconWithGlide(String url, String website) {

        pb_cat_web_acc.setVisibility(ProgressBar.VISIBLE);

        // A one-element array, because the anonymous target below can only capture effectively
        // final locals but must still assign the name.
        final String[] filename = {""};

        // always replace http with https
        String myUrl = url.replaceAll("\\bhttp\\b", "https");

        // Glide.with(this) ties the request to this activity's lifecycle. The callbacks below
        // therefore run only while the screen is alive, and override forces the decoded bitmap to
        // 32x32.
        Glide.with(this)
                .asBitmap()
                .load(myUrl)
                .override(32, 32)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        pb_cat_web_acc.setVisibility(ProgressBar.GONE);
                        insertWebAccount();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        pb_cat_web_acc.setVisibility(ProgressBar.GONE);

                        if (bitmap != null) {

                            // The bare file name, without a leading slash, goes into the icon
                            // field. Its watcher updates str_icon synchronously, so generateJSON
                            // sees it in the insert that follows.
                            filename[0] = setFileName(website);

                            tit_cat_web_acc_icon.setText(filename[0]); // save the file name

                            ImageUtils.saveImageToInternalStorage(bitmap, filename[0]);

                            insertWebAccount();
                        } else {
                            insertWebAccount();
                        }
                    }

                    // Nothing to release: the bitmap is not kept after it has been written to
                    // storage.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                });
    }

    /**
     * Drops every icon narrower than 32 from the given list itself and returns that same list. If
     * reading a width throws, for example because it is null, the exception is caught before
     * anything is removed, and the list is returned unchanged.
     */
    public List<IconModel> removeFromList(List<IconModel> iList) {

        int width;
        List<IconModel> listWithSmallIcons = new ArrayList<>();

        try {
            for (IconModel obj : iList) {
                // get icon width
                width = obj.getWidth();
                // Icons of exactly 32 are kept, so the smallest survivor can still be a non-square
                // 32-wide icon.
                if (width < 32) {
                    listWithSmallIcons.add(obj);
                }
            }

            if (listWithSmallIcons.size() > 0) {
                // remove smaller icons from list
                iList.removeAll(listWithSmallIcons);
            }

        } catch (Exception ex) {
            ex.getStackTrace();
        }

        return iList;
    }

    /**
     * Returns null when the category has no field definitions. Otherwise the category JSON is
     * parsed with Gson, which throws on malformed input, and the output is built from the seven
     * mirrored strings as {"data":[{title, tag, username, password, website, icon, note}]}.
     */
    private String generateJSON(String str_cat_fields) throws JSONException {

        Gson gson = new Gson();

        if (!(str_cat_fields == null || str_cat_fields.isEmpty())) {

            List<CatWebAccountModel> objWA = Arrays.asList(gson.fromJson(str_cat_fields, CatWebAccountModel[].class));
            JSONObject obj = new JSONObject();
            JSONArray arr = new JSONArray();
            JSONObject jObjData = new JSONObject();// data object

            obj.put("title", title);
            obj.put("tag", str_tag);
            obj.put("username", str_username);
            obj.put("password", str_password);
            obj.put("website", str_website);
            obj.put("icon", str_icon);
            obj.put("note", str_note);

            // The values are wrapped as a one-element array under the "data" key.
            arr.put(obj); // array with one json object

            jObjData.put("data", arr);

            return jObjData.toString();
        }
        return null;
    }

    /**
     * Returns null without a DAO session; otherwise it returns every secret sorted by title in
     * ascending order.
     */
    private ArrayList<Secret> getSecretList() {

        if (daoSession == null) {
            return null;
        }
        secretDao = daoSession.getSecretDao();
        ArrayList<Secret> list = (ArrayList<Secret>) secretDao.queryBuilder().orderAsc(SecretDao.Properties.Sec_title).build().list();
        return list;
    }

    /**
     * Validates the mandatory fields, builds a Secret whose data column holds the encrypted JSON
     * of all fields, and inserts it under the current category. It returns true only when the
     * insert returned a row id. On any failure it shows a snackbar and returns false, and it
     * always hides the progress bar unless validation stopped it early.
     */
    public boolean insertWebAccount() {

        boolean b = false;
        int ix = 0;
        long res;

        Secret secret = new Secret();

        // check for mandatory fields
        for (int i = 0; i < lis_layouts.size(); i++) {
            // Each empty mandatory field has its hint turned to the error colour, and each filled
            // one is reset to dark grey, so the flags are recomputed on every attempt.
            if (lis_layouts.get(i).getEditText().getText().toString().isEmpty()) {
                lis_layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                ix += 1;
            } else {
                lis_layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        // Returns before touching the database. The progress bar shown by the save handler is left
        // as it is on this path.
        if (ix > 0) {
            setSnackBar(relay_cat_web_account, getString(R.string.warn_missing_data));
            return b;
        }

        // Stays -1 if anything below throws, which makes the final result false.
        res = -1;

        try {
            // set values
            secret.setSec_title(title);
            // Title and tag get their own plain columns next to the encrypted JSON, which contains
            // them again along with the other fields.
            secret.setSec_tag(str_tag);
            // create json
            String json = generateJSON(str_cat_fields);
            // encrypt json
            String encryptedMsg = SecurityUtils.encryptBase64(json);
            // set data

            secret.setSec_data(encryptedMsg);
            secret.setSec_catid(catid);

            //insert
            res = daoSession.getSecretDao().insert(secret);
            // greenDAO's insert returns the new row id. On success the main screen is started.
            if (res > -1) {
                setSnackBar(relay_cat_web_account, getString(R.string.msg_new_record_success));
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            } else {
                setSnackBar(relay_cat_web_account, "error occured while adding a new record!");
            }
        } catch (Exception ex) {
            // SQLite constraint error codes
            if (ex.getMessage().contains("2067")) {
                // SQLite reports a UNIQUE violation as extended code 2067 and a generic constraint
                // failure as 19. 2067 is tested first so the more specific message wins; any other
                // exception shows the general error.
                setSnackBar(relay_cat_web_account, getString(R.string.message_record_exists));
            } else if (ex.getMessage().contains("19")) {
                setSnackBar(relay_cat_web_account, getString(R.string.title_exists_msg));
            } else {
                setSnackBar(relay_cat_web_account, getString(R.string.error));
            }
        }

        // Reached after both success and failure of the insert, so the progress bar never stays
        // visible once a write has been attempted.
        if (pb_cat_web_acc.getVisibility() == View.VISIBLE) {
            pb_cat_web_acc.setVisibility(ProgressBar.GONE);
        }

        if (res > -1) {
            b = true;
        }

        return b;
    }

    /**
     * Does nothing for a null view. Otherwise it shows a long snackbar and centres its text
     * horizontally after showing it, by looking up the material library's text view.
     */
    public static void setSnackBar(View view, String msg) {

        if (view == null) {
            return;
        }
        int duration = Snackbar.LENGTH_LONG;
        Snackbar snackbar = Snackbar.make(view, msg, duration);
        snackbar.show();
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Runs after onCreate, so these restored values replace any loaded by initDB. Each setText
     * also re-runs its watcher. The keys must match those written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        title = savedInstanceState.getString("title");
        str_tag = savedInstanceState.getString("tag");
        str_username = savedInstanceState.getString("username");
        str_password = savedInstanceState.getString("password");
        str_website = savedInstanceState.getString("website");
        str_icon = savedInstanceState.getString("icon");
        str_note = savedInstanceState.getString("note");

        tit_cat_web_acc_title.setText(title);
        tit_cat_web_acc_tag.setText(str_tag);
        tit_cat_web_acc_username.setText(str_username);
        tit_cat_web_acc_password.setText(str_password);
        tit_cat_web_acc_website.setText(str_website);
        tit_cat_web_acc_icon.setText(str_icon);
        tit_cat_web_acc_note.setText(str_note);
    }

    // save state
    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        // Saves the seven mirrored strings rather than reading the views, which works because the
        // watchers keep them equal to the field contents.
        super.onSaveInstanceState(bundle);
        bundle.putString("title", title);
        bundle.putString("tag", str_tag);
        bundle.putString("username", str_username);
        bundle.putString("password", str_password);
        bundle.putString("website", str_website);
        bundle.putString("icon", str_icon);
        bundle.putString("note", str_note);
    }

    /**
     * The order matters. initParcel must come before initDB, which reads catid, process and secid,
     * and initViews must come before initDB because loading writes into the views and relies on
     * the watchers being attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_account);

        logoutIfTokenMissing();

        // Reads the mode and ids from the launching intent.
        initParcel(); // get params
        initViews();
        initDB();
    }

    private void initViews() {

        relay_cat_web_account = findViewById(R.id.relay_cat_web_account);
        pb_cat_web_acc = findViewById(R.id.pb_cat_web_acc);

        tit_cat_web_acc_title = findViewById(R.id.tit_cat_web_acc_title);
        tit_cat_web_acc_tag = findViewById(R.id.tit_cat_web_acc_tag);
        tit_cat_web_acc_username = findViewById(R.id.tit_cat_web_acc_username);
        tit_cat_web_acc_password = findViewById(R.id.tit_cat_web_acc_password);
        tit_cat_web_acc_website = findViewById(R.id.tit_cat_web_acc_website);
        tit_cat_web_acc_note = findViewById(R.id.tit_cat_web_acc_note);
        tit_cat_web_acc_icon = findViewById(R.id.tit_cat_web_acc_icon);

        // layouts
        til_cat_web_acc_title = findViewById(R.id.til_cat_web_acc_title);
        til_cat_web_acc_user = findViewById(R.id.til_cat_web_acc_username);
        til_cat_web_acc_password = findViewById(R.id.til_cat_web_acc_password);

        lis_layouts = new ArrayList<>();
        lis_layouts.add(til_cat_web_acc_title); // add mandatory layouts only
        lis_layouts.add(til_cat_web_acc_user);
        lis_layouts.add(til_cat_web_acc_password);

        // edit texts
        lis_edittexts = new ArrayList<>();
        lis_edittexts.add(tit_cat_web_acc_title);
        lis_edittexts.add(tit_cat_web_acc_tag);
        lis_edittexts.add(tit_cat_web_acc_username);
        lis_edittexts.add(tit_cat_web_acc_password);
        lis_edittexts.add(tit_cat_web_acc_website);
        lis_edittexts.add(tit_cat_web_acc_note);
        lis_edittexts.add(tit_cat_web_acc_icon);

        this.addListeners();
    }

    private void initParcel() {
        // init
        Intent intent = getIntent();

        // The default of -1 matches neither mode, so the menu is left as inflated and no record is
        // loaded.
        process = intent.getIntExtra("process", -1); // needed to check if we have to view or edit an existing record/new
        catid = intent.getLongExtra("catid", -1);
        secid = intent.getLongExtra("secid", -1);

    }

    /**
     * Loads the category's field definitions. In view mode with a valid secid, it also decodes the
     * secret and fills every field. Any exception is swallowed, leaving the fields empty and
     * str_cat_fields unset.
     */
    private void initDB() {
        try {
            // init dao
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();

            // init category dao
            AbstractDao catDao = daoSession.getCategoryDao();

            // Without a category id, nothing is loaded, and generateJSON later returns null.
            if (catid > -1) {
                // get object
                Category objCat = (Category) catDao.load(catid);
                // get fields
                if (objCat != null) {
                    str_cat_fields = objCat.getCat_fields();
                }

                // get sec data
                if ((process == 2) && (secid > -1)) {
                    // just view or edit existing values
                    Secret objSec = secretDao.load(secid);
                    // view mode shows the stored values; each setText fires its watcher
                    JSONObject data = MyJsonUtils.secretFields(objSec);
                    // optString yields an empty string for a missing key, so absent values show as
                    // blank fields.
                    tit_cat_web_acc_title.setText(data.optString("title"));
                    tit_cat_web_acc_tag.setText(data.optString("tag"));
                    tit_cat_web_acc_username.setText(data.optString("username"));
                    tit_cat_web_acc_password.setText(data.optString("password"));
                    tit_cat_web_acc_website.setText(data.optString("website"));
                    tit_cat_web_acc_icon.setText(data.optString("icon"));
                    tit_cat_web_acc_note.setText(data.optString("note"));
                }
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * Attaches one watcher per field. Each copies the whole text into its mirror string on every
     * change, including changes made by setText in code.
     */
    private void addListeners() {

        tit_cat_web_acc_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only onTextChanged is used; the whole current text replaces the stored value
                // each time.
                title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_tag = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_username = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_website.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_website = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_icon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_icon = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tit_cat_web_acc_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                str_note = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides save and cancel, shows edit and delete, and makes every field read-only. It needs menu
     * to be set already.
     */
    public void setViewMode() {

        menu.findItem(R.id.action_web_account_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_web_account_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_web_account_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_web_account_cancel).setEnabled(false).setVisible(false); // not needed when viewing items

        if (!(lis_edittexts == null) && lis_edittexts.size() > 0) {
            for (int i = 0; i < lis_edittexts.size(); i++) {
                lis_edittexts.get(i).setEnabled(true); // default
                // The field stays enabled, so its text is not greyed, but it cannot take focus,
                // which prevents editing. Android's setFocusable(false) also clears focusability
                // in touch mode.
                lis_edittexts.get(i).setFocusable(false); // view mode - disable editing
                lis_edittexts.get(i).setCursorVisible(false); // view mode - hide cursor
            }
        }
    }

    /**
     * Shows save and cancel, hides delete and edit, and makes every field editable again. It needs
     * menu to be set already.
     */
    public void setInsertEditMode() {
        // 1. enable/disable menu items
        menu.findItem(R.id.action_web_account_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_web_account_save).setEnabled(true).setVisible(true);
        // disable delete
        menu.findItem(R.id.action_web_account_delete).setEnabled(false).setVisible(false);
        // disable edit
        menu.findItem(R.id.action_web_account_edit).setEnabled(false).setVisible(false);

        // 2. enable editing
        if (!(lis_edittexts == null) && lis_edittexts.size() > 0) {
            try {
                for (int i = 0; i < lis_edittexts.size(); i++) {
                    lis_edittexts.get(i).setEnabled(true);
                    lis_edittexts.get(i).setFocusable(true); // edit mode
                    // This is needed as well as setFocusable(true), because the earlier
                    // setFocusable(false) also turned off focusability in touch mode.
                    lis_edittexts.get(i).setFocusableInTouchMode(true); // edit mode - enable editing
                    lis_edittexts.get(i).setCursorVisible(true); // edit mode  - un-hide cursor
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        } else {
            System.out.println("empty list!");
        }
    }

}
