/*
 * Implements the screen for entering or viewing one company record and saving it as an encrypted
 * secret. onCreate reads the launch extras, binds the inputs and attaches text watchers, then
 * loads the category and, in view mode, the stored record. The watchers copy every input into a
 * string field, and those fields feed the saved JSON and the instance state. Pressing save may
 * first look up and download a 32-pixel site icon through a Retrofit service and Glide. Every
 * branch of that lookup, whether it succeeds, fails or is skipped, ends in insertCompany, which
 * writes a new Secret row through greenDAO.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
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
import systems.dradera.bspassword.models.CatCompanyModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class CompanyActivity extends BaseActivity {

    //initiate texts and layouts
    DaoSession daoSession;
    /**
     * DAO for Secret rows, assigned in initDB and used to load a stored record in view mode.
     */
    SecretDao secretDao;
    /**
     * Both come from the launch intent and stay -1 when the extra is missing, which makes initDB
     * skip loading.
     */
    long categoryId, secretId;
    /**
     * Launch mode from the "process" extra: 1 opens the editable menu, 2 opens view mode and loads
     * a stored record, and any other value leaves the menu as inflated.
     */
    int processMode;
    /**
     * The category's field definition JSON, read in initDB. It stays null when no category loads,
     * and generateJSON then returns null.
     */
    String catFields;

    RelativeLayout relayLayout;
    ImageView iconView;
    ProgressBar progressBar;

    TextInputLayout titleLayout, nameLayout;
    /**
     * The inputs that must not be empty before insertCompany saves (title and name).
     */
    List<TextInputLayout> layouts;
    /**
     * All fourteen inputs, so the mode methods can switch them on or off together.
     */
    List<TextInputEditText> editTexts;
    TextInputEditText titleInput, tagInput, countryInput, companyNameInput, taxNoInput, address1Input, address2Input,
            repPersonInput, phoneInput, faxInput, emailInput, websiteInput, noteInput, iconInput;

    /**
     * Mirrors of the inputs, kept current by the watchers. They start as "" so a save with
     * untouched inputs writes empty strings, not nulls.
     */
    String titleValue = "",
            tagValue = "",
            countryValue = "",
            companyNameValue = "",
            taxNoValue = "",
            address1Value = "",
            address2Value = "",
            repPersonValue = "",
            phoneValue = "",
            faxValue = "",
            emailValue = "",
            websiteValue = "",
            noteValue = "",
            iconValue = "";

    /**
     * Set in onCreateOptionsMenu. Until then it is null, and both mode methods return without
     * doing anything.
     */
    private Menu menu = null;

    /**
     * Icon URLs from the icon service response. They are cleared at the start of each save so that
     * results from an earlier save do not carry over.
     */
    List<String> iconUrls = new ArrayList<>();

    /**
     * Keeps each value field equal to its input. Because watchers also fire on programmatic
     * setText, initDB and onRestoreInstanceState fill the fields just by setting the inputs.
     */
    private void addListeners() {

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleValue = s.toString();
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
                tagValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        countryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countryValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        companyNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                companyNameValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        taxNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                taxNoValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        address1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address1Value = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        address2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address2Value = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        repPersonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                repPersonValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        faxInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                faxValue = s.toString();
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
                emailValue = s.toString();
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
                websiteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged and overwrites its raw copy, so the stored website has
                // no whitespace at all; for example " a b.c " becomes "ab.c". The text shown in
                // the input keeps its spaces.
                websiteValue = s.toString().replaceAll("[\\s]", "");
            }
        });

        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                noteValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iconInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iconValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Serialises the value fields into {"data":[{...}]}, an array holding one object with fourteen
     * keys. The category definition only gates the output: it is parsed but not consulted for the
     * keys.
     */
    private String generateJSON(String catFields) throws JSONException {

        Gson gson = new Gson();
        List<CatCompanyModel> list;

        // With no category definition there is nothing to write, so null goes back to the caller
        // and on to the encryption step.
        if (catFields == null || catFields.isEmpty()) {
            return null;
        } else {
            // Gson throws here if the definition is not a JSON array of CatCompanyModel objects.
            // The exception reaches insertCompany's catch block.
            list = Arrays.asList(gson.fromJson(catFields, CatCompanyModel[].class));
        }

        JSONObject jsonObject1 = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // These key names must match the ones initDB reads back with optString and the ones used
        // for instance state.
        jsonObject1.put("title", titleValue);
        jsonObject1.put("tag", tagValue);
        jsonObject1.put("country", countryValue);
        jsonObject1.put("company_name", companyNameValue);
        jsonObject1.put("tax_no", taxNoValue);
        jsonObject1.put("address1", address1Value);
        jsonObject1.put("address2", address2Value);
        jsonObject1.put("rep_person", repPersonValue);
        jsonObject1.put("phone", phoneValue);
        jsonObject1.put("fax", faxValue);
        jsonObject1.put("email", emailValue);
        jsonObject1.put("website", websiteValue);
        jsonObject1.put("icon", iconValue);
        jsonObject1.put("note", noteValue);

        jsonArray.put(jsonObject1);

        jsonObject.put("data", jsonArray);

        return jsonObject.toString();
    }

    /**
     * Opens the DAO session from the application object and reads the category's field definition.
     * In mode 2 with a valid secretId it also decrypts the stored record into the inputs. It must
     * run after initParcel (it needs the ids) and after initViews (it calls setText on the
     * inputs).
     */
    private void initDB() {
        try {
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            AbstractDao<Category, Long> categoryDao = daoSession.getCategoryDao();

            // -1 means no category id was passed, and then nothing is loaded.
            if (categoryId > -1L) {
                Category category = categoryDao.load(categoryId);
                if (category != null) {
                    catFields = category.getCat_fields();
                }
                Secret secret;
                // process 2 opens an existing record
                if (processMode == 2 && secretId > -1L) {
                    secret = secretDao.load(secretId);
                    JSONObject data = MyJsonUtils.secretFields(secret);
                    // optString returns "" for a missing key, so an older record without some
                    // fields leaves those inputs empty rather than failing. Each setText also
                    // updates the matching value field through its watcher.
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    countryInput.setText(data.optString("country"));
                    companyNameInput.setText(data.optString("company_name"));
                    taxNoInput.setText(data.optString("tax_no"));
                    address1Input.setText(data.optString("address1"));
                    address2Input.setText(data.optString("address2"));
                    repPersonInput.setText(data.optString("rep_person"));
                    phoneInput.setText(data.optString("phone"));
                    faxInput.setText(data.optString("fax"));
                    emailInput.setText(data.optString("email"));
                    websiteInput.setText(data.optString("website"));
                    iconInput.setText(data.optString("icon"));
                    noteInput.setText(data.optString("note"));
                } else {
                    secret = new Secret();
                }

            }

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Reads the launch extras. Each one defaults to -1 when it is absent.
     */
    private void initParcel() {
        Intent intent = getIntent();
        processMode = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid", -1L);
        secretId = intent.getLongExtra("secid", -1L);
    }

    /**
     * Binds all views from activity_company, so it must run after setContentView. Watchers are
     * attached last, once every input field is assigned.
     */
    private void initViews() {
        relayLayout = findViewById(R.id.relay_cat_company);
        iconView = findViewById(R.id.iv_cat_company_icon);
        progressBar = findViewById(R.id.pb_cat_company);

        titleInput = findViewById(R.id.tit_cat_company_title);
        tagInput = findViewById(R.id.tit_cat_company_tag);
        countryInput = findViewById(R.id.tit_cat_company_country);
        companyNameInput = findViewById(R.id.tit_cat_company_name);
        taxNoInput = findViewById(R.id.tit_cat_company_tax_no);
        address1Input = findViewById(R.id.tit_cat_company_address1);
        address2Input = findViewById(R.id.tit_cat_company_address2);
        repPersonInput = findViewById(R.id.tit_cat_company_rep_person);
        phoneInput = findViewById(R.id.tit_cat_company_phone);
        emailInput = findViewById(R.id.tit_cat_company_email);
        faxInput = findViewById(R.id.tit_cat_company_fax);
        websiteInput = findViewById(R.id.tit_cat_company_website);
        noteInput = findViewById(R.id.tit_cat_company_note);

        iconInput = findViewById(R.id.tit_cat_company_icon);

        titleLayout = findViewById(R.id.til_cat_company_title);
        nameLayout = findViewById(R.id.til_cat_company_name);

        // Only title and company name are validated. Their order here is the order of the
        // hint-colour checks in insertCompany.
        layouts = new ArrayList<>();
        layouts.add(titleLayout);
        layouts.add(nameLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleInput);
        editTexts.add(tagInput);
        editTexts.add(countryInput);
        editTexts.add(companyNameInput);
        editTexts.add(taxNoInput);
        editTexts.add(address1Input);
        editTexts.add(address2Input);
        editTexts.add(repPersonInput);
        editTexts.add(phoneInput);
        editTexts.add(faxInput);
        editTexts.add(emailInput);
        editTexts.add(websiteInput);
        editTexts.add(noteInput);
        editTexts.add(iconInput);

        addListeners();
    }

    /**
     * Validates the required inputs, then builds a new Secret from the value fields. Title and tag
     * are stored as plain columns, and the full JSON is stored encrypted. It inserts the Secret
     * and, on success, returns to MainActivity. The return value is true only when the insert
     * produced a row id.
     */
    public boolean insertCompany() {
        boolean isInserted = false;

        long affectedID = -1;
        int paneCount = 0;

        Secret secret = new Secret();

        for (int i = 0; i < layouts.size(); i++) {
            // This reads the layout's own EditText rather than the value fields. Each empty input
            // gets the error hint colour, and each filled one is reset to dark gray so an earlier
            // error mark is cleared.
            if (layouts.get(i).getEditText().getText().toString().isEmpty()) {
                layouts.get(i).setDefaultHintTextColor(
                        ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                paneCount++;
            } else {
                layouts.get(i).setDefaultHintTextColor(
                        ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        // Any empty required input stops the save before anything is written. For example, an
        // empty title with a filled name gives paneCount 1 and returns false.
        if(paneCount > 0){
            setSnackBar(relayLayout, getString(R.string.warn_missing_data));
            return false;
        }

        try {
            secret.setSec_title(titleValue);
            secret.setSec_tag(tagValue);
            // JSON creation and encryption happen inside the try, so their exceptions are reported
            // through the same snackbar messages as database errors.
            String encData = SecurityUtils.encryptBase64(generateJSON(catFields));
            secret.setSec_data(encData);
            secret.setSec_catid(categoryId);
            // greenDAO's insert returns the new row id. If it throws, affectedID stays -1 and the
            // method returns false.
            affectedID = daoSession.getSecretDao().insert(secret);

            if(affectedID > -1){
                setSnackBar(relayLayout,
                        getString(R.string.msg_new_record_success));

                Intent mainScreenIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainScreenIntent);
            }

        } catch (Exception e) {
            // The first substring that matches decides the message, so a message containing both
            // "2067" and "19" shows record_exists. An exception whose message has neither
            // substring shows the general error.
            if (e.getMessage().contains("2067")) {
                setSnackBar(relayLayout,
                        getString(R.string.message_record_exists));
            } else if (e.getMessage().contains("19")) {
                setSnackBar(relayLayout,
                        getString(R.string.title_exists_msg));
            } else {
                setSnackBar(relayLayout, getString(R.string.error));
            }
        }

        // Mirrors the success check above, so the result is true exactly when the success snackbar
        // was shown.
        if(affectedID > -1){
            isInserted = true;
        }

        return isInserted;
    }

    /**
     * Returns the index of the first icon that is exactly 32×32, or -1. For example, sizes 16×16,
     * 32×32 and 64×64 give 1, while 32×16 alone gives -1 because width and height must match.
     */
    public int isThereImageMySize(List<IconModel> list) {
        int index = -1;

        for (IconModel iconModel : list) {
            int sizeX = iconModel.getWidth();
            int sizeY = iconModel.getHeight();

            if (sizeX == sizeY && sizeX == 32) {
                index = list.indexOf(iconModel);
                return index;
            }
        }

        return index;
    }

    /**
     * Shows the bitmap at the given path in the header image. A path that does not exist leaves
     * the view unchanged.
     */
    public void loadImage(String sFileName) {
        File fileFullPath = new File(sFileName);
        if (fileFullPath.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(fileFullPath.getAbsolutePath());
            iconView.setImageBitmap(myBitmap);
        }
    }

    /**
     * The calls run in a fixed order: the layout is set before views are found, the extras are
     * read before initDB uses the ids, and the inputs and watchers exist before initDB fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.company_action_menu, menu);
        // The menu is stored before the mode methods run, because both of them return early while
        // it is null.
        this.menu = menu;
        switch (processMode) {
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
            // For any other mode the menu is left exactly as inflated, with no items hidden and no
            // inputs changed.
            default:
                return true;
        }

        return true;
    }

    /**
     * On save, it finds an icon for the website, using a cached file, the icon service or nothing,
     * and then calls insertCompany. The network path is asynchronous, so this method returns
     * before the record is written. On cancel, it navigates up to the parent activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_company_save) {
            progressBar.setVisibility(View.VISIBLE);

            if(iconUrls.size() > 0){
                iconUrls.clear();
            }

            // With no website there is no icon to look up, and the final else saves straight away.
            if (websiteValue != null && !websiteValue.isEmpty()) {
                // The cache file name comes from the website, so saving the same site twice reuses
                // the downloaded icon.
                String targetFileName = setFileName(websiteValue);
                if (FileUtils.fileExists(ImageConstants.IMAGE_PATH, targetFileName)) {
                    // Setting the input also sets iconValue through its watcher. It must happen
                    // before insertCompany so the stored JSON includes the icon path.
                    iconInput.setText("/" + targetFileName);
                    progressBar.setVisibility(View.GONE);
                    try {
                        insertCompany();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (NetworkUtil.getConnectivityStatusString(this).contains("enabled")) {
                    // Runs only when the connectivity status string contains "enabled". The call
                    // is queued with enqueue, so saving continues in the callbacks below.
                    try {
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("https://icon-service.example:7342/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        BestIconAPI bestIconAPI = retrofit.create(BestIconAPI.class);

                        String myWeb;
                        myWeb = FileUtils.setWebsite(websiteValue);
                        // If FileUtils.setWebsite yields nothing, there is no address to query, so
                        // the record is saved without an icon. The method returns false here and
                        // skips the superclass call.
                        if (myWeb == null || myWeb.isEmpty()) {
                            progressBar.setVisibility(View.GONE);
                            insertCompany();
                            return false;
                        }

                        Call<URLModel> call = bestIconAPI.getAllURLs(myWeb);

                        call.enqueue(new Callback<URLModel>() {
                            @Override
                            public void onResponse(Call<URLModel> call, Response<URLModel> response) {
                                progressBar.setVisibility(View.GONE);
                                URLModel resource = response.body();

                                // A failed HTTP status, an empty body or a missing icon list all
                                // count as no icon, and the record is saved without one.
                                if (!response.isSuccessful() || resource == null || resource.getIcons() == null) {
                                    try {
                                        insertCompany();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    List<IconModel> iList = resource.getIcons();
                                    if (iList.size() == 0) {
                                        try {
                                            insertCompany();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        for (IconModel iconModel : iList) {
                                            iconUrls.add(iconModel.getUrl());
                                        }
                                        try {
                                            if (iconUrls == null || iconUrls.size() == 0) {
                                                insertCompany();
                                            } else {
                                                // Icons are chosen in two steps. An exact 32×32 icon
                                                // wins. Otherwise icons narrower than 32 are dropped
                                                // and the narrowest remaining one is used.
                                                int indexToImage = isThereImageMySize(iList);
                                                if (indexToImage > -1) {
                                                    //get icon from url and apply
                                                    setIconWithGlide(iList.get(indexToImage).getUrl(), websiteValue);
                                                } else {
                                                    // removeFromList changes iList in place. For
                                                    // example, widths 16, 120, 48 and 64 become 120, 48
                                                    // and 64.
                                                    List<IconModel> iListFixed = removeFromList(iList);

                                                    // Sorts by ascending width, so 120, 48, 64 becomes
                                                    // 48, 64, 120 and the 48-wide icon is downloaded.
                                                    // Glide then scales it to 32×32.
                                                    Collections.sort(iListFixed, new Comparator<IconModel>() {
                                                        @Override
                                                        public int compare(IconModel o1, IconModel o2) {
                                                            return o1.getWidth() - o2.getWidth();
                                                        }
                                                    });

                                                    // Every icon was narrower than 32, so nothing is
                                                    // left to download and the record is saved without
                                                    // an icon.
                                                    if(iListFixed.size() == 0){
                                                        insertCompany();
                                                    } else {

                                                        // take the smallest icon that is at least 32 wide
                                                        setIconWithGlide(iListFixed.get(0).getUrl(), websiteValue);
                                                    }

                                                }
                                            }
                                        } catch (Exception e) {
                                            // An error during selection still saves the record, so
                                            // a bad icon list never blocks the save.
                                            e.printStackTrace();
                                            insertCompany();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<URLModel> call, Throwable t) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    insertCompany();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {

                    }
                } else {

                    // Without a connection, the user gets a warning toast and the record is saved
                    // without an icon lookup.
                    try {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(CompanyActivity.this, getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();
                        insertCompany();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } else {
                try {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    insertCompany();
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        if (id == R.id.action_company_cancel) {
            // Builds the parent intent from the manifest's parent declaration and returns there,
            // leaving any unsaved input behind.
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate, so the restored values replace anything initDB loaded. The setText
     * calls below set the value fields again through the watchers, which also strips whitespace
     * from the website once more.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        titleValue = savedInstanceState.getString("title");
        tagValue = savedInstanceState.getString("tag");
        countryValue = savedInstanceState.getString("country");
        companyNameValue = savedInstanceState.getString("company_name");
        taxNoValue = savedInstanceState.getString("tax_no");
        address1Value = savedInstanceState.getString("address1");
        address2Value = savedInstanceState.getString("address2");
        repPersonValue = savedInstanceState.getString("rep_person");
        phoneValue = savedInstanceState.getString("phone");
        faxValue = savedInstanceState.getString("fax");
        emailValue = savedInstanceState.getString("email");
        websiteValue = savedInstanceState.getString("website");
        iconValue = savedInstanceState.getString("icon");
        noteValue = savedInstanceState.getString("note");

        titleInput.setText(titleValue);
        tagInput.setText(tagValue);
        countryInput.setText(countryValue);
        companyNameInput.setText(companyNameValue);
        taxNoInput.setText(taxNoValue);
        address1Input.setText(address1Value);
        address2Input.setText(address2Value);
        repPersonInput.setText(repPersonValue);
        phoneInput.setText(phoneValue);
        faxInput.setText(faxValue);
        emailInput.setText(emailValue);
        websiteInput.setText(websiteValue);
        iconInput.setText(iconValue);
        noteInput.setText(noteValue);
    }

    /**
     * Saves the value fields rather than the views, under the same keys onRestoreInstanceState
     * reads.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", titleValue);
        outState.putString("tag", tagValue);
        outState.putString("country", countryValue);
        outState.putString("company_name", companyNameValue);
        outState.putString("tax_no", taxNoValue);
        outState.putString("address1", address1Value);
        outState.putString("address2", address2Value);
        outState.putString("rep_person", repPersonValue);
        outState.putString("phone", phoneValue);
        outState.putString("fax", faxValue);
        outState.putString("email", emailValue);
        outState.putString("website", websiteValue);
        outState.putString("icon", iconValue);
        outState.putString("note", noteValue);
    }

    /**
     * Drops every icon narrower than 32 pixels from the given list itself and returns that same
     * list, not a copy. It collects the narrow icons first and removes them afterwards, because
     * removing while iterating with for-each would throw.
     */
    public List<IconModel> removeFromList(List<IconModel> iconModels) {
        List<IconModel> iList = iconModels;
        List<IconModel> copyArray = new ArrayList<>();

        try {
            for (IconModel iconModel : iList) {
                if (iconModel.getWidth() < 32) {
                    copyArray.add(iconModel);
                }
            }

            if (copyArray.size() > 0) {
                iList.removeAll(copyArray);
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        return iList;
    }

    public String setFileName(String iWebsite){
        String targetFileName = "";
        String targetFileExt = ".png";
        targetFileName = iWebsite.replaceAll("((http:|https:)//)", "");
        // The class matches both forward and back slashes, and each run of them is removed
        // entirely instead of being replaced.
        targetFileName = targetFileName.replaceAll("[\\/]+", "");
        targetFileName += targetFileExt;

        return targetFileName;
    }

    /**
     * Downloads the chosen icon as a 32×32 bitmap, saves it under a name built from the website,
     * records that name in the icon input and then saves the record. If the load fails, the record
     * is still saved, without the icon.
     */
    public void setIconWithGlide(String icon, String website) {
        progressBar.setVisibility(View.VISIBLE);
        // A one-element array, because the anonymous target below can only capture effectively
        // final locals, yet it has to assign the name.
        final String[] targetFileName = {""};
        icon = icon.replaceAll("\\bhttp\\b", "https");

        Glide
                .with(CompanyActivity.this)
                .asBitmap()
                .load(icon)
                .override(32, 32)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            if (resource != null) {
                                // The icon name is put into the input, which sets iconValue
                                // through the watcher, before insertCompany builds the JSON. Here
                                // the name has no leading slash.
                                targetFileName[0] = setFileName(website);
                                iconInput.setText(targetFileName[0]);
                                ImageUtils.saveImageToInternalStorage(resource, targetFileName[0]);
                                insertCompany();
                            } else {
                                insertCompany();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        try {
                            // A failed download still creates the record, just without an icon.
                            insertCompany();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows save and cancel, hides edit and delete, and makes every input editable. It does
     * nothing until the menu exists.
     */
    public void setInsertEditMode() {
        if (menu == null) {
            return;
        }

        menu.findItem(R.id.action_company_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_company_save).setEnabled(true).setVisible(true);

        menu.findItem(R.id.action_company_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_company_edit).setEnabled(false).setVisible(false);

        // The list is null before initViews runs. Any exception while toggling stops the loop, so
        // inputs later in the list keep their previous state.
        if (editTexts != null && editTexts.size() > 0) {
            try {
                for (int i = 0; i < editTexts.size(); i++) {
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        } else {
            System.out.println("empty list!");
        }
    }

    /**
     * Shows edit and delete, hides save and cancel, and makes the inputs read-only.
     */
    public void setViewMode() {
        if (menu == null) {
            return;
        }

        menu.findItem(R.id.action_company_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_company_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_company_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_company_cancel).setEnabled(false).setVisible(false);

        if (editTexts != null) {
            if (editTexts.size() > 0) {
                for (int i = 0; i < editTexts.size(); i++) {
                    // The inputs stay enabled, so their text is drawn normally, but they cannot
                    // take focus and show no cursor, so they cannot be typed into.
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(false);
                    editTexts.get(i).setCursorVisible(false);
                }
            }
        }
    }
}
