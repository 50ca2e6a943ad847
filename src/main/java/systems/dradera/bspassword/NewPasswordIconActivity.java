/*
 * Lets the user enter a title, tag and website for a new secret, fetches an icon for that website,
 * and hands everything to NewPasswordActivity. The parse button runs startParsingTask. It waits on
 * IconRequestTask for the icon service's JSON, keeps at most one icon address in iconUrls, and
 * then calls setIcon. setIcon starts DownloadTask, which names the file after the websiteUrl
 * recorded by setUrl, shrinks the bitmap and stores it. The next button calls setValues to build a
 * CommonPasswordFieldsModel and starts the next screen with it. The four text inputs are mirrored
 * into string fields by TextWatchers, and those fields are saved and restored across recreation.
 */
package systems.dradera.bspassword;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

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
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.models.CommonPasswordFieldsModel;

public class NewPasswordIconActivity extends BaseActivity {
    Category category;
    Secret secret;
    CommonPasswordFieldsModel fieldsModel;
    DaoSession daoSession;
    /**
     * Read from the "catid" extra in setupToolBar, defaulting to -1, and used in onCreate to load
     * the category, so setupToolBar must run before that load.
     */
    Long catId;
    String toolbarTitle;
    RelativeLayout mainLayout;
    ImageView iconView;
    TextInputEditText titleInput, tagInput, iconInput, webInput;
    /**
     * titleText to websiteText track the inputs through the watchers in addTitListeners and are
     * the values kept in the instance state bundle; websiteUrl is written only by setUrl.
     */
    String titleText, tagText, iconText, websiteText, websiteUrl;
    Button parseButton, nextButton;
    ProgressBar progressBar;
    /**
     * Base of the icon lookup; setUrl appends the encoded website address after the trailing
     * "url=".
     */
    String iconApiUrl = "https://icons.example:7342/allicons.json?url=";
    JSONObject currentIcon = null;
    String currentIconUrl = null;
    /**
     * Emptied at the start of each parse; the parse loop adds at most one address before breaking.
     */
    List<String> iconUrls = new ArrayList<>();
    /**
     * Scratch values written by the parse loop for each icon it inspects; they keep the last icon
     * read.
     */
    int currentWidth = 0, currentHeight = 0;

    private Button mButton;
    /**
     * Stays null until the first IconRequestTask runs, which is why onStop checks it before
     * cancelling.
     */
    private RequestQueue mQueue;
    /**
     * Set on every icon lookup request so that onStop can cancel all of them at once.
     */
    public static final String REQUEST_TAG = "iconfinder";

    /**
     * Declares the checked exceptions the session lookup may raise; onCreate catches them all
     * together.
     */
    private DaoSession getAppDaoSession() throws PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        return ((MyApp) getApplication()).getDaoSession();

    }

    /**
     * Each watcher copies the whole text into its field on every change. Because setText also
     * fires the watchers, the fields stay in step when text is set from code, as in
     * onRestoreInstanceState and DownloadTask.
     */
    private void addTitListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                titleText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tagText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        iconInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                iconText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        webInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                websiteText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Must run after setContentView so the ids resolve; it ends by calling setupToolBar, which
     * also fills catId.
     */
    private void initViews() {
        mainLayout = findViewById(R.id.relay_new_pwd_icon_main);
        iconView = findViewById(R.id.iv_new_pwd_icon);
        titleInput = findViewById(R.id.tit_new_pwd_icon_title);
        tagInput = findViewById(R.id.tit_new_pwd_icon_tag);
        iconInput = findViewById(R.id.tit_new_pwd_icon_icon);
        webInput = findViewById(R.id.tit_new_pwd_icon_web);
        parseButton = findViewById(R.id.btn_new_pwd_icon);
        nextButton = findViewById(R.id.btn_new_pwd_next);
        progressBar = findViewById(R.id.pb_new_pwd_icon);
        setupToolBar();
    }

    /**
     * Shows a long snackbar on the given view with its message text centred horizontally.
     */
    public static void setSnackBar(View coordinatorLayout, String message) {

        final Snackbar sb = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        ((TextView) sb.getView().findViewById(R.id.snackbar_text)).setGravity(Gravity.CENTER_HORIZONTAL);

        sb.show();

    }

    /**
     * Writes the bitmap under the given name into the app's private "Images" directory. It returns
     * the file's absolute path as a Uri even when the write failed, in which case only a stack
     * trace is printed.
     */
    protected Uri saveBitmap(Bitmap bitmapImage, String filepath) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private app directory "app_Images"
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, filepath);

        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Returns null instead of throwing when the text is not a well-formed URL.
     */
    protected URL toUrl(String mUrl) {
        URL mValue = null;

        try {
            mValue = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return mValue;

    }

    /**
     * The steps run in this order: layout, token check, views (which also sets catId), DAO
     * session, category load, and then the watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password_icon);
        logoutIfTokenMissing();

        initViews();
        try {
            daoSession = getAppDaoSession();
        } catch (Exception e){
            e.getStackTrace();
        }

        // The catId here is the one setupToolBar read, or -1 when the starting intent had no
        // "catid" extra.
        category = daoSession.getCategoryDao().load(catId);

        addTitListeners();
    }

    /**
     * Restores the four texts under the same keys onSaveInstanceState uses, writes them back into
     * the inputs, and reloads the icon image from ImageConstants.IMAGE_PATH using the saved icon
     * text.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        titleText = savedInstanceState.getString("title");
        tagText = savedInstanceState.getString("tag");
        iconText = savedInstanceState.getString("icon");
        websiteText = savedInstanceState.getString("website");

        titleInput.setText(titleText);
        tagInput.setText(tagText);
        iconInput.setText(iconText);
        webInput.setText(websiteText);

        Glide.with(NewPasswordIconActivity.this).load(ImageConstants.IMAGE_PATH + "/" + iconText).into(iconView);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", titleText);
        outState.putString("tag", tagText);
        outState.putString("icon", iconText);
        outState.putString("website", websiteText);
    }

    /**
     * The listeners are set again on each start; setOnClickListener replaces the earlier listener
     * rather than adding a second one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        parseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A blank or whitespace-only address stops here with both a snackbar and a
                    // toast, and no lookup starts.
                    if (webInput.getText().toString().trim().isEmpty()) {
                        setSnackBar(mainLayout, "please input web address to parse the icon!");
                        Toast.makeText(NewPasswordIconActivity.this, "please input web address to parse the icon!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only addresses accepted by Utils.checkURL reach startParsingTask.
                    if (!Utils.checkURL(webInput.getText().toString())) {
                        Toast.makeText(NewPasswordIconActivity.this, "url not valid, please check!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    startParsingTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Builds the model again from the current inputs on every press. The next screen opens
        // only when the loaded category has a non-empty field list.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setValues();
                if (fieldsModel == null || fieldsModel.getmCategoryFields() == null || fieldsModel.getmCategoryFields().isEmpty()) {
                    Toast.makeText(NewPasswordIconActivity.this, "no fields data cannot proceed!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(NewPasswordIconActivity.this, NewPasswordActivity.class);
                intent.putExtra("title", fieldsModel.getmTitle());
                intent.putExtra("tag", fieldsModel.getmTag());
                // The icon path is passed trimmed, in the case of the file DownloadTask saved, and
                // the web address lowercased and trimmed, while title and tag come from the model
                // built in setValues.
                intent.putExtra("icon", iconInput.getText().toString().trim());
                intent.putExtra("catid", fieldsModel.getmCategoryID());
                intent.putExtra("catName", fieldsModel.getmCategoryName());
                intent.putExtra("web", webInput.getText().toString().toLowerCase().trim());
                intent.putExtra("catFields", fieldsModel.getmCategoryFields());

                startActivity(intent);
            }
        });
    }

    /**
     * Drops any pending icon lookup request when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mQueue != null) {
            mQueue.cancelAll(REQUEST_TAG);
        }
    }

    /**
     * Scales to a width of 32 pixels with filtering turned off and returns the new bitmap. The PNG
     * compression into dataStream does not change the returned bitmap.
     */
    public Bitmap resizeImage(Bitmap input) {
        int mWidth = input.getWidth();
        int mHeight = input.getHeight();
        Bitmap outputBitmap = input;
        if (mWidth > 32) {
            // The ratio keeps its fraction, so the shape is kept: width 100 gives ratio 3.125 and
            // a 32 x height/3.125 result, 64x64 and 48x48 both become 32x32. Bitmaps 32 or fewer
            // pixels wide are returned as they are.
            double ratio = mWidth / 32.0;

            outputBitmap = Bitmap.createScaledBitmap(input, 32, (int) (mHeight / ratio), false);

            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 70, dataStream);
        }

        return outputBitmap;
    }

    /**
     * Downloads only the first address in iconUrls; after a parse that found nothing, it does
     * nothing.
     */
    public void setIcon() {
        if (iconUrls != null && iconUrls.size() > 0) {
            new DownloadTask().execute(toUrl(iconUrls.get(0)));
        }
    }

    /**
     * Also records the site URL, which DownloadTask later turns into the icon file name. The input
     * text is appended to the lookup URL encoded, as the one value of its url parameter.
     */
    public String setUrl(String url) {
        websiteUrl = url;
        return iconApiUrl + Uri.encode(url);
    }

    /**
     * Each call makes a fresh Secret from the trimmed title and tag and the category loaded in
     * onCreate, then wraps it in a new fields model.
     */
    public void setValues() {
        secret = new Secret();

        secret.setSec_title(titleInput.getText().toString().trim());
        secret.setSec_tag(tagInput.getText().toString().trim());
        secret.setCategory(category);

        if (secret == null) return;

        fieldsModel = new CommonPasswordFieldsModel(secret);
    }

    /**
     * The toolbar title is the "word_new" string, a space, and the intent's "title" extra. The
     * "catid" extra falls back to -1 when absent.
     */
    public void setupToolBar() {
        Intent intent = getIntent();
        catId = intent.getLongExtra("catid", -1);
        toolbarTitle = getString(R.string.word_new) + " " + intent.getStringExtra("title");
        getSupportActionBar().setTitle(toolbarTitle);

    }

    /**
     * The lookup waits on a separate thread so the main thread is not blocked while it waits up to
     * 10 seconds. Both results are then posted to the UI thread as two runnables. They run in the
     * order posted, so setIcon sees iconUrls already filled by the first runnable.
     */
    public void startParsingTask() {
        if (!iconUrls.isEmpty())
            iconUrls.clear();

        String url = setUrl(webInput.getText().toString());
        // A one-element array lets the anonymous thread store the response in a local that it
        // captures as final.
        final JSONObject[] response = {null};

        Thread newChild = new Thread() {
            @Override
            public void run() {
                final IconRequestTask task = new NewPasswordIconActivity.IconRequestTask(NewPasswordIconActivity.this.getApplicationContext(), url);
                try {
                    // On interruption, failure or timeout, response[0] stays null. The first
                    // runnable then skips parsing and the second one shows the "not found" toast.
                    response[0] = task.execute().get(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                final JSONObject mres = response[0];

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown here and hidden again by the second runnable, so it stays visible
                        // only while the icons are parsed.
                        progressBar.setVisibility(View.VISIBLE);

                        if (mres != null) {
                            try {
                                JSONArray icons = mres.getJSONArray("icons");
                                // A missing "icons" key makes getJSONArray throw, which the catch
                                // below absorbs. An empty array returns early. Either way iconUrls
                                // stays empty.
                                if (icons == null || icons.length() == 0)
                                    return;

                                for (int i = 0; i < icons.length(); i++) {
                                    currentIcon = icons.getJSONObject(i);
                                    currentIconUrl = currentIcon.getString("url");
                                    currentWidth = currentIcon.getInt("width");
                                    currentHeight = currentIcon.getInt("height");

                                    // The first icon with both sides at least 32 is taken, and
                                    // exactly 32x32 is not preferred over larger sizes. For
                                    // example, with icons 16x16, 64x64 and 32x32 in that order,
                                    // 16x16 is skipped, 64x64 is added, and the loop stops before
                                    // reaching 32x32.
                                    if (currentWidth == 32 && currentHeight == 32) {
                                        iconUrls.add(currentIconUrl);

                                        break;
                                    } else if (currentWidth >= 32 && currentHeight >= 32) {
                                        iconUrls.add(currentIconUrl);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setIcon();
                        progressBar.setVisibility(View.INVISIBLE);


                        // Reached when the parse added nothing, for example on a timeout, a
                        // missing key, or when no icon is at least 32 on both sides.
                        if (iconUrls.size() == 0) {
                            Toast.makeText(NewPasswordIconActivity.this, "URL for icon not found!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }//end of run

        };

        newChild.start();
    }

    /**
     * Fetches one image over HttpURLConnection in the background, then on the main thread either
     * reuses an existing file of the same name or shrinks and saves the new image.
     */
    public class DownloadTask extends AsyncTask<URL, Void, Bitmap> {
        String imageUrl;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(URL... urls) {

            URL url = urls[0];
            imageUrl = url.toString();
            // doInBackground runs off the main thread, so the progress bar is changed through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                // decodeStream gives null for data it cannot decode, which leads to the "Error"
                // snackbar in onPostExecute.
                return BitmapFactory.decodeStream(new BufferedInputStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
            if (result != null) {

                String filename = websiteUrl.replaceAll("((http:|https:)//)", "");
                filename = filename.replaceAll("[\\/]+", "");
                filename += ".png";
                final File fromPath = new File(ImageConstants.IMAGE_PATH, filename);

                // When a file with this name already exists under ImageConstants.IMAGE_PATH, that
                // file is shown and used as the icon path, and nothing is saved. The next button
                // is left as it is in that case.
                if (fromPath.exists()) {
                    setSnackBar(mainLayout, NewPasswordIconActivity.this.getString(R.string.message_record_exists));
                    Glide.with(NewPasswordIconActivity.this).load(ImageConstants.IMAGE_PATH + "/" + filename).into(iconView);

                    iconInput.setText("/" + filename);

                    return;
                }
                //above file does not exist

                Bitmap resized = resizeImage(result);
                // The resized bitmap goes to the private "Images" directory under the same name
                // checked above.
                Uri path = saveBitmap(resized, filename);

                iconView.setImageURI(path);
                // The field is enabled only while its text is set and then disabled again, so the
                // user cannot edit the icon path directly.
                iconInput.setEnabled(true);

                iconInput.setText("/" + filename);

                iconInput.setEnabled(false);

                nextButton.setEnabled(true);
            } else {
                Snackbar.make(mainLayout, "Error", Snackbar.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Makes a blocking Volley GET inside doInBackground by waiting on a RequestFuture. This makes
     * the JSON body the task's result, which startParsingTask in turn waits for.
     */
    private class IconRequestTask extends AsyncTask<Void, Void, JSONObject> {
        private Context mContext;
        private String mUrl;

        public IconRequestTask(Context context, String url) {
            mContext = context;
            mUrl = url;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            RequestFuture<JSONObject> future = RequestFuture.newFuture();

            // Uses the application's shared queue and keeps it in mQueue so that onStop can cancel
            // by REQUEST_TAG.
            mQueue = MyApp.getInstance().getRequestQueue();

            // The future serves as both the success and the error listener, so an error response
            // also ends the wait in get, as an ExecutionException.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, mUrl, new JSONObject(), future, future);
            request.setTag(REQUEST_TAG);
            mQueue.add(request);

            try {
                // Returns null after 10 seconds with no reply; the caller's own 10-second wait
                // also covers this one.
                return future.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (!nextButton.isEnabled())
                        nextButton.setEnabled(true);

                }
            });

        }
    }
}
