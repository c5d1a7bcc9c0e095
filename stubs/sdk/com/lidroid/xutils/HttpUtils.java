package com.lidroid.xutils;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls, doing real HTTP with
 * HttpURLConnection on a background thread. Every callback runs on the main thread, and every
 * URL goes through ServerRedirect (the wbl.server setting).
 */

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ServerRedirect;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Sends requests and downloads files. */
public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int timeout = 15000;
    private String userAgent;

    public HttpUtils() {
    }

    /** Accepted and ignored: responses are never cached. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    /** Sets the User-Agent header of every request. */
    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Sets the connect and read timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Sends a request; a 2xx body arrives as {@code result}, decoded with its charset. */
    public void send(final HttpMethod method, String url, final RequestParams params,
                     RequestCallBack<String> callBack) {
        // The library's send returns an HttpHandler that can cancel the request; this one returns
        // nothing, so once a request has started it always runs to success or failure.
        final String address = ServerRedirect.rewrite(url);
        execute(callBack, new Callable<String>() {
            @Override
            public String call() throws Exception {
                HttpURLConnection conn = connect(method, address, params);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(conn.getInputStream(), out);
                    return new String(out.toByteArray(), charsetOf(conn.getContentType()));
                } finally {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Downloads {@code url} with GET into {@code target}, creating its parent folders, and hands
     * on the File. The body goes to a ".part" file first, so a failed download leaves no file
     * at {@code target}. Resume and rename are accepted and ignored: the file is fetched whole.
     */
    public void download(String url, final String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        // As with send, no HttpHandler comes back, so a download can't be cancelled once it has
        // started.
        final String address = ServerRedirect.rewrite(url);
        execute(callBack, new Callable<File>() {
            @Override
            public File call() throws Exception {
                HttpURLConnection conn = connect(HttpMethod.GET, address, null);
                File file = new File(target);
                File part = new File(target + ".part");
                try {
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(part);
                    try {
                        // The library reports progress through the callback's onLoading while a
                        // body is transferred; this stub never calls onLoading, so the callback
                        // hears only onStart and then onSuccess or onFailure.
                        copy(conn.getInputStream(), out);
                    } finally {
                        out.close();
                    }
                    if (!part.renameTo(file) && !(file.delete() && part.renameTo(file))) {
                        throw new IOException("cannot write " + target);
                    }
                    return file;
                } finally {
                    part.delete();
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Calls onStart on the main thread, runs {@code task} on the executor and hands its result
     * or failure to the callback on the main thread.
     */
    private static <T> void execute(final RequestCallBack<T> callBack, final Callable<T> task) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = task.call();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException
                            ? (HttpException) e : new HttpException(e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        };
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
                EXECUTOR.execute(job);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    /**
     * Opens the connection, sends the body and returns the connection once a 2xx status has
     * arrived; any other status throws an HttpException with that code and message.
     */
    private HttpURLConnection connect(HttpMethod method, String address, RequestParams params)
            throws IOException, HttpException {
        byte[] body = null;
        String contentType = null;
        HttpEntity entity = params == null ? null : params.getBodyEntity();
        String form = params == null ? "" : formEncode(params.getBodyParameters());
        // HttpURLConnection turns a GET that has output into a POST. So a GET stays a GET: its
        // form fields go to the query string and an entity body is dropped. POST, PUT and
        // DELETE send the entity (or else the form fields) as the body.
        if (method == HttpMethod.GET) {
            if (!form.isEmpty()) {
                address += (address.indexOf('?') < 0 ? "?" : "&") + form;
            }
        } else if (entity != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            body = out.toByteArray();
            Header type = entity.getContentType();
            contentType = type == null ? null : type.getValue();
        } else if (!form.isEmpty() || method != HttpMethod.DELETE) {
            body = form.getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        try {
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String message = conn.getResponseMessage();
                InputStream error = conn.getErrorStream();
                if (error != null) {
                    copy(error, new ByteArrayOutputStream());
                }
                throw new HttpException(code, message != null ? message : "HTTP " + code);
            }
            return conn;
        } catch (IOException | HttpException | RuntimeException e) {
            conn.disconnect();
            throw e;
        }
    }

    /** Form fields as {@code a=1&b=2}, UTF-8 URL-encoded. */
    private static String formEncode(List<NameValuePair> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=');
            if (field.getValue() != null) {
                sb.append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** The charset named in a Content-Type header, or UTF-8. */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /** Copies {@code in} to {@code out} and closes {@code in}. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
