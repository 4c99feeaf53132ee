/*
 * Runs OkHttpCaller against an HttpServer on a free local port. The server records the request
 * body and the appkey header, and answers with a JSON envelope, or with HTML on paths ending in
 * /bad. Each test passes a Recorder as the callback, then calls await. await idles the main looper
 * until a callback arrives and checks that onStart ran and the result came on the main thread. The
 * tests then check the parsed bean, a parser failure and a refused connection.
 */
package com.app.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.common.bean.BaseBean;
import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OkHttpCallerTest {

    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler writes these fields on its own thread and the test
     * thread reads them.
     */
    private volatile String seenBody;
    private volatile String seenHeader;

    /** A bean of the envelope plus one data field, as the app's parsers build them. */
    static class NameBean extends BaseBean {
        String name;
    }

    static class NameParser extends BaseParser<NameBean> {
        @Override
        public NameBean parse(String response) throws JSONException {
            JSONObject obj = new JSONObject(response);
            NameBean bean = new NameBean();
            parseStatus(bean, obj);
            bean.name = ParseHelper.getString(ParseHelper.getJSONObject(obj, "data"), "name");
            return bean;
        }
    }

    /**
     * Records what the caller delivers and on which thread; done is set last, by either onFinish
     * or onError.
     */
    static class Recorder<T> implements IResponseCallback<T> {
        boolean started, done;
        T result;
        Exception error;
        Thread thread;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onFinish(T result) {
            this.result = result;
            end();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            end();
        }

        private void end() {
            thread = Thread.currentThread();
            done = true;
        }
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenBody = read(exchange.getRequestBody());
            seenHeader = exchange.getRequestHeaders().getFirst("appkey");
            // A path ending in /bad gets a reply that is not JSON, so NameParser fails on it.
            String reply = exchange.getRequestURI().getPath().endsWith("/bad")
                    ? "<html>not json</html>" : "{\"status\":\"1\",\"message\":\"ok\",\"data\":{\"name\":\"小区\"}}";
            byte[] bytes = reply.getBytes("UTF-8");
            // The length must be in bytes, not chars: "小区" is 2 chars but 6 UTF-8 bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void await(Recorder<?> recorder) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so that
        // callbacks posted to it run.
        for (int i = 0; i < 500 && !recorder.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", recorder.done);
        assertTrue(recorder.started);
        // The callbacks must arrive on the main thread, not on the thread that made the call.
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
    }

    private static OkHttpCaller caller() {
        return OkHttpCaller.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void postSendsFormAndDeliversParsedBean() throws Exception {
        // LinkedHashMap keeps insertion order, and the expected body relies on that order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("mobile", "13800000000");
        params.put("pageNo", 2);
        params.put("latitude", 39.5);
        params.put("token", null);
        Recorder<NameBean> recorder = new Recorder<>();
        caller().post(base + "/user/list", Collections.singletonMap("appkey", "k1"), params, new NameParser(), recorder);
        await(recorder);
        assertNull(recorder.error);
        // The null token is left out, and the int and double are written in their plain toString
        // form.
        assertEquals("mobile=13800000000&pageNo=2&latitude=39.5", seenBody);
        assertEquals("k1", seenHeader);
        assertTrue(recorder.result.boolStatus);
        assertEquals("小区", recorder.result.name);
    }

    @Test
    public void parserExceptionGoesToOnError() throws Exception {
        Recorder<NameBean> recorder = new Recorder<>();
        caller().get(base + "/bad", null, null, new NameParser(), recorder);
        await(recorder);
        // The parser's JSONException reaches onError as it is, with no result delivered.
        assertTrue(recorder.error instanceof JSONException);
        assertNull(recorder.result);
    }

    @Test
    public void refusedConnectionGoesToOnError() throws Exception {
        int port;
        // The socket is bound and then closed, so right afterwards nothing listens on that port
        // and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Recorder<NameBean> recorder = new Recorder<>();
        caller().postJson("http://127.0.0.1:" + port + "/x", null, "{}", new NameParser(), recorder);
        await(recorder);
        assertTrue(recorder.error instanceof IOException);
    }
}
