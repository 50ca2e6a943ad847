/*
 * Screen for creating or viewing an email-account secret that belongs to a category. onCreate
 * reads the mode and ids from the intent, binds the views, and attaches watchers that copy each
 * input into a string field. It then loads the category's field definition and, in view mode,
 * fills the inputs from the stored secret. Saving checks the required fields, builds a JSON record
 * from the mirrored strings, encrypts it and inserts it through the DAO. When a website is given,
 * the record may first get an icon, taken from a cached file or downloaded through Retrofit and
 * Glide, and most save paths end in insertEmail.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import java.io.File;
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
import systems.dradera.bspassword.models.CatCreditCardModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class EmailActivity extends BaseActivity {

    /**
     * Parent view for every snackbar this screen shows.
     */
    RelativeLayout relayLayout;
    ImageView iconView;
    ProgressBar progressBar;

    TextInputEditText
            titleInput,
            tagInput,
            emailInput,
            passwordInput,
            recoveryEmailInput,
            recoveryPhoneInput,
            secretQuestionInput,
            secretAnswerInput,
            websiteInput,
            noteInput,
            iconInput;

    TextInputLayout
            titleLayout,
            emailLayout,
            passwordLayout;

    /**
     * The title, email and password layouts that insertEmail checks; an empty one has its hint
     * turned to the error color.
     */
    List<TextInputLayout> requiredLayouts;
    /**
     * All eleven inputs, so the two mode methods can switch focus and cursor on them in one loop.
     */
    List<TextInputEditText> editFields;

    DaoSession daoSession;
    SecretDao secretDao;

    /**
     * Mode taken from the intent. onCreateOptionsMenu treats 1 as insert and 2 as view, and -1
     * means the extra was absent.
     */
    int process;
    /**
     * Both are -1 when the intent lacks them. initDB stops early when categoryId is -1 or lower,
     * and it loads a stored secret only when secretId is above -1.
     */
    long categoryId, secretId;
    /**
     * Mirrors of the inputs, kept current by the watchers in addListeners. generateJSON serializes
     * these, not the views, and they are what instance state saves. Starting at "" means a field
     * never typed in is written as an empty string.
     */
    String
            title = "",
            tag = "",
            email = "",
            password = "",
            recoveryEmail = "",
            recoveryPhone = "",
            secretQuestion = "",
            secretAnswer = "",
            website = "",
            note = "",
            icon = "";
    /**
     * Field definition JSON read from the Category row. It stays null when there is no category,
     * and generateJSON then returns null instead of a record.
     */
    String catFields;

    /**
     * Static, and returns silently when the parent is null. The message view is looked up inside
     * the snackbar after show() and centered horizontally.
     */
    public static void setSnackBar(View parentLayout, String txt) {
        if (parentLayout == null) return;
        Snackbar snackBar = Snackbar.make(parentLayout, txt, Snackbar.LENGTH_LONG);
        snackBar.show();
        TextView mainTextView = snackBar.getView().findViewById(R.id.snackbar_text);
        mainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Each watcher copies the whole current text into its field on every change. Setting text in
     * code, as initDB, onRestoreInstanceState and the icon steps do, also passes through these
     * watchers.
     */
    private void addListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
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

        tagInput.addTextChangedListener(new TextWatcher() {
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

        emailInput.addTextChangedListener(new TextWatcher() {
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

        passwordInput.addTextChangedListener(new TextWatcher() {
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

        recoveryEmailInput.addTextChangedListener(new TextWatcher() {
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

        recoveryPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                recoveryPhone = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        secretQuestionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                secretQuestion = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        secretAnswerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                secretAnswer = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        websiteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the raw text first; afterTextChanged below then replaces it with a
                // whitespace-free copy.
                website = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the mirrored field is stripped, not the text shown in the editor. For
                // example "my site.com" is stored as "mysite.com", and that stripped value is what
                // the save handler tests and passes to FileUtils.
                String twoWord = s.toString().replaceAll("[\\s]", "");
                website = twoWord;
            }
        });

        noteInput.addTextChangedListener(new TextWatcher() {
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

        // The save flow writes an icon file name into this input in code, and this watcher carries
        // it into the icon field before insertEmail reads it.
        iconInput.addTextChangedListener(new TextWatcher() {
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
    }

    private String generateJSON(String fs) throws JSONException {
        Gson myJson = new Gson();


        if((fs == null) || (fs.isEmpty())) return null;
        CatCreditCardModel catFields[] = myJson.fromJson(fs, CatCreditCardModel[].class);
        List<CatCreditCardModel> newItem = Arrays.asList(catFields);

        JSONObject jsonObjectFields = new JSONObject();
        JSONArray jsonArrayFields = new JSONArray();
        JSONObject finalFieldsObject = new JSONObject();

        jsonObjectFields.put("title", title);
        jsonObjectFields.put("tag", tag);
        jsonObjectFields.put("email", email);
        jsonObjectFields.put("password", password);
        jsonObjectFields.put("recovery_email", recoveryEmail);
        jsonObjectFields.put("recovery_phone", recoveryPhone);
        jsonObjectFields.put("secret_question", secretQuestion);
        jsonObjectFields.put("secret_answer", secretAnswer);
        jsonObjectFields.put("website", website);
        jsonObjectFields.put("icon", icon);
        jsonObjectFields.put("note", note);

        jsonArrayFields.put(jsonObjectFields);

        finalFieldsObject.put("data", jsonArrayFields);
        return finalFieldsObject.toString();
    }

    /**
     * Needs initParcel and initViews to run first, because it reads the ids and mode and writes
     * into the inputs. Every exception is caught here, so a failed load leaves the form empty and
     * does not stop the activity.
     */
    private void initDB() {
        try {
            // The DAO fields are set before the categoryId check, so insertEmail still has a
            // session when there is no category.
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            AbstractDao<Category, Long> catDao = daoSession.getCategoryDao();

            if (categoryId <= -1) {
                return;
            }

            // greenDAO's load returns null when no row has this id, and catFields then stays null.
            Category category = catDao.load(categoryId);
            if (category != null) {
                catFields = category.getCat_fields();
            }

            // process 2 is view mode
            Secret rec = (process == 2 && secretId > -1) ?
                    secretDao.load(secretId) : new Secret();
            // Runs only in view mode with a real secret id. Each setText goes through the
            // watchers, so the mirrored strings are filled too. A key missing from the stored JSON
            // gives "" through optString.
            if (process == 2 && secretId > -1) {
                JSONObject data = MyJsonUtils.secretFields(rec);
                titleInput.setText(data.optString("title"));
                tagInput.setText(data.optString("tag"));
                emailInput.setText(data.optString("email"));
                passwordInput.setText(data.optString("password"));
                recoveryEmailInput.setText(data.optString("recovery_email"));
                recoveryPhoneInput.setText(data.optString("recovery_phone"));
                secretQuestionInput.setText(data.optString("secret_question"));
                secretAnswerInput.setText(data.optString("secret_answer"));
                websiteInput.setText(data.optString("website"));
                iconInput.setText(data.optString("icon"));
                noteInput.setText(data.optString("note"));
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Each missing extra falls back to -1.
     */
    private void initParcel() {
        Intent intent = getIntent();
        process = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid", -1L);
        secretId = intent.getLongExtra("secid", -1L);
    }

    private void initViews() {
        relayLayout = findViewById(R.id.relay_cat_email);
        iconView = findViewById(R.id.iv_cat_email_icon);
        progressBar = findViewById(R.id.pb_cat_email);

        titleInput = findViewById(R.id.tit_cat_email_title);
        tagInput = findViewById(R.id.tit_cat_email_tag);
        emailInput = findViewById(R.id.tit_cat_email_email);
        passwordInput = findViewById(R.id.tit_cat_email_password);
        recoveryEmailInput = findViewById(R.id.tit_cat_email_recovery_email);
        recoveryPhoneInput = findViewById(R.id.tit_cat_email_recovery_phone);
        secretQuestionInput = findViewById(R.id.tit_cat_email_secret_question);
        secretAnswerInput = findViewById(R.id.tit_cat_email_secret_answer);
        websiteInput = findViewById(R.id.tit_cat_email_website);
        noteInput = findViewById(R.id.tit_cat_email_note);
        iconInput = findViewById(R.id.tit_cat_email_icon);

        titleLayout = findViewById(R.id.til_cat_email_title);
        emailLayout = findViewById(R.id.til_cat_email_email);
        passwordLayout = findViewById(R.id.til_cat_email_password);

        // All three required layouts are checked whatever their order. The order only decides
        // which hint is recolored first.
        requiredLayouts = new ArrayList<>();

        requiredLayouts.add(titleLayout);
        requiredLayouts.add(emailLayout);
        requiredLayouts.add(passwordLayout);

        editFields = new ArrayList<>();
        editFields.add(titleInput);
        editFields.add(tagInput);
        editFields.add(emailInput);
        editFields.add(passwordInput);
        editFields.add(recoveryEmailInput);
        editFields.add(recoveryPhoneInput);
        editFields.add(secretQuestionInput);
        editFields.add(secretAnswerInput);
        editFields.add(websiteInput);
        editFields.add(noteInput);
        editFields.add(iconInput);

        // Called last, so every input is bound before a watcher is attached to it.
        addListeners();
    }

    /**
     * Returns true only when the DAO returns a row id above -1. On success it shows a snackbar and
     * starts MainActivity. Validation reads the EditText text directly, while the stored record is
     * built from the mirrored strings. It can be reached from the menu handler, the Retrofit
     * callbacks and the Glide callbacks.
     */
    public boolean insertEmail() {
        Secret rec = new Secret();
        int i, gap;
        boolean result = false;

        // Every required layout is visited, so each empty one is marked and each filled one is
        // reset on the same pass. For example, with a title but no email or password, gap ends at
        // 2 and a single warning is shown.
        for (i = gap = 0; i < requiredLayouts.size(); i++) {
            if (requiredLayouts.get(i).getEditText().getText().toString().isEmpty()) {
                requiredLayouts.get(i).setDefaultHintTextColor(
                        ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                gap += 1;
            } else {
                requiredLayouts.get(i).setDefaultHintTextColor(
                        ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        if (gap > 0) {
            setSnackBar(relayLayout, getString(R.string.warn_missing_data));
            return false;
        }

        // Stays -1 if anything throws before insert returns, so result is false on every failure
        // path.
        long rowId = -1;

        try {
            rec.setSec_title(title);
            rec.setSec_tag(tag);
            // generateJSON can throw JSONException, or a Gson error on a malformed catFields, and
            // both land in the catch below.
            rec.setSec_data(SecurityUtils.encryptBase64(generateJSON(catFields)));
            rec.setSec_catid(categoryId);

            rowId = daoSession.getSecretDao().insert(rec);
            if (rowId > -1){
                setSnackBar(relayLayout, getString(R.string.msg_new_record_success));
                // MainActivity is started on top of this screen; this activity is not finished
                // here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }

        } catch (Exception f) {
            // Matching is done on substrings of the exception message. The first code that matches
            // picks the message, and a message holding neither code shows the general error.
            if (f.getMessage().contains("2067")) {
                setSnackBar(relayLayout, getString(R.string.message_record_exists));
            } else if (f.getMessage().contains("19")) {
                setSnackBar(relayLayout, getString(R.string.title_exists_msg));
            } else {
                setSnackBar(relayLayout, getString(R.string.error));
            }
        }
        result = (rowId > -1);
        return result;
    }

    /**
     * Returns the index of the first square icon whose width is 32, or -1. For example, sizes
     * 16x16, 32x32, 64x64 give 1, and a lone 32x48 gives -1.
     */
    public int isThereImageMySize(List<IconModel> list) {
        int pos = -1;
        for (IconModel icon : list) {
            if (icon.getWidth().intValue() == icon.getHeight().intValue()) {
                if (icon.getWidth() == 32) {
                    pos = list.indexOf(icon);
                    break;
                }
            }
        }
        return pos;
    }

    /**
     * Decodes the file into iconView only if it exists; a missing path leaves the current image
     * unchanged.
     */
    public void loadImage(String photo) {
        File imageFile = new File(photo);
        if (imageFile.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            iconView.setImageBitmap(bmp);
        }
    }

    /**
     * The order matters. The layout must be set before any findViewById, and initParcel and
     * initViews must run before initDB, which reads the ids and fills the inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();

    }

    /**
     * Null until onCreateOptionsMenu runs. Both mode methods return early while it is null.
     */
    private Menu menu = null;

    /**
     * The mode is applied once, when the menu is created. A process other than 1 or 2 leaves the
     * menu items as inflated and the inputs unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.email_action_menu, menu);
        this.menu = menu;

        switch (process) {
            case 1: // insert mode
                setInsertEditMode();
                break;
            case 2: // view mode
                setViewMode();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * URLs of the icons returned by the icon service. The list is cleared at the start of each
     * save so repeated saves do not pile up entries.
     */
    List<String> iconUrls = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_email_save) {
            progressBar.setVisibility(View.VISIBLE);
            if (iconUrls.size() > 0) iconUrls.clear();
            if ((website == null) || (website.isEmpty())) {
                try {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    insertEmail();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                // The file name comes from the website through FileUtils. When that file already
                // exists under the image path, the network is skipped and the name, with a leading
                // slash, goes into iconInput and so into the icon field.
                String iconFileName = FileUtils.setFileName(website);
                if (FileUtils.fileExists(ImageConstants.IMAGE_PATH, iconFileName)) {
                    iconInput.setText("/" + iconFileName);
                    progressBar.setVisibility(View.GONE);
                    try {
                        insertEmail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Connectivity is judged by whether the status string contains "enabled".
                    String line = NetworkUtil.getConnectivityStatusString(this);
                    if (line.contains("enabled")) {
                        try {
                            // A new Retrofit client is built on every save that reaches this
                            // branch.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("https://icons.example:7342/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();

                            BestIconAPI bestIconAPI = retrofit.create(BestIconAPI.class);

                            String myWeb = FileUtils.setWebsite(website);
                            // When no usable website can be derived, the record is saved without
                            // an icon. Returning false here skips the super call at the end of
                            // this method.
                            if ((myWeb == null) || (myWeb.isEmpty())) {
                                progressBar.setVisibility(View.GONE);
                                insertEmail();
                                return false;
                            }

                            Call<URLModel> call = bestIconAPI.getAllURLs(myWeb);
                            // The request runs asynchronously, and this method returns while it is
                            // still pending. On Android, Retrofit delivers the callbacks on the
                            // main thread, so they can touch the views.
                            call.enqueue(new Callback<URLModel>() {
                                @Override
                                public void onResponse(Call<URLModel> call, Response<URLModel> response) {
                                    progressBar.setVisibility(View.GONE);
                                    URLModel urLs = response.body();
                                    // A failed response or an empty or missing icon list still
                                    // saves the record, just without an icon.
                                    if (!response.isSuccessful() || urLs == null || urLs.getIcons() == null) {
                                        try {
                                            insertEmail();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    List<IconModel> images = urLs.getIcons();
                                    if (images.size() == 0) {
                                        try {
                                            insertEmail();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }

                                    // Only the size of iconUrls is checked below; the icon itself
                                    // is chosen from images.
                                    for (IconModel icon : images) {
                                        iconUrls.add(icon.getUrl());
                                    }
                                    try {
                                        if ((iconUrls != null) && (iconUrls.size() != 0)) {
                                            // An exact 32x32 icon wins. Otherwise icons narrower
                                            // than 32 are dropped and the narrowest remaining one
                                            // is used. For example, widths 16, 48 and 120 leave 48
                                            // and 120 after filtering, and 48 is picked. If every
                                            // icon is narrower than 32, the list ends empty and
                                            // the record is saved without an icon.
                                            int imgPos = isThereImageMySize(images);
                                            if (imgPos > -1) {
                                                setIconWithGlide(images.get(imgPos).getUrl(), website);
                                            } else {
                                                // removeFromList changes images in place and returns
                                                // that same list, so is and images are one object.
                                                List<IconModel> is = removeFromList(images);
                                                Collections.sort(is, new Comparator<IconModel>() {
                                                    @Override
                                                    public int compare(IconModel o1, IconModel o2) {
                                                        // Sorts by width, ascending, so index 0 is the
                                                        // narrowest.
                                                        return o1.getWidth() - o2.getWidth();
                                                    }
                                                });

                                                if (is.size() == 0) {
                                                    insertEmail();
                                                } else {
                                                    setIconWithGlide(is.get(0).getUrl(), website);
                                                }
                                            }
                                        } else {
                                            insertEmail();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        insertEmail();
                                    }
                                }

                                @Override
                                public void onFailure(Call<URLModel> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        insertEmail();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        // With no connection, a short toast warns and the record is saved without
                        // an icon.
                        try {
                            if (progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            Toast.makeText(this, getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();
                            insertEmail();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }

        }

        // Goes up to the parent activity declared for this screen.
        if (id == R.id.action_email_cancel) {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }
        // Both item ids also fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        title = savedInstanceState.getString("title");
        tag = savedInstanceState.getString("tag");
        email = savedInstanceState.getString("email");
        password = savedInstanceState.getString("password");
        recoveryEmail = savedInstanceState.getString("recovery_email");
        recoveryPhone = savedInstanceState.getString("recovery_phone");
        secretQuestion = savedInstanceState.getString("secret_question");
        secretAnswer = savedInstanceState.getString("secret_answer");
        website = savedInstanceState.getString("website");
        icon = savedInstanceState.getString("icon");
        note = savedInstanceState.getString("note");

        titleInput.setText(title);
        tagInput.setText(tag);
        emailInput.setText(email);
        passwordInput.setText(password);
        recoveryEmailInput.setText(recoveryEmail);
        recoveryPhoneInput.setText(recoveryPhone);
        secretQuestionInput.setText(secretQuestion);
        secretAnswerInput.setText(secretAnswer);
        websiteInput.setText(website);
        iconInput.setText(icon);
        noteInput.setText(note);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("tag", tag);
        outState.putString("email", email);
        outState.putString("password", password);
        outState.putString("recovery_email", recoveryEmail);
        outState.putString("recovery_phone", recoveryPhone);
        outState.putString("secret_question", secretQuestion);
        outState.putString("secret_answer", secretAnswer);
        outState.putString("website", website);
        outState.putString("icon", icon);
        outState.putString("note", note);
    }

    /**
     * Removes every icon narrower than 32 from the given list itself and returns that same list.
     * For example, widths 16, 32 and 64 leave 32 and 64. If removal throws, the error is caught
     * and the list comes back as it was at that point.
     */
    public List<IconModel> removeFromList(List<IconModel> items) {
        List<IconModel> iList = new ArrayList<>();

        try {
            for (IconModel icon : items) {
                if (icon.getWidth() < 32) {
                    iList.add(icon);
                }
            }

            if (iList.size() > 0) {
                items.removeAll(iList);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return items;
    }

    /**
     * Downloads the icon, scaled to 32x32, and on success saves it under a name derived from the
     * site before inserting the record. A failed load still inserts the record. The one-element
     * array lets the anonymous target write the file name.
     */
    public void setIconWithGlide(String url, String site) {
        progressBar.setVisibility(View.VISIBLE);
        final String[] image = {""};
        final String surl = url.replaceAll("\\bhttp\\b", "https");

        Glide.with(this)
                .asBitmap()
                .load(surl)
                .override(32,32)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        try {
                            insertEmail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (resource != null) {
                                image[0] = FileUtils.setFileName(site);
                                iconInput.setText(image[0]);
                                // The name written here comes from FileUtils.setFileName(site),
                                // the same call the save handler uses in its cached-file check.
                                ImageUtils.saveImageToInternalStorage(resource, image[0]);
                                insertEmail();
                            }else{
                                insertEmail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Shows cancel and save, hides delete and edit, and makes every input editable and focusable,
     * with a visible cursor.
     */
    public void setInsertEditMode() {
        if (menu == null) return;
        menu.findItem(R.id.action_email_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_email_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_email_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_email_edit).setEnabled(false).setVisible(false);

        // The menu items are already switched when this list is missing, so only the input loop is
        // skipped.
        if (editFields == null || editFields.size() <= 0) {
            /*
             * in case of list is empty, just print this
             */
            System.out.println("empty list!");
            return;
        }
        try {
            for (int i = 0; i < editFields.size(); i++) {
                editFields.get(i).setEnabled(true);
                editFields.get(i).setFocusable(true);
                editFields.get(i).setFocusableInTouchMode(true);
                editFields.get(i).setCursorVisible(true);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Shows delete and edit and hides save and cancel. The inputs stay enabled but cannot take
     * focus or show a cursor, so their text shows but cannot be typed into.
     */
    public void setViewMode() {
        if (menu == null) return;
        menu.findItem(R.id.action_email_cancel).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_email_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_email_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_email_edit).setEnabled(true).setVisible(true);

        if (editFields == null || editFields.size() <= 0) {
            return;
        }
        for (int i = 0; i < editFields.size(); i++) {
            editFields.get(i).setEnabled(true);
            editFields.get(i).setFocusable(false);
            editFields.get(i).setCursorVisible(false);
        }
    }
}
