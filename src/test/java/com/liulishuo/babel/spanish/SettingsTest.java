/*
 * Robolectric tests cover the settings screen and two pieces of logic behind it: update-response
 * parsing and reading the channel from the manifest. openSettings builds a new Phone and waits for
 * the login screen, as a user would. It then starts MainSettingActivity directly, so the screen is
 * opened without logging in. Calling it again gives a fresh process on the same data, which is how
 * persisted settings are checked.
 */
package com.liulishuo.babel.spanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.liulishuo.block.cms.modelhelper.SentenceHelper;
import com.liulishuo.block.config.activity.MainSettingActivity;
import com.liulishuo.block.umeng.ChannelHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.UpdateResponse;
import device.Phone;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A word tagged with the placeholder for the current scheme's normal colour, which
     * applyColorTags replaces with a concrete colour.
     */
    private static final String NORMAL_WORD = "<font color=\"《#{normal}#》\">hola </font>";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A started app (waited for as a user waits for its first screen), then its settings screen. */
    private static Phone openSettings() {
        Phone phone = new Phone();
        Application app = RuntimeEnvironment.getApplication();
        phone.launch();
        phone.settleUntil(() -> phone.find("login_btn") != null);
        phone.start(new Intent(app, MainSettingActivity.class));
        phone.settle();
        return phone;
    }

    private static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void switchingSchemeRecoloursScoredWordsAndSettingsSwatches() {
        Phone phone = openSettings();
        // Under the default scheme the normal colour resolves to #000000.
        assertEquals("<font color=\"#000000\">hola </font>", SentenceHelper.applyColorTags(NORMAL_WORD));

        phone.click("config_colour");
        phone.click("config_colour_2");
        // After choosing the second scheme, the same tag resolves to #ffffff.
        assertEquals("<font color=\"#ffffff\">hola </font>", SentenceHelper.applyColorTags(NORMAL_WORD));

        phone.click("back_btn");
        ColorDrawable bad = (ColorDrawable) ((ImageView) phone.find("config_colour_bad_color")).getDrawable();
        // The settings swatch for bad words takes the second scheme's grade2_bad colour.
        assertEquals(phone.top().getColor(R.color.grade2_bad), bad.getColor());
    }

    @Test
    public void reminderTimeAndAutoStopAreShownOnReopening() {
        Phone phone = openSettings();
        phone.click("config_reminder");
        TimePicker picker = (TimePicker) phone.find("timePicker");
        // Changing the picker updates the shown time at once, before the dialog is left.
        picker.setHour(19);
        picker.setMinute(5);
        assertEquals("19:05", text(phone, "config_reminder_time"));
        phone.click("back_btn");
        assertEquals("19:05", text(phone, "config_reminder_time"));
        phone.click("config_autostop_switch");
        phone.click("config_about");
        assertEquals("v1.0", text(phone, "config_about_version"));

        // A new phone on the same data shows the time, the switched-on reminder and auto-stop as
        // they were saved.
        phone = openSettings();
        assertEquals("19:05", text(phone, "config_reminder_time"));
        assertEquals("ON", text(phone, "config_reminder_switch"));
        assertTrue(((CompoundButton) phone.find("config_autostop_switch")).isChecked());
        phone.click("config_reminder");
        assertEquals("19:05", text(phone, "config_reminder_time"));
    }

    @Test
    public void updateStatusIsOkInStatusOrSuccess() throws Exception {
        // Either "status":"OK" or "success":"ok" counts as success; any other value, or an empty
        // object, is FAIL.
        assertEquals(UpdateResponse.Status.SUCCESS, new UpdateResponse(new JSONObject("{\"status\":\"OK\"}")).status);
        assertEquals(UpdateResponse.Status.SUCCESS, new UpdateResponse(new JSONObject("{\"success\":\"ok\"}")).status);
        assertEquals(UpdateResponse.Status.FAIL, new UpdateResponse(new JSONObject("{\"status\":\"error\"}")).status);
        assertEquals(UpdateResponse.Status.FAIL, new UpdateResponse(new JSONObject("{}")).status);
    }

    /** The manifest's UMENG_CHANNEL as a build for another channel would carry it. */
    private static ChannelHelper.Channel channelOfBuild(String channel) {
        // The Phone is built only for what its constructor does; the instance is not kept.
        new Phone();
        Application app = RuntimeEnvironment.getApplication();
        // Writes the channel into the app's manifest metadata in place, so getChannel reads it as
        // if the build had declared it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
        return ChannelHelper.getChannel(app);
    }

    @Test
    public void channelComesFromManifestIgnoringCaseElseLls() {
        assertEquals(ChannelHelper.Channel.Google, channelOfBuild("google"));
        // An upper-case value still matches its channel.
        assertEquals(ChannelHelper.Channel.XiaoMi, channelOfBuild("XIAOMI"));
        // A value that names no known channel falls back to LLS.
        assertEquals(ChannelHelper.Channel.LLS, channelOfBuild("other"));
    }
}
