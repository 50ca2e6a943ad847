/*
 * Lets the user create or view one social-media credential record inside a category and stores it
 * encrypted in the local database. onCreate reads the intent extras, binds the views and attaches
 * text watchers, then loads the category and, in view mode, the stored secret. Each watcher copies
 * its field's text into a matching String field, and those fields are what generateJSON
 * serialises. Saving can first look for a 32-pixel site icon: a cached file, or a remote icon list
 * fetched with Retrofit and an image downloaded with Glide. Every save path ends in
 * insertSocialMedia, which checks the required fields, encrypts the JSON and inserts a new Secret.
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
import com.bumptech.glide.RequestBuilder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.CatSocialMediaModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Screen state lives in fields shared by the menu handler, the network callbacks and the Glide
 * callback, so all of them read the same values when insertSocialMedia runs.
 */
public class SocialMediaActivity extends BaseActivity {
    /**
     * Comes from the "process" extra: 1 shows the insert/edit menu and 2 shows the view menu; -1
     * means the extra was absent, and any other value leaves the menu as inflated.
     */
    int processMode;
    long categoryId;
    long secretId;
    /**
     * Raw cat_fields text of the loaded category; generateJSON returns null while this is null or
     * empty.
     */
    String catFields;
    DaoSession daoSession;
    SecretDao secretDao;
    RelativeLayout relayLayout;
    ProgressBar progressBar;
    TextInputEditText titleEdit;
    TextInputEditText tagEdit;
    TextInputEditText nicknameEdit;
    TextInputEditText emailEdit;
    TextInputEditText passwordEdit;
    TextInputEditText recoveryEmailEdit;
    TextInputEditText websiteEdit;
    TextInputEditText noteEdit;
    TextInputEditText iconEdit;

    TextInputLayout titleLayout;
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;

    /**
     * The three required inputs (title, email, password) whose hint colour insertSocialMedia
     * switches between error and normal.
     */
    List<TextInputLayout> textLayouts;
    /**
     * All nine inputs, switched together between editable and read-only by the two menu modes.
     */
    List<TextInputEditText> editTexts;

    /**
     * Mirrors of the input texts, kept current by the watchers in addListeners; saving reads these
     * fields, not the views.
     */
    String title = "";
    String tag = "";
    String nickname = "";
    String email = "";
    String password = "";
    String recoveryEmail = "";
    String website = "";
    String note = "";
    String icon = "";
    /**
     * Icon URLs from the latest lookup; cleared at the start of each save so an earlier response
     * leaves nothing behind.
     */
    List<String> iconUrls = new ArrayList<>();

    /**
     * Null until onCreateOptionsMenu runs, and both mode setters do nothing while it is null.
     */
    private Menu menu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);
        // initParcel must run before initDB, which uses the category id, secret id and mode.
        // initViews must also run before initDB, because initDB calls setText on the views and
        // relies on the already-attached watchers to fill the String fields.
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.social_media_action_menu, menu);
        // The menu is stored first so that the mode setters called next can find its items.
        this.menu = menu;
        if (processMode == 1){
            setInsertEditMode();
        }else if (processMode == 2){
            setViewMode();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // Save flow: a cached icon file, then a network lookup, then a plain save with no icon.
        // Each branch ends in insertSocialMedia.
        if(i == R.id.action_social_media_save) {
            progressBar.setVisibility(View.VISIBLE);

            if (iconUrls.size() > 0){
                iconUrls.clear();
            }

            // With no website there is nothing to look up, so the final else saves straight away.
            if (website != null && !website.isEmpty()){
                String fileName = FileUtils.setFileName(website);

                // The cached file name comes from the website text. Setting the icon text also
                // fires its watcher, so the icon field is set before the insert reads it.
                if (FileUtils.fileExists(ImageConstants.IMAGE_PATH, fileName)){
                    iconEdit.setText("/" + fileName);
                    progressBar.setVisibility(View.GONE);
                    try {
                        insertSocialMedia();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (NetworkUtil.getConnectivityStatusString(this).contains("enabled")){

                    try {

                        // The icon service is only contacted when the connectivity description
                        // contains "enabled"; otherwise the user gets a no-internet toast and the
                        // record is saved without an icon.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("https://icons.example:7342/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        BestIconAPI bestIconAPI = retrofit.create(BestIconAPI.class);

                        // The website reduced to host form by FileUtils. If nothing is left, the
                        // record is saved without an icon and the handler returns false.
                        String myWeb = FileUtils.setWebsite(website);

                        if (myWeb == null || myWeb.isEmpty()) {
                            progressBar.setVisibility(View.GONE);
                            insertSocialMedia();
                            return false;
                        }

                        Call<URLModel> call = bestIconAPI.getAllURLs(myWeb);

                        // The request runs asynchronously, so the menu handler returns before any
                        // icon is chosen. Retrofit on Android delivers these callbacks on the main
                        // thread, which lets them touch the progress bar and views.
                        call.enqueue(new Callback<URLModel>() {
                            @Override
                            public void onResponse(Call<URLModel> call, Response<URLModel> response) {
                                progressBar.setVisibility(View.GONE);
                                URLModel urlModel = response.body();

                                // An error status, an empty body or a missing icon list falls back
                                // to saving without an icon.
                                if (!response.isSuccessful() || urlModel == null || urlModel.getIcons() == null) {
                                    try {
                                        insertSocialMedia();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                List<IconModel> iList = urlModel.getIcons();

                                if (iList.size() == 0){
                                    try {
                                        insertSocialMedia();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }

                                for (IconModel model : iList){
                                    iconUrls.add(model.getUrl());
                                }

                                try {
                                    if (iconUrls == null || iconUrls.size() == 0){
                                        insertSocialMedia();
                                        return;
                                    }else {
                                        int imageIndex = - 1;

                                        // An exact 32x32 icon is preferred. For example, for
                                        // widths 16, 48 and 64 with no 32x32 entry, the else
                                        // branch drops 16, sorts to [48, 64] and downloads the
                                        // 48-wide icon.
                                        imageIndex = isThereImageMySize(iList);

                                        if (imageIndex > -1){
                                            setIconWithGlide(iList.get(imageIndex).getUrl(), website);
                                        }else {
                                            // removeFromList changes iList itself and returns it,
                                            // so mList and iList are the same list from here on.
                                            List<IconModel> mList = removeFromList(iList);

                                            // ascending by width, smallest first
                                            Collections.sort(mList, new Comparator<IconModel>() {
                                                @Override
                                                public int compare(IconModel lhs, IconModel rhs) {
                                                    // A negative result orders lhs first, so the list
                                                    // runs from narrowest to widest.
                                                    return lhs.getWidth() - rhs.getWidth();
                                                }
                                            });

                                            // Every icon was narrower than 32, so the record is
                                            // saved without one.
                                            if (mList.size() == 0){
                                                insertSocialMedia();
                                                return;
                                            }

                                            setIconWithGlide(mList.get(0).getUrl(), website);
                                        }
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    insertSocialMedia();
                                }
                            }

                            @Override
                            public void onFailure(Call<URLModel> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    insertSocialMedia();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }catch (Exception e){

                    }
                }else {
                    // No connectivity: the record is saved without an icon after the no-internet
                    // toast.
                    try {
                        if (progressBar.getVisibility() == View.VISIBLE){
                            progressBar.setVisibility(View.GONE);
                        }

                        Toast.makeText(this, getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();

                        insertSocialMedia();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }else {
                try {
                    if (progressBar.getVisibility() == View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }

                    insertSocialMedia();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        // Cancel leaves the screen by navigating up to the parent activity from the manifest,
        // without saving.
        if (i == R.id.action_social_media_cancel){
            final Intent intent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this, intent);
        }

        // Both branches fall through to the superclass, so its return value decides whether the
        // event counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the indexOf result for the first icon that is exactly 32 by 32, or -1 when none
     * matches. For example, sizes 16x16, 32x32 and 64x64 give 1.
     */
    public int isThereImageMySize(List<IconModel> iList){
        int index = - 1;

        for (IconModel model : iList){
            int w = model.getWidth();
            int h = model.getHeight();
            if (w == h && w == 32){
                index = iList.indexOf(model);
                break;
            }
        }

        return index;
    }

    private void initParcel(){
        Intent intent = getIntent();
        // Missing extras default to -1, which initDB treats as "no category" or "no secret".
        processMode = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid", -1);
        secretId = intent.getLongExtra("secid", -1);
    }

    private void initViews(){
        relayLayout = findViewById(R.id.relay_cat_social_media);
        progressBar = findViewById(R.id.pb_cat_social_media);
        titleEdit = findViewById(R.id.tit_cat_social_media_title);
        tagEdit = findViewById(R.id.tit_cat_social_media_tag);
        nicknameEdit = findViewById(R.id.tit_cat_social_media_nickname);
        emailEdit = findViewById(R.id.tit_cat_social_media_email);
        passwordEdit = findViewById(R.id.tit_cat_social_media_password);
        recoveryEmailEdit = findViewById(R.id.tit_cat_social_recovery_email);
        websiteEdit = findViewById(R.id.tit_cat_social_media_website);
        noteEdit = findViewById(R.id.tit_cat_social_media_note);
        iconEdit = findViewById(R.id.tit_cat_social_media_icon);
        titleLayout = findViewById(R.id.til_cat_social_media_title);
        emailLayout = findViewById(R.id.til_cat_social_media_email);
        passwordLayout = findViewById(R.id.til_cat_social_media_password);

        // Only these three layouts take part in the empty-field check when saving.
        textLayouts = new ArrayList<>();
        textLayouts.add(titleLayout);
        textLayouts.add(emailLayout);
        textLayouts.add(passwordLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleEdit);
        editTexts.add(tagEdit);
        editTexts.add(nicknameEdit);
        editTexts.add(emailEdit);
        editTexts.add(passwordEdit);
        editTexts.add(recoveryEmailEdit);
        editTexts.add(websiteEdit);
        editTexts.add(noteEdit);
        editTexts.add(iconEdit);
        // Watchers are attached last, once every view reference has been bound.
        addListeners();
    }

    private void addListeners(){
        // Each watcher copies the full current text on every change, so the fields always hold the
        // visible text, including text set in code.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tag = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nickname = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recoveryEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                recoveryEmail = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        websiteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                website = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iconEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                icon = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                note = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Loads the category's field definition and, in view mode with a valid secret id, fills every
     * input from the stored secret. Any exception is caught, leaving the form blank.
     */
    private void initDB(){
        try {
            daoSession = ((MyApp)getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            CategoryDao categoryDao = daoSession.getCategoryDao();

            // With no category id, catFields stays null, and a later save builds no JSON.
            if (categoryId > -1) {
                Category category = categoryDao.load(categoryId);

                if (category != null){
                    catFields = category.getCat_fields();
                }

                Secret secret;
                // Only view mode with a secret id loads stored data; insert mode starts from empty
                // inputs.
                if (processMode == 2 && secretId > -1){
                    secret = secretDao.load(secretId);
                    // view mode shows the stored values; each setText fires its watcher
                    JSONObject data = MyJsonUtils.secretFields(secret);
                    // These optString keys are the same names generateJSON writes, so a saved
                    // record shows up again in the same fields.
                    titleEdit.setText(data.optString("title"));
                    tagEdit.setText(data.optString("tag"));
                    nicknameEdit.setText(data.optString("nickname"));
                    emailEdit.setText(data.optString("email"));
                    passwordEdit.setText(data.optString("password"));
                    recoveryEmailEdit.setText(data.optString("recovery_email"));
                    websiteEdit.setText(data.optString("website"));
                    iconEdit.setText(data.optString("icon"));
                    noteEdit.setText(data.optString("note"));
                }else {
                    secret = new Secret();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Produces {"data":[{...nine fields...}]} from the mirrored String fields, or null when the
     * category has no field definition. Malformed cat_fields makes Gson throw, and
     * insertSocialMedia catches that.
     */
    private String generateJSON(String cat_fields) throws JSONException {
        final Gson gson = new Gson();

        if (cat_fields == null || cat_fields.isEmpty()) return null;

        // Parsing cat_fields here means a malformed category definition stops the save with an
        // exception.
        List<CatSocialMediaModel> catSocialMediaModels = Arrays.asList(gson.fromJson(cat_fields, CatSocialMediaModel[].class));

        JSONObject params = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject data = new JSONObject();

        params.put("title", title);
        params.put("tag", tag);
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("password", password);
        params.put("recovery_email", recoveryEmail);
        params.put("website", website);
        params.put("icon", icon);
        params.put("note", note);

        array.put(params);

        // The single field object is wrapped in an array under "data".
        data.put("data", array);

        return data.toString();
    }

    /**
     * Static helper that shows a long snackbar with centred text, and does nothing when the anchor
     * view is null.
     */
    public static void setSnackBar(View view, @NonNull String str){
        if (view == null) return;

        Snackbar mSnackbar = Snackbar.make(view,
                str, Snackbar.LENGTH_LONG);

        mSnackbar.show();

        View mView = mSnackbar.getView();
        // snackbar_text is the message view inside the Material snackbar layout.
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Returns true only when a row was inserted. It always creates a new Secret, so saving never
     * updates an existing row.
     */
    public boolean insertSocialMedia(){
        int emptyCount = 0;

        final Secret secret = new Secret();

        // Every required field is checked before returning, so all empty ones turn red together
        // rather than only the first.
        for (int i = 0; i < textLayouts.size(); i++){
            // This reads the view text directly rather than the mirrored fields, though the
            // watchers keep the two the same.
            if (textLayouts.get(i).getEditText().getText().toString().isEmpty()){
                textLayouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                emptyCount++;
            }else {
                textLayouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        // Any empty required field stops the save with a snackbar, and nothing is written.
        if (emptyCount > 0){
            setSnackBar(relayLayout, getString(R.string.warn_missing_data));
            return false;
        }

        long rowID = -1;

        try {
            secret.setSec_title(title);
            secret.setSec_tag(tag);

            // The plain JSON goes straight into SecurityUtils.encryptBase64, so only the encrypted
            // form is stored in sec_data. Title and tag are also stored as their own columns.
            String myStr = generateJSON(catFields);

            secret.setSec_data(SecurityUtils.encryptBase64(myStr));

            secret.setSec_catid(categoryId);

            // The DAO returns the new row id; a duplicate or other database failure is thrown and
            // lands in the catch below.
            rowID = daoSession.getSecretDao().insert(secret);

            // On success the app opens MainActivity.
            if (rowID > -1) {
                setSnackBar(relayLayout, getString(R.string.msg_new_record_success));
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
            }

        } catch (Exception e) {
            // The "2067" test runs first, so a message containing both numbers shows the
            // record-exists text. Any other failure shows the general error, and the method
            // returns false.
            String message = e.getMessage();
            if (message != null && message.contains("2067")){
                setSnackBar(relayLayout, getString(R.string.message_record_exists));
            }else if (message != null && message.contains("19")){
                setSnackBar(relayLayout, getString(R.string.title_exists_msg));
            }else {
                setSnackBar(relayLayout, getString(R.string.error));
            }
        }

        // Stays false when validation passes but the insert throws.
        return rowID > -1;
    }

    public String setWebsite(@NonNull String url){
        url = url.replaceAll("((http:|https:)//)", "");
        url = url.replaceAll("[\\/]+", "");
        return url;
    }

    /**
     * The nine mirrored values are saved under the same keys used in the JSON, and
     * onRestoreInstanceState reads them back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("tag", tag);
        outState.putString("nickname", nickname);
        outState.putString("email", email);
        outState.putString("password", password);
        outState.putString("recovery_email", recoveryEmail);
        outState.putString("website", website);
        outState.putString("icon", icon);
        outState.putString("note", note);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields null here.
        title = savedInstanceState.getString("title");
        tag = savedInstanceState.getString("tag");
        nickname = savedInstanceState.getString("nickname");
        email = savedInstanceState.getString("email");
        password = savedInstanceState.getString("password");
        recoveryEmail = savedInstanceState.getString("recovery_email");
        website = savedInstanceState.getString("website");
        icon = savedInstanceState.getString("icon");
        note = savedInstanceState.getString("note");
        // Each setText fires that input's watcher again, so the fields and views agree after
        // restore.
        titleEdit.setText(title);
        tagEdit.setText(tag);
        nicknameEdit.setText(nickname);
        emailEdit.setText(email);
        passwordEdit.setText(password);
        recoveryEmailEdit.setText(recoveryEmail);
        websiteEdit.setText(website);
        iconEdit.setText(icon);
        noteEdit.setText(note);
    }

    /**
     * Removes from the given list, not a copy, every icon narrower than 32 pixels and returns that
     * same list; height is not checked.
     */
    public List<IconModel> removeFromList(@NonNull List<IconModel> iList){

        List<IconModel> toBeRemoved = new ArrayList<>();

        try {

            for (IconModel model : iList) {
                if (model.getWidth() < 32) {
                    toBeRemoved.add(model);
                }
            }

            if (toBeRemoved.size() > 0){
                // Matches are removed after the loop, because removing while iterating with
                // for-each would throw.
                iList.removeAll(toBeRemoved);
            }

        }catch (Exception e){
            e.getStackTrace();
        }

        return iList;
    }

    public String setFileName(@NonNull String str){
        str = str.replaceAll("((http:|https:)//)", "");
        str = str.replaceAll("[\\/]+", "");
        str += ".png";
        return str;
    }

    /**
     * Shows save and cancel, hides delete and edit, and makes every input focusable and editable
     * again.
     */
    public void setInsertEditMode(){
        if (menu == null) return;

        menu.findItem(R.id.action_social_media_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_social_media_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_social_media_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_social_media_edit).setEnabled(false).setVisible(false);

        // Any exception while switching the inputs is only printed, and the remaining inputs may
        // stay unchanged.
        if (editTexts != null && editTexts.size() > 0){
            try {
                for (int i = 0; i < editTexts.size(); i++) {
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);
                }
            }catch (Exception e){
                String str = e.getMessage();
                System.out.println(str);
            }
        }else {
            String str = "empty list!";
            System.out.println(str);
        }
    }

    /**
     * Shows delete and edit and hides save and cancel. The inputs stay enabled but cannot take
     * focus and show no cursor, so their text cannot be edited from the keyboard.
     */
    public void setViewMode(){
        if (menu == null) return;

        menu.findItem(R.id.action_social_media_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_social_media_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_social_media_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_social_media_cancel).setEnabled(false).setVisible(false);

        if (editTexts != null && editTexts.size() > 0){
            for (int i = 0; i < editTexts.size(); i++){
                editTexts.get(i).setEnabled(true);
                editTexts.get(i).setFocusable(false);
                editTexts.get(i).setCursorVisible(false);
            }
        }
    }

    /**
     * Downloads the chosen icon as a bitmap scaled to 32x32, saves it under a name built from the
     * website, and then saves the record. A failed load still saves the record, without an icon.
     */
    public void setIconWithGlide(String iconUrl, String social_media){
        progressBar.setVisibility(View.VISIBLE);

        // A one-element array, so the anonymous callback can write a name declared outside it.
        final String[] fName = {""};

        iconUrl = iconUrl.replaceAll("\\bhttp\\b", "https");

        RequestBuilder<Bitmap> requestBuilder = Glide.with(this)
                .asBitmap()
                .load(iconUrl)
                .override(32, 32);
        // The callback runs once the load finishes, so the save happens after the menu handler has
        // already returned.
        requestBuilder.into(new CustomTarget<Bitmap>(){
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (resource != null){
                        // Setting the icon text fires its watcher, so the stored JSON has this
                        // file name in its icon field.
                        fName[0] = setFileName(social_media);

                        iconEdit.setText(fName[0]);

                        // The image is written to internal storage before the insert, so a later
                        // save for the same site finds the cached file.
                        ImageUtils.saveImageToInternalStorage(resource, fName[0]);

                        insertSocialMedia();
                    }else {
                        insertSocialMedia();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed download still saves the record, with whatever icon text was already
                // there.
                super.onLoadFailed(errorDrawable);
                progressBar.setVisibility(View.GONE);
                try {
                    insertSocialMedia();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Nothing to release: the bitmap is only used inside onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}
