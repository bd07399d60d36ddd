package sa.gov.dalvorix.projectplus;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import pmo.PmoServer;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Remote.APIClient;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts with no singletons left from earlier tests, and with
 * the app pointed at a fresh PMO service stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Classes that keep their one instance in a static field of their own type. Those fields are
     * set to null before each test; add the stand-ins' singletons here.
     */
    private static final Class<?>[] SINGLETONS = {DataClient.class, DataManager.class, LevelManager.class,
            ConfigManager.class, SessionManager.class, SharedPreference.class, APIClient.class, EventBus.class,
            FirebaseAuth.class, FirebaseInstanceId.class, FirebaseFirestore.class, FirebaseStorage.class};

    protected BaseApplication app;
    private PmoServer server;
    // Events posted on the bus during the test, as the main thread got them; reply() takes out
    // the replies it returns
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        clearSingletons();
        server = new PmoServer(0);
        server.start();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        SharedPreference.getInstance(app).setBaseUrl(server.baseUrl());
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void clearSingletons() throws IllegalAccessException {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected PmoServer server() {
        return server;
    }

    /**
     * Records every event on the bus, on the main thread, after the app's own subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnyEvent(Object event) {
        events.add(event);
    }

    /**
     * Runs the main looper until the condition holds; fails after about 10 s. It runs what is due
     * a thousand tasks at the most between checks: an endless animation (the loading dialog's)
     * keeps the looper from ever going idle.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            for (int task = 0; task < 1000 && !looper.isIdle(); task++)
                looper.runOneTask();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the next screen the app starts and returns its intent.
     */
    protected Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits for the next reply with this tag, once DataClient has handled it, and returns it.
     */
    protected MessageEvent reply(final ApiTag tag) throws Exception {
        final MessageEvent[] reply = new MessageEvent[1];
        waitFor(() -> {
            for (Object event : events) {
                if (event instanceof MessageEvent && ((MessageEvent) event).getTag() == tag) {
                    events.remove(event);
                    reply[0] = (MessageEvent) event;
                    return true;
                }
            }
            return false;
        });
        return reply[0];
    }

    /**
     * Signs a seed user in as the app does: handshake, login with LoginActivity's body, then the
     * user's groups.
     */
    protected void signIn(String username, String password) throws Exception {
        DataClient dataClient = DataClient.getInstance(app);
        dataClient.handShake();
        reply(ApiTag.HandShake);
        JSONObject userJson = new JSONObject();
        userJson.put("username", username);
        userJson.put("password", password);
        dataClient.login(userJson.toString());
        assertEquals(ResponseStatus.Success, reply(ApiTag.Login).getResponseStatus());
        dataClient.requestUserSecInfo();
        assertEquals(ResponseStatus.Success, reply(ApiTag.UserSecInfo).getResponseStatus());
    }
}
