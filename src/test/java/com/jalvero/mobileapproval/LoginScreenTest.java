/*
 * Checks that a freshly started main activity, once its main looper has run pending work, shows
 * the name field, the password field and the login button, each present and visible.
 */
package com.jalvero.mobileapproval;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.jalvero.mobileapproval.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void startShowsLoginFieldsAndButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so the login views exist before they are looked up.
        shadowOf(getMainLooper()).idle();
        for (int id : new int[]{R.id.et_name, R.id.et_password, R.id.btn_login}) {
            View view = activity.findViewById(id);
            assertNotNull(view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }
}
