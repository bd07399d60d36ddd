/*
 * Checks ProjectActivity as a whole: the loading indicator while the project is fetched, the
 * header and Info tab once the project and its users have arrived, tab switching with pull to
 * refresh, and closing with an error toast when a load fails. Two tests hold server()'s monitor
 * while they open the screen. Because the server answers under that lock, its reply cannot arrive
 * until the block ends, so the state before the reply can be checked or prepared.
 */
package sa.gov.dalvorix.projectplus.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;
import sa.gov.dalvorix.projectplus.UI.fragments.InfoFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.OverviewFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.ProgressUpdatesFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.TasksFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The project screen: loading, header, tabs, pull to refresh and a failed load.
 */
public class ProjectActivityTest extends ProjectScreenBase {

    @Test
    public void loadsProjectThenUsersAndShowsHeaderAndInfo() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity;
        // While the stand-in holds its reply (it answers under its own lock)
        synchronized (server()) {
            // Inside the lock the project request cannot be answered yet, so the indicator shows
            // and the content is hidden.
            activity = open(P1);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingIndicator).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.constraintLayoutContainer).getVisibility());
        }
        // The project's users are the last reply awaited before the header and the Info tab are
        // checked.
        reply(ApiTag.ProjectUsers);
        // The selected project in DataManager now holds 3 users.
        assertEquals(3, DataManager.getInstance().selectedProject.getUsers().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraintLayoutContainer).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingIndicator).getVisibility());
        assertEquals("Primary Data Center Migration", text(activity, R.id.textViewProjectTitle));
        // Dates are shown as day/month/year.
        assertEquals("02/03/2025", text(activity, R.id.textViewfromDate));
        assertEquals("30/05/2027", text(activity, R.id.textViewtoDate));
        assertEquals("At Risk", text(activity, R.id.textViewProjectStatus));
        // An At Risk status is drawn in #FFC107, the same colour InfoFragmentTest checks on the
        // donut.
        assertEquals(Color.parseColor("#FFC107"), ((TextView) activity.findViewById(R.id.textViewProjectStatus)).getCurrentTextColor());
        assertTrue(shown(activity) instanceof InfoFragment);
    }

    @Test
    public void tabsSwitchAndPullToRefreshReloads() throws Exception {
        signIn("salqahtani", "Pmo@2024");
        ProjectActivity activity = show(P4);
        assertTrue(tab(activity, R.id.action_tasks) instanceof TasksFragment);
        // The fourth project's status is changed on the server while the Tasks tab is shown, so
        // only a reload can show Delayed.
        server().state().getAsJsonArray("Projects").get(3).getAsJsonObject().addProperty("Status", "Delayed");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefreshLayout);
        // The spinner is set as the gesture would set it, and onRefresh() is called directly; the
        // wait ends once the screen turns the spinner off.
        swipe.setRefreshing(true);
        activity.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Delayed", text(activity, R.id.textViewProjectStatus));
        // After the refresh, the screen is back on the Info tab.
        assertEquals(R.id.action_info, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertTrue(shown(activity) instanceof InfoFragment);
    }

    @Test
    public void failedLoadShowsErrorAndCloses() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity;
        // Tabs waiting for the project hear of the failure and read no project
        synchronized (server()) {
            activity = open("00000000-0000-0000-0000-000000000000");
            // The three tabs are added while the reply is held back, so they are already in place
            // when the failure arrives.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.container, new InfoFragment())
                    .add(R.id.container, new OverviewFragment()).add(R.id.container, new ProgressUpdatesFragment()).commitNow();
        }
        waitFor(activity::isFinishing);
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, and onAnyEvent
        // records it; there must be none.
        assertFalse(events.stream().anyMatch(event -> event instanceof SubscriberExceptionEvent));
    }

    @Test
    public void failedReloadAfterAnEditorClosesWithItsDialog() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity = show(P1);
        // P1's row is removed from the server after the screen has loaded, so the reload asked for
        // below fails.
        server().state().getAsJsonArray("Projects").remove(0);
        // The result an editor returns with isLoadData set makes the screen load the project
        // again.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("isLoadData", true));
        Dialog dialog = loadingDialog();
        waitFor(activity::isFinishing);
        // The screen finishes with its loading dialog dismissed.
        assertFalse(dialog.isShowing());
    }
}
