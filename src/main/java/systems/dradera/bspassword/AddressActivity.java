/*
 * Runs a screen for entering or viewing an address record: it reads a mode and record ids from the
 * launching intent, binds eleven text inputs, and optionally fills them from stored data. Every
 * input has a watcher that copies its text into a matching String field, and those fields are what
 * get saved, restored across recreation and serialized. The "get address" button checks location
 * permission, probes connectivity on a worker thread, starts location updates, reads the last
 * known location and, after a short countdown, reverse-geocodes a position into the inputs. Saving
 * requires a non-empty title, encrypts a JSON payload of the fields and inserts it as a new
 * Secret.
 */
package systems.dradera.bspassword;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.utils.MyJsonUtils;

public class AddressActivity extends BaseActivity
{
    // Declarations
    private Menu menu = null;

    /**
     * The three receivers are created in onCreate; only ConReceiver changes state, writing
     * hasConnectivity from its "message" extra.
     */
    private BroadcastReceiver MyReceiver = null;
    /**
     * Both ids default to -1 in initParcel when the intent lacks them, and -1 is the "no record"
     * value checked in initDB.
     */
    long categoryId, secretId;
    /**
     * Selects the screen mode in onCreateOptionsMenu: 1 is insert/edit, 2 is view; any other value
     * leaves the menu as inflated.
     */
    int process;

    DaoSession daoSession;
    SecretDao secretDao;
    FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private BroadcastReceiver ConReceiver = null;
    private BroadcastReceiver LocReceiver = null;
    boolean hasConnectivity = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        logoutIfTokenMissing();

        // Order matters: initParcel supplies the ids and mode that initDB reads, and initViews
        // attaches the watchers before initDB calls setText, so stored values also reach the
        // String fields.
        initParcel();
        initViews();
        initDB();

        MyReceiver = new MyReceiver();
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        ConReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                hasConnectivity = bundle.getBoolean("message");

            }
        };
        LocReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        // The callback must exist before requestLocation runs, because requestLocation registers
        // locationCallback by reference.
        callLocationBack();

    }





    /**
     * Builds the callback that receives fused-location results; it keeps one batch of results and
     * then unregisters itself.
     */
    public void  callLocationBack()
    {
        locationCallback  = new LocationCallback(){

            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // When a batch holds several fixes, the last non-null one wins, because each one
                // overwrites latitude and longitude.
                for (Location location:locationResult.getLocations()) {
                    if (location != null){
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
                // Removing updates after the first batch makes each requestLocation call deliver
                // at most one batch.
                stopLocationUpdates();

            }

            };

        }


    @SuppressLint("MissingPermission")
    public void requestLocation()
    { locationRequest = LocationRequest.create();

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval in milliseconds, so 20 s between updates; in practice only the first batch is
        // used, since the callback stops updates.
        locationRequest.setInterval(20000);


        // A null looper makes callbacks run on the calling thread's looper, which here is the main
        // thread.
        locationClient.requestLocationUpdates(locationRequest,locationCallback,null);
        // The flag lets stopLocationUpdates skip removal when nothing is registered, so calling it
        // from both the callback and onDestroy is harmless.
        locationUpdatesActive = true;


    }

    private void stopLocationUpdates(){

        if(locationClient!= null && locationUpdatesActive)
        {
            locationClient.removeLocationUpdates(locationCallback);
            locationUpdatesActive= false;
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving before the first fix arrives would keep the updates registered.
        stopLocationUpdates();
        super.onDestroy();
    }


    /**
     * Shared with getAddress; the extracted string fields below are written there but not read
     * elsewhere in this class.
     */
    List<Address> addresses;
    String addressLine = new String();
    String locality = new String();
    String postalCode = new String();
    String featureName = new String();

    /**
     * Reverse-geocodes one position with the default locale, asking for at most one result, and
     * returns the list stored in the addresses field.
     */
    public List<Address> getAddress(double lat, double lng)
    {
        Geocoder geocoder = new Geocoder( this, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(lat, lng, 1);
            // The geocoder may find no address for the given position
            if (addresses != null && !addresses.isEmpty()) {
                addressLine = addresses.get(0).getAddressLine(0);
                locality = addresses.get(0).getLocality();
                addresses.get(0).getAdminArea();
                addresses.get(0).getCountryName();
                postalCode = addresses.get(0).getPostalCode();
                featureName = addresses.get(0).getFeatureName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On IOException the field keeps whatever the previous call left in it, which is null
        // before the first successful lookup.
        return addresses;
    }

    /**
     * Connectivity probe meant to run on a worker thread; run stores the result, and the caller
     * reads it with getValue after joining the thread.
     */
    public class NetworkState implements Runnable{

        /**
         * volatile so the value written on the worker thread is visible to the thread that reads
         * it afterwards.
         */
        private volatile boolean istate;

        public boolean getValue(){

            return istate;

        }

        /**
         * Treats a completed TCP connect within 1500 ms as online; a timeout, refusal or
         * unreachable host all throw IOException and yield false. Integer.getInteger falls back to
         * the default when the port property is absent or not a number.
         */
        public boolean isOnline() {
            try {
                Socket sock = new Socket();
                // The probe's address is a setting: the system properties probe.host and probe.port.
                SocketAddress sockaddr = new InetSocketAddress(System.getProperty("probe.host", "8.8.8.8"),
                        Integer.getInteger("probe.port", 53));
                sock.connect(sockaddr, 1500);
                sock.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        @Override
        public void run() {
            istate = isOnline();
        }
    }



    /**
     * Request code passed to requestPermissions; the answer comes back asynchronously through the
     * activity's permission-result callback.
     */
    public final static int REQUEST_LOCATION = 300;

    /**
     * Sets locationPermissionGranted only when both fine and coarse location are already granted;
     * otherwise it shows the system dialog and returns without changing the flag.
     */
    public void getLocationPermission()
    {
        String permission[] = {Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION};

        if(canAccessLocation() && canAccessCoreLocation())
        {
            locationPermissionGranted = true;
        }
        else{

            // Because the dialog is asynchronous, the click that triggers it still sees
            // locationPermissionGranted as false and shows the "not granted" toast; a later click
            // after granting proceeds.
            ActivityCompat.requestPermissions(this,permission,REQUEST_LOCATION);

        }

    }

    private boolean canAccessLocation(){
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }
    private boolean canAccessCoreLocation(){
        return (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }
    private boolean hasPermission(String perm){

        return (ContextCompat.checkSelfPermission(this,perm)
                == PackageManager.PERMISSION_GRANTED);
    }



    /**
     * Wires the button that fills the address inputs from the device position; runs once from
     * initViews, after the button has been looked up.
     */
    private void get_address()
    {

        getAddressButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {

                getLocationPermission();

                if(locationPermissionGranted) {
                    NetworkState net = new NetworkState();
                    Thread background = new Thread(net);
                    background.start();
                    try {
                        // join blocks until the probe finishes, at most about the 1.5 s connect
                        // timeout, so getValue below reads the final result.
                        background.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (net.getValue()) {

                        // Starts a high-accuracy update whose callback can overwrite latitude and
                        // longitude while the countdown below runs.
                        requestLocation();
                        // getLastLocation may succeed with a null location when no fix is cached,
                        // which is handled by the else branch.
                        locationClient.getLastLocation()
                                .addOnSuccessListener(AddressActivity.this, new OnSuccessListener<Location>() {

                                    List<Address> addresses = null;
                                    @Override
                                    public void onSuccess(Location location) {

                                        if (location != null) {
                                            longitude = location.getLongitude();
                                            latitude = location.getLatitude();
                                            // Runs for 4000 ms with a tick every 1000 ms; the
                                            // first onTick fires right away, so the progress bar
                                            // appears immediately and stays until onFinish.
                                            new CountDownTimer(4000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onFinish() {

                                                    progressBar.setVisibility(View.INVISIBLE);
                                                    // Uses the fields as they are after 4 s, so if the
                                                    // callback from requestLocation delivered a newer
                                                    // fix in the meantime, that newer position is
                                                    // geocoded instead of the last-known one.
                                                    addresses = getAddress(latitude,longitude);

                                                    if(addresses == null || addresses.size() == 0 )
                                                    { Toast.makeText(AddressActivity.this, getString(R.string.toast_no_location_data),
                                                            Toast.LENGTH_SHORT).show(); }
                                                    else{

                                                        // Each setText fires its watcher, so address1, zip,
                                                        // city, country, latitudeStr and longitudeStr are
                                                        // updated too; address2 and state are left as they
                                                        // were.
                                                        address1Input.setText(addresses.get(0).getAddressLine(0));
                                                            zipInput.setText(addresses.get(0).getPostalCode());
                                                            cityInput.setText(addresses.get(0).getLocality());
                                                            countryInput.setText(addresses.get(0).getCountryName());
                                                            // The coordinates written here are the ones the
                                                            // geocoder attached to the Address, not the raw
                                                            // device fix.
                                                            latitudeInput.setText(Double.toString(addresses.get(0).getLatitude()));
                                                            longitudeInput.setText(Double.toString(addresses.get(0).getLongitude()));

                                                    }

                                                }
                                            }.start();


                                        } else {
                                            // No cached fix: another update is requested, and its
                                            // result lands in latitude and longitude for the next
                                            // click.
                                            requestLocation();
                                        }
                                    }

                                });


                    } else {
                        Toast.makeText(AddressActivity.this, getString(R.string.toast_no_location_service),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                else{
                    Toast.makeText(AddressActivity.this, getString(R.string.toast_permission_not_granted),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Gets the DAOs from the application's session and, when a category id was passed, loads that
     * category's field definition; in view mode it also fills the inputs from the stored secret.
     * Any exception is caught, leaving the inputs empty.
     */
    private void initDB() {

        try {

            daoSession = ((MyApp) getApplication()).getDaoSession();
            CategoryDao categoryDao = daoSession.getCategoryDao();
            secretDao = daoSession.getSecretDao();


            // The -1 default from initParcel means no category was passed, so nothing is loaded.
            if (categoryId > -1) {

                Category category = categoryDao.load(categoryId);
                if (category != null) {
                    // Stays null when the category row is missing; generateJSON then returns null,
                    // and that null is what insertAddress passes to the encryption call.
                    categoryFields = category.getCat_fields();
                }

                if (process == 2 && secretId > -1) {

                    Secret secret = secretDao.load(secretId);
                    // view mode shows the stored values; each setText fires its watcher
                    JSONObject data = MyJsonUtils.secretFields(secret);
                    // optString returns an empty string for keys missing from the stored data.
                    titleInput.setText(data.optString("title"));
                    tagInput.setText(data.optString("tag"));
                    address1Input.setText(data.optString("address1"));
                    address2Input.setText(data.optString("address2"));
                    zipInput.setText(data.optString("zip"));
                    stateInput.setText(data.optString("state"));
                    cityInput.setText(data.optString("city"));
                    countryInput.setText(data.optString("country"));
                    latitudeInput.setText(data.optString("latitude"));
                    longitudeInput.setText(data.optString("longitude"));
                    iconInput.setText(data.optString("icon"));

                }
            }
        }catch(Exception e){
                e.getStackTrace();
            }
    }


    private void initParcel()
    {

        Intent parcel = getIntent();
        // Defaults of -1 apply when the launching intent omits an extra.
        process = parcel.getIntExtra("process",-1);
        categoryId = parcel.getLongExtra("catid",-1);
        secretId = parcel.getLongExtra("secid",-1);

    }

    List<TextInputEditText> editTexts;
    List<TextInputLayout> textLayouts;

    /**
     * Binds every view, then builds two lists: textLayouts holds the layouts whose input is
     * required on save, and editTexts holds every input for the mode toggles.
     */
    private void initViews()
    {

        rootLayout = findViewById(R.id.relay_cat_address);
        progressBar = findViewById(R.id.pb_cat_address);
        getAddressButton = findViewById(R.id.btn_address_get_address);

        titleInput = findViewById(R.id.tit_cat_address_title);
        tagInput = findViewById(R.id.tit_cat_address_tag);
        address1Input = findViewById(R.id.tit_cat_address_address1);
        address2Input = findViewById(R.id.tit_cat_address_address2);
        zipInput = findViewById(R.id.tit_cat_address_zip);
        stateInput = findViewById(R.id.tit_cat_address_state);
        cityInput = findViewById(R.id.tit_cat_address_city);
        countryInput = findViewById(R.id.tit_cat_address_country);
        latitudeInput = findViewById(R.id.tit_cat_address_latitude);
        longitudeInput = findViewById(R.id.tit_cat_address_longitude);
        iconInput = findViewById(R.id.tit_cat_address_icon);

        titleLayout = findViewById(R.id.til_cat_address_title);

        // Only the title layout is listed, so the title is the only field insertAddress requires
        // to be non-empty.
        textLayouts  = new ArrayList<>();
        textLayouts.add(titleLayout);


        editTexts = new ArrayList<>();
        editTexts.add(titleInput);
        editTexts.add(tagInput);
        editTexts.add(address1Input);
        editTexts.add(address2Input);
        editTexts.add(zipInput);
        editTexts.add(stateInput);
        editTexts.add(cityInput);
        editTexts.add(countryInput);
        editTexts.add(latitudeInput);
        editTexts.add(longitudeInput);
        editTexts.add(iconInput);

        // addListeners must run before any programmatic setText, such as in initDB, so that the
        // String fields track those values.
        addListeners();
        get_address();
    }

    /**
     * Attaches one watcher per input; each copies the whole current text into its String field on
     * every change, whether typed or set from code.
     */
    private void addListeners()
    {

        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                title = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                tag = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        address1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                address1 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        address2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                address2 = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        zipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                zip = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        stateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                state = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                city = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        countryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                country = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Writes the text to latitudeStr only; the double latitude used for geocoding is set only
        // from location results, so typing here does not move the lookup position.
        latitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                latitudeStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        longitudeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                longitudeStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        iconInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                icon = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.address_action_menu, menu);
        // Stored before the mode calls, because setInsertEditMode and setViewMode return early
        // while menu is null.
        this.menu = menu;

        switch(process){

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
     * Save runs insertAddress synchronously between showing and hiding the progress bar; cancel
     * navigates to the parent activity declared for this one. Other items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_address_save)
        {
            progressBar.setVisibility(View.VISIBLE);
            insertAddress();
            progressBar.setVisibility(View.GONE);
        }
        if(id == R.id.action_address_cancel)
        {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Keys match the JSON keys that initDB reads and generateJSON writes.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("title",title);
        savedInstanceState.putString("tag",tag);
        savedInstanceState.putString("address1",address1);
        savedInstanceState.putString("address2",address2);
        savedInstanceState.putString("zip",zip);
        savedInstanceState.putString("state",state);
        savedInstanceState.putString("city",city);
        savedInstanceState.putString("country",country);



        savedInstanceState.putString("latitude",latitudeStr);
        savedInstanceState.putString("longitude",longitudeStr);
        savedInstanceState.putString("icon",icon);


    }


    /**
     * Restores the String fields first and then sets the inputs; the setText calls fire the
     * watchers, which write the same values back. A missing key gives null from getString.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        title = savedInstanceState.getString("title");
        tag = savedInstanceState.getString("tag");
        address1 = savedInstanceState.getString("address1");
        address2 = savedInstanceState.getString("address2");
        zip = savedInstanceState.getString("zip");
        state = savedInstanceState.getString("state");
        city = savedInstanceState.getString("city");
        country = savedInstanceState.getString("country");
        latitudeStr = savedInstanceState.getString("latitude");
        longitudeStr = savedInstanceState.getString("longitude");
        icon = savedInstanceState.getString("icon");


        titleInput.setText(title);
        tagInput.setText(tag);
        address1Input.setText(address1);
        address2Input.setText(address2);
        zipInput.setText(zip);
        stateInput.setText(state);
        cityInput.setText(city);
        countryInput.setText(country);
        latitudeInput.setText(latitudeStr);
        longitudeInput.setText(longitudeStr);
        iconInput.setText(icon);

    }


    /**
     * Shows save and cancel, hides delete and edit, and makes every input editable again.
     */
    public void setInsertEditMode()
    {

        // Menu items do not exist until onCreateOptionsMenu inflates them.
        if (menu == null) {return;}

        menu.findItem(R.id.action_address_cancel).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_address_save).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_address_delete).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_address_edit).setEnabled(false).setVisible(false);



        if(editTexts!= null && editTexts.size()>0) {

            try {
                for (int p = 0; p < editTexts.size(); p++) {
                    editTexts.get(p).setEnabled(true);
                    // Needed because setFocusable(false) in setViewMode also clears focusability
                    // in touch mode, so both flags must be restored.
                    editTexts.get(p).setFocusable(true);
                    editTexts.get(p).setFocusableInTouchMode(true);
                    editTexts.get(p).setCursorVisible(true);
                }
            }catch (Exception ex){
                System.out.println(ex.getMessage());
            }


        }
        else{
            System.out.println("empty list!");
        }


    }

    /**
     * Shows delete and edit, hides save and cancel, and makes the inputs read-only by removing
     * focus rather than disabling them, so they keep their enabled look.
     */
    public void setViewMode() {

        if (menu == null) { return; }


        menu.findItem(R.id.action_address_save).setEnabled(false).setVisible(false);
        menu.findItem(R.id.action_address_delete).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_address_edit).setEnabled(true).setVisible(true);
        menu.findItem(R.id.action_address_cancel).setEnabled(false).setVisible(false);



        if(editTexts!= null && editTexts.size()>0) {

            for(int p = 0; p < editTexts.size(); p++)
            {
                editTexts.get(p).setEnabled(true);
                // Also clears focusable-in-touch-mode, so taps no longer place a cursor.
                editTexts.get(p).setFocusable(false);
                editTexts.get(p).setCursorVisible(false);
            }


        }
    }

    /**
     * The data argument only decides whether a payload is built: null or empty returns null.
     * Otherwise the result always wraps one object in an array, for example
     * {"data":[{"title":"Home","tag":"","address1":"...",...}]}.
     */
    private String generateJSON(String data) throws JSONException {

        String parent = "data";

        if (data == null || data.isEmpty()) {
            return null;
        }

        JSONObject objArray[] = new JSONObject[1];
        JSONArray arrayEntry = new JSONArray();
        // With org.json, putting a null value removes the key, so a field restored as null is left
        // out of the object instead of being written as null.
        JSONObject obj = new JSONObject();
        JSONObject objEntry = new JSONObject();

        obj.put("title", title);
        obj.put("tag", tag);
        obj.put("address1", address1);
        obj.put("address2",address2);
        obj.put("zip", zip);
        obj.put("state", state);
        obj.put("city", city);
        obj.put("country", country);
        obj.put("latitude", latitudeStr);
        obj.put("longitude", longitudeStr);
        obj.put("icon", icon);
        objArray[0] = obj;

        arrayEntry.put(objArray[0]);

        objEntry.put(parent, arrayEntry);

        return objEntry.toString();
    }


    /**
     * Validates the required layouts, then builds a Secret from the title, tag and encrypted JSON
     * and inserts it; returns true only when the DAO returned an id greater than -1.
     */
    public boolean insertAddress() {

        boolean result = false;
        int emptyCount = 0;


        Secret secret = new Secret();


        // Colors the hint of each empty required field with the error color and resets filled ones
        // to dark gray, counting the empty ones. For example, an empty title makes emptyCount 1
        // and blocks the insert.
        for (int x = 0; x < textLayouts.size(); x++) {
            if (textLayouts.get(x).getEditText().getText().toString().isEmpty()) {
                textLayouts.get(x).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorError)));
                emptyCount++;
            } else {
                textLayouts.get(x).setDefaultHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.colorDarkGray)));
            }
        }


        if (emptyCount > 0) {

            BaseActivity.setSnackBar(rootLayout, getString(R.string.warn_missing_data));


        }

        else   {

            long newId = -1;

            try {

                secret.setSec_title(title);
                secret.setSec_tag(tag);
                // The JSON is encrypted and Base64-encoded as one string before storage; the
                // category id links the secret back to its category.
                secret.setSec_data(SecurityUtils.encryptBase64(generateJSON(categoryFields)));
                secret.setSec_catid(categoryId);

                // The insert returns the new row id; any exception it throws goes to the catch
                // below with newId still -1.
                newId = daoSession.getSecretDao().insert(secret);

                if (newId > -1)
                {

                    BaseActivity.setSnackBar(rootLayout, getString(R.string.msg_new_record_success));

                    // On success, MainActivity is started directly rather than navigating up.
                    Intent outcome = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(outcome);
                } else {
                    BaseActivity.setSnackBar(rootLayout, getString(R.string.error));
                }


            } catch (Exception ex) {

                // The more specific "2067" substring is tested first, so a message containing both
                // it and "19" gets the record-exists snackbar.
                if (ex.getMessage().contains("2067"))
                { BaseActivity.setSnackBar(rootLayout, getString(R.string.message_record_exists)); }

                else if (ex.getMessage().contains("19")) {
                    BaseActivity.setSnackBar(rootLayout, getString(R.string.title_exists_msg)); }

                else { BaseActivity.setSnackBar(rootLayout, getString(R.string.error)); }



            }

            // Only a successful insert changes newId, so a validation failure or exception returns
            // false.
            if(newId> -1)
            {  result = true; }


        }

        return result;
    }


    /**
     * Category field definition loaded in initDB; generateJSON uses it only as a non-empty gate.
     */
    String categoryFields;
    RelativeLayout rootLayout;
    Button getAddressButton;
    ProgressBar progressBar;

    TextInputEditText titleInput, tagInput, address1Input, address2Input, zipInput, stateInput,
                        cityInput, countryInput, latitudeInput, longitudeInput, iconInput;


    TextInputLayout titleLayout;
    /**
     * Mirrors of the inputs kept by the watchers; they start empty, so untouched fields are saved
     * as empty strings.
     */
    String title = "";
    String tag = "";
    String address1 = "";
    String address2 = "";
    String zip = "";
    String state = "";
    String city = "";
    String country = "";
    String latitudeStr = "";
    String longitudeStr = "";
    String icon = "";


    //Location code
    boolean locationPermissionGranted = false;
    /**
     * Set by requestLocation and cleared by stopLocationUpdates, so removal happens once per
     * registration.
     */
    boolean locationUpdatesActive = false;
    /**
     * Written by the location callback and by the last-location success handler; both start at 0.0
     * before the first fix.
     */
    double longitude, latitude;

}
