/*
 * Robolectric tests drive the login screen through a Phone against a StubServer that is started
 * fresh before each test and stopped after it. Each test launches the app and enters credentials
 * through the private login helper. It then checks the user held by UserManager, the synced flag
 * in UserSession, the latest toast from ShadowToast and which views are on screen. The cases are
 * an accepted password, a refused password, an explicit logout and a forced logout when the server
 * answers 401 for a token it does not know.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liulishuo.babel.spanish.activity.MainActivity;
import com.liulishuo.block.cms.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.lesson.AppContext;
import app.lesson.UserManager;
import app.lesson.UserSession;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Reassigned both in setUp and inside logoutReturnsToLogin, so tearDown always stops whichever
     * server instance is current.
     */
    private StubServer server;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        phone = new Phone();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Always types the account "demo"; only the password varies, and "demo123" is the one the stub
     * accepts in these tests.
     */
    private void login(String password) {
        phone.type("login_edit", "demo");
        phone.type("password_edit", password);
        phone.click("login_btn");
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    @Test
    public void rightPasswordReachesUnitList() {
        phone.launch();
        login("demo123");
        // After a successful login the stored user carries the stub's demo id "1001", the same id
        // unauthorizedCallForcesLogout stores by hand.
        assertEquals("1001", UserManager.getInstance().getUser().getId());
        assertNotNull(phone.find("unit_list"));
        assertNull(phone.find("login_btn"));
    }

    /** A wrong password toasts the server's refusal; an empty field is refused before asking it. */
    @Test
    public void refusedLoginStaysOnLogin() {
        phone.launch();
        login("wrong");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.find("login_btn"));
        // getUser() still returns an object after a refused login, but its id stays null, which is
        // how these tests tell "no one signed in".
        assertNull(UserManager.getInstance().getUser().getId());

        // An empty password is refused on the device, so the toast comes from the app's own string
        // resource rather than the server's text.
        login("");
        assertEquals(text(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.find("login_btn"));
    }

    /**
     * Logout from the preferences clears the user and the synced flag, even when the server fails;
     * a server that no longer knows the token answers 401, and the forced logout toasts.
     */
    @Test
    public void logoutReturnsToLogin() throws Exception {
        phone.launch();
        login("demo123");
        assertTrue(UserSession.getInstance().isSynced());
        phone.click("preferences_view");
        phone.click("logout_btn");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertNotNull(phone.find("login_btn"));
        assertNull(UserManager.getInstance().getUser().getId());
        assertFalse(UserSession.getInstance().isSynced());

        login("demo123");
        // Restarting the stub drops the tokens it issued, so the logout below is sent with a token
        // the new server answers with 401.
        server.stop();
        server = StubServer.start();
        phone.click("preferences_view");
        phone.find("logout_btn").performClick();
        Thread.sleep(1000); // the answer comes before the main thread runs again
        // Runs the main-thread work queued by the answer so the forced-logout toast is posted
        // before it is read.
        phone.settle();
        assertEquals(text(R.string.userlogout), ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.find("login_btn"));

        login("demo123");
        // Even with the server failing every call, logout still clears the local user and shows
        // the login screen.
        server.setFailing(true);
        phone.click("preferences_view");
        phone.click("logout_btn");
        assertNotNull(phone.find("login_btn"));
        assertNull(UserManager.getInstance().getUser().getId());
    }

    /** A stored user whose token the server never issued: the first authenticated call gets 401. */
    @Test
    public void unauthorizedCallForcesLogout() {
        // The context is set up by hand because the user is saved before phone.launch(), ahead of
        // the app's own start-up.
        AppContext.setup(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setId("1001");
        user.setToken("never-issued");
        UserManager.getInstance().saveUser(user);
        phone.launch();
        assertEquals(MainActivity.class, phone.top().getClass());
        assertEquals(text(R.string.userlogout), ShadowToast.getTextOfLatestToast());
        assertNotNull(phone.find("login_btn"));
        assertNull(UserManager.getInstance().getUser().getId());
    }
}
