/*
 * Base class for the activity detail, reminder and favourites tests. Before each test it registers
 * a host and a guest account and sets their nicknames on the server. Its helpers let a test post
 * an activity as the host with the guest invited, and open the detail screen, waiting until its
 * details have loaded and the app is idle. Other helpers drive the title bar menu, the latest
 * dialog and the next started screen. The accounts live in fields set by the @Before method, so
 * post and upload must run after it.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.mt.wbl.android.AppTestSupport;
import com.mt.wbl.android.R;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the activity detail, reminder and favourites tests: a host and a guest on the server
 * (the guest signed in on the device), activities posted as the create screen posts them, and the
 * screens opened as the app opens them.
 */
public abstract class DetailTestSupport extends AppTestSupport {

    static final long HOUR = 3600000L;

    JSONObject host;
    JSONObject guest;

    /**
     * Runs before every test, so each test gets two fresh accounts whose nicknames are already on
     * the server.
     */
    @Before
    public void accounts() throws Exception {
        host = named(signedInAccount(), "老王");
        guest = named(signedInAccount(), "小李");
    }

    static JSONObject named(JSONObject account, String nickname) throws Exception {
        // The nickname is spliced into the JSON text without escaping, so it must not hold a quote
        // or backslash; the reply is ignored and the same object is returned for chaining.
        api("POST", "/v1/user/property?access_token=" + token(account), "{\"nickname\":\"" + nickname + "\"}");
        return account;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts an activity of the host's with the guest invited and the other keys given; returns its id. */
    String post(long at, int repeat, String title, Object... keys) throws Exception {
        // Date and time come from the same instant in the default time zone, to the minute only,
        // so any seconds in at are lost; values from inHours pass through unchanged.
        JSONObject body = new JSONObject().put("title", title).put("repeat_type", repeat)
                .put("act_date", new SimpleDateFormat("yyyy-MM-dd").format(at))
                .put("act_time", new SimpleDateFormat("HH:mm").format(at))
                .put("attendees", new JSONArray().put(guest.getString("uqid")));
        // Extra keys come in name/value pairs and overwrite fields set above, since put replaces;
        // a trailing name without a value is skipped, e.g. post(t, 0, "x", "repeat_type", 2) sends
        // repeat_type 2.
        for (int i = 0; i + 1 < keys.length; i += 2) {
            body.put((String) keys[i], keys[i + 1]);
        }
        return api("POST", "/v1/activity?access_token=" + token(host), body.toString()).getString("id");
    }

    /** A time on the minute, hours from now. */
    static long inHours(double hours) {
        long t = System.currentTimeMillis() + (long) (hours * HOUR);
        // Drops seconds and milliseconds, e.g. 10:37:42.500 becomes 10:37:00.000, so the value
        // matches what act_date and act_time describe once posted; 0.5 hours adds 1,800,000 ms.
        return t - t % 60000;
    }

    /** True when no request of the app is in flight and the main looper has nothing left to run. */
    static ActivityDetailActivity open(Intent intent) throws Exception {
        // The intent's class is set here, so callers pass extras only; setup runs create, start
        // and resume, and the wait ends once the screen has its details and nothing is pending.
        final ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class,
                intent.setClass(app(), ActivityDetailActivity.class)).setup().get();
        waitFor(() -> a.details != null && settled());
        return a;
    }

    static ActivityDetailActivity open(String id) throws Exception {
        return open(new Intent().putExtra("act_id", id));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** Touches a view of the latest dialog. */
    static void tap(int id) {
        touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(id));
    }

    /** Opens the title bar's menu and returns its item. */
    static View menu(ActivityDetailActivity a, int item) {
        // The assertion fails the test if the popup did not open, and the item is looked up only
        // inside that popup's content.
        a.findViewById(R.id.titlelay_right_layout).performClick();
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(item);
    }

    static String token(JSONObject user) throws Exception {
        return user.getString("access_token");
    }

    static void signIn(JSONObject user) throws Exception {
        useAccount(user.getString("uqid"), user.getString("password"), token(user));
    }

    static Intent next(Activity a, Class<?> screen) {
        // Robolectric returns started intents in order and removes each one, so consecutive calls
        // check consecutive launches; if nothing was started the intent is null and the test fails
        // here.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static JSONObject statusOf(JSONObject user, String id) throws Exception {
        return api("GET", "/v1/activity/" + id + "/user-status?access_token=" + token(user), null);
    }

    /** Puts a voice clip of the host's on the server under key, as the create screen uploads one. */
    void upload(String key) throws Exception {
        File file = File.createTempFile("voice", ".amr");
        Files.write(file.toPath(), "#!AMR\n".getBytes("UTF-8"));
        String token = api("GET", "/wbl/v1/admin/upload-token?src_type=rec&access_token=" + token(host), null)
                .getString("upload_token");
        final boolean[] done = {false};
        // The callback records whether the upload succeeded; a failed upload leaves done false, so
        // the wait below never succeeds for it.
        new UploadManager().put(file.getPath(), key, token, (k, info, response) -> done[0] = info.isOK(), null);
        waitFor(() -> done[0]);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
