/*
 * Tests MyHttpUtil's request methods end to end against a local HttpServer that answers every path
 * with a status and body the test picks. serve starts it and points the wbl.server property at it,
 * recorder turns each callback into a line in calls, and waitFor with calls(n) blocks until n
 * lines exist; stopHttp shuts the server after each test.
 */
package com.mt.wbl.android.util;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mt.wbl.android.AppTestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * MyHttpUtil's envelope handling, failure path and the drop of a call to the URL in flight,
 * against a small server whose answers the test chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHttpUtilTest extends AppTestSupport {

    /**
     * Created by serve, which every test calls before stopHttp runs.
     */
    private HttpServer http;
    private final List<String> calls = new ArrayList<>();

    private String serve(final int code, final String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the property.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The length sent is the UTF-8 byte count, not the character count; they differ
                // for the Chinese body of the 409 case.
                byte[] bytes = body.getBytes("UTF-8");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
        System.setProperty("wbl.server", "http://127.0.0.1:" + http.getAddress().getPort());
        // The returned URL names another host; the answers the tests expect come only from the
        // server set in wbl.server.
        return "https://api.example/v1/x";
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    private MyHttpUtil.SuccessResult recorder() {
        return new MyHttpUtil.SuccessResult() {
            @Override
            public void onSuccess(JSONObject json, String msg, int status) {
                // optString gives an empty string when the data has no uqid.
                calls.add("success " + status + " " + msg + " " + json.optString("uqid"));
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        };
    }

    private Callable<Boolean> calls(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least, not exactly: the duplicate test checks the exact size itself.
                return calls.size() >= count;
            }
        };
    }

    @Test
    public void theEnvelopeIsUnescapedAndHandedOnWithItsData() throws Exception {
        // The msg arrives as JSON escapes and must reach onSuccess decoded as 成功, beside status 1
        // and the uqid read from the same object.
        String url = serve(200, "{\"msg\":\"\\u6210\\u529f\",\"status\":1,\"uqid\":\"100001\"}");
        MyHttpUtil.request(MyHttpUtil.POST, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        waitFor(calls(1));
        assertEquals("success 1 成功 100001", calls.get(0));
    }

    @Test
    public void aBodyWithoutStatusCallsNothingAndFreesTheUrl() throws Exception {
        String url = serve(200, "{\"msg\":\"x\"}");
        MyHttpUtil.request(MyHttpUtil.GET, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        // No callback fires here, so the test gives the answer time, then waits for lastRequestUrl
        // to empty before checking that neither callback ran.
        Thread.sleep(300);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyHttpUtil.lastRequestUrl.isEmpty();
            }
        });
        assertTrue(calls.isEmpty());
    }

    @Test
    public void anHttpErrorToastsAndCallsOnFailure() throws Exception {
        String url = serve(500, "oops");
        MyHttpUtil.request(MyHttpUtil.GET, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        waitFor(calls(1));
        // A 500 must reach onFailure and show the network error toast.
        assertEquals("failure", calls.get(0));
        assertEquals("网络异常,请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondCallToTheUrlInFlightIsDropped() throws Exception {
        String url = serve(200, "{\"msg\":\"ok\",\"status\":1}");
        MyHttpUtil.request(MyHttpUtil.GET, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        // Sent while the first is in flight, so it must be dropped without a callback.
        MyHttpUtil.request(MyHttpUtil.GET, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        waitFor(calls(1));
        // The pause gives a late answer to the dropped call time to show up; the size must still
        // be exactly 1.
        Thread.sleep(300);
        waitFor(calls(1));
        assertEquals(1, calls.size());
        // The finished first call frees the URL, so this one must answer and bring the count to 2.
        MyHttpUtil.request(MyHttpUtil.GET, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(), recorder());
        waitFor(calls(2));
    }

    @Test
    public void theRawOverloadHandsOnTheHttpStatusOfAFailure() throws Exception {
        String url = serve(409, "{\"msg\":\"重复添加\",\"status\":0}");
        // This overload passes a non-2xx answer to onFailure despite its JSON body, and
        // getStatusCode must read 409 from the exception.
        MyHttpUtil.request(MyHttpUtil.POST, RuntimeEnvironment.getApplication(), "t", url, new RequestParams(),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        calls.add("success");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        calls.add("failure " + MyHttpUtil.getStatusCode("t", e));
                    }
                });
        waitFor(calls(1));
        assertEquals("failure 409", calls.get(0));
    }
}
