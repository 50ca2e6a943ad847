/*
 * Shows the stored categories in a grid, ordered by the Cat_category property, and opens a
 * category-specific activity when a cell is tapped. onCreate first checks for a session token,
 * then loads every category through the application's DaoSession into the cats array. Both the
 * grid adapter and the click handler index that array by position. A tap maps the category's code
 * to one activity class and passes the category id, name, field list and a process value as
 * extras. Codes with no mapping start nothing.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import systems.dradera.bspassword.adapters.CategoryAdapter;
import systems.dradera.bspassword.db.Category;
import systems.dradera.bspassword.db.CategoryDao;
import systems.dradera.bspassword.db.DaoSession;

public class CategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Category[] cats;
    GridView categoryGrid;
    CategoryAdapter categoryAdapter;
    public static Class nextActivityClass;
    Category selectedCategory;
    private AdView mAdView;


    DaoSession daoSession;
    /**
     * Delegates to the application object, which owns the shared DaoSession; the declared
     * exceptions are all caught by the single handler in onCreate.
     */
    private DaoSession getAppDaoSession()
            throws PackageManager.NameNotFoundException, UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return ((MyApp) getApplication()).getDaoSession();
    }

    private void initMobAd() {
    }


    /**
     * Builds a new list of four category codes on every call, so callers can change it without
     * affecting later calls.
     */
    private List<String> getRecsHavingOwnIcon() {
        List<String> li= new ArrayList<String>();
        li.add("email");
        li.add("simcard");
        li.add("social");
        li.add("bankAccount");
        return li;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // With no stored token this starts the login screen and finishes the activity, yet the
        // rest of onCreate still runs afterwards.
        logoutIfTokenMissing();


        List<String> li = getRecsHavingOwnIcon();

        // If any step here throws, a toast is shown and cats and categoryAdapter stay null, so the
        // grid gets no adapter and has no cells to tap.
        try {
            daoSession = getAppDaoSession();
            CategoryDao catDao = daoSession.getCategoryDao();
            // The sorted query result becomes an exactly sized array; the adapter and the click
            // handler share it, so a grid position always names the same category in both.
            cats = catDao.queryBuilder()
                    .orderAsc(CategoryDao.Properties.Cat_category)
                    .build().list().toArray(new Category[0]);
            categoryAdapter = new CategoryAdapter(getApplicationContext(), cats);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.err_db_not_available), Toast.LENGTH_SHORT).show();
        }


        categoryGrid = findViewById(R.id.gv_category);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long sid) {

                // Position comes from the grid, so it is within the bounds of cats whenever the
                // adapter was built from it.
                selectedCategory = cats[position];
                String cat_code = selectedCategory.getCat_code();

                // Stays null for any code not listed below, which leaves the tap with no effect.
                Intent intent =null;

                // Use simple dispatching logic for now
                if (cat_code.equals("membership")) {
                    intent = new Intent(CategoryActivity.this, WebAccountActivity.class);
                } else if (cat_code.equals("social")) {
                    intent = new Intent(CategoryActivity.this, SocialMediaActivity.class);
                } else if (cat_code.equals("wifiNetwork")) {
                    intent = new Intent(CategoryActivity.this, WifiActivity.class);
                } else if (cat_code.equals("secretNote")) {
                    intent = new Intent(CategoryActivity.this, NoteActivity.class);
                } else if (cat_code.equals("simcard")) {
                    intent = new Intent(CategoryActivity.this, SimActivity.class);
                } else if (cat_code.equals("personalid")) {
                    intent = new Intent(CategoryActivity.this, IdentificationActivity.class);
                } else if (cat_code.equals("computerLogin")) {
                    intent = new Intent(CategoryActivity.this, ComputerLoginActivity.class);
                } else if (cat_code.equals("creditcard")) {
                    intent = new Intent(CategoryActivity.this, CreditCardActivity.class);
                } else if (cat_code.equals("email")) {
                        intent = new Intent(CategoryActivity.this, EmailActivity.class);
                } else if (cat_code.equals("company")) {
                    intent = new Intent(CategoryActivity.this, CompanyActivity.class);
                } else if (cat_code.equals("bankAccount")) {
                    intent = new Intent(CategoryActivity.this, BankAccountActivity.class);
                } else if (cat_code.equals("address")) {
                    intent = new Intent(CategoryActivity.this, AddressActivity.class);
                }

                if (intent != null) {
                    // Extras carry the category's id, display name and field definition, so the
                    // target activity does not need to query the category again.
                    intent.putExtra("catid", selectedCategory.getId());
                    intent.putExtra("process", 1);
                    intent.putExtra("catName", selectedCategory.getCat_category());
                    intent.putExtra("catFields", selectedCategory.getCat_fields());
                    startActivity(intent);
                }
            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Category cat = cats[position];
        Toast.makeText(this, "test", Toast.LENGTH_SHORT).show();
        cat.getCat_category();
    }
}
