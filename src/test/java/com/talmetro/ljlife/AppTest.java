package com.talmetro.ljlife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.common.bean.BaseBean;
import com.app.common.http.IResponseCallback;
import com.app.common.util.TimeUtil;
import com.talmetro.ljlife.http.HttpApi;
import com.talmetro.ljlife.ui.activity.SignInActivity;
import com.talmetro.ljlife.ui.view.FormItemLayout;
import com.talmetro.ljlife.util.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Base of the app's tests: the app runs against stubs/server on 127.0.0.1, as the start command runs it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Seeded users (stubs/server/stubserver/seed.txt): the first has followed communities and a bound house. */
    protected static final String OWNER = "13800000001", NEWCOMER = "13800000002", PASSWORD = "abc123";
    protected static StubServer server;
    /** What has been printed, so a test can read the codes stubs/server logs (there is no SMS gateway). */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() {
        if (server != null) {
            server.stop(); // each test class starts from the seeded data
        } else {
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                }
            }, true));
        }
        server = StubServer.start();
        System.setProperty("ljlife.server", server.url());
    }

    @Before
    public void useThisApplication() throws Exception {
        // SharedPrefs keeps the Application it saw first; each test has its own
        Field context = SharedPrefs.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        allowClick();
        server.down(false);
    }

    /** TimeUtil.isClick drops taps less than a second (of real time) after the last one: the next tap is let through. */
    public static void allowClick() {
        try {
            Field last = TimeUtil.class.getDeclaredField("clickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; the requests finish on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until a request sent now has its answer (or failure); stubs/server takes requests one at a
     * time in the order they come, so those sent before have theirs too.
     */
    public static void settle() {
        boolean[] answered = new boolean[1];
        HttpApi.requestCheckUserToken("", new IResponseCallback<BaseBean>() {
            public void onStart() {
            }

            public void onFinish(BaseBean result) {
                answered[0] = true;
            }

            public void onError(Exception e) {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
    }

    /** Sends the request with a callback and waits for its answer, which must be a success. */
    protected static void ok(Consumer<IResponseCallback<BaseBean>> request) {
        BaseBean[] done = new BaseBean[1];
        request.accept(new IResponseCallback<BaseBean>() {
            public void onStart() {
            }

            public void onFinish(BaseBean result) {
                done[0] = result;
            }

            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> done[0] != null);
        assertTrue(done[0].message, done[0].boolStatus);
    }

    /** The rest of the last printed line that starts with the prefix, e.g. "SMS code for 13800000002: ". */
    public static String logged(String prefix) {
        String text;
        synchronized (printed) {
            text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
        int at = text.lastIndexOf(prefix);
        assertTrue("not logged: " + prefix, at >= 0);
        return text.substring(at + prefix.length()).split("\\R", 2)[0].trim();
    }

    /** Signs in through SignInActivity, as the user does. */
    protected static void signIn(String mobile, String password) {
        Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.fil_account, mobile);
        type(activity, R.id.fil_pwd, password);
        activity.findViewById(R.id.cpb_sign_in).performClick();
        waitFor(activity::isFinishing);
    }

    protected static void type(Activity activity, int formItemId, String text) {
        ((FormItemLayout) activity.findViewById(formItemId)).getEditText().setText(text);
    }

    /** The notices the adapter sends while the steps run: +, - or ~ (inserted, removed, changed), the position, and = the row count then. */
    protected static String notices(RecyclerView.Adapter<?> adapter, Runnable steps) {
        StringBuilder seen = new StringBuilder();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int at, int n) {
                seen.append(" +").append(at).append('=').append(adapter.getItemCount());
            }

            @Override
            public void onItemRangeRemoved(int at, int n) {
                seen.append(" -").append(at).append('=').append(adapter.getItemCount());
            }

            @Override
            public void onItemRangeChanged(int at, int n) {
                seen.append(" ~").append(at).append('=').append(adapter.getItemCount());
            }
        };
        adapter.registerAdapterDataObserver(observer);
        steps.run();
        adapter.unregisterAdapterDataObserver(observer);
        return seen.toString().trim();
    }

    /** The next started activity of the given class, skipping others the screen started. */
    protected static Intent next(Activity activity, Class<?> type) {
        Intent i;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** What a pull on the list does once the spinner shows: the layout's refresh listener runs. */
    protected static void pullToRefresh(View swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Follows an adapter's notifications from now on; misfit names the first range that lies past the rows announced before it. */
    protected static class Rows extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        public int count;
        public String misfit;

        public Rows(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            count = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            count = adapter.getItemCount();
        }

        @Override
        public void onItemRangeInserted(int start, int n) {
            fits(start, 0, "inserted");
            count += n;
        }

        @Override
        public void onItemRangeRemoved(int start, int n) {
            fits(start, n, "removed");
            count -= n;
        }

        private void fits(int start, int n, String what) {
            if (start + n > count && misfit == null) misfit = what + " at " + start + " of " + count + " rows";
        }
    }
}
