package com.mt.wbl.android;

import android.os.Looper;

import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one server stand-in for the run, the app's requests pointed at it, and
 * the process-wide state of one test dropped before the next.
 */
public abstract class AppTestSupport {

    protected static StubServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("wbl.server", server.url());
    }

    @After
    public void closeDatabase() {
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
    }

    /**
     * Runs the main looper until the condition holds; the HTTP stand-in answers on its own threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the given account on the device, as the sign-in screens do.
     */
    public static void useAccount(String uqid, String password, String token) {
        WBLApplication.getInstance().setUsername(uqid);
        WBLApplication.getInstance().setPassword(password);
        WBLApplication.getInstance().setToken(token);
    }
}
