/*
 * Gives every app test one shared StubServer, plus helpers that drive the app as a user or as
 * another device would. startServer() runs before each test and sets the system properties the app
 * and Picasso use to reach the server. closeDatabase() runs after each test and, through waitFor()
 * and settled(), waits until the xUtils request pool and the main looper are empty before it
 * closes the database. The UI helpers idle the main looper first so they act on a laid-out screen,
 * and the account helpers chain api() calls to build server accounts and device sessions.
 */
package com.mt.wbl.android;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one server stand-in for the run, the app's requests pointed at it, and
 * the process-wide state of one test dropped before the next.
 */
public abstract class AppTestSupport {

    /**
     * Static, so one server serves every test of the run; it is created lazily in startServer().
     */
    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("wbl.server", server.url());
        // Picasso fetches the images of the app's image hosts through the server stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // http.proxyHost and http.proxyPort are the JDK's standard proxy settings, which
        // HttpURLConnection reads for plain HTTP requests.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * The requests of a test are answered within it: a late answer would otherwise run in the next
     * test (a late 401, say, would sign it out).
     */
    @After
    public void closeDatabase() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return settled();
            }
        });
        // Runs only once the wait returns; a timeout fails the test inside waitFor() and leaves
        // the database open.
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /**
     * No request of the HTTP stand-in is under way and the main looper has nothing left to run.
     */
    public static boolean settled() throws Exception {
        // setAccessible(true) lets the test read the field past normal access checks, and
        // get(null) reads it as a static field.
        java.lang.reflect.Field f = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        // All three must hold at once: no running task, no queued task, and no pending main-looper
        // message that could start another request.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Runs the main looper until the condition holds; the HTTP stand-in answers on its own threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 30 s deadline with a 20 ms sleep per round allows about 1,500 checks.
        long end = System.currentTimeMillis() + 30000;
        // Runs queued main-looper work before the first check, so a condition already met passes
        // with no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Touches a view as a finger does: down and up at its centre on the screen, sent to its
     * window's root view, so a view that is hidden, 0 px tall or off the screen is not reached.
     */
    public static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle(); // the screen is drawn before the finger lands
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The same down time and event time for both events make the touch a tap of zero length.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted, such as the click that a view posts on up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown text view that reads word and lies on the button or within 8dp of it, inside the
     * screen; null when the screen shows none.
     */
    public static View wordOf(View button, String word) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        View root = button.getRootView();
        // FIND_VIEWS_WITH_TEXT matches on case-insensitive containment, which is why the loop
        // below also requires an exact match.
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // 8 dp in pixels, rounded, so density 1.5 gives 12 px.
        int gap = Math.round(8 * button.getResources().getDisplayMetrics().density);
        Rect near = bounds(button);
        // A negative inset grows the button's rectangle by the gap on every side.
        near.inset(-gap, -gap);
        for (View view : found) {
            Rect at = bounds(view);
            // The view must be shown, read exactly word, touch the grown rectangle and lie wholly
            // inside the root view.
            if (view.isShown() && ((TextView) view).getText().toString().equals(word) && Rect.intersects(near, at)
                    && at.left >= 0 && at.top >= 0 && at.right <= root.getWidth() && at.bottom <= root.getHeight()) {
                return view;
            }
        }
        return null;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Uses window coordinates, the same space touch() uses, so the results compare directly.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The row of the list that shows this text, or null. */
    public static View row(ListView list, String text) {
        // Only attached children are searched, so rows scrolled out of the list are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 100000000L);

    /**
     * A mobile number no test has used yet.
     */
    public static String newMobile() {
        // The result is always 11 characters: the counter mod 100000000 is zero-padded to 8
        // digits, so a count of 12345 gives 13900012345. The counter is atomic and starts from the
        // clock, so calls within one run repeat only after it wraps.
        return String.format("139%08d", MOBILES.incrementAndGet() % 100000000L);
    }

    /**
     * Calls the server stand-in's API directly, as another device would; returns the JSON answer.
     */
    public static JSONObject api(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
        }
        // Statuses of 400 and above are read from the error stream, so the JSON error body is
        // returned instead of an IOException being thrown.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole body; an empty body makes next() throw
        // NoSuchElementException.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(body);
    }

    /**
     * Registers an account on the server as the register screen does; returns its uqid and token.
     */
    public static JSONObject registerOnServer(String mobile, String md5Password) throws Exception {
        // The code must be requested first; the register call then sends the code StubServer
        // reports for this mobile.
        api("POST", "/v1/user/vcode", "{\"mobile\":\"" + mobile + "\"}");
        return api("POST", "/v1/user/register", "{\"mobile\":\"" + mobile + "\",\"password\":\""
                + md5Password + "\",\"vcode\":\"" + server.vcodeFor(mobile) + "\"}");
    }

    /**
     * A new account on the server, signed in on this device as the sign-in screen leaves it:
     * session, account row and profile row. Returns uqid, access_token, mobile and password (MD5).
     */
    public static JSONObject signedInAccount() throws Exception {
        String mobile = newMobile();
        String password = com.mt.wbl.android.util.MD5Util.encode("secret1");
        JSONObject account = registerOnServer(mobile, password);
        String uqid = account.getString("uqid");
        String token = account.getString("access_token");
        useAccount(uqid, password, token);
        com.mt.wbl.android.dao.UserDao userDao = new com.mt.wbl.android.dao.UserDao(RuntimeEnvironment.getApplication());
        userDao.saveUsers(new com.mt.wbl.android.entity.Users(uqid, mobile, password, token));
        // Unset profile fields are saved as the text "null", not as Java null, and the name is
        // built from the uqid.
        userDao.saveUser(new com.mt.wbl.android.entity.User(uqid, mobile, "null", "null", "用户" + uqid, "null",
                "null", "null", 0, "null"));
        com.easemob.chat.EMChatManager.getInstance().login(uqid, password, null);
        // put() adds to the register answer and returns it, so uqid and access_token come back
        // together with mobile and password.
        return account.put("mobile", mobile).put("password", password);
    }

    /**
     * Creates an activity on the server as its host; returns its id.
     */
    public static String createActivity(JSONObject host, String title, String date, String time) throws Exception {
        JSONObject body = new JSONObject().put("title", title).put("act_date", date).put("act_time", time)
                .put("repeat_type", 2);
        // The host's token goes in the query string, and the answer's id is returned as a string.
        return api("POST", "/v1/activity?access_token=" + host.getString("access_token"), body.toString())
                .getString("id");
    }

    /**
     * Signs in as the given account on the device, as the sign-in screens do.
     */
    public static void useAccount(String uqid, String password, String token) {
        WBLApplication.getInstance().setUsername(uqid);
        WBLApplication.getInstance().setPassword(password);
        WBLApplication.getInstance().setToken(token);
    }

    /**
     * The texts (or hints) of the visible text views under a view, in order.
     */
    public static void collectTexts(View view, List<String> texts) {
        // Both INVISIBLE and GONE views are skipped, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The hint is used only when the text is null or empty.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
