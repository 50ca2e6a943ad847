/*
 * Checks a first launch on a freshly booted phone. With nothing stored, the launcher opens
 * SetLoginActivity with both password fields and the save button, and that screen starts no
 * further activity by itself.
 */
package systems.dradera.bspassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: a fresh install opens the first-run setup. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void boot() throws Exception {
        Host.bootPhone();
    }

    @Test
    public void freshStartShowsSetup() throws Exception {
        Activity activity = Host.launch(Host.launcherIntent());
        assertEquals(SetLoginActivity.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.et_set_login1));
        assertNotNull(activity.findViewById(R.id.et_set_login2));
        assertNotNull(activity.findViewById(R.id.btn_set_login_save));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
