/*
 * Checks a first launch with no user logged in: the launcher activity is MainActivity, login_btn
 * exists and welcome_view is gone.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.liulishuo.babel.spanish.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutUserEndsOnLogin() {
        Phone phone = new Phone();
        assertEquals(MainActivity.class, phone.launch().getClass());
        assertNotNull(phone.find("login_btn"));
        assertEquals(View.GONE, phone.find("welcome_view").getVisibility());
    }
}
