/*
 * Loads, resizes, downloads and saves website icons, and updates stored secrets. getURLList asks
 * an icon service for a domain's icon list through Retrofit, and a later callback appends each URL
 * to the shared static iconUrls list, which no method here clears. setIconWithGlide downloads an
 * icon and hands it to saveImageToInternalStorage, which writes WEBP files into the app's private
 * "Images" directory. loadImage decodes an image file into a view. All methods share one Context,
 * read from MyApp when the class is first used.
 */
package systems.dradera.bspassword.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import systems.dradera.bspassword.BestIconAPI;
import systems.dradera.bspassword.ImageConstants;
import systems.dradera.bspassword.MyApp;
import systems.dradera.bspassword.SecurityUtils;
import systems.dradera.bspassword.db.DaoSession;
import systems.dradera.bspassword.db.Secret;
import systems.dradera.bspassword.db.SecretDao;
import systems.dradera.bspassword.models.IconModel;
import systems.dradera.bspassword.models.URLModel;

public class ImageUtils {
    /**
     * Set from MyApp on each updateRecordIcon call, not when the class loads.
     */
    static DaoSession daoSession;
    static SecretDao secretDao;
    /**
     * Read once during class initialization, so a later change to MyApp.appContext is not seen
     * here; if it is still null at that point, getImageResource and saveImageToInternalStorage
     * throw NullPointerException.
     */
    static Context context = MyApp.appContext;
    static List<String> iconUrls = new ArrayList<>();

    public static int getImageResource(String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    // fetches the icon list for a domain and collects the icon URLs into iconUrls
    public static void getURLList(String domainName, String rootDomainName){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(domainName).addConverterFactory(GsonConverterFactory.create()).build();
        BestIconAPI bestIconAPI = retrofit.create(BestIconAPI.class);
        Call<URLModel> call = bestIconAPI.getAllURLs(rootDomainName);
        // enqueue returns at once and the URLs arrive later in the callback, so reading iconUrls
        // right after this call does not yet show them.
        call.enqueue(new Callback<URLModel>() {
            @Override
            public void onResponse(Call<URLModel> call, Response<URLModel> response) {
                URLModel iconsModel = response.body();
                // An unsuccessful response has a null body, and the || short-circuit keeps
                // getIcons from being called on it.
                if (!response.isSuccessful() || iconsModel.getIcons() == null) {
                    return;
                }
                List<IconModel> modelIcons = iconsModel.getIcons();
                for (IconModel iconModel : modelIcons){
                    iconUrls.add(iconModel.getUrl());
                }
            }
            // Network and parse failures are dropped silently and leave iconUrls as it was.
            @Override
            public void onFailure(Call<URLModel> call, Throwable t) {
            }
        });
    }

    public static void loadImage(String image, ImageView imgIcon){
        File imgFile = new File(image);
        // A missing file leaves the view showing whatever image it already had.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgIcon.setImageBitmap(bitmap);
        }
    }

    public static Bitmap resizeImage(Bitmap image){
        int widthImg = image.getWidth();
        int heightImg = image.getHeight();
        final int minWidth = 32;
        if (widthImg > minWidth){
            int resizeWidth = minWidth;
            // The ratio keeps its fraction, so the shape is kept: a 100x80 image gives a ratio of
            // 3.125 and a 32x25 result. Images 32 pixels wide or narrower are returned unchanged.
            double heightRatio = (double) widthImg / resizeWidth;
            int resizeHeight = (int) (heightImg/ heightRatio);
            Bitmap decodeBitmap = Bitmap.createScaledBitmap(image, resizeWidth, resizeHeight, false);
            ByteArrayOutputStream outImgData = new ByteArrayOutputStream();
            decodeBitmap.compress(Bitmap.CompressFormat.WEBP, 70, outImgData);
            image = decodeBitmap;

        }
        return image;
    }

    // save fetched image to internal storage, returning the URI of the image, for storing into the database
    public static Uri saveImageToInternalStorage(Bitmap bitmapImage, String fileName) {

        ContextWrapper cw = new ContextWrapper(context);
        // private app directory "Images"
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        File mypath = new File(directory, fileName);
        // FileOutputStream truncates an existing file, so a name already in use is overwritten;
        // try-with-resources closes the stream on both the success and the error path.
        try (FileOutputStream fos = new FileOutputStream(mypath)) {
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.WEBP, 100, fos);
            fos.flush();
        } catch (IOException e) {
            // The error is only printed, and the path is still returned even though the file may
            // be missing or partial.
            e.printStackTrace();
        }
        return Uri.parse(mypath.getAbsolutePath());
    }

    /**
     * Glide delivers the bitmap asynchronously, after this returns. The value returned is the name
     * this call's icon is saved under; the file is there only once the load has succeeded.
     */
    public static String setIconWithGlide(String secret_data, String website_url, Secret secret, RelativeLayout parentLayout){
        String websiteName = website_url;
        websiteName = websiteName.replaceAll("((http:|https:)//)", "");
        websiteName = websiteName.replaceAll("[\\/]+", "");

        final String iconName = websiteName + ".png";
        Glide.with(context).asBitmap().load(secret_data.replaceAll("\\bhttp\\b","https")).into(new CustomTarget<Bitmap>(32,32) {

            // This target keeps no bitmap, so there is nothing to release when Glide clears the
            // load.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (resource != null){
                    String pathName = ImageConstants.IMAGE_PATH;
                    File newPath;
                    newPath = new File(pathName, iconName);

                    // The existence check looks under ImageConstants.IMAGE_PATH, so an icon
                    // already stored there is downloaded again but not written again.
                    if (!newPath.exists()) {
                        saveImageToInternalStorage(resource, iconName);
                    }
                }
            }
        });
        return iconName;
    }

    public static void updateRecordIcon(Secret record, String recordTitle, String recordUser, String recordPass) throws PackageManager.NameNotFoundException, UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        daoSession = MyApp.getInstance().getDaoSession();
        // With no session the method returns before it touches record, so nothing changes.
        if (daoSession == null){
            return;
        }
        secretDao = daoSession.getSecretDao();

        record.setSec_title(recordTitle);
        // The user name is stored in the sec_tag field.
        record.setSec_tag(recordUser);
        // If encryption throws, the exception propagates before update runs, so the database keeps
        // its old row while the in-memory record already holds the new title and tag.
        record.setSec_data(SecurityUtils.encryptBase64(recordPass));
        secretDao.update(record);
    }

}
