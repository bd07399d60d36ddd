/*
 * Robolectric tests of the start screen, the login and the logout. assertScreen checks the class
 * an intent starts. typeLogin sends the handshake, builds LoginActivity and fills its two fields,
 * and clickLogin presses the view labelled with the login string. hasText and findText search a
 * window's views for text. The tests cover where the splash goes with and without a stored
 * session, what a sign-in stores and registers, that logout leaves no user data for the next user,
 * and how an empty field, a wrong password and a failed security-info request are reported.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (SplashActivity), the login (LoginActivity) and the logout, against the PMO service stand-in.
 */
public class StartAndLoginTest extends AppTestBase {

    /**
     * A null intent, as when nothing was started, fails with NullPointerException rather than an
     * assertion error.
     */
    private void assertScreen(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startWithoutSessionGoesToLogin() throws Exception {
        // No one is signed in, so the splash starts LoginActivity and finishes itself.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertScreen(LoginActivity.class, nextStarted());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithStoredSessionGoesToTheUsersLanding() throws Exception {
        signIn("mhassan", "Ext@2024");
        // A new process: only what the app stored remains
        clearSingletons();
        // The stored session of an external user sends the splash to ExternalDashboardActivitty.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertScreen(ExternalDashboardActivitty.class, nextStarted());
    }

    /**
     * The user left the app before the sign-in had answered, and came back.
     */
    @Test
    public void startLeftAndResumedGoesOn() throws Exception {
        // Only create and start run, then stop, restart and resume as when the user leaves and
        // comes back. The splash still goes on to the login screen.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        splash.stop().restart().resume();
        assertScreen(LoginActivity.class, nextStarted());
    }

    private LoginActivity typeLogin(String username, String password) {
        // The handshake is sent before the login screen is built, without waiting for its reply.
        DataClient.getInstance(app).handShake();
        // spinnerServices is filled as an EditText with the username.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.spinnerServices)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        return login;
    }

    // The login button, through its android:onClick
    private static void clickLogin(Activity login) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, and
        // get(0) takes the first match. With no match it throws IndexOutOfBoundsException.
        findText(login.getWindow().getDecorView(), login.getString(R.string.login)).get(0).performClick();
    }

    @Test
    public void loginOpensTheLandingAndRegistersTheDevice() throws Exception {
        LoginActivity login = typeLogin("aalharbi", "Pmo@2024");
        clickLogin(login);
        assertScreen(PortfoilosActivity.class, nextStarted());
        assertTrue(login.isFinishing());
        assertEquals("aalharbi", SharedPreference.getInstance(app).getUser().getUsername());
        // waitFor polls until the Devices object holds exactly one entry, and that entry's
        // Username must be the signed-in user's.
        waitFor(() -> server().state().getAsJsonObject("Devices").size() == 1);
        JsonObject device = server().state().getAsJsonObject("Devices").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("aalharbi", device.get("Username").getAsString());
    }

    @Test
    public void logoutLeavesNothingOfTheUserToTheNextLogin() throws Exception {
        // The external user gets a notification of his own, aalharbi's second
        server().state().getAsJsonArray("Notifications").get(1).getAsJsonObject().addProperty("ReceiverUserName", "mhassan");
        // The external user now has one notification of their own, from the change above.
        clickLogin(typeLogin("mhassan", "Ext@2024"));
        Intent started = nextStarted();
        assertScreen(ExternalDashboardActivitty.class, started);
        ExternalDashboardActivitty dashboard = Robolectric.buildActivity(ExternalDashboardActivitty.class, started).setup().get();
        waitFor(() -> dashboard.constraintLayoutContainer.getVisibility() == View.VISIBLE);
        // The notifications handler is called directly with a null View.
        dashboard.onNotifications(null);
        NotificationActivity own = Robolectric.buildActivity(NotificationActivity.class, nextStarted()).setup().get();
        waitFor(() -> own.recyclerViewNotification.getAdapter() != null);
        // Exactly one notification shows, so the external user sees only their own.
        assertEquals(1, own.recyclerViewNotification.getAdapter().getItemCount());
        ExternalDashboardTest.clickText(dashboard, dashboard.getString(R.string.logout));
        assertScreen(LoginActivity.class, nextStarted());
        // After logout the session reports not logged in, an empty token and no user.
        assertFalse(SessionManager.getInstance(app).getIsLogin());
        assertEquals("", SessionManager.getInstance(app).getToken());
        assertNull(SessionManager.getInstance(app).getUser());

        clickLogin(typeLogin("salqahtani", "Pmo@2024"));
        assertScreen(PortfoilosActivity.class, nextStarted());
        NotificationActivity next = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> next.recyclerViewNotification.getAdapter() != null);
        // The next user sees two notifications, the first titled "Disaster Recovery Site", and
        // none of the previous user's.
        assertEquals(2, next.recyclerViewNotification.getAdapter().getItemCount());
        assertEquals("Disaster Recovery Site", ExternalDashboardTest.text(next.recyclerViewNotification, 0, R.id.textViewNotificationTitle));
    }

    @Test
    public void emptyFieldAsksForTheLoginInfoAndSendsNothing() throws Exception {
        LoginActivity login = typeLogin("aalharbi", "");
        clickLogin(login);
        waitFor(() -> hasText(login, login.getString(R.string.enter_login_info)));
        // None of the collected events may be a MessageEvent tagged Login, so the empty field sent
        // no login request.
        for (Object event : events)
            assertFalse(event instanceof MessageEvent && ((MessageEvent) event).getTag() == ApiTag.Login);
        // No dialog was ever created, so no progress was shown either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordSaysSoAndDismissesTheProgress() throws Exception {
        LoginActivity login = typeLogin("aalharbi", "wrong");
        clickLogin(login);
        // The progress dialog exists right after the click. Once the wrong-password message
        // appears it must be dismissed, and no screen may have started.
        assertNotNull(ShadowDialog.getLatestDialog());
        waitFor(() -> hasText(login, login.getString(R.string.password_incorrect)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Set by a test: aalharbi, the first user, is taken off the server once his login is answered
    private boolean userGoneAfterLogin;

    /**
     * Priority 1 runs this ahead of subscribers at EventBus's default priority 0 on the main
     * thread, so the first user is removed from Users before those handle the login answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLogin(MessageEvent event) {
        if (userGoneAfterLogin && event.getTag() == ApiTag.Login)
            server().state().getAsJsonArray("Users").remove(0);
    }

    @Test
    public void failedSecurityInfoSaysSoAndDismissesTheProgress() throws Exception {
        // Turns onLogin on, so the security-info request then finds no user and answers with
        // Error.
        userGoneAfterLogin = true;
        LoginActivity login = typeLogin("aalharbi", "Pmo@2024");
        clickLogin(login);
        assertEquals(ResponseStatus.Error, reply(ApiTag.UserSecInfo).getResponseStatus());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> hasText(login, "An Error Happened Please contact System Adminstrator"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static boolean hasText(Activity activity, String text) {
        // True when any view in the window contains the text, ignoring case, as in findText.
        return !findText(activity.getWindow().getDecorView(), text).isEmpty();
    }

    private static java.util.List<View> findText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }
}
