/*
 * Tests the dashboard an external user sees: initiative cards, the projects of the card in view,
 * the status filter, refresh, the toolbar menu, recreation and a user left with no projects.
 * open() signs the external user in and waits until the activity shows its content container. The
 * static helpers text, click, clickText and findText idle the main looper before reading or
 * tapping, so queued layout and posted work have run; NotificationActivityTest imports text and
 * click. Several tests edit the JSON in server().state(), before open() or before a refresh, to
 * change which projects the user is given.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The external user's dashboard: initiative cards, their projects, the status filter and the
 * toolbar. The screen is tall enough for the project list to be laid out below the cards.
 */
@Config(qualifiers = "h800dp")
public class ExternalDashboardTest extends AppTestBase {

    /**
     * UID of the one project on the first card, which is also the project a tap opens.
     */
    static final String P1 = "19c39f9c-e694-4ecc-a2f5-5beba04ebe23";

    private ExternalDashboardActivitty open() throws Exception {
        signIn("mhassan", "Ext@2024");
        ExternalDashboardActivitty activity = Robolectric.buildActivity(ExternalDashboardActivitty.class).setup().get();
        waitFor(() -> activity.constraintLayoutContainer.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The text of the view with this id in the row at position, once laid out.
     */
    static String text(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, so
        // the idle above must come first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    static void click(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets any work the click posted run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view of the activity that shows this text.
     */
    static void clickText(Activity activity, String text) {
        // The text is the assertion message, so a failure names the label; performClick returns
        // false when the found view has no click listener.
        assertTrue(text, findText(activity.getWindow().getDecorView(), text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order for a TextView whose text equals this exactly; returns the
     * first match, or null when there is none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void initiativeCardsListTheirProjects() throws Exception {
        ExternalDashboardActivitty activity = open();
        RecyclerView cards = activity.recyclerViewInitiativeCard;
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Data Center Consolidation", text(cards, 0, R.id.textViewInitiativesName));
        // The second card gathers the projects that have no initiative.
        assertEquals("Other projects", text(cards, 1, R.id.textViewInitiativesName));
        assertEquals("مشاريع أخرى", LevelManager.getInstance().initiatives.get(1).getNameArabic());
        RecyclerView projects = activity.recyclerViewProjects;
        assertEquals(1, projects.getAdapter().getItemCount());
        assertEquals("Primary Data Center Migration", text(projects, 0, R.id.textViewProjectTitle));
        // Both project dates are shown as day/month/year with slashes.
        assertEquals("02/03/2025", text(projects, 0, R.id.textViewProjectfromDate));
        assertEquals("30/05/2027", text(projects, 0, R.id.textViewProjectToDate));

        // Scrolling to the second card replaces the project list with that card's one project.
        cards.scrollToPosition(1);
        assertEquals("Cloud Readiness Assessment", text(activity.recyclerViewProjects, 0, R.id.textViewProjectTitle));
    }

    @Test
    public void statusFiltersProjectsAndProjectOpens() throws Exception {
        ExternalDashboardActivitty activity = open();
        // Status position 1 is At Risk, which keeps the first card's one project.
        click(activity.recyclerViewProjectStatus, 1);
        assertEquals("At Risk", activity.textViewProjectFilters.getText().toString());
        assertEquals("Primary Data Center Migration", text(activity.recyclerViewProjects, 0, R.id.textViewProjectTitle));
        // Position 0 leaves the first card with no project, so the empty text shows; tapping it
        // again clears the filter.
        click(activity.recyclerViewProjectStatus, 0);
        assertEquals(View.VISIBLE, activity.textViewEmpty.getVisibility());
        click(activity.recyclerViewProjectStatus, 0);
        assertEquals("All", activity.textViewProjectFilters.getText().toString());
        assertEquals(View.VISIBLE, activity.recyclerViewProjects.getVisibility());

        click(activity.recyclerViewProjects, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(P1, intent.getStringExtra("projectUID"));
    }

    /**
     * Once P4 is taken from the user, every project left has an initiative: the refreshed screen
     * opens on that initiative's card, with no empty group before it.
     */
    @Test
    public void pullToRefreshReloads() throws Exception {
        ExternalDashboardActivitty activity = open();
        // Taking the user off the fourth project's Users array on the server drops that project
        // from the next load.
        server().state().getAsJsonArray("Projects").get(3).getAsJsonObject().getAsJsonArray("Users").remove(new JsonPrimitive("mhassan"));
        activity.onRefresh();
        // The refresh indicator stops once the reload is done.
        waitFor(() -> !activity.swipeToRefreshLayout.isRefreshing());
        assertEquals(1, activity.recyclerViewInitiativeCard.getAdapter().getItemCount());
        assertEquals("Primary Data Center Migration", text(activity.recyclerViewProjects, 0, R.id.textViewProjectTitle));
    }

    @Test
    public void toolbarProfileLanguageNotificationsLogout() throws Exception {
        ExternalDashboardActivitty activity = open();
        activity.imageViewUserProfile.performClick();
        // Idling 300 ms lets the profile popup show; its view with id 101 holds the user's display
        // name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Mohammed Hassan", ((TextView) activity.getWindow().getDecorView().findViewById(101)).getText().toString());

        clickText(activity, activity.getString(R.string.notifications));
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        clickText(activity, activity.getString(R.string.language));
        // The language entry stores Arabic and shows a dialog.
        assertEquals("ar", LocaleHelper.getLanguage(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        clickText(activity, activity.getString(R.string.logout));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logout starts the login screen, finishes this one and clears the stored login flag.
        assertTrue(activity.isFinishing());
        assertFalse(SharedPreference.getInstance(app).getIsLogin());
    }

    /**
     * The screen made again (on rotation) shows the projects already loaded, each once.
     */
    @Test
    public void recreatedScreenShowsTheLoadedProjectsOnce() throws Exception {
        signIn("mhassan", "Ext@2024");
        // The controller is kept so the same activity can be recreated after its first load.
        ActivityController<ExternalDashboardActivitty> controller = Robolectric.buildActivity(ExternalDashboardActivitty.class).setup();
        waitFor(() -> controller.get().constraintLayoutContainer.getVisibility() == View.VISIBLE);
        ExternalDashboardActivitty activity = controller.recreate().get();
        waitFor(() -> activity.constraintLayoutContainer.getVisibility() == View.VISIBLE);
        // Still two cards and one project: the recreated screen does not add the loaded projects a
        // second time.
        assertEquals(2, activity.recyclerViewInitiativeCard.getAdapter().getItemCount());
        assertEquals(1, activity.recyclerViewProjects.getAdapter().getItemCount());
    }

    /**
     * With none of his projects left, a tapped status still labels the filter over the empty list.
     */
    @Test
    public void statusOfAUserWithNoInitiativesShowsNoProjects() throws Exception {
        // Removes the user from the first and fourth projects, leaving the user with none.
        for (int project : new int[]{0, 3})
            server().state().getAsJsonArray("Projects").get(project).getAsJsonObject().getAsJsonArray("Users").remove(new JsonPrimitive("mhassan"));
        ExternalDashboardActivitty activity = open();
        // The no-initiative text shows, yet the status list can still be tapped.
        assertEquals(View.VISIBLE, activity.textViewEmptyInitiative.getVisibility());
        click(activity.recyclerViewProjectStatus, 1);
        assertEquals("At Risk", activity.textViewProjectFilters.getText().toString());
        assertEquals(View.VISIBLE, activity.textViewEmpty.getVisibility());
    }
}
