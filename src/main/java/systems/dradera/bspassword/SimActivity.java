/*
 * An Android screen for entering or viewing a SIM card record: title, tag, GSM number, operator,
 * SIM number, two PINs, two PUKs, website, note and icon. onCreate reads the intent extras, binds
 * the inputs, attaches text watchers that copy each input into a matching String field, then loads
 * the category's field definitions and, in view mode, fills the inputs from the stored Secret. The
 * options menu switches between insert and view states. Saving may first look up a site icon over
 * the network and cache it as a 32x32 PNG, then insertSim checks the required fields, encrypts the
 * JSON built from the String fields, inserts the row and opens MainActivity.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import systems.dradera.bspassword.models.CatSimModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Relies on BaseActivity for logoutIfTokenMissing and setSnackBar, which every user-facing message
 * in this class goes through.
 */
public class SimActivity extends BaseActivity {

    /**
     * Anchor view for every snackbar shown by insertSim.
     */
    RelativeLayout rootLayout;
    /**
     * Shown while a save is waiting on the icon lookup or download, and hidden again on each path
     * that ends in insertSim.
     */
    ProgressBar progressBar;

    TextInputEditText titleInput;
    TextInputEditText tagInput;
    TextInputEditText gsmNoInput;
    TextInputEditText operatorInput;
    TextInputEditText simNoInput;
    TextInputEditText pin1Input;
    TextInputEditText pin2Input;
    TextInputEditText puk1Input;
    TextInputEditText puk2Input;
    TextInputEditText websiteInput;
    TextInputEditText noteInput;
    TextInputEditText iconInput;

    // text fields that have validations
    TextInputLayout titleLayout;
    TextInputLayout gsmNoLayout;

    /**
     * Required fields only; insertSim refuses to save while the edit text of any of these is
     * empty.
     */
    List<TextInputLayout> layouts;
    /**
     * All twelve inputs, so the mode methods can enable or lock them in one loop.
     */
    List<TextInputEditText> editTexts;

    /**
     * Mirrors of the inputs, kept current by the watchers; they start as empty strings so
     * generateJSON writes every key even for untouched inputs.
     */
    String title = "";
    String tag = "";
    String gsmNo = "";
    String operator = "";
    String simNo = "";
    String pin1= "";
    String pin2= "";
    String puk1= "";
    String puk2= "";
    String website = "";
    String note = "";
    String icon = "";

    // db
    DaoSession daoSession;
    SecretDao secretDao;

    // params
    long categoryId;
    /**
     * JSON text of the category's field definitions from the Category row; stays null when the
     * category is not found, and generateJSON then returns null.
     */
    String categoryFields;
    /**
     * Row id of the record to show; -1 when the intent has no "secid" extra.
     */
    long secretId;
    /**
     * 1 means insert and 2 means view; -1 when the extra is missing, in which case the menu keeps
     * its inflated state and neither mode method runs.
     */
    int processMode;

    // actionbar menu
    private Menu menu = null;

    // store icon urls
    List<String> iconUrls = new ArrayList<>();

    /**
     * Order matters: initParcel must run before initDB, which reads the mode and ids, and
     * initViews must run before initDB so the inputs exist and their watchers copy the loaded
     * values into the String fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim);

        logoutIfTokenMissing();

        initParcel();
        initViews();
        initDB();

    }

    /**
     * Keeps the menu in a field because setInsertEditMode and setViewMode return early while it is
     * null; they can only toggle items once this has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sim_action_menu, menu);
        this.menu = menu;

        // 1: insert, 2: view
        switch (processMode){
            case 1:
                setInsertEditMode();
                break;
            case 2:
                setViewMode();
                break;
        }

        return true;
    }

    /**
     * Handles save and cancel; any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Save takes one of five paths: no website, a cached icon file, offline, an empty host, or
        // an online icon lookup; every path ends in insertSim, on the lookup path only after the
        // asynchronous response or image load.
        if(id == R.id.action_sim_save){

            progressBar.setVisibility(View.VISIBLE);

            // Cleared so a repeated save does not keep URLs from an earlier response.
            if(iconUrls.size() > 0)
                iconUrls.clear();

            String myWeb = "";
            if(website != null && !website.isEmpty()){
                String fileName = setFileName(website);

                // A cached icon skips the network; the watcher copies "/example.com.png" into icon
                // before insertSim builds the JSON.
                if(FileUtils.fileExists(ImageConstants.IMAGE_PATH, fileName)){
                    iconInput.setText("/" + fileName); // we directly add icon url to the secret item
                    progressBar.setVisibility(View.GONE);
                    try{
                        insertSim();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else{
                    // if device is online get icons
                    String status = NetworkUtil.getConnectivityStatusString(SimActivity.this);

                    // The device counts as online only when the status text contains "enabled";
                    // any other text takes the offline branch.
                    if(status.contains("enabled")){
                        try{
                            // fetch icons from the remote server
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("https://icon-service.example:7342/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();

                            BestIconAPI api =  retrofit.create(BestIconAPI.class);

                            myWeb = FileUtils.setWebsite(website);
                            // If the site reduces to an empty string, no request is sent, the
                            // record is saved without an icon, and the menu event reports false.
                            if(myWeb != null && !myWeb.isEmpty()){

                                // enqueue returns at once, so this handler finishes before the
                                // response; the record is saved later from onResponse, onFailure
                                // or the Glide target.
                                Call<URLModel> call = api.getAllURLs(myWeb);

                                call.enqueue(new Callback<URLModel>() {
                                    @Override
                                    public void onResponse(Call<URLModel> call, Response<URLModel> response) {

                                        // Hidden before any branch, because each branch below
                                        // either saves directly or hands over to setIconWithGlide,
                                        // which shows the bar again.
                                        progressBar.setVisibility(View.GONE);
                                        URLModel cModel = response.body();

                                        // An error status, an empty body or a body with no icon
                                        // list all fall back to saving without an icon.
                                        if(!response.isSuccessful() || cModel == null || cModel.getIcons() == null){
                                            // nothing on the internet default icon
                                            try{
                                                insertSim();
                                            }catch(Exception ex){
                                                ex.printStackTrace();
                                            }
                                            return;
                                        }

                                        List<IconModel> iList = cModel.getIcons();
                                        // control number of icons
                                        if (iList.size() == 0) {
                                            try{
                                                insertSim();
                                            }catch(Exception ex){
                                                ex.printStackTrace();
                                            }
                                            return;
                                        }

                                        // collect the returned icon urls
                                        for(IconModel model : iList){
                                            // Only the non-empty check below reads these URLs;
                                            // icon selection works on iList.
                                            iconUrls.add(model.getUrl()); // keep the urls for later use
                                        }

                                        // found icons
                                        try{

                                            if(iconUrls != null && iconUrls.size() != 0){

                                                // An exact 32x32 icon is preferred. Example: sizes
                                                // 16x16, 32x32 and 64x64 give index 1.
                                                int imageIndex = isThereImageMySize(iList);
                                                // it has an icon with the same size set it

                                                if(imageIndex > -1){
                                                    setIconWithGlide(iList.get(imageIndex).getUrl(), website);
                                                }
                                                else{
                                                    // if list has any icons in a size that is smaller than 32
                                                    // we will eliminate it
                                                    List<IconModel> tmpList = removeFromList(iList);
                                                    // now search the tmpList and find icon with minimum size
                                                    Comparator<IconModel> myComparator = new Comparator<IconModel>(){

                                                        @Override
                                                        public int compare(IconModel o1, IconModel o2) {
                                                            int p1 = o1.getWidth();
                                                            int p2 = o2.getWidth();
                                                            // Sorts by ascending width. Example: widths 64 and
                                                            // 48 order as 48, 64, so the narrowest icon that is
                                                            // still at least 32 wide is picked.
                                                            return p1 - p2;
                                                        }
                                                    };

                                                    // sort list and pick the first item
                                                    Collections.sort(tmpList, myComparator);
                                                    // no icons at all default will prevail
                                                    if(tmpList.size() == 0) {
                                                        insertSim();
                                                        return;
                                                    }

                                                    // set the first icon
                                                    setIconWithGlide(tmpList.get(0).getUrl(), website);
                                                }
                                            }
                                            else{
                                                insertSim();
                                            }
                                        }catch (Exception ex){
                                            // Any failure while choosing the icon still saves the
                                            // record, without an icon.
                                            ex.printStackTrace();
                                            insertSim();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<URLModel> call, Throwable t) {
                                        // Network or parsing failure: the record is still saved
                                        // without an icon.
                                        progressBar.setVisibility(View.GONE);
                                        // we need to insert the secret
                                        try{
                                            insertSim();
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                            else{
                                progressBar.setVisibility(View.GONE);
                                insertSim();
                                return false;
                            }
                        }catch (Exception ex){}

                    }else{
                        // offline save whatever
                        try{
                            // Offline: warns with a toast and saves without looking up an icon.
                            if(progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            Toast.makeText(this, getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();
                            insertSim();
                        }catch (Exception ex){
                            ex.getStackTrace();
                        }
                    }
                }
            }
            else{
                // no page given insert card and return;
                try{
                    // No website entered, so there is nothing to look up and the record is saved
                    // as is.
                    if(progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    insertSim();
                }catch (Exception ex){
                    ex.getStackTrace();
                }

            }

        }

        if(id == R.id.action_sim_cancel){
            // Goes to the parent activity declared for this screen and discards unsaved input.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this, upIntent);
        }

        // The superclass result is returned for every item, save and cancel included; only the
        // empty-host branch returns false.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the twelve String fields under the same lowercase keys that generateJSON uses.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
        outState.putString("tag", tag);
        outState.putString("gsmno", gsmNo);
        outState.putString("operator", operator);
        outState.putString("simno", simNo);
        outState.putString("pin1", pin1);
        outState.putString("pin2", pin2);
        outState.putString("puk1", puk1);
        outState.putString("puk2", puk2);
        outState.putString("website", website);
        outState.putString("icon", icon);
        outState.putString("note", note);
    }

    /**
     * Restores the String fields first, then pushes them into the inputs; each setText fires its
     * watcher, which writes the same value back into the field.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        title = savedInstanceState.getString("title");
        tag = savedInstanceState.getString("tag");
        gsmNo = savedInstanceState.getString("gsmno");
        operator = savedInstanceState.getString("operator");
        simNo = savedInstanceState.getString("simno");
        pin1 = savedInstanceState.getString("pin1");
        pin2 = savedInstanceState.getString("pin2");
        puk1 = savedInstanceState.getString("puk1");
        puk2 = savedInstanceState.getString("puk2");
        website = savedInstanceState.getString("website");
        icon = savedInstanceState.getString("icon");
        note = savedInstanceState.getString("note");

        // pour back to the view elements
        titleInput.setText(title);
        tagInput.setText(tag);
        gsmNoInput.setText(gsmNo);
        operatorInput.setText(operator);
        simNoInput.setText(simNo);
        pin1Input.setText(pin1);
        pin2Input.setText(pin2);
        puk1Input.setText(puk1);
        puk2Input.setText(puk2);
        websiteInput.setText(website);
        iconInput.setText(icon);
        noteInput.setText(note);

    }

    /**
     * Takes the greenDAO session from the application object, keeps the Secret DAO for insertSim,
     * and in view mode fills the inputs. Any exception here is swallowed, leaving the inputs empty
     * and categoryFields null.
     */
    private void initDB(){
        try{
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();

            AbstractDao<Category, Long> categoryDao = daoSession.getCategoryDao();
            Category category;
            Secret record;
            // load category based on categoryId
            if(categoryId > -1){
                category = categoryDao.load(categoryId);
                if(category != null){
                    // keep the category's field definitions
                    categoryFields = category.getCat_fields();
                }

                // Only view mode with a record id loads a stored Secret; insert mode and a missing
                // id take the else branch.
                if(processMode == 2 && secretId > -1){
                    record = secretDao.load(secretId);
                    // view mode shows the stored values; each setText fires its watcher
                    JSONObject data = MyJsonUtils.secretFields(record);
                    // optString returns an empty string for an absent key, so missing values show
                    // as empty inputs instead of failing.
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    gsmNoInput.setText(data.optString("gsmno"));
                    operatorInput.setText(data.optString("operator"));
                    simNoInput.setText(data.optString("simno"));
                    pin1Input.setText(data.optString("pin1"));
                    pin2Input.setText(data.optString("pin2"));
                    puk1Input.setText(data.optString("puk1"));
                    puk2Input.setText(data.optString("puk2"));
                    websiteInput.setText(data.optString("website"));
                    iconInput.setText(data.optString("icon"));
                    noteInput.setText(data.optString("note"));

                }
                else{
                    record = new Secret();

                }
            }

        }catch(Exception ex){
            ex.getStackTrace();
        }

    }

    /**
     * Binds every input and the two required layouts, then attaches the watchers last, after all
     * the inputs they write from have been found.
     */
    private void initViews(){

        rootLayout = findViewById(R.id.relay_cat_sim);

        // progress bar
        progressBar = findViewById(R.id.pb_cat_sim);

        titleInput = findViewById(R.id.tit_cat_sim_title);
        tagInput = findViewById(R.id.tit_cat_sim_tag);
        gsmNoInput = findViewById(R.id.tit_cat_sim_gsmno);
        operatorInput = findViewById(R.id.tit_cat_sim_operator);
        simNoInput = findViewById(R.id.tit_cat_sim_simno);
        pin1Input = findViewById(R.id.tit_cat_sim_pin1);
        pin2Input = findViewById(R.id.tit_cat_sim_pin2);
        puk1Input = findViewById(R.id.tit_cat_sim_puk1);
        puk2Input = findViewById(R.id.tit_cat_sim_puk2);
        websiteInput = findViewById(R.id.tit_cat_sim_website);
        noteInput = findViewById(R.id.tit_cat_sim_note);
        iconInput = findViewById(R.id.tit_cat_sim_icon);

        titleLayout = findViewById(R.id.til_cat_sim_title);
        gsmNoLayout = findViewById(R.id.til_cat_sim_gsmno);

        layouts = new ArrayList<>();
        layouts.add(titleLayout);
        // Title and GSM number are the only fields checked by insertSim.
        layouts.add(gsmNoLayout);

        editTexts = new ArrayList<>();
        editTexts.add(titleInput);
        editTexts.add(tagInput);
        editTexts.add(gsmNoInput);
        editTexts.add(operatorInput);
        editTexts.add(simNoInput);
        editTexts.add(pin1Input);
        editTexts.add(pin2Input);
        editTexts.add(puk1Input);
        editTexts.add(puk2Input);
        editTexts.add(websiteInput);
        editTexts.add(noteInput);
        editTexts.add(iconInput);

        addListeners();
    }

    /**
     * Each watcher copies the whole current text into its field on every change, in onTextChanged;
     * the before and after hooks do nothing. Both generateJSON and onSaveInstanceState read those
     * fields, so text set in code, such as in initDB or setIconWithGlide, reaches them only
     * because the watchers also fire for it.
     */
    private void addListeners(){
        titleInput.addTextChangedListener(new TextWatcher(){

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

        tagInput.addTextChangedListener(new TextWatcher(){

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

        gsmNoInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gsmNo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        operatorInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                operator = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        simNoInput.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                simNo = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pin1Input.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pin1 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pin2Input.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pin2 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        puk1Input.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                puk1 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        puk2Input.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                puk2 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        websiteInput.addTextChangedListener(new TextWatcher(){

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

        iconInput.addTextChangedListener(new TextWatcher(){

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

        noteInput.addTextChangedListener(new TextWatcher(){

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
     * Each missing extra defaults to -1, which the other methods treat as "not given".
     */
    private void initParcel(){
        // get data from the intent
        Intent parent = getIntent();

        processMode = parent.getIntExtra("process", -1);
        categoryId = parent.getLongExtra("catid", -1);
        secretId = parent.getLongExtra("secid", -1);
    }

    /**
     * Builds the record payload from the String fields, shaped as
     * {"data":[{"title":...,"tag":...,"gsmno":...,...}]} with one object holding all twelve keys.
     * Returns null when catFields is null or empty. Example: title "Work" with all else blank
     * gives a single object whose title is "Work" and whose other keys hold "".
     */
    private String generateJSON(String catFields) throws JSONException {

        // let's check here the categories fields
        Gson gson = new Gson();
        List<CatSimModel> myList = new ArrayList<>();

        if(catFields == null || catFields.isEmpty())
            return null;

        // A malformed definition string makes Gson throw here; insertSim's catch then shows the
        // generic error snackbar.
        CatSimModel[] myarray = gson.fromJson(catFields, CatSimModel[].class);
        myList = Arrays.asList(myarray);

        JSONObject secretObject = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject parent = new JSONObject();

        secretObject.put("title", title);
        secretObject.put("tag", tag);
        secretObject.put("gsmno", gsmNo);
        secretObject.put("operator", operator);
        secretObject.put("simno", simNo);
        secretObject.put("pin1", pin1);
        secretObject.put("pin2", pin2);
        secretObject.put("puk1", puk1);
        secretObject.put("puk2", puk2);
        secretObject.put("website", website);
        secretObject.put("icon", icon);
        secretObject.put("note", note);

        array.put(secretObject);
        parent.put("data", array);

        return parent.toString();

    }

    /**
     * Checks that title and GSM number are filled, builds and encrypts the JSON, inserts a new
     * Secret and opens MainActivity. Returns true only when insert gave an id above -1; a
     * validation miss or any exception returns false.
     */
    public boolean insertSim(){

        Secret record = new Secret();
        boolean insertStatus = false;
        long sec_id = -1;
        int emptyCounter = 0;

        // Checks every required field before returning, so each empty one gets the error hint
        // color and a filled one gets dark gray again.
        for(int i=0; i<layouts.size(); i++){
            String text = layouts.get(i).getEditText().getText().toString();
            if(text.isEmpty()){
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                emptyCounter += 1;
            }
            else{
                layouts.get(i).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }

        // Example: title filled and GSM number empty gives a count of 1, so the warning shows and
        // nothing is written.
        if(emptyCounter > 0){
            // empty fields exist show a warn message and return false
            setSnackBar(rootLayout, getString(R.string.warn_missing_data));
            return false;
        }

        try{
            record.setSec_title(title);
            record.setSec_tag(tag);
            // Null when the category definitions are missing; that value is passed on to
            // encryption as is.
            String jsonString = generateJSON(categoryFields);

            // we need to encrypt string and then save it
            String secret = SecurityUtils.encryptBase64(jsonString);
            record.setSec_data(secret);
            record.setSec_catid(categoryId);

            SecretDao secretDao = daoSession.getSecretDao();
            // Every save creates a new row, including saves started from view mode; insert returns
            // the new row id.
            sec_id = secretDao.insert(record);

            if(sec_id > -1){
                // record has been inserted
                setSnackBar(rootLayout, getString(R.string.msg_new_record_success));
                // return to main activity
                Intent returnActivity = new Intent(getApplicationContext(), MainActivity.class);
                // Opens MainActivity; this activity is not finished here.
                startActivity(returnActivity);
            }

        }catch(Exception ex){
            // The exception message is tested for "2067" first and "19" second, so a message
            // containing both gets the record-exists text; any other message gets the generic
            // error.
            if(ex.getMessage().contains("2067")){
                setSnackBar(rootLayout, getString(R.string.message_record_exists));
            }
            else if(ex.getMessage().contains("19"))
                setSnackBar(rootLayout, getString(R.string.title_exists_msg));
            else
                setSnackBar(rootLayout, getString(R.string.error));
        }

        // sec_id is still -1 when insert threw, so the method reports false.
        if(sec_id > -1) insertStatus = true;

        return insertStatus;
    }

    /**
     * Loads the image as a bitmap scaled to 32x32, saves it as a PNG named after the site, records
     * that name in the icon input, then saves the record. myWeb is the raw website text, which
     * setFileName turns into the file name.
     */
    public void setIconWithGlide(String imageUrl, String myWeb){
        progressBar.setVisibility(View.VISIBLE);

        final String[] iconFile = {""};
        imageUrl = imageUrl.replaceAll("\\bhttp\\b", "https");

        Glide.with(SimActivity.this)
                .asBitmap()
                .load(imageUrl)
                .override(32, 32)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        progressBar.setVisibility(View.GONE);

                        try {
                            if (resource != null) {
                                // Here the icon value is the bare file name, while the cached-file
                                // branch in onOptionsItemSelected stores it with a leading slash.
                                iconFile[0] = setFileName(myWeb);
                                // Set before insertSim runs so the watcher has already copied the
                                // name into icon when generateJSON reads it.
                                iconInput.setText(iconFile[0]); // we directly add icon url to the secret item
                                ImageUtils.saveImageToInternalStorage(resource, iconFile[0]);

                                // if image is ok we insert sim
                                insertSim();
                            } else {
                                // image was not ok dont bother to store it
                                insertSim();
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    // Clears the progress bar and saves the record without an icon.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        try{
                            insertSim();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the index of the first icon that is exactly 32 by 32, or -1 when none is. Example:
     * sizes 48x48, 32x32 give 1; a 32x16 icon does not match.
     */
    public int isThereImageMySize(List<IconModel> iList){
        int imageIndex = -1;

        for(IconModel model : iList) {
            int iWidth = model.getWidth();
            int iHeight = model.getHeight();

            if (iWidth == iHeight && iWidth == 32) {
                imageIndex = iList.indexOf(model);
                break;
            }
        }

        return imageIndex;
    }

    /**
     * Drops every icon narrower than 32 from the caller's own list and returns that same list.
     * Example: widths 16, 24, 48 leave only the 48-wide icon. If removal throws, the error is
     * swallowed and the list is returned unchanged.
     */
    public List<IconModel> removeFromList(List<IconModel> iList){

        List<IconModel> tmpList = new ArrayList<>();

        try{

            for (IconModel model : iList) {
                if (model.getWidth() < 32) {
                    tmpList.add(model);
                }
            }

            if(tmpList.size() > 0)
                iList.removeAll(tmpList);

        }catch(Exception ex){
            ex.getStackTrace();
        }

        // return list
        return iList;
    }

    public String setFileName(String website){
        String result = "";
        // which is good to save icon as a file
        result = website.replaceAll("((http:|https:)//)", "");
        result = result.replaceAll("[\\/]+","");
        result += ".png";

        return result;
    }

    public String setWebsite(String website){
        String result = "";
        // strip the scheme and slashes
        result = website.replaceAll("((http:|https:)//)", "");
        result = result.replaceAll("[\\/]+","");

        return result;
    }

    /**
     * Shows save and cancel, hides delete and edit, and makes every input editable with a visible
     * cursor. Does nothing before the menu exists, and prints any exception instead of throwing
     * it.
     */
    public void setInsertEditMode(){
        if(menu == null) return;
        menu.findItem(R.id.action_sim_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_sim_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_sim_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_sim_edit).setEnabled(false).setVisible(false);

        if(editTexts != null && editTexts.size() > 0){
            try{
                for(int i=0; i<editTexts.size(); i++) {
                    editTexts.get(i).setEnabled(true);
                    editTexts.get(i).setFocusable(true);
                    editTexts.get(i).setFocusableInTouchMode(true);
                    editTexts.get(i).setCursorVisible(true);
                }
            }catch(Exception ex){
                System.out.println(ex.getMessage());
            }
        }
        else System.out.println("empty list!");
    }

    /**
     * Shows delete and edit and hides save and cancel. The inputs stay enabled, so their text
     * remains readable, but they cannot take focus and show no cursor, so no typing is possible.
     */
    public void setViewMode(){
        if(menu == null) return;
        menu.findItem(R.id.action_sim_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_sim_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_sim_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_sim_cancel).setEnabled(false).setVisible(false);

        if(editTexts != null && editTexts.size() > 0){
            for(int i=0; i<editTexts.size(); i++){
                editTexts.get(i).setEnabled(true);
                editTexts.get(i).setFocusable(false);
                editTexts.get(i).setCursorVisible(false);
            }
        }
    }
}
