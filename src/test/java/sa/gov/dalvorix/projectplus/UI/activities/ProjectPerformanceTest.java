/*
 * Robolectric tests of the critical-performance screen and of where its rows lead. open builds the
 * activity from an intent and blocks until its list has an adapter. labels reads the texts of a
 * laid-out row's critical info strip in child order, so the tests compare ordered label lists. Two
 * tests sign in through AppTestBase, one reaching the screen from the portfolio list and one
 * opening it directly, and both check the rows and the intent a tapped row starts. The third opens
 * the screen without signing in and expects the error toast.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.P1;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.click;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.clickText;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.text;

/**
 * The critical projects and critical managers of the performance screen, with aalharbi's view of
 * the seed: P1, P2, P6 and P7 are critical, under two managers.
 */
@Config(qualifiers = "h800dp")
public class ProjectPerformanceTest extends AppTestBase {

    /**
     * Project UID that the second critical-manager row is expected to put in its projectUID extra.
     */
    static final String P2 = "c9abeee4-1a71-44d4-a1aa-abb247b2b8e3";

    /**
     * setup() runs the activity's lifecycle, and waitFor then polls until the adapter is set. The
     * tests read item counts and rows from that adapter. criticalManagerOpensTheInfoOfTheirProject
     * passes a null intent here.
     */
    private ProjectPerformanceActivity open(Intent intent) throws Exception {
        ProjectPerformanceActivity activity = Robolectric.buildActivity(ProjectPerformanceActivity.class, intent).setup().get();
        waitFor(() -> activity.recyclerViewPerformance.getAdapter() != null);
        return activity;
    }

    /**
     * The labels of the critical info strip of the row at position.
     */
    private static List<String> labels(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here, so position must be a row on screen. The class's h800dp qualifier gives the
        // list the height for the rows checked.
        ViewGroup strip = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearLayoutRiskIssuePerformance);
        List<String> labels = new ArrayList<>();
        // Each child of the strip holds one textViewPerformanceText, so row 0 of the project list
        // gives Risk, Issue in display order.
        for (int i = 0; i < strip.getChildCount(); i++)
            labels.add(((TextView) strip.getChildAt(i).findViewById(R.id.textViewPerformanceText)).getText().toString());
        return labels;
    }

    @Test
    public void criticalProjectsFromThePortfolioList() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        PortfoilosActivity portfolios = Robolectric.buildActivity(PortfoilosActivity.class).setup().get();
        // Taps the view carrying the performance label, then builds the screen from the intent the
        // portfolio list actually started.
        clickText(portfolios, portfolios.getString(R.string.performance));
        ProjectPerformanceActivity activity = open(shadowOf(app).getNextStartedActivity());
        RecyclerView list = activity.recyclerViewPerformance;
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Primary Data Center Migration", text(list, 0, R.id.textViewProjectTitle));
        assertEquals("02/03/2025", text(list, 0, R.id.textViewProjectfromDate));
        assertEquals("30/05/2027", text(list, 0, R.id.textViewProjectToDate));
        assertEquals(Arrays.asList("Risk", "Issue"), labels(list, 0));
        // Row 1 carries a different strip, Project and Risk, so each row has its own labels.
        assertEquals(Arrays.asList("Project", "Risk"), labels(list, 1));

        click(list, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(P1, intent.getStringExtra("projectUID"));
        // A project row starts ProjectActivity with only projectUID. The manager row checked below
        // also sets isNavigateToManagerInfo.
        assertFalse(intent.hasExtra("isNavigateToManagerInfo"));
    }

    @Test
    public void refusedCriticalProjectsSaySo() throws Exception {
        // No signIn here, so loading fails. waitFor polls until any toast appears, then its text
        // and the hidden loading indicator are checked.
        ProjectPerformanceActivity activity = Robolectric.buildActivity(ProjectPerformanceActivity.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.loadingIndicatorView.getVisibility());
    }

    @Test
    public void criticalManagerOpensTheInfoOfTheirProject() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        ProjectPerformanceActivity activity = open(null);
        // After the critical managers label is tapped, the managers show in the same
        // recyclerViewPerformance.
        clickText(activity, activity.getString(R.string.critical_managers));
        RecyclerView list = activity.recyclerViewPerformance;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Abdullah Al-Harbi", text(list, 0, R.id.textViewManagerName));
        assertEquals("Projects: 2", text(list, 0, R.id.textViewProjectsCounts));
        assertEquals(Arrays.asList("Risk", "Issue"), labels(list, 0));
        assertEquals("Sara Al-Qahtani", text(list, 1, R.id.textViewManagerName));
        // The second manager's strip lists three labels where the first lists two.
        assertEquals(Arrays.asList("Project", "Risk", "Issue"), labels(list, 1));

        click(list, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(P2, intent.getStringExtra("projectUID"));
        assertTrue(intent.getBooleanExtra("isNavigateToManagerInfo", false));
        // The started intent is fed to a real ProjectActivity to check that it opens on
        // action_info with the manager's name shown.
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        waitFor(() -> project.findViewById(R.id.textViewProjectManagerName) != null);
        assertEquals(R.id.action_info, project.bottomNavigationView.getSelectedItemId());
        assertEquals("Sara Al-Qahtani", ((TextView) project.findViewById(R.id.textViewProjectManagerName)).getText().toString());
    }
}
