/*
 * Lists the stored secrets from a greenDAO session sorted by title, and lets the user search,
 * open, delete or wipe them and fetch a website icon for one entry. onCreate builds the dialogs,
 * the floating menu, the database session and the default categories, then buildRecyleview loads
 * the list and hooks up click, long-click and scroll listeners. A long click opens a contextual
 * action mode. Its delete path confirms through a shared dialog, and its icon path asks an icon
 * service for addresses, downloads the first one, saves it in the app Images folder and rewrites
 * the entry's icon field. Fields such as selectedIndex, secrets, secretData and currentUrl carry
 * state between these steps, so selectedIndex must be set before any action or icon task reads it.
 */
package systems.dradera.bspassword;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import systems.dradera.bspassword.adapters.PasswordAdapter;
import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.FieldModel;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.PasswordModel;
import systems.dradera.bspassword.models.URLModel;
import systems.dradera.bspassword.utils.MyJsonUtils;

/**
 * Relies on members it does not declare itself, such as screenOffReceiver and
 * setLogoutWhenDisPlayOff, which come from BaseActivity or above.
 */
public class MainActivity extends BaseActivity {
    private FloatingActionMenu fam;
    private FloatingActionButton fabAdd, fabSettings, fabReset;
    /**
     * searchFilter keeps the last search text for onSaveInstanceState. currentUrl holds the site
     * value the icon steps last used, and DownloadTask builds its file name from it. secretData
     * holds the decoded data of the selected entry, which DownloadTask and the Glide target read
     * later, so it must be set before they run.
     */
    String searchFilter, positionKey, currentUrl, secretData;
    ProgressBar progressBar;
    RelativeLayout rootLayout;
    RecyclerView recyclerView;
    PasswordAdapter adapter;
    DaoSession daoSession;
    SecretDao secretDao;
    ActionMode mActionMode;
    /**
     * dialog is the one confirmation dialog shared by the delete-one and delete-all paths, and
     * each use replaces its button listeners. passwordDialog asks for the user password before
     * every secret is wiped.
     */
    Dialog dialog, passwordDialog;
    SearchView searchView;
    TextInputEditText passwordInput;
    TextView emptyView, dialogTitle, dialogMessage;
    Button passwordPositiveButton, passwordNegativeButton, dialogPositiveButton, dialogNegativeButton;
    /**
     * Candidate icon addresses for the selected entry. setIcon downloads only the first one, and
     * each icon action clears the list first so a result found for another entry never wins.
     */
    List<String> iconUrls = new ArrayList<>();
    /**
     * The list the adapter was built over. Click and long-click positions index straight into it,
     * so it must be the list passed to the current adapter.
     */
    ArrayList<Secret> secrets;
    /**
     * savedScrollPosition carries the first fully visible row from onPause to onResume.
     * selectedIndex is the row last clicked or long-clicked, and the action mode and every icon
     * step read it. The three counts are refreshed on each scroll event.
     */
    int savedScrollPosition = 0, selectedIndex, totalCount, visibleCount, firstVisiblePosition;
    /**
     * loadLimit grows by loadStep on each getSecretList call, so it reads 30 after the first load,
     * 45 after the second and so on.
     */
    int loadLimit = 15, loadStep = 15;
    /**
     * userScrolled is set by a finger drag and cleared when a fetch starts, so reaching the end
     * through code does not fetch. firstRun stays true through onCreate and turns false in the
     * first onResume, so insertDefaults refreshes category fields only while this instance is
     * being created.
     */
    Boolean userScrolled = false, firstRun = true;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Scratch values for the icon loop in startParsingTask. After the loop they hold the last icon
     * it examined.
     */
    JSONObject iconJson = null;
    String iconUrl = null;
    int iconWidth = 0, iconHeight = 0;

    /**
     * Loads every secret, builds a fresh adapter over them and installs it in the RecyclerView
     * with scroll, click and long-click listeners. A null list makes it return before touching any
     * view. Any exception during setup shows a toast and falls through, and the listener wiring
     * below the try runs only when an adapter exists.
     */
    public void buildRecyleview() {
        try {
            // getSecretList returns null only when no database session exists. In that case the
            // method returns and the screen keeps whatever it showed before.
            secrets = getSecretList();
            if (secrets == null)
                return;
            adapter = new PasswordAdapter(MainActivity.this, secrets);
            recyclerView = findViewById(R.id.rv_main);
            recyclerView.setHasFixedSize(true);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Each build replaces the listener of the one before, so one drag fetches once.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only a finger drag marks the scroll as user driven. Settling or idle states
                    // leave the flag as it was.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userScrolled = true;
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // The sum equals the total exactly when the last row is on screen. For
                    // example, 10 children starting at position 20 in 30 items gives 10 + 20 = 30
                    // and triggers a fetch.
                    if (userScrolled && (visibleCount + firstVisiblePosition == totalCount)) {
                        // The flag is cleared before fetching, so later onScrolled calls from the
                        // same gesture do not start a second fetch.
                        userScrolled = false;
                        fetchData();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "An error occured while loading the data!", Toast.LENGTH_SHORT).show();
            e.getStackTrace();
        }

        // If setup failed before an adapter existed, no click listeners are installed and the
        // empty view is not updated.
        if (adapter == null)
            return;

        adapter.setOnClickListener(new PasswordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The index is kept in the shared field so later steps that read selectedIndex see
                // this row.
                selectedIndex = position;
                Secret secret = secrets.get(position);
                if (secret == null) {
                    Toast.makeText(MainActivity.this, "cannot load data!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // PasswordModel wraps the Secret to supply the values passed as extras. The extra
                // keys set here must match those the details screen reads.
                PasswordModel model = new PasswordModel(secret);
                Intent detailsIntent = new Intent(MainActivity.this, PasswordDetailsActivity.class);
                detailsIntent.putExtra("secid", model.getmSecid());
                detailsIntent.putExtra("catid", model.getCatid());
                detailsIntent.putExtra("title", model.getTitle());
                detailsIntent.putExtra("tag", model.getTag());
                detailsIntent.putExtra("icon", model.getmIcon());
                detailsIntent.putExtra("data", model.getmData());
                detailsIntent.putExtra("isFavorite", model.getmIsFavorite());
                detailsIntent.putExtra("catName", model.getmCategoryName());
                detailsIntent.putExtra("catFields", model.getmCategoryFields());
                startActivity(detailsIntent);
                // Clearing the search before leaving leaves an empty query, so onResume rebuilds
                // the full list when the user comes back.
                resetSearchView();
            }
        });

        // Decides between the empty-state text and the list once the adapter is known.
        setDataVisibility();

        adapter.setOnLongClickListener(new PasswordAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                selectedIndex = position;
                // onCreateActionMode reads selectedIndex to set the title, so the index has to be
                // stored before the mode starts.
                mActionMode = startSupportActionMode(mActionModeCallBack);
            }
        });
    }

    /**
     * Runs a fresh query each call for every Secret ordered by title ascending and returns it as
     * an ArrayList. It also refreshes the secretDao field that the delete, wipe and update paths
     * use. If the list greenDAO builds were not an ArrayList, the cast would throw and
     * buildRecyleview's catch would show its toast.
     */
    private ArrayList<Secret> getSecretList() {
        if (daoSession == null)
            return null;
        secretDao = daoSession.getSecretDao();
        ArrayList<Secret> list = (ArrayList<Secret>) secretDao.queryBuilder().orderAsc(SecretDao.Properties.Sec_title).build().list();
        loadLimit += loadStep;
        return list;
    }

    /**
     * Shows the empty-state text when there is no adapter or it holds zero items, and otherwise
     * shows the list. recyclerView must already be set, which holds because buildRecyleview calls
     * this only after finding the view.
     */
    private void setDataVisibility() {
        emptyView = findViewById(R.id.tv_main_empty);
        if (adapter != null && adapter.getItemCount() != 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress bar, then after a 500 ms delay reruns the query, notifies the adapter and
     * hides the bar again. The Handler binds to the calling thread's looper. Here that is the UI
     * thread, since the scroll listener calls it.
     */
    private void fetchData() {
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSecretList();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Callback for the long-press action mode. Every handler reads secrets at selectedIndex, so
     * the index stored by the long-click listener must still point at a valid row.
     */
    private ActionMode.Callback mActionModeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.main_contextual_action_menu, menu);
            // The mode bar shows the selected entry's title so the user sees which row the actions
            // apply to.
            mode.setTitle(secrets.get(selectedIndex).getSec_title());
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework nothing in the menu changed when it was
            // prepared.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_main_ctx_delete:
                    // The id is captured when the menu item is tapped, so the delete acts on this
                    // row even if selectedIndex changes while the dialog is open.
                    final Long secretId = secrets.get(selectedIndex).getId();
                    // The shared dialog gets new text and new listeners here, replacing those left
                    // by the reset button or an earlier delete.
                    dialogTitle.setText(getResources().getString(R.string.confirm_delete_title));
                    dialogMessage.setText(getResources().getString(R.string.confirm_delete_dialog));

                    dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.isEnabled()) {
                                if (selectedIndex > -1) {
                                    boolean deleted = false;
                                    try {
                                        // A bulk delete by id skips the DAO's entity cache.
                                        // detachAll then drops the cached Secret objects so later
                                        // queries read from the table again.
                                        daoSession.queryBuilder(Secret.class).where(SecretDao.Properties.Id.eq(secretId)).buildDelete().executeDeleteWithoutDetachingEntities();
                                        secretDao.detachAll();
                                        resetSearchView();
                                        deleted = true;
                                    } catch (Exception deleteEx) {
                                        setSnackBar(recyclerView, getString(R.string.error) + ": " + deleteEx.getMessage());
                                    } finally {
                                        // The dialog closes either way; the snackbar, the optional
                                        // auto backup and the relaunch run only after a delete.
                                        dialog.dismiss();
                                        if (!deleted) {
                                            return;
                                        }
                                        setSnackBar(recyclerView, getString(R.string.msg_record_delete_success));
                                        // Backup runs only when the activateAutoBackup preference
                                        // is on. IO errors are printed and do not stop
                                        // the relaunch.
                                        if (Utils.getBooleanPref("activateAutoBackup")) {
                                            BackupUtils autoBckup = new BackupUtils();
                                            try {
                                                autoBckup.autoBackup(MainActivity.this);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Starting a new MainActivity rebuilds the list from the
                                        // database. That new instance runs onCreate again with
                                        // firstRun true, so insertDefaults refreshes category
                                        // fields once more.
                                        Intent recyclerIntent = new Intent(getApplicationContext(), MainActivity.class);
                                        startActivity(recyclerIntent);
                                    }
                                    return;
                                }
                            }
                            // Reached when the button is disabled or the index is negative. No
                            // delete is tried in either case.
                            Toast.makeText(MainActivity.this, "cannot find the record index!", Toast.LENGTH_SHORT).show();
                        }
                    });

                    dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The action mode closes right away. The dialog is a separate window and stays
                    // until one of its buttons is pressed.
                    dialog.show();
                    mode.finish();
                    return true;

                case R.id.action_main_ctx_geticon:

                    // Old candidates are dropped so setIcon cannot pick an address found for
                    // another entry.
                    if (iconUrls.size() > 0)
                        iconUrls.clear();

                    final Secret secret = secrets.get(selectedIndex);
                    if (secret == null) {
                        setSnackBar(rootLayout, "no data!" + selectedIndex);
                        return false;
                    }

                    secretData = secret.getSec_data();
                    try {
                        // Stored data may be base64 text or plain JSON, and only base64 text goes
                        // through SecurityUtils.decryptBase64. On an encoding error the raw value
                        // is kept.
                        secretData = (SecurityUtils.isBase64Encoded(secretData)) ? SecurityUtils.decryptBase64(secretData) : secretData;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String site;

                    try {
                        // Reads the website value from the "data" array. A JSON error is treated
                        // the same as a missing website.
                        site = MyJsonUtils.parseFromJSONString(secretData, "data", "website");
                    } catch (JSONException ex) {
                        site = null;
                        ex.printStackTrace();
                    }

                    // Without a website there is nothing to look up, so the handler returns false
                    // and the mode stays open.
                    if (site == null || site.isEmpty())
                        return false;

                    // Removes an http: or https: prefix together with its two slashes, then every
                    // remaining slash. Only the host part is left when the value was a scheme, a
                    // host and a trailing slash.
                    site = site.replaceAll("((http:|https:)//)", "").replaceAll("[\\/]+", "");

                    // currentUrl keeps the bare host. DownloadTask later strips it again, which
                    // changes nothing, and adds ".png" to make the file name.
                    currentUrl = site;

                    try {

                        // The action handler already runs on the UI thread, so runOnUiThread runs
                        // this runnable at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });


                        String apiUrl = "https://icons.example:7342/";

                        // Retrofit with a Gson converter maps the service reply into URLModel. A
                        // new Retrofit instance is built for every request from this menu item.
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl(apiUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();

                        BestIconAPI service = retrofit.create(BestIconAPI.class);
                        Call<URLModel> call = service.getAllURLs(site);

                        // enqueue sends the request off the main thread. On Android, Retrofit
                        // delivers the callbacks on the main thread, so setIcon and the snackbar
                        // can touch views.
                        call.enqueue(new Callback<URLModel>() {
                            @Override
                            public void onResponse(Call<URLModel> call, Response<URLModel> response) {

                                // Only a successful reply with a body and an icon list fills
                                // iconUrls, and setIcon then downloads its first entry. Any other
                                // reply shows the HTTP status code.
                                if (response.isSuccessful() && response.body() != null && response.body().getIcons() != null) {
                                    List<IconModel> icons = response.body().getIcons();
                                    for (IconModel m : icons) {
                                        iconUrls.add(m.getUrl());
                                    }
                                    setIcon();
                                    return;
                                }
                                setSnackBar(rootLayout, "Error Code: " + response.code());
                            }

                            @Override
                            public void onFailure(Call<URLModel> call, Throwable t) {
                                t.getMessage();
                            }
                        });

                        // This runs as soon as enqueue returns, not when the reply arrives.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Dropping the reference and notifying the adapter redraws the rows once the mode
            // ends.
            mActionMode = null;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows a long snackbar on the given view and centers its text horizontally. A null view shows
     * nothing, for example recyclerView before the list is built. Being static, it can be called
     * without an instance. The text view is found by the Material library's snackbar_text id after
     * show.
     */
    public static void setSnackBar(View view, String message) {
        if (view == null)
            return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        // The cast assumes the snackbar layout's text view, which the Material library provides
        // under that id.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Closes the floating menu with animation and opens CategoryActivity. The search is reset
     * first so the full list is rebuilt in onResume on return. fam stays null until
     * setupFloatingMenu runs, hence the guard.
     */
    public void fab_addOnClick(View v) {
        if (fam == null)
            return;

        resetSearchView();

        Intent generatorIntent = new Intent(getApplicationContext(), CategoryActivity.class);
        if (fam.isOpened()) {
            fam.close(true);
        }

        startActivity(generatorIntent);
    }

    /**
     * Same pattern for SettingsActivity. The search is reset after startActivity, which is still
     * before this screen resumes again.
     */
    public void fab_settingsOnClick(View v) {
        if (fam == null)
            return;

        Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
        if (fam.isOpened()) {
            fam.close(true);
        }

        startActivity(settingsIntent);
        resetSearchView();
    }

    /**
     * Confirms a wipe of every secret in two steps: the shared dialog first, then the password
     * dialog opened by confirmToDelete. With no rows loaded it only shows a snackbar, and no
     * dialog opens.
     */
    public void fab_resetOnClick(View v) {

        if (fam == null)
            return;

        if (fam.isOpened()) {
            fam.close(true);
        }

        if (secrets == null || secrets.size() == 0) {
            setSnackBar(recyclerView, getString(R.string.no_records_to_delete));
            return;
        }

        dialogTitle.setText(getResources().getString(R.string.confirm_reset_dialog_title));
        dialogMessage.setText(getResources().getString(R.string.confirm_reset_dialog));

        // This listener replaces any delete-one listener the action mode put on the same button.
        dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled()) {
                    // confirmToDelete shows the password dialog, and this dialog is dismissed
                    // right after. The password dialog's negative button also dismisses dialog in
                    // case it is still showing.
                    confirmToDelete();
                    dialog.dismiss();
                }
            }
        });

        dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the single reusable confirmation dialog and keeps its title, message and buttons in
     * fields. It must run before the action mode or the reset button use them, and onCreate calls
     * it before building the list.
     */
    private void initDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.widget_dialog);
        dialogTitle = dialog.findViewById(R.id.tv_dialog_title);
        dialogMessage = dialog.findViewById(R.id.tv_dialog);
        dialogPositiveButton = dialog.findViewById(R.id.btn_dialog_positive);
        dialogNegativeButton = dialog.findViewById(R.id.btn_dialog_negative);
    }


    /**
     * Builds the password dialog once and sets its caution text. confirmToDelete attaches fresh
     * button listeners each time it opens the dialog.
     */
    private void initInputPasswordDialog() {
        passwordDialog = new Dialog(this);
        passwordDialog.setContentView(R.layout.widget_password_dialog);
        TextView textViewCaution = passwordDialog.findViewById(R.id.tv_widget_password_dialog_caution);
        passwordInput = passwordDialog.findViewById(R.id.et_input_password);
        passwordPositiveButton = passwordDialog.findViewById(R.id.btn_input_password_positive);
        passwordNegativeButton = passwordDialog.findViewById(R.id.btn_input_password_negative);
        textViewCaution.setText(getResources().getText(R.string.caution_database_reset));
    }

    /**
     * Shows the password dialog and, on a correct password, deletes every secret and rebuilds the
     * list. Listeners are set on each call, so the latest call decides what the buttons do.
     */
    private void confirmToDelete() {

        passwordPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isEnabled()) {

                    // The input is trimmed, so a password of only spaces counts as empty.
                    String password = passwordInput.getText().toString().trim();

                    // An empty input shows a warning and leaves the dialog open for another try.
                    if (password == null || password.isEmpty()) {
                        Toast.makeText(MainActivity.this, getString(R.string.warn_missing_data), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The typed text is checked through SecurityUtils.isPasswordMatch with this
                    // activity as context.
                    boolean isPasswordMatch = SecurityUtils.isPasswordMatch(MainActivity.this, password);
                    if (isPasswordMatch) {
                        // Deletes every Secret row in one statement. daoSession.clear then empties
                        // the session caches, so buildRecyleview reads the now empty table and
                        // shows the empty view.
                        secretDao.queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                        daoSession.clear();
                        buildRecyleview();
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                    }
                    // Both outcomes clear the typed text so it is gone when the dialog opens next
                    // time.
                    passwordInput.setText("");
                    passwordDialog.dismiss();
                }
            }
        });

        // Cancelling also closes the first confirmation dialog if it is still open.
        passwordNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        passwordDialog.show();
    }

    /**
     * Inflates the action menu and sets up the search view. It links the view to this activity's
     * searchable configuration, hides the submit button, lets it take the full toolbar width and
     * shows a done key. Each text change stores the filter and applies it to the adapter, and
     * closing the view resets it. searchView is set only here, so it stays null until the menu
     * exists, and resetSearchView and onResume check for that.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_action_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_main_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        ComponentName componentName = new ComponentName(this, MainActivity.class);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        }
        searchView.setSubmitButtonEnabled(false);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the list exists there is nothing to filter, and the text is not stored.
                if (adapter == null)
                    return false;
                searchFilter = newText;
                adapter.getFilter().filter(newText);
                return false;
            }
        };

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                resetSearchView();
                return false;
            }
        });

        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    /**
     * Refresh rebuilds the list from the database. Every item, handled or not, is still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_main_refresh:
                buildRecyleview();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters. The layout is set before any view lookup, and the dialogs are built
     * before handlers use them. daoSession is fetched before addDefaultCategories and
     * buildRecyleview, which both do nothing without it. rootLayout and progressBar are looked up
     * before the list is built because its listeners and the icon steps use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        if (savedInstanceState != null) {
            // Restores the search text saved under "myfilter" by onSaveInstanceState.
            searchFilter = savedInstanceState.getString("myfilter");
            if (adapter != null)
                adapter.getFilter().filter(searchFilter);
        }

        // Initializes the mobile ads library before any ad view is used.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        initDialog();

        try {
            // Copies the bundled images into the app image folder. An IO failure is printed and
            // startup continues.
            saveDefaultImages();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setLogoutWhenDisPlayOff();
        setupFloatingMenu();

        initInputPasswordDialog();

        try {
            // getApplication is cast to MyApp to reach its DAO session. A failure is swallowed and
            // leaves daoSession null, which leaves the list empty.
            MyApp app = (MyApp) getApplication();
            daoSession = app.getDaoSession();
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // Default categories are inserted, or refreshed because firstRun is still true, on
            // every creation of this screen.
            addDefaultCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootLayout = findViewById(R.id.relay_main);
        progressBar = findViewById(R.id.pb_main);
        buildRecyleview();

        // On a fresh start there is no saved state to restore a scroll position from.
        if (savedInstanceState == null) return;

        int restoredIndex = savedInstanceState.getInt(positionKey);
        recyclerView.scrollToPosition(restoredIndex);
    }

    /**
     * Saves the search text under "myfilter". The scroll position is not saved in the bundle. It
     * lives in savedScrollPosition across pause and resume.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("myfilter", searchFilter);
    }

    /**
     * Reads the same key again after onStart, which only refreshes the field.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchFilter = savedInstanceState.getString("myfilter");
    }

    /**
     * The list is rebuilt on every resume unless a search query is active, so a filtered result is
     * not replaced by the full list. After a rebuild the position stored in onPause is restored
     * once and then reset to 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        // firstRun turns false here, after onCreate has already run insertDefaults with it true.
        if (firstRun) {
            firstRun = false;
        }

        // searchView is null before the options menu is created, and that case also counts as no
        // active query.
        if (searchView == null || searchView.getQuery() == null || searchView.getQuery().toString().isEmpty()) {
            buildRecyleview();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPosition(savedScrollPosition);
            savedScrollPosition = 0;
        }
    }

    /**
     * Records the first fully visible row so onResume can scroll back to it after rebuilding.
     */
    @Override
    protected void onPause() {
        super.onPause();
        savedScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // screenOffReceiver is registered only when auto-lock is on; unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if (screenOffReceiver != null)
            unregisterReceiver(screenOffReceiver);
    }

    /**
     * Collapses the search view, clears its query without submitting and drops focus. The empty
     * query lets the next onResume rebuild the full list. It does nothing before the options menu
     * exists.
     */
    private void resetSearchView() {
        if (searchView != null) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    /**
     * Scales images wider than 32 pixels to 32 wide and divides the height by the integer ratio
     * width / 32. Narrower images are returned unchanged. For 64 x 64 the ratio is 2 and the
     * result is 32 x 32. For 128 x 96 the ratio is 4 and the result is 32 x 24. Scaling uses no
     * filtering.
     */
    public Bitmap resizeImage(Bitmap originalImage) {
        int desiredHeight, desiredWidth;
        desiredWidth = originalImage.getWidth();
        desiredHeight = originalImage.getHeight();

        if (desiredWidth > 32) {
            desiredHeight = desiredHeight / (desiredWidth / 32);
            desiredWidth = 32;

            originalImage = Bitmap.createScaledBitmap(originalImage,
                    desiredWidth, desiredHeight, false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            originalImage.compress(Bitmap.CompressFormat.PNG, 70, byteArrayOutputStream);
        }
        return originalImage;

    }

    /**
     * Writes the bitmap into the private Images app folder under the given name and returns a Uri
     * built from the absolute path. It encodes as WEBP at quality 100 whatever extension the name
     * has. An IO error is printed, and the Uri is still returned.
     */
    protected Uri saveBitmap(Bitmap bitmapImage, String fileName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir("Images") resolves to the app_Images folder in the app data directory.
        // saveDefaultImages and the icon tasks check that folder as ImageConstants.IMAGE_PATH, so
        // the file names written here must match the names they build.
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File myPath = new File(directory, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            bitmapImage.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.parse(myPath.getAbsolutePath());
    }

    /**
     * Copies bundled drawables into the image folder once each. The names are the operating system
     * names from the string array, lowercased to match resource names, plus fixed card and mail
     * names. Names without a decodable drawable are skipped, and an existing file is never
     * overwritten.
     */
    public void saveDefaultImages() throws IOException {
        List<String> imageNames = new ArrayList<>();

        imageNames.addAll(Arrays.asList(getResources().getStringArray(R.array.operating_systems)));
        ListIterator<String> iterator = imageNames.listIterator();
        while (iterator.hasNext()) {
            // Lowercasing in place through the iterator keeps the order and avoids a second list.
            iterator.set(iterator.next().toLowerCase());
        }

        imageNames.add("amex");
        imageNames.add("diners");
        imageNames.add("jcb");
        imageNames.add("master");
        imageNames.add("visa");
        imageNames.add("discover");
        imageNames.add("yahoo");
        imageNames.add("gmail");

        for (String imageName : imageNames) {

            int resId = getResources().getIdentifier(imageName, "drawable", getPackageName());

            if (resId == -1) {
                continue;
            }

            Bitmap icon;
            try {
                icon = BitmapFactory.decodeResource(getResources(), resId);
                if (icon == null)
                    continue;
            } catch (Exception ex) {
                continue;
            }

            // yahoo and gmail get ".com" added, giving the host plus ".png" form that the icon
            // tasks also use for downloaded files.
            if (imageName.equals("yahoo"))
                imageName = imageName + ".com";

            if (imageName.equals("gmail"))
                imageName = imageName + ".com";

            // IMAGE_PATH is the folder getDir("Images") gives saveBitmap.
            File pngFile = new File(ImageConstants.IMAGE_PATH, "/" + imageName + ".png");

            // An existing file is left as it is, so later starts do not rewrite images already
            // copied.
            if (pngFile.exists())
                continue;

            // An IO error here leaves the method, and the remaining names are not copied. onCreate
            // prints the error and goes on.
            FileOutputStream out = new FileOutputStream(pngFile);
            icon.compress(Bitmap.CompressFormat.WEBP, 100, out);
            out.flush();
            out.close();
        }
    }

    /**
     * Writes title, tag and data into the entity and saves it. The data string first goes through
     * SecurityUtils.encryptBase64, which matches the base64 check that readers apply. secretDao
     * must already be set, which getSecretList does.
     */
    public void updateIcon(Secret secret, String title, String tag, String data) throws UnsupportedEncodingException {
        secret.setSec_title(title);
        secret.setSec_tag(tag);
        secret.setSec_data(SecurityUtils.encryptBase64(data));
        secretDao.update(secret);
    }

    /**
     * Sets the value stored under the lowercased oldKey to newKey in every object of the "data"
     * array, adding the key where it is missing. It returns the last object visited, or null for
     * an empty array. Only values change, and key names stay. Example: data [{"icon":"/a.png"}]
     * with oldKey "Icon" and newKey "/b.png" returns {"icon":"/b.png"}. The objects are changed in
     * place. A missing or non-array "data" throws JSONException.
     */
    public JSONObject updateJSONKey(JSONObject jsonData, String oldKey, String newKey) throws JSONException {
        JSONArray jsonarray = jsonData.getJSONArray("data");

        JSONObject jsonobject = null;

        oldKey = oldKey.toLowerCase();

        // get the old key
        for (int i = 0; i < jsonarray.length(); i++) {
            jsonobject = jsonarray.getJSONObject(i);
            if (jsonobject.has(oldKey)) {
                Iterator<String> it = jsonobject.keys();
                while (it.hasNext()) {
                    String current_key = it.next();
                    if (current_key.equals(oldKey)) {
                        jsonobject.put(oldKey, newKey);
                    }
                }
            } else
                jsonobject.put(oldKey, newKey);
        }
        return jsonobject;
    }

    /**
     * Lowercases every element of the list in place and returns the iterator, which then stands
     * past the last element.
     */
    public static ListIterator<String> replace(List<String> list) {
        ListIterator<String> itr = list.listIterator();
        while (itr.hasNext()) {
            String replaced = itr.next();
            itr.set(replaced.toLowerCase());
        }
        return itr;
    }

    /**
     * Returns the icon service address followed by url, and records url unchanged in currentUrl
     * for the file name DownloadTask builds.
     */
    public String setUrl(String url) {
        String addrUrl = "https://icons.example:7342/" + url;
        currentUrl = url;
        return addrUrl;
    }


    /**
     * Replaces every whole word "http" with "https" and parses the result. An existing "https"
     * stays as it is, because there is no word boundary between "http" and a following "s".
     * Malformed text gives null, which setIcon passes on to DownloadTask.
     */
    protected URL toHttpsUrl(String httpUrlString) {
        try {
            String httpsUrlString = httpUrlString.replaceAll("\\bhttp\\b", "https");
            return new URL(httpsUrlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs one Volley GET for mUrl on the task's background thread and blocks up to 10 s on a
     * RequestFuture. It returns the JSON object, or null on interruption, failure or timeout. The
     * future acts as both success and error listener, so a Volley error arrives as
     * ExecutionException. The progress bar is shown through runOnUiThread and hidden in
     * onPostExecute.
     */
    private class IconRequestTask extends AsyncTask<Void, Void, JSONObject> {

        private Context mContext;
        private String mUrl;
        private RequestQueue mQueue;

        public IconRequestTask(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        @Override
        protected JSONObject doInBackground(Void... urls) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            JSONObject response = null;

            // Request a JSON response from the provided URL.
            final RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();

            JsonObjectRequest jsonRequest = null;

            // The request queue is the shared one from MyApp, and the tag marks these requests as
            // a group in that queue.
            mQueue = MyApp.getInstance().getRequestQueue();

            // An empty JSONObject is passed as the request body.
            jsonRequest = new JsonObjectRequest(Request.Method.GET, mUrl, new JSONObject(), requestFuture, requestFuture);
            jsonRequest.setTag("iconparser");

            mQueue.add(jsonRequest);

            try {
                // get blocks this background thread only, and the result or null goes to whoever
                // called execute().get.
                response = requestFuture.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Downloads the image at the first URL and decodes it on a background thread. onPostExecute,
     * on the UI thread, saves it and points the selected entry's icon field at it. It reads
     * selectedIndex, currentUrl and secretData as left by the step that started it, so those must
     * not change while it runs.
     */
    public class DownloadTask extends AsyncTask<URL, Void, Bitmap> {

        protected void onPreExecute() {

        }

        protected Bitmap doInBackground(URL... urls) {

            // Only the first URL is used, even if more are passed.
            URL url = urls[0];
            url.toString();
            HttpURLConnection urlConnection = null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                // BitmapFactory returns null when the stream is not a decodable image, and
                // onPostExecute then shows an error snackbar.
                return BitmapFactory.decodeStream(new BufferedInputStream(inputStream));

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        protected void onPostExecute(Bitmap bitmap) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

            if (bitmap != null) {

                // The file name is currentUrl without scheme and slashes, plus ".png". From the
                // action-mode path currentUrl is already the bare host. From startParsingTask it
                // is the raw website value, and the stripping matters there.
                String site = currentUrl.replaceAll("((http:|https:)//)", "").replaceAll("[\\/]+", "");
                site = site + ".png";

                final Secret secret = secrets.get(selectedIndex);
                if (secret == null) {
                    setSnackBar(rootLayout, "no data!" + selectedIndex);
                    return;
                }

                // secretData was decoded by the caller. The base64 check below decodes it again
                // only if it still looks encoded.
                String fieldData = secretData;
                String newTitle = secret.getSec_title();
                String newTag = secret.getSec_tag();

                JSONObject jarrData = new JSONObject();

                try {

                    // check old data if exists or not
                    if (fieldData == null || fieldData.isEmpty()) {
                        setSnackBar(rootLayout, "no field data");
                        return;
                    }

                    // decrypt if required
                    if (SecurityUtils.isBase64Encoded(fieldData)) {
                        fieldData = SecurityUtils.decryptBase64(fieldData);
                    }

                    // create json object
                    JSONObject oldJarrData = new JSONObject(fieldData);

                    // update the old icon name with new name
                    String updateMessage = "json data before update:" + oldJarrData.toString();
                    // The icon field's value becomes a slash followed by the file name, for
                    // example "/host.png". The key is looked up by the localized field_icon label,
                    // lowercased.
                    JSONObject newData = updateJSONKey(oldJarrData, getString(R.string.field_icon), "/" + site);
                    updateMessage = "json data after update:" + newData.toString();

                    if (newData == null || newData.toString().isEmpty()) {
                        setSnackBar(rootLayout, "not updated!");
                        return;
                    }

                    // create json array
                    JSONArray newJsonArray = new JSONArray();
                    // The updated object is wrapped back into an object whose "data" key holds an
                    // array, the same shape the website lookup reads. Only the object returned by
                    // updateJSONKey goes into the new array.
                    newJsonArray.put(newData);
                    jarrData.put("data", newJsonArray);
                    updateMessage = "jarr data:" + jarrData.toString();

                } catch (JSONException ev) {
                    ev.printStackTrace();
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }

                File pngFile = new File(ImageConstants.IMAGE_PATH, site);

                // When a file of that name already exists, the image is not written again and only
                // the entry is updated.
                if (pngFile.exists()) {
                    try {
                        updateIcon(secret, newTitle, newTag, jarrData.toString());
                        adapter.notifyDataSetChanged();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    setSnackBar(rootLayout, "updating the icon...");
                    return;
                }

                // A new download is scaled to at most 32 pixels wide before it is saved.
                bitmap = resizeImage(bitmap);
                Uri resizedFileUri = saveBitmap(bitmap, site);
                try {
                    updateIcon(secret, newTitle, newTag, jarrData.toString());
                    adapter.notifyDataSetChanged();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                setSnackBar(rootLayout, getResources().getString(R.string.snackbar_update_success));
                adapter.notifyDataSetChanged();

            } else {
                Snackbar.make(rootLayout, "Error!", Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Icon lookup through Volley. It reads the selected entry's website and builds the request
     * address with setUrl. A worker thread then waits for IconRequestTask and hands the reply to
     * the UI thread, where the first icon of at least 32 by 32 is kept and setIcon downloads it.
     * Decoding or JSON errors in the stored data are thrown to the caller. A missing website stops
     * with a snackbar.
     */
    public void startParsingTask() throws UnsupportedEncodingException, JSONException {

        if (!iconUrls.isEmpty())
            iconUrls.clear();

        secretData = secrets.get(selectedIndex).getSec_data();

        secretData = (SecurityUtils.isBase64Encoded(secretData)) ? SecurityUtils.decryptBase64(secretData) : secretData;

        String url = MyJsonUtils.parseFromJSONString(secretData, "data", "website");

        // setUrl also stores the raw website in currentUrl, which DownloadTask later strips to
        // make the file name.
        if (url == null || url.isEmpty())
            url = "";
        else
            url = setUrl(url);

        if (url == null || url.isEmpty()) {
            setSnackBar(rootLayout, "url not entered!");
            return;
        }

        final String finalUrl = url;
        // The wait runs on its own thread because AsyncTask.get blocks its caller, and calling it
        // on the UI thread would freeze the screen.
        Thread thread = new Thread() {

            @Override
            public void run() {

                JSONObject response = null;
                try {
                    // The outer wait is also 10 s, the same as IconRequestTask's own wait, so a reply
                    // near that limit can time out here first and leave response null.
                    response = new IconRequestTask(getApplicationContext(), finalUrl).execute().get(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                final JSONObject finalResponse = response;
                // Both runnables are posted to the UI thread in order, so setIcon runs after this
                // loop has filled iconUrls.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        if (finalResponse != null) {
                            try {
                                JSONArray iconArray = finalResponse.getJSONArray("icons");

                                if (iconArray == null || iconArray.length() == 0)
                                    return;

                                // The first icon with both width and height at least 32 is taken
                                // and the loop stops. For icons 16x16, 48x48 and 32x32 in that
                                // order, 48x48 is chosen.
                                for (int i = 0; i < iconArray.length(); i++) {
                                    iconJson = iconArray.getJSONObject(i);
                                    iconUrl = iconJson.getString("url");
                                    iconWidth = iconJson.getInt("width");
                                    iconHeight = iconJson.getInt("height");

                                    if (iconWidth == 32 && iconHeight == 32) {
                                        iconUrls.add(iconUrl);
                                        break;
                                    } else if (iconWidth >= 32 && iconHeight >= 32) {
                                        iconUrls.add(iconUrl);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        setSnackBar(rootLayout, "No response!");
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setIcon();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Starts a DownloadTask for the first candidate, switched to https. It does nothing when the
     * list is empty.
     */
    public void setIcon() {
        if (iconUrls != null && iconUrls.size() > 0) {
            // toHttpsUrl gives null for malformed text, and DownloadTask receives that null.
            URL url = toHttpsUrl(iconUrls.get(0));
            new DownloadTask().execute(url);
        }
    }

    /**
     * Does the same update as DownloadTask but loads through Glide. The selected entry's website
     * is added to the icon service address, and the bitmap arrives in a 32 x 32 target on the UI
     * thread. An existing file is kept and only the record is updated. Otherwise the bitmap is
     * saved as delivered, without resizeImage. Decoding or JSON errors in the stored data are
     * thrown to the caller.
     */
    public void setIconWithGlide() throws UnsupportedEncodingException, JSONException {
        final Secret secret = secrets.get(selectedIndex);
        if (secret == null) {
            setSnackBar(rootLayout, "no data!" + selectedIndex);
            return;
        }

        secretData = secret.getSec_data();
        secretData = (SecurityUtils.isBase64Encoded(secretData)) ? SecurityUtils.decryptBase64(secretData) : secretData;

        final String website = MyJsonUtils.parseFromJSONString(secretData, "data", "website");

        if (website == null || website.isEmpty())
            return;

        // The CustomTarget size asks Glide for a 32 x 32 bitmap, and the result comes back on the
        // main thread.
        Glide.with(this)
                .asBitmap()
                .load("https://icons.example:7342/" + website + "&size=16..32..18")
                .into(new CustomTarget<Bitmap>(32, 32) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (bitmap == null) {
                            setSnackBar(rootLayout, "icon not found!");
                            return;
                        }

                        // The file name is built from website with scheme and slashes removed and
                        // ".png" added, the same form DownloadTask uses.
                        String site = website.replaceAll("((http:|https:)//)", "").replaceAll("[\\/]+", "") + ".png";

                        String fieldData = secretData;
                        String newTitle = secret.getSec_title();
                        String newTag = secret.getSec_tag();

                        JSONObject jarrData = new JSONObject();

                        try {

                            // check old data if exists or not
                            if (fieldData == null || fieldData.isEmpty()) {
                                setSnackBar(rootLayout, "no field data");
                                return;
                            }

                            // decrypt if required
                            if (SecurityUtils.isBase64Encoded(fieldData)) {
                                fieldData = SecurityUtils.decryptBase64(fieldData);
                            }

                            // create json object
                            JSONObject oldJarrData = new JSONObject(fieldData);

                            // update the old icon name with new name
                            String updateMessage = "json data before update:" + oldJarrData.toString();
                            JSONObject newData = updateJSONKey(oldJarrData, getString(R.string.field_icon), "/" + site);
                            updateMessage = "json data after update:" + newData.toString();

                            if (newData == null || newData.toString().isEmpty()) {
                                setSnackBar(rootLayout, "not updated!");
                                return;
                            }

                            // create json array
                            JSONArray newJsonArray = new JSONArray();
                            newJsonArray.put(newData);
                            jarrData.put("data", newJsonArray);
                            updateMessage = "jarr data:" + jarrData.toString();

                        } catch (JSONException | UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }

                        File pngFile = new File(ImageConstants.IMAGE_PATH, site);

                        // If the file already exists, the download is not written and only the
                        // record changes.
                        if (pngFile.exists()) {
                            try {
                                updateIcon(secret, newTitle, newTag, jarrData.toString());
                                setSnackBar(rootLayout, "succesfully updated the icon...");
                                adapter.notifyDataSetChanged();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        // The bitmap is saved without resizeImage. Glide has already sized it to
                        // the 32 x 32 target.
                        saveBitmap(bitmap, site);
                        try {
                            updateIcon(secret, newTitle, newTag, jarrData.toString());
                            setSnackBar(rootLayout, getResources().getString(R.string.snackbar_update_success));
                            adapter.notifyDataSetChanged();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Nothing outside onResourceReady holds the bitmap, so there is nothing to
                    // release when the load is cleared.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Downloads one fixed icon through DownloadTask. The result still goes to the entry at
     * selectedIndex, with the file name taken from currentUrl.
     */
    public void setOneIcon() {
        URL url = toHttpsUrl("https://icons.example:7342/google.com?size=32..50..120");
        new DownloadTask().execute(url);
    }

    /**
     * Builds the field list of each built-in category as a JSON array of Gson-serialized
     * FieldModel objects and passes it to insertDefaults with a fixed code and icon. Each array is
     * put together as text, with brackets and commas added by hand, so the last entry of each list
     * has no trailing comma. setLength(0) empties the buffer before the next category. Field ids
     * count up from 1 in list order.
     */
    private void addDefaultCategories() throws JSONException {

        StringBuilder typeList = new StringBuilder();
        Gson gson = new Gson();

        /* generic types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, false, false, false, getString(R.string.field_username))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, true, true, true, false, false, false, false, false, getString(R.string.password))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");


        // The code string, here "membership", is the lookup key in insertDefaults. A changed code
        // would make the next start insert a new category beside the old one.
        insertDefaults(getString(R.string.static_group_default), "membership", String.valueOf(typeList), "drawable/ic_globe_32dp");
        typeList.setLength(0);

        /* email  types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, false, false, false, getString(R.string.field_email))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, true, true, false, false, false, false, false, false, getString(R.string.password))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_recovery_email))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_recovery_phone))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, true, false, false, false, false, false, false, false, getString(R.string.field_security_question))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, true, false, false, false, false, false, false, false, getString(R.string.field_security_answer))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(11, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_email), "email", String.valueOf(typeList), "drawable/ic_email_sign_32dp");
        typeList.setLength(0);

        /* credit card types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, true, false, true, false, false, false, true, false, getString(R.string.field_card_no))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_card_holder))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_card_type))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_date))) + ",");
        // Labels written as literals stay the same in every language, unlike those read with
        // getString.
        typeList.append(gson.toJson(new FieldModel(7, true, false, false, false, false, false, true, false, "CVV")) + ","); // cvv
        typeList.append(gson.toJson(new FieldModel(8, true, false, false, false, false, false, true, false, "PIN")) + ","); // PIN
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, false, false, false, getString(R.string.field_bank))) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(11, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_credit_card), "creditcard", String.valueOf(typeList), "drawable/ic_creditcard_32dp");
        typeList.setLength(0);

        /* sim card types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, true, false, false, "GSMNo")) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_gsm_operator))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, "SIMNo")) + ",");
        typeList.append(gson.toJson(new FieldModel(6, true, false, false, false, false, false, true, false, "PIN1")) + ","); // PIN
        typeList.append(gson.toJson(new FieldModel(7, true, false, false, false, false, false, true, false, "PIN2")) + ","); // PIN
        typeList.append(gson.toJson(new FieldModel(8, true, false, false, false, false, false, true, false, "PUK1")) + ",");
        typeList.append(gson.toJson(new FieldModel(9, true, false, false, false, false, false, true, false, "PUK2")) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(11, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(12, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_sim_card), "simcard", String.valueOf(typeList), "drawable/ic_sim_card_white_32dp");
        typeList.setLength(0);

        /* address types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, false, false, false, getString(R.string.field_address_line1))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_address_line2))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_zip_code))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_state))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, false, false, false, false, false, getString(R.string.field_city))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, false, false, false, false, true, getString(R.string.field_country))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, false, false, false, getString(R.string.field_latitude))) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, false, false, false, false, false, getString(R.string.field_longitude))) + ",");
        typeList.append(gson.toJson(new FieldModel(11, false, false, false, true, false, false, false, false, getString(R.string.field_icon))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_address), "address", String.valueOf(typeList), "drawable/ic_address_32dp");
        typeList.setLength(0);

        /* social media types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, false, false, false, false, false, false, getString(R.string.field_nickname))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_email))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, true, true, false, false, false, false, false, false, getString(R.string.password))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_recovery_email))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_smedia), "social", String.valueOf(typeList), "drawable/ic_social_network_32dp");
        typeList.setLength(0);

        /* Identity types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, true, false, false, false, false, false, false, false, getString(R.string.field_national_id))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_tax_number))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_social_security))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_personal_ids), "personalid", String.valueOf(typeList), "drawable/ic_personal_identity_black_32dp");
        typeList.setLength(0);

        /* computer login types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, false, false, false, getString(R.string.field_username))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, true, true, true, false, false, false, false, false, getString(R.string.password))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_domain_name))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_ip_address))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, false, false, false, false, false, getString(R.string.field_operating_system))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_computer_login), "computerLogin", String.valueOf(typeList), "drawable/ic_computer_black_32dp");
        typeList.setLength(0);

        /* bank account types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, false, false, false, false, false, false, getString(R.string.field_bank))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, false, false, false, false, false, false, getString(R.string.field_country))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_account_no))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_iban))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, false, false, false, false, false, getString(R.string.field_currency))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, false, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, false, false, true, getString(R.string.note))) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, true, false, false, false, false, getString(R.string.field_icon))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_bank_account), "bankAccount", String.valueOf(typeList), "drawable/ic_account_balance_black_32dp");
        typeList.setLength(0);

        /* wifi network types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, true, false, false, false, false, false, getString(R.string.field_location))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, true, false, false, false, false, false, getString(R.string.field_ssid))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_username))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, true, true, true, false, false, false, false, false, getString(R.string.password))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_wifi), "wifiNetwork", String.valueOf(typeList), "drawable/ic_wifi_network_32dp");
        typeList.setLength(0);


        /* company types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, false, false, false, false, false, false, getString(R.string.field_registration_country))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, true, false, false, false, false, false, getString(R.string.field_company_name))) + ",");
        typeList.append(gson.toJson(new FieldModel(5, false, false, false, false, false, false, false, false, getString(R.string.field_tax_number))) + ",");
        typeList.append(gson.toJson(new FieldModel(6, false, false, false, false, false, false, false, false, getString(R.string.field_address_line1))) + ",");
        typeList.append(gson.toJson(new FieldModel(7, false, false, false, false, false, false, false, false, getString(R.string.field_address_line2))) + ",");
        typeList.append(gson.toJson(new FieldModel(8, false, false, false, false, false, false, false, false, getString(R.string.field_company_representative))) + ",");
        typeList.append(gson.toJson(new FieldModel(9, false, false, false, false, false, true, false, false, getString(R.string.field_phone_number))) + ",");
        typeList.append(gson.toJson(new FieldModel(10, false, false, false, false, false, true, false, false, getString(R.string.field_fax))) + ",");
        typeList.append(gson.toJson(new FieldModel(11, false, false, false, false, false, false, false, false, getString(R.string.field_email))) + ",");
        typeList.append(gson.toJson(new FieldModel(12, false, false, false, true, false, false, false, false, getString(R.string.field_website))) + ",");
        typeList.append(gson.toJson(new FieldModel(13, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(14, false, false, false, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_company), "company", String.valueOf(typeList), "drawable/ic_building_32dp");
        typeList.setLength(0);

        /* secret note types */
        typeList.append("[");
        typeList.append(gson.toJson(new FieldModel(1, false, false, true, false, false, false, false, false, getString(R.string.title))) + ",");
        typeList.append(gson.toJson(new FieldModel(2, false, false, false, false, false, false, false, false, getString(R.string.tag))) + ",");
        typeList.append(gson.toJson(new FieldModel(3, false, false, false, true, false, false, false, false, getString(R.string.field_icon))) + ",");
        typeList.append(gson.toJson(new FieldModel(4, false, false, true, false, false, false, false, true, getString(R.string.note))));
        typeList.append("]");

        insertDefaults(getString(R.string.static_group_note), "secretNote", String.valueOf(typeList), "drawable/note_32dp");
    }


    /**
     * Looks up categories by code. When one exists and firstRun is true, its field list is
     * overwritten with the current one. When none exists, a new category is inserted with name,
     * code, fields and icon. Without a session it does nothing. A failed lookup shows a toast, and
     * a failed update throws RuntimeException out of onCreate.
     */
    private void insertDefaults(String grpName, String grpData, String fields, String grpIconFlag) {

        if (daoSession == null)
            return;

        // check if defaults exists
        AbstractDao categoryDao = daoSession.getCategoryDao();
        List<Category> list;
        try {
            QueryBuilder<Category> qb = categoryDao.queryBuilder();
            // Cat_code identifies a built-in category, so a code that is already stored never gets
            // a duplicate row.
            qb.where(CategoryDao.Properties.Cat_code.eq(grpData));
            list = qb.list();
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.err_adding_default_categories) + ":" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        Category category = new Category();

        if (list.size() > 0) {
            // firstRun is true during onCreate, so each new instance of this screen rewrites the
            // stored field lists, including the relaunch after a delete. Only the first matching
            // row is refreshed.
            if (firstRun) {
                try {
                    list.get(0).setCat_fields(fields);
                    categoryDao.update(list.get(0));
                } catch (Exception ex1) {
                    throw new RuntimeException("Error updating category fields! ", ex1);
                }
            }
        } else {
            // The icon value is a "drawable/..." resource reference string, stored as given.
            try {
                category.setCat_category(grpName);
                category.setCat_code(grpData);
                category.setCat_fields(fields);
                category.setCat_icon(grpIconFlag);
                // Exceptions during insert are not shown.
                daoSession.getCategoryDao().insert(category);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the installed version name from the package manager. Throws NameNotFoundException if
     * the package cannot be found.
     */
    public String getVersionName() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String currentVersionName = packageInfo.versionName;
        return currentVersionName;
    }

    /**
     * Number of back presses within the current 30 s window.
     */
    int backPressCount = 0;

    /**
     * Back does not leave on the first press. Each press shows the exit hint, and the second press
     * logs out through TokenGenerator and finishes. Every press also starts a new 30 s timer that
     * sets the count back to 0, so two presses more than 30 s apart do not exit.
     */
    @Override
    public void onBackPressed() {
        backPressCount++;
        setSnackBar(recyclerView, getResources().getString(R.string.exit_dialog));
        if (backPressCount == 2) {
            backPressCount = 0;
            TokenGenerator.logout(this);
            finish();
        }
        // The count is reset when the timer finishes, not on each tick. The timer runs 30000 ms
        // with 1000 ms ticks.
        new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                backPressCount = 0;
            }

        }.start();
    }


    /**
     * Finds the floating menu and its three buttons and sets their icons through
     * Utils.setVectorForPreLollipop. The menu closes on a touch outside it. The fab click handlers
     * check fam for null because it stays null until this runs.
     */
    public void setupFloatingMenu() {

        fam = findViewById(R.id.fab_menu);
        fam.setClosedOnTouchOutside(true);
        fabAdd = findViewById(R.id.fab_add);
        fabSettings = findViewById(R.id.fab_settings);
        fabReset = findViewById(R.id.fab_reset);

        Drawable drawable = Utils.setVectorForPreLollipop(R.drawable.ic_add_white_24dp, this);
        fabAdd.setImageDrawable(drawable);

        drawable = Utils.setVectorForPreLollipop(R.drawable.ic_settings_white_24dp, this);
        fabSettings.setImageDrawable(drawable);

        drawable = Utils.setVectorForPreLollipop(R.drawable.ic_delete_white_24dp, this);
        fabReset.setImageDrawable(drawable);
    }

}
