/*
 * Robolectric tests of the sector screen shown to internal users. showSectors sets the
 * ShowSectorLevel lookup on the test server to "true". openSectors does that, signs in and builds
 * SectorActivity, waiting until the second pager page is resumed. page finds a pager fragment by
 * its "position" argument, and text and names read TextViews from a page or from the portfolio
 * list. The tests check which screen the splash and the login start, each page's fields and dots,
 * the config flags that hide parts, the toolbar actions, and a tapped sector's portfolio list and
 * dashboard.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidpagecontrol.PageControl;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sa.gov.dalvorix.projectplus.UI.activities.PortfoilosActivityTest.labelled;
import static sa.gov.dalvorix.projectplus.UI.activities.PortfoilosActivityTest.refresh;

/**
 * The sector screen of internal users: where they land, its pages and toolbar, and a tapped
 * sector's portfolios.
 */
public class SectorActivityTest extends AppTestBase {

    private void showSectors() {
        // Changes the server's state directly, so it must run before the screen meant to read the
        // flag. The splash test calls it between two launches to see both landings.
        server().lookup("SectorLevelConfig", "ShowSectorLevel").addProperty("English", "true");
    }

    /**
     * Shows the sectors, signs aalharbi in and opens the sector screen once both pages are shown.
     */
    private SectorActivity openSectors() throws Exception {
        showSectors();
        signIn("aalharbi", "Pmo@2024");
        SectorActivity activity = Robolectric.buildActivity(SectorActivity.class).setup().get();
        // Page 1 is the second sector, so waiting on it rather than page 0 means both pages are
        // built before a test reads them.
        waitFor(() -> page(activity, 1) != null);
        return activity;
    }

    private static View page(SectorActivity activity, int position) {
        // Every fragment in the manager must carry arguments, as getArguments() is read for each.
        // Only a resumed fragment counts, so null comes back while a page is still starting and
        // waitFor keeps polling.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getArguments().getInt("position") == position && fragment.isResumed())
                return fragment.getView();
        return null;
    }

    private static String text(View page, int id) {
        // The id must name a TextView inside page; any other view type throws ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The names on the portfolio list once it shows them.
     */
    private String names(RecyclerView list) throws Exception {
        // Rows are read from child views, so this waits until the list is both visible and has
        // laid-out children.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        String names = "";
        // Child index i is used as adapter position i, which holds while all items are laid out
        // from the top. One portfolio gives "Digital Transformation;".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names += text(list.getChildAt(i), R.id.textViewTitle) + ";";
        return names;
    }

    @Test
    public void splashLandsOnTheSectorsOnlyWhenTheyAreShown() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Without the flag the signed-in user lands on the portfolio list. The second launch,
        // after showSectors, starts SectorActivity instead.
        assertEquals(PortfoilosActivity.class.getName(), nextStarted().getComponent().getClassName());
        showSectors();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(SectorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginLandsOnTheSectorsWhenTheyAreShown() throws Exception {
        showSectors();
        // The handshake is sent and its reply collected before the login screen is built.
        DataClient.getInstance(app).handShake();
        reply(ApiTag.HandShake);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.spinnerServices)).setText("salqahtani");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("Pmo@2024");
        // labelled finds the view labelled with the login string, and its click starts the
        // sign-in.
        labelled(login, R.string.login).performClick();
        assertEquals(SectorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachSectorHasAPageAndTheDotsFollowThePages() throws Exception {
        SectorActivity activity = openSectors();
        View page = page(activity, 0);
        // Page 0 is the first sector: its title, a donut at 58, the head's name and title, a
        // visible avatar, 5 projects and 1 portfolio.
        assertEquals("Digital Government Sector", text(page, R.id.textViewTitle));
        assertEquals(58, ((DonutProgress) page.findViewById(R.id.donutProgressSector)).getProgress());
        assertEquals("Sara Al-Qahtani", text(page, R.id.textViewTotalProjects));
        assertEquals("Sector Head", text(page, R.id.textViewManagerTitle));
        assertEquals(View.VISIBLE, page.findViewById(R.id.imageManagerAvatar).getVisibility());
        assertEquals("5", text(page, R.id.textViewProjectsNumbers));
        assertEquals("Portfolios", text(page, R.id.textViewInitiativesText));
        assertEquals("1", text(page, R.id.textViewInitiativesNumbers));
        assertEquals("Health Sector", text(page(activity, 1), R.id.textViewTitle));
        // With no flag changed, the toolbar's critical-projects icon is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewCriticalProjects).getVisibility());
        PageControl dots = activity.findViewById(R.id.page_control);
        // There is one dot per sector page, so two here.
        assertEquals(2, dots.getChildCount());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling the main looper runs any work the page change posted before the dot position is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, dots.getPosition());
    }

    @Test
    public void flagsTurnedOffHideTheirParts() throws Exception {
        // The four sector flags live in the SectorLevelConfig lookup and are set through its
        // English property, as in showSectors.
        for (String flag : new String[]{"ShowOwnerPhoto", "ShowOwnerName", "ShowProjectsCount", "ShowPortfoliosCount"})
            server().lookup("SectorLevelConfig", flag).addProperty("English", "false");
        // ShowCriticalProjects is instead a HandShake entry matched by Name, and its Text is set
        // to "false".
        for (JsonElement entry : server().state().getAsJsonArray("HandShake"))
            if (entry.getAsJsonObject().get("Name").getAsString().equals("ShowCriticalProjects"))
                entry.getAsJsonObject().addProperty("Text", "false");
        SectorActivity activity = openSectors();
        View page = page(activity, 0);
        // All seven parts of page 0 tied to those flags, labels included, must be GONE rather than
        // merely invisible.
        for (int id : new int[]{R.id.imageManagerAvatar, R.id.textViewTotalProjects, R.id.textViewManagerTitle, R.id.textViewProjectsNumbers,
                R.id.textViewProjectsCountLabel, R.id.textViewInitiativesText, R.id.textViewInitiativesNumbers})
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        // The toolbar's critical-projects icon follows the HandShake entry.
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewCriticalProjects).getVisibility());
    }

    @Test
    public void toolbarWorksAsOnThePortfolioList() throws Exception {
        SectorActivity activity = openSectors();
        activity.findViewById(R.id.imageViewUserProfile).performClick();
        // Idling 300 ms of main-looper time lets the work posted after the profile tap run. The
        // view with id 101 in the window then holds the signed-in user's name.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Abdullah Al-Harbi", ((TextView) activity.getWindow().getDecorView().findViewById(101)).getText().toString());
        activity.findViewById(R.id.imageViewCriticalProjects).performClick();
        // Each toolbar action is checked by the screen it starts: critical projects,
        // notifications, and then login after logout.
        assertEquals(ProjectPerformanceActivity.class.getName(), nextStarted().getComponent().getClassName());
        labelled(activity, R.string.notifications).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
        labelled(activity, R.string.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout clears the stored login flag, and the Logout request is answered with Success.
        assertFalse(SharedPreference.getInstance(app).getIsLogin());
        assertEquals(ResponseStatus.Success, reply(ApiTag.Logout).getResponseStatus());
    }

    @Test
    public void aTappedSectorListsItsPortfoliosWhichOpenTheirDashboards() throws Exception {
        SectorActivity activity = openSectors();
        // A tapped page starts PortfoilosActivity, whose intent is built into the list so that
        // only that sector's portfolios show.
        page(activity, 0).performClick();
        PortfoilosActivity list = Robolectric.buildActivity(PortfoilosActivity.class, nextStarted()).setup().get();
        assertEquals("Digital Transformation;", names(list.findViewById(R.id.recyclerView)));
        // The second sector gives a different single portfolio, so the list follows the tapped
        // sector.
        page(activity, 1).performClick();
        list = Robolectric.buildActivity(PortfoilosActivity.class, nextStarted()).setup().get();
        RecyclerView cards = list.findViewById(R.id.recyclerView);
        assertEquals("Health Services Development;", names(cards));
        // Pulled to refresh, the list keeps to the sector
        refresh(list);
        // The refreshed list still holds the one portfolio of this sector rather than all
        // portfolios.
        assertEquals("Health Services Development;", names(cards));
        cards.getChildAt(0).performClick();
        // Tapping the card opens that portfolio's dashboard with one initiative card.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted()).setup().get();
        assertEquals("Health Services Development", ((TextView) dashboard.findViewById(R.id.textViewPortfolioName)).getText().toString());
        assertEquals(1, ((RecyclerView) dashboard.findViewById(R.id.recyclerViewInitiativeCard)).getAdapter().getItemCount());
    }
}
