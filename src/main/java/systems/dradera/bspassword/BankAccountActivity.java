/*
 * Lets the user create a bank account secret, or view a stored one, in a form backed by a greenDAO
 * database. onCreate reads the intent extras, binds the ten inputs and their text watchers, and
 * then loads the category and, in mode 2, the stored secret into the form. The watchers copy every
 * edit into string fields, and those fields feed the save, the JSON payload and the saved instance
 * state. Saving first tries to get an icon for the website: a cached file, or an icon list from a
 * web service followed by a Glide download. Nearly every branch then ends in insertBankAccount,
 * which checks the title and bank, encrypts the JSON and inserts the row.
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

import java.util.ArrayList;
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
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.FileUtils;
import systems.dradera.bspassword.utils.ImageUtils;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Form state is kept twice: in the views and in the plain string fields below, which the watchers
 * keep in step with the views.
 */
public class BankAccountActivity extends BaseActivity {

    /**
     * Read from the "process" extra, or -1 if it is missing. The value 1 selects the insert menu,
     * 2 selects view mode and also makes initDB load an existing secret, and any other value
     * leaves the menu as inflated.
     */
    int processMode;
    /**
     * Stays -1 when the "catid" extra is missing. initDB then returns before loading anything, so
     * categoryFields stays null.
     */
    long categoryId=-1L;
    /**
     * Filled from the category row. generateJSON only checks it for null or empty and otherwise
     * ignores its content, so a category without fields gives a null payload.
     */
    String categoryFields=null;
    long secretId=-1L;

    /**
     * Each value mirrors one input through its TextWatcher. generateJSON reads these, not the
     * views, and so do the instance-state methods.
     */
    String titleValue="";
    String tagValue="";
    String bankValue="";
    String countryValue="";
    String accountNoValue="";
    String ibanValue="";
    String currencyValue="";
    String websiteValue="";
    String noteValue="";
    String iconValue="";

    DaoSession daoSession;
    SecretDao secretDao;

    /**
     * Captured in onCreateOptionsMenu. Both mode setters return at once while it is still null.
     */
    private Menu menu=null;

    /**
     * Emptied at the start of every save and then filled with the URLs from the icon response.
     * After that, only its size is checked.
     */
    List<String> iconUrlList= new ArrayList<>();

    RelativeLayout rootLayout;
    ProgressBar progressBar;
    TextInputEditText titleInput;
    TextInputEditText tagInput;
    TextInputEditText bankInput;
    TextInputEditText countryInput;
    TextInputEditText accountInput;
    TextInputEditText ibanInput;
    TextInputEditText currencyInput;
    TextInputEditText websiteInput;
    TextInputEditText noteInput;
    TextInputEditText iconInput;

    TextInputLayout titleLayout;
    TextInputLayout bankLayout;
    /**
     * Holds only the title and bank layouts, which are the two fields insertBankAccount treats as
     * mandatory.
     */
    List<TextInputLayout> inputLayouts;

    /**
     * All ten edit texts. The mode setters walk this list to switch editing on or off.
     */
    List<TextInputEditText> inputFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);
        // initParcel must run before initDB, which reads processMode, categoryId and secretId.
        // initViews must also run before initDB, because initDB writes into the inputs, and their
        // watchers then copy the loaded text into the value fields.
        logoutIfTokenMissing();
        initParcel();
        initViews();
        initDB();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bank_account_action_menu, menu);
        // The menu is stored before the mode setter runs, since both setters do nothing without
        // it.
        this.menu=menu;
        // The menu is created after onCreate, so the mode chosen from the intent is applied to the
        // menu items here.
        switch (processMode){
            case 2:
                setViewMode();
                break;
            case 1:
                setInsertEditMode();
                break;
        }
        return true;
    }

    /*****************************************************************************************
     *                                                                                       *
     *  HERE WE ARE HANDLING THE ACTION ITEMS SELECTED FROM THE MENU                         *
     *                                                                                       *
     *****************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_bank_account_save) {
            // The spinner is shown for the whole save. Each branch below hides it again before, or
            // while, the record is inserted.
            progressBar.setVisibility(View.VISIBLE);

            // Clearing stops URLs from an earlier save attempt from piling up when the user
            // presses save again.
            if (iconUrlList.size()>0){
                iconUrlList.clear();
            }
            // websiteValue has already had its whitespace removed by the website watcher. An empty
            // value skips the icon lookup entirely.
            if (websiteValue != null && !websiteValue.isEmpty()){
                String iconFileName = FileUtils.setFileName(websiteValue);
                // An icon file saved by an earlier save for the same website is reused, so no
                // network call is made.
                boolean iconFileExists=FileUtils.fileExists(ImageConstants.IMAGE_PATH,iconFileName);
                if (iconFileExists) {
                    // Setting the text runs the icon watcher at once, so iconValue holds "/" plus
                    // the file name before insertBankAccount builds the JSON.
                    iconInput.setText("/"+iconFileName);
                    progressBar.setVisibility(View.GONE);
                    try {
                        insertBankAccount();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // Connectivity is judged by whether the status text from NetworkUtil contains
                    // "enabled".
                    boolean networkAvailable= NetworkUtil.getConnectivityStatusString(this).contains("enabled");
                    if (networkAvailable) {
                        try {
                            // icons are being found by a web service which provides JSON results
                            // with list(s) of icons for the given website
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl("https://icons.example:7342/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();

                            BestIconAPI api = retrofit.create(BestIconAPI.class);
                            // FileUtils.setWebsite turns the entered address into the site name
                            // sent to the service.
                            String myWeb = FileUtils.setWebsite(websiteValue);
                            // If the site name reduces to nothing, the record is saved without an
                            // icon and the handler returns false here, so super is not called.
                            if(myWeb==null || myWeb.isEmpty()){
                                progressBar.setVisibility(View.GONE);
                                insertBankAccount();
                                return false;
                            }
                            // enqueue runs the call in the background and returns at once. The
                            // save then finishes in one of the callbacks, which Retrofit delivers
                            // on the main thread on Android.
                            Call<URLModel> call = api.getAllURLs(myWeb);
                            call.enqueue(new Callback<URLModel>() {
                                @Override
                                public void onResponse(Call<URLModel> call, Response<URLModel> response) {
                                    progressBar.setVisibility(View.GONE);
                                    URLModel urlResult = response.body();

                                    // A non-success HTTP reply, or one with no icon list, still
                                    // saves the record, just without an icon.
                                    if (!response.isSuccessful() || urlResult == null || urlResult.getIcons() == null){
                                        try {
                                            insertBankAccount();
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                    List<IconModel> iList = urlResult.getIcons();
                                    // An empty icon list means there is nothing to download, so
                                    // the record is saved without an icon.
                                    if (iList.size()==0){

                                        try {
                                            insertBankAccount();
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        return;
                                    }
                                    for (IconModel i : iList) {
                                        iconUrlList.add(i.getUrl());
                                    }
                                    try {
                                        if (iconUrlList==null || iconUrlList.size()==0) {

                                            insertBankAccount();

                                            return;
                                        }

                                        int x;
                                        // An exact 32x32 square icon is preferred, because Glide
                                        // scales the chosen image to 32x32 anyway.
                                        x = isThereImageMySize(iList);
                                        if (x>-1){

                                            setIconWithGlide(iList.get(x).getUrl(),websiteValue);
                                        }
                                        else {
                                            // the algorithm removes icons with sizes less than 32 (our requested icon size)
                                            //      and then sorts the list and finally it uses the first of the remaining items
                                            //      in the list
                                            iList=removeFromList(iList);
                                            if (iList.size()>1) {
                                                Collections.sort(iList, new Comparator<IconModel>() {
                                                    @Override
                                                    public int compare(IconModel o1, IconModel o2) {
                                                        // Subtracting the widths gives an ascending order.
                                                        // Pixel widths are small enough that the subtraction
                                                        // cannot overflow.
                                                        return o1.getWidth()-o2.getWidth();
                                                    }
                                                });

                                            }
                                            // Every icon was narrower than 32 pixels, so nothing
                                            // is left to download.
                                            if (iList.size()==0) {

                                                insertBankAccount();
                                                return;
                                            }
                                            // The smallest remaining icon that is at least 32
                                            // pixels wide is used. setIconWithGlide then calls
                                            // insertBankAccount when the download succeeds or
                                            // fails.
                                            setIconWithGlide(iList.get(0).getUrl(),websiteValue);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                        // Any error while choosing an icon still saves the record,
                                        // without an icon.
                                        insertBankAccount();
                                    }
                                }

                                @Override
                                public void onFailure(Call<URLModel> call, Throwable t) {

                                    // A network failure or a parse failure still saves the record,
                                    // without an icon.
                                    progressBar.setVisibility(View.GONE);
                                    try {
                                        insertBankAccount();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                    else {
                        try {
                            if (progressBar.getVisibility()== View.VISIBLE){
                                progressBar.setVisibility(View.GONE);
                            }
                            // With no connection the user is warned, and the record is saved
                            // without an icon.
                            Toast.makeText(this,getString(R.string.warn_no_internet), Toast.LENGTH_SHORT).show();

                            insertBankAccount();
                        }
                        catch (Exception e){
                            e.getStackTrace();
                        }
                    }
                }
            }
            // if user do not enter a web address
            else {
                try {
                    if (progressBar.getVisibility()== View.VISIBLE){
                        progressBar.setVisibility(View.GONE);
                    }
                    insertBankAccount();
                }
                catch (Exception e){
                    e.getStackTrace();
                }
            }
        }

        if(item.getItemId() == R.id.action_bank_account_cancel) {
            // Cancel goes to the parent activity declared for this activity, leaving out any
            // record typed so far.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            NavUtils.navigateUpTo(this,upIntent);
        }

        // Both actions fall through to here. For a save that uses the network, this runs before
        // the icon reply arrives.
        return super.onOptionsItemSelected(item);
    }

    /*****************************************************************************************
     *                                                                                       *
     *  HERE WE ARE SAVING THE ACTIVITY INSTANCE STATE ON A SCREEN ROTATION OR ANOTHER APP   *
     *  IS PUSHED INTO THE FOREGROUND                                                        *
     *****************************************************************************************/
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the ones generateJSON uses, so a restored form holds the same ten values
        // that would be saved.
        outState.putString("title",titleValue);
        outState.putString("tag",tagValue);
        outState.putString("bank",bankValue);
        outState.putString("country",countryValue);
        outState.putString("account_no",accountNoValue);
        outState.putString("iban",ibanValue);
        outState.putString("currency",currencyValue);
        outState.putString("website",websiteValue);
        outState.putString("icon",iconValue);
        outState.putString("note",noteValue);
    }

    /*****************************************************************************************
     *                                                                                       *
     *  HERE WE ARE RESTORING THE ACTIVITY INSTANCE STATE AFTER A SCREEN ROTATION OR IF      *
     *  ANOTHER APP WAS PUSHED INTO THE FOREGROUND                                           *
     *                                                                                       *
     *****************************************************************************************/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restoring runs after onCreate, so these values replace anything initDB loaded in mode 2.
        // Each setText below runs its watcher, which writes the same value back.
        titleValue=savedInstanceState.getString("title");
        tagValue=savedInstanceState.getString("tag");
        bankValue=savedInstanceState.getString("bank");
        countryValue=savedInstanceState.getString("country");
        accountNoValue=savedInstanceState.getString("account_no");
        ibanValue=savedInstanceState.getString("iban");
        currencyValue=savedInstanceState.getString("currency");
        websiteValue=savedInstanceState.getString("website");
        iconValue=savedInstanceState.getString("icon");
        noteValue=savedInstanceState.getString("note");

        titleInput.setText(titleValue);
        tagInput.setText(tagValue);
        bankInput.setText(bankValue);
        countryInput.setText(countryValue);
        accountInput.setText(accountNoValue);
        ibanInput.setText(ibanValue);
        currencyInput.setText(currencyValue);
        websiteInput.setText(websiteValue);
        iconInput.setText(iconValue);
        noteInput.setText(noteValue);
    }

    private void initParcel() {
        Intent intent = getIntent();
        // Missing extras give -1, the "not set" value that initDB and onCreateOptionsMenu check.
        processMode = intent.getIntExtra("process", -1);
        categoryId = intent.getLongExtra("catid",-1L);
        secretId = intent.getLongExtra("secid",-1L);
    }

    private void initViews() {
        rootLayout = findViewById(R.id.relay_cat_bank_account);
        progressBar = findViewById(R.id.pb_cat_bank_account);
        titleInput = findViewById(R.id.tit_cat_bank_account_title);
        tagInput = findViewById(R.id.tit_cat_bank_account_tag);
        bankInput = findViewById(R.id.tit_cat_bank_account_bank);
        countryInput = findViewById(R.id.tit_cat_bank_account_country);
        accountInput = findViewById(R.id.tit_cat_bank_account_account);
        ibanInput = findViewById(R.id.tit_cat_bank_account_iban);
        currencyInput = findViewById(R.id.tit_cat_bank_account_currency);
        websiteInput = findViewById(R.id.tit_cat_bank_account_website);
        noteInput = findViewById(R.id.tit_cat_bank_account_note);
        iconInput = findViewById(R.id.tit_cat_bank_account_icon);

        titleLayout = findViewById(R.id.til_cat_bank_account_title);
        bankLayout = findViewById(R.id.til_cat_bank_account_bank);

        // Only these two layouts are checked for empty text when saving.
        inputLayouts = new ArrayList<>();
        inputLayouts.add(titleLayout);
        inputLayouts.add(bankLayout);

        inputFields = new ArrayList<>();
        inputFields.add(titleInput);
        inputFields.add(tagInput);
        inputFields.add(bankInput);
        inputFields.add(countryInput);
        inputFields.add(accountInput);
        inputFields.add(ibanInput);
        inputFields.add(currencyInput);
        inputFields.add(websiteInput);
        inputFields.add(noteInput);
        inputFields.add(iconInput);

        // Listeners are attached only after every view is found. Text set later by initDB or
        // onRestoreInstanceState therefore reaches the value fields.
        addListeners();
    }

    private void addListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged gets the whole current text, so each edit replaces the stored
                // value rather than appending to it.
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

        bankInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bankValue = s.toString();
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

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountNoValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ibanInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ibanValue = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        currencyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currencyValue = s.toString();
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
                // afterTextChanged runs after onTextChanged, so the stored value loses all
                // whitespace: " bank .example " becomes "bank.example". The visible text keeps the
                // spaces.
                String sURL = s.toString().replaceAll("[\\s]", "");
                websiteValue = sURL;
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
     * Returns {"data":[{...}]}, with one object holding the ten form values under the same keys
     * used in the instance state. The fields argument only decides whether anything is built.
     */
    private String generateJSON(String fields) throws JSONException {

        if (fields == null || fields.isEmpty()){
            return null;
        }
        JSONObject jsonObj = new JSONObject();
        JSONArray jArr = new JSONArray();
        JSONObject jObj = new JSONObject();
        jsonObj.put("title", titleValue);
        jsonObj.put("tag", tagValue);
        jsonObj.put("bank", bankValue);
        jsonObj.put("country", countryValue);
        jsonObj.put("account_no", accountNoValue);
        jsonObj.put("iban", ibanValue);
        jsonObj.put("currency", currencyValue);
        jsonObj.put("website", websiteValue);
        jsonObj.put("icon", iconValue);
        jsonObj.put("note", noteValue);
        jArr.put(jsonObj);
        jObj.put("data", jArr);
        String js= jObj.toString();
        return js;
    }

    private void initDB() {
        try {
            // here we load the category fields JSON saved under the category table
            daoSession = ((MyApp) getApplication()).getDaoSession();
            secretDao = daoSession.getSecretDao();
            AbstractDao categoryDao = daoSession.getCategoryDao();
            // Returning here also skips loading the secret, so view mode needs a valid category id
            // as well as a secret id.
            if (categoryId<=-1) return;
            Category category = (Category) categoryDao.load(categoryId);
            if (category != null) {
                categoryFields = category.getCat_fields();
            }

            if (processMode == 2 && secretId>-1L){
                Secret secret =secretDao.load(secretId);
                // MyJsonUtils.secretFields turns the stored secret into the JSON object whose keys
                // the lines below read.
                JSONObject data = MyJsonUtils.secretFields(secret);
                // optString gives an empty string for a missing key. Each setText also fills the
                // matching value field through its watcher.
                titleInput.setText(data.optString("title"));
                tagInput.setText(data.optString("tag"));
                bankInput.setText(data.optString("bank"));
                countryInput.setText(data.optString("country"));
                accountInput.setText(data.optString("account_no"));
                ibanInput.setText(data.optString("iban"));
                currencyInput.setText(data.optString("currency"));
                websiteInput.setText(data.optString("website"));
                iconInput.setText(data.optString("icon"));
                noteInput.setText(data.optString("note"));
            }
        }
        catch (Exception e) {
            e.getStackTrace();
        }
    }

    // this is a setter for insert mode, we sets the views needed to perform insert actions
    public void setInsertEditMode(){

        // Before the menu is inflated there are no items to toggle, so the call does nothing.
        if (menu==null){
            return ;
        }
        // cancel a new record
        MenuItem itemCancel = menu.findItem(R.id.action_bank_account_cancel);
        itemCancel.setEnabled(true);
        itemCancel.setVisible(true);

        // save a new record
        MenuItem itemSave = menu.findItem(R.id.action_bank_account_save);
        itemSave.setEnabled(true);
        itemSave.setVisible(true);

        // delete this record
        MenuItem itemDelete = menu.findItem(R.id.action_bank_account_delete);
        itemDelete.setEnabled(false);
        itemDelete.setVisible(false);

        // edit this record
        MenuItem itemEdit = menu.findItem(R.id.action_bank_account_edit);
        itemEdit.setEnabled(false);
        itemEdit.setVisible(false);

        if ( inputFields == null || inputFields.size()<=0){
            System.out.println("empty list!");
        }
        else {
            try {
                // Fields are made editable again in case view mode switched off their focus.
                for (TextInputEditText i : inputFields) {
                    inputFields.get(inputFields.indexOf(i)).setEnabled(true);
                    inputFields.get(inputFields.indexOf(i)).setFocusable(true);
                    inputFields.get(inputFields.indexOf(i)).setFocusableInTouchMode(true);
                    inputFields.get(inputFields.indexOf(i)).setCursorVisible(true);

                }
            }
            catch (Exception e){
                System.out.println(e.getMessage());
            }
        }
    }
    // this is a setter for view mode, we sets the views needed to perform view/delete/edit actions
    public void setViewMode(){

        if (menu==null) return;

        // cancel a new record
        MenuItem itemCancel = menu.findItem(R.id.action_bank_account_cancel);
        itemCancel.setEnabled(false);
        itemCancel.setVisible(false);

        // save a new record
        MenuItem itemSave = menu.findItem(R.id.action_bank_account_save);
        itemSave.setEnabled(false);
        itemSave.setVisible(false);

        // delete this record
        MenuItem itemDelete = menu.findItem(R.id.action_bank_account_delete);
        itemDelete.setEnabled(true);
        itemDelete.setVisible(true);

        // edit this record
        MenuItem itemEdit = menu.findItem(R.id.action_bank_account_edit);
        itemEdit.setEnabled(true);
        itemEdit.setVisible(true);

        // In view mode the fields stay enabled but lose focus and the cursor, so the text can be
        // read but not typed into.
        if (inputFields != null && inputFields.size() > 0) {
            for (int i=0;i<inputFields.size();i++) {
                inputFields.get(i).setEnabled(true);
                inputFields.get(i).setFocusable(false);
                inputFields.get(i).setCursorVisible(false);

            }
        }
    }

    // this is our insert method which will insert the data
    public boolean insertBankAccount() {
        // we are preparing the object which will hold the data to be saved
        Secret secret = new Secret();
        long insertResult = -1L;

        // Counts the mandatory fields that are empty. Each layout is checked so that every missing
        // field is marked, not just the first one.
        int html5mandatory = 0;
        for (TextInputLayout i : inputLayouts) {
            // The text is read straight from the view inside each layout, not from the mirrored
            // value fields.
            if (inputLayouts.get(inputLayouts.indexOf(i)).getEditText().getText().toString().isEmpty()) {
                // An empty field gets the error colour on its hint. A filled one is reset to gray,
                // which clears a mark left by an earlier attempt.
                inputLayouts.get(inputLayouts.indexOf(i)).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));

                html5mandatory=html5mandatory+1;
            } else {
                inputLayouts.get(inputLayouts.indexOf(i)).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }
        if (html5mandatory > 0) {
            // here we will show an error msg when the mandatory fields are not filled by the user
            BaseActivity.setSnackBar(rootLayout,getString(R.string.warn_missing_data));
            // The callers of this method ignore its result, so the only feedback is the snackbar.
            return false; // if some of the mandatory to-be-filled fields are missing no insert will take-place
        }

        // This generic error message is kept unless the exception text matches one of the checks
        // below.
        int messageId = R.string.error;
        try {

            // preparing the object for insert
            secret.setSec_title(titleValue);
            secret.setSec_tag(tagValue);
            // All ten values go into the encrypted data column. Only the title and tag are also
            // stored as separate plain columns.
            secret.setSec_data(SecurityUtils.encryptBase64(generateJSON(categoryFields)));
            secret.setSec_catid(categoryId);
            // greenDAO's insert returns the new row id.
            insertResult = daoSession.getSecretDao().insert(secret);
            if (insertResult > -1) {
                BaseActivity.setSnackBar(rootLayout,getString(R.string.msg_new_record_success));
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                // On success MainActivity is started on top of this one.
                startActivity(mainIntent);
            } else {
                BaseActivity.setSnackBar(rootLayout,getString(R.string.error));
            }
        }
        catch (Exception e) {
            // The exception message chooses the text shown: one containing "2067" gives the
            // record-exists message, one containing "19" gives the title-exists message, and
            // anything else keeps the generic error.
            if (e.getMessage().contains("2067")){
                messageId = R.string.message_record_exists;
            }
            else if (e.getMessage().contains("19")){
                messageId = R.string.title_exists_msg;
            }
            BaseActivity.setSnackBar(rootLayout,getString(messageId));
        }

        // True only when a row id was returned. Validation failures and exceptions leave it at -1.
        if (insertResult > -1) {
            return true;
        } else {
            return false;
        }
    }

    // this method looks in the JSON response for an image with 32x32 dimensions
    public int isThereImageMySize(List<IconModel> list){
        // Returns the index of the first icon that is square and exactly 32 pixels wide, or -1.
        // For example, sizes 16x16, 32x48 and 32x32 give index 2.
        int x=-1 ;
        for (IconModel i : list){
            int wdth = i.getWidth();
            int hgth = i.getHeight();
            // Non-square icons are skipped even when one of their sides is 32.
            if (wdth!=hgth){
                continue;
            }
            else if (wdth==32){
                x= list.indexOf(i);
                break;

            }
        }
        return x;
    }

    // we want to remove all icons with width less than 32 pixels from the list
    // finally we return the remaining list
    public List<IconModel> removeFromList(List<IconModel> list) {
        // creating an inner arraylist to be used internally
        List<IconModel> toBeRemoved= new ArrayList<>();
        try {
            for (IconModel i : list) {
                // Only icons strictly narrower than 32 are removed, so a 32-wide non-square icon
                // is kept.
                if (i.getWidth()<32) {
                    toBeRemoved.add(i);
                }
            }
            // we will remove the smaller items from the list

            if (toBeRemoved.size()>0) {
                // Matches are collected first and removed afterwards, because removing from the
                // list during the for-each loop would throw a concurrent modification error.
                list.removeAll(toBeRemoved);
            }
        }
        catch (Exception e){
            e.getStackTrace();
        }
        return list;
    }

    public String setWebsite(String s){
        // trimming protocol in web site and removing / in websiteValue to get the site name
        String url = s.replaceAll("((http:|https:)//)","").replaceAll("[\\/]+","");
        return   url;
    }

    public String setFileName(String s){
        // trimming protocol in web site and replacing / in websiteValue to create file name
        String fname = s.replaceAll("((http:|https:)//)","").replaceAll("[\\/]+","") + ".png";
        return   fname;
    }

    /**
     * The websiteValue parameter hides the field of the same name, so the file name comes from the
     * value passed in.
     */
    public void setIconWithGlide(String url,String websiteValue){
        progressBar.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous Glide target write to a variable captured from
        // this method.
        final String[] path = {""};
        url=url.replaceAll("\\bhttp\\b","https");
        Glide.with(this)
                .asBitmap()
                .load(url)
                .override(32,32)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            if (resource != null) {
                                path[0] = FileUtils.setFileName(websiteValue);
                                // The watcher copies this name, with no leading slash, into
                                // iconValue before insertBankAccount builds the JSON.
                                iconInput.setText(path[0]);

                                // The bitmap is saved under the file name that the cache check on
                                // the next save derives from the same website.
                                ImageUtils.saveImageToInternalStorage(resource,path[0]);

                                insertBankAccount();
                            }
                            else {
                                insertBankAccount();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed download still saves the record, with iconValue left as it was.
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        try {
                            insertBankAccount();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }
}
