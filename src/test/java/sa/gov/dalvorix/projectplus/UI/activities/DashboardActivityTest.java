/*
 * Tests the dashboard of a portfolio as a user reaches it: openFirstPortfolio signs in, waits for
 * the portfolio list to load, taps its first card and builds DashboardActivity from the intent
 * that tap started, after checking its target. groups() flattens the expandable project list into
 * one string of group names, each followed by its project names, so a whole grouping is compared
 * in one assertion. One test checks the program cards, the pie chart of the card in view and the
 * groups that follow each card; the other checks the status filter, a reused placeholder row and
 * the launch of a project.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A portfolio's dashboard, opened from the portfolio list, on a screen tall enough for its list.
 */
@Config(qualifiers = "h1000dp")
public class DashboardActivityTest extends AppTestBase {

    // The first program's groups: its project with no initiative has a group of its own
    private static final String INFRASTRUCTURE = "[Not Exist[Cloud Readiness Assessment], "
            + "Data Center Consolidation[Primary Data Center Migration, Disaster Recovery Site], Network Upgrade[Campus Network Refresh]]";

    /**
     * Signs aalharbi in, taps the first portfolio of the list and opens what it starts.
     */
    private DashboardActivity openFirstPortfolio() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        PortfoilosActivity portfolios = Robolectric.buildActivity(PortfoilosActivity.class).setup().get();
        RecyclerView list = portfolios.findViewById(R.id.recyclerView);
        // The list fills after an asynchronous load, so the tap waits until a row exists.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent intent = nextStarted();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the dashboard gets the extras the list put into it.
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /**
     * Each group's name and its projects' names, as the expandable list holds them.
     */
    private static String groups(DashboardActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.recyclerViewProjects)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group is a Level carrying its own list of projects.
            Level level = (Level) adapter.getGroup(i);
            List<String> projects = new ArrayList<>();
            level.projects.forEach(p -> projects.add(p.getProjectName()));
            // The name followed by the list's toString gives, for example, Network Upgrade[Campus
            // Network Refresh]; the outer list then adds brackets and commas around all groups.
            groups.add(level.getNameEnglish() + projects);
        }
        return groups.toString();
    }

    @Test
    public void showsProgramCardsAndTheInitiativesOfTheCardInView() throws Exception {
        DashboardActivity activity = openFirstPortfolio();
        assertEquals("Digital Transformation", ((TextView) activity.findViewById(R.id.textViewPortfolioName)).getText().toString());
        DiscreteScrollView cards = activity.findViewById(R.id.recyclerViewInitiativeCard);
        assertEquals(2, cards.getAdapter().getItemCount());
        View card = cards.getLayoutManager().findViewByPosition(0);
        assertEquals("Infrastructure Modernization", ((TextView) card.findViewById(R.id.textViewInitiativesName)).getText().toString());
        // One slice per status of its four projects: At Risk, Delayed, On Track (two)
        PieChart pie = card.findViewById(R.id.pieChart);
        List<PieEntry> slices = pie.getData().getDataSets().get(0).getValues();
        // Three slices for four projects: the third slice, On Track, has the value 2 and the
        // colour checked next.
        assertEquals(3, slices.size());
        assertEquals(2f, slices.get(2).getY(), 0);
        assertEquals((Integer) Color.parseColor("#4CAF50"), pie.getData().getDataSets().get(0).getColors().get(2));
        assertEquals(INFRASTRUCTURE, groups(activity));
        // Every group is drawn, the one with no initiative too
        waitFor(() -> ((ExpandableListView) activity.findViewById(R.id.recyclerViewProjects)).getChildCount() == 3);
        cards.scrollToPosition(1);
        // Idling the main looper runs the work the card scroll queued, after which the groups are
        // those of the second card's one initiative.
        shadowOf(getMainLooper()).idle();
        assertEquals("[Citizen Portal[Unified E-Services Portal]]", groups(activity));
    }

    @Test
    public void statusFiltersTheProjectsAndATappedProjectOpens() throws Exception {
        DashboardActivity activity = openFirstPortfolio();
        RecyclerView statuses = activity.findViewById(R.id.recyclerViewProjectStatus);
        TextView filter = activity.findViewById(R.id.textViewProjectFilters);
        waitFor(() -> statuses.getChildCount() == 4);
        // The first status is On Track; of the first card's four projects only Cloud Readiness
        // Assessment and Campus Network Refresh match, which leaves Data Center Consolidation
        // listed with no project.
        statuses.getChildAt(0).performClick();
        assertEquals("On Track", filter.getText().toString());
        assertEquals("[Not Exist[Cloud Readiness Assessment], Data Center Consolidation[], Network Upgrade[Campus Network Refresh]]", groups(activity));
        // The empty group's placeholder, drawn into a reused row of a project, shows and opens nothing
        ExpandableListView list = activity.findViewById(R.id.recyclerViewProjects);
        // A row for a real project, made with no view to reuse.
        View reused = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // That row is passed back as the view to reuse for the empty group's placeholder, then
        // clicked.
        list.getExpandableListAdapter().getChildView(1, 0, false, reused, list).performClick();
        assertEquals("", ((TextView) reused.findViewById(R.id.textViewProjectTitle)).getText().toString());
        // The click on the placeholder starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        // Tapping the selected status again clears the filter and brings back the full grouping.
        statuses.getChildAt(0).performClick();
        assertEquals("All", filter.getText().toString());
        assertEquals(INFRASTRUCTURE, groups(activity));
        ExpandableListView projects = activity.findViewById(R.id.recyclerViewProjects);
        projects.expandGroup(1);
        // With the second group expanded, three group rows plus its two projects make five
        // children; the third child is its first project, Primary Data Center Migration, whose UID
        // the started intent must carry.
        waitFor(() -> projects.getChildCount() == 5);
        projects.getChildAt(2).performClick();
        Intent intent = nextStarted();
        assertEquals(ProjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("19c39f9c-e694-4ecc-a2f5-5beba04ebe23", intent.getStringExtra("projectUID"));
    }
}
