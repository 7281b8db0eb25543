/*
 * Robolectric tests cover the preferences page against a StubServer: avatar upload, nickname
 * rules, the default avatar, the sound switch and feedback when no mail app is installed.
 * preferences() builds a new Phone each time, acting as a restarted process on the same app data.
 * Calling it a second time with login false therefore checks what survived a restart. save() taps
 * the save button and returns the toast that answers it, which is what most assertions compare.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import app.lesson.QiniuUploader;
import app.lesson.UserManager;

import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The suite's only uploads: the uploader's token cache lives as long as the JVM, so it starts
     * empty here. An expired token fails the save and is dropped, so the next save gets a new one.
     */
    @Test
    public void galleryAvatarAndNicknameShowAfterRestartAndRefusedTokenIsReplaced() {
        Phone phone = preferences(true);
        pickAvatar(phone);
        phone.type("nickname_edit", "Pepito");
        assertEquals("保存成功", save(phone));
        // Upload tokens the stub has issued stop being accepted, so the next save fails and the
        // cached token is dropped.
        server.expireUploadTokens();
        pickAvatar(phone);
        assertEquals("保存失败", save(phone));
        // The repeated save fetches a new token and succeeds without picking the avatar again.
        assertEquals("保存成功", save(phone));

        phone = preferences(false);
        assertEquals("Pepito", text(phone, "nickname_edit"));
        ImageView avatar = (ImageView) phone.find("avatar_image");
        // The avatar loads asynchronously; the wait's result is ignored, and the assertion below
        // is what fails if the image never arrives.
        phone.settleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);

        // the Rx form of the upload ends its stream after the key
        assertEquals("avatar.jpg", QiniuUploader.uploadObservable(RuntimeEnvironment.getApplication(),
                "stubs/server/data/placeholder.png", "avatar.jpg", "attach", true)
                .timeout(20, TimeUnit.SECONDS).toBlocking().single());
    }

    @Test
    public void nicknameNeedsFourCharactersAfterTrimmingAndIsStoredOnServer() {
        Phone phone = preferences(true);
        // After trimming, " abc  " has three characters and is refused with the app's
        // string-resource message.
        phone.type("nickname_edit", " abc  ");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.blocklogin_submit_error_nick), save(phone));
        phone.type("nickname_edit", " Pepe ");
        assertEquals("保存成功", save(phone));
        // Logging in again through the API returns the nickname stored on the server, trimmed.
        assertEquals("Pepe", APIManager.Instance.getService(APIService.class)
                .loginObservable("demo", "demo123").toBlocking().first().getNick());
    }

    @Test
    public void userWithoutAvatarSeesTheDefaultOne() {
        // This phone only logs in; the user is then saved without an avatar, so the next process
        // starts with none.
        DemoUser.login(new Phone());
        User user = UserManager.getInstance().getUser();
        user.setAvatar(null);
        UserManager.getInstance().saveUser(user);
        Phone phone = preferences(false);
        assertTrue(((ImageView) phone.find("avatar_image")).getDrawable() != null);
    }

    @Test
    public void soundSwitchIsKeptAcrossRestart() {
        Phone phone = preferences(true);
        phone.click("soundeffect_layout");
        phone = preferences(false);
        // After a restart the switch still reads off and is unchecked.
        assertEquals("关", text(phone, "soundeffect_checktext"));
        assertFalse(((CheckedTextView) phone.find("soundeffect_checktext")).isChecked());
    }

    @Test
    public void feedbackWithoutMailAppToasts() {
        Phone phone = preferences(true);
        // With activity checking on, starting an intent that no installed activity handles throws,
        // which is how a phone with no mail app is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phone.click("message_btn");
        assertEquals("没有安装邮件客户端", ShadowToast.getTextOfLatestToast());
    }

    /** A new phone process on the same app data, on the preferences page (logged in as demo first if asked). */
    private static Phone preferences(boolean login) {
        Phone phone = new Phone();
        if (login) {
            DemoUser.login(phone);
        } else {
            phone.launch();
        }
        // The page appears only after launch or login settles, so the view is waited for before it
        // is clicked.
        phone.settleUntil(() -> phone.find("preferences_view") != null);
        phone.click("preferences_view");
        return phone;
    }

    /** Picks the phone's photo in its gallery, which the phone's crop app then crops to a square. */
    private static void pickAvatar(Phone phone) {
        // The photo is set through a static call, so it stays in place for later picks and later
        // phones.
        Phone.setPhoto(Paths.get("stubs/server/data/placeholder.png"));
        phone.click("avatar_layout");
        phone.clickText("从相册选择");
    }

    /** Taps save and returns the toast that answers it. */
    private static String save(Phone phone) {
        // Clearing earlier toasts makes the wait below end only on the answer to this save, not on
        // a toast already shown.
        ShadowToast.reset();
        phone.click("save_btn");
        phone.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }
}
