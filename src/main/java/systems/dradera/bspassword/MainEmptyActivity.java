/*
 * Routes app start without showing a layout. A missing "caspian" preference leads to
 * SetLoginActivity; otherwise a stored "token" leads to MainActivity and its absence to
 * LoginActivity. This activity finishes in every case.
 */
package systems.dradera.bspassword;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class MainEmptyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String caspian = Utils.getStringPref("caspian");

        // Only null is checked here; an empty value passes on to LoginActivity, which then
        // redirects to SetLoginActivity.
        if(caspian == null){
            startActivity(new Intent(this, SetLoginActivity.class));
            finish();
            return;
        }
        String token = Utils.getStringPref("token");
        Intent nextIntent = token !=null ?
                new Intent(this,MainActivity.class) :
                    new Intent(this,LoginActivity.class);
        startActivity( nextIntent);
        finish();
    }
}
