/*
 * Tests the portfolio list that internal users start on, its toolbar menu, and the path through
 * SplashActivity on a later start. open() builds the activity, with a null intent for a plain
 * start, and waits for laid-out cards. replies() counts the MessageEvents of one ApiTag in the
 * base class's events, which is how the tests tell whether a screen fetched projects again or
 * reused what was loaded. labelled() and refresh() reach a toolbar entry by its text and the swipe
 * listener by reflection, so taps and pulls go through the activity's own handlers.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.PortfolioAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The portfolio list of internal users, its toolbar, and a second start of the app.
 */
public class PortfoilosActivityTest extends AppTestBase {

    /**
     * Opens the list with this intent and waits until its cards are laid out.
     */
    private PortfoilosActivity open(Intent intent) throws Exception {
        PortfoilosActivity activity = Robolectric.buildActivity(PortfoilosActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return activity;
    }

    /**
     * The toolbar entry with this label.
     */
    static View labelled(Activity activity, int label) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; the
        // first match is taken.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /**
     * Pulls the list to refresh, as the swipe does.
     */
    static void refresh(PortfoilosActivity activity) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field; calling it directly does what
        // a finished pull does, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeContainer))).onRefresh();
    }

    private long replies(ApiTag tag) {
        return events.stream().filter(e -> e instanceof MessageEvent && ((MessageEvent) e).getTag() == tag).count();
    }

    @Test
    public void listsEachPortfolioWithCountAndStatusColouredProgress() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        RecyclerView list = open(null).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Digital Transformation", ((TextView) card.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Total projects: 5", ((TextView) card.findViewById(R.id.textViewTotalProjects)).getText().toString().trim());
        DonutProgress progress = card.findViewById(R.id.donutProgressSector);
        // The donut shows the portfolio's progress, 58, in its status colour.
        assertEquals(58, progress.getProgress());
        assertEquals(Color.parseColor("#4CAF50"), progress.getFinishedStrokeColor());
        // One RequestProjects reply so far: the first load only.
        assertEquals(1, replies(ApiTag.RequestProjects));
        // A level with no project, bound to that card, takes a new card's colours
        PortfolioAdapter adapter = new PortfolioAdapter(Collections.singletonList(new Level()));
        PortfolioAdapter.MyViewHolder fresh = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(fresh, 0);
        // Rebinds the holder of the existing card, not a new one, so any colour left from the real
        // portfolio would show up here.
        adapter.onBindViewHolder((PortfolioAdapter.MyViewHolder) list.getChildViewHolder(card), 0);
        assertEquals(fresh.donutProgressSector.getFinishedStrokeColor(), progress.getFinishedStrokeColor());
        assertEquals(((ColorDrawable) fresh.barView.getBackground()).getColor(),
                ((ColorDrawable) card.findViewById(R.id.barView).getBackground()).getColor());
    }

    @Test
    public void pullToRefreshEmptiesAndReloads() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        PortfoilosActivity activity = open(null);
        refresh(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The refresh empties the adapter at once, before the reload.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        // The reload counts as a second RequestProjects reply.
        assertEquals(2, replies(ApiTag.RequestProjects));
    }

    @Test
    public void listOpenedAgainShowsTheLoadedPortfolios() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        open(null);
        // A second list made after the first shows both portfolios without another RequestProjects
        // reply.
        RecyclerView list = open(null).findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(1, replies(ApiTag.RequestProjects));
    }

    @Test
    public void toolbarShowsNameAndOpensPerformanceAndNotifications() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        PortfoilosActivity activity = open(null);
        activity.findViewById(R.id.imageViewUserProfile).performClick();
        // Idling 300 ms lets the profile popup open; the view with id 101 holds the signed-in
        // user's name.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Abdullah Al-Harbi", ((TextView) activity.getWindow().getDecorView().findViewById(101)).getText().toString());
        labelled(activity, R.string.performance).performClick();
        assertEquals(ProjectPerformanceActivity.class.getName(), nextStarted().getComponent().getClassName());
        labelled(activity, R.string.notifications).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void languageSwitchIsStoredAndTakesEffectOnTheNextStart() throws Exception {
        // The default Locale is saved and restored in finally, so that a change made by the
        // language switch does not carry into later tests.
        Locale locale = Locale.getDefault();
        try {
            signIn("aalharbi", "Pmo@2024");
            PortfoilosActivity activity = open(null);
            labelled(activity, R.string.language).performClick();
            assertEquals("ar", LocaleHelper.getLanguage(app));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog's message asks for the app to be re-opened.
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("re-open"));
            // The screen already shown keeps English; the next one is Arabic
            assertEquals("Logout", activity.getString(R.string.logout));
            // A screen built now uses Arabic, while the running one kept English.
            assertEquals("تسجيل الخروج", Robolectric.buildActivity(PortfoilosActivity.class).setup().get().getString(R.string.logout));
            // A second tap switches back to English.
            labelled(activity, R.string.language).performClick();
            assertEquals("en", LocaleHelper.getLanguage(app));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndReturnsToLogin() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        PortfoilosActivity activity = open(null);
        labelled(activity, R.string.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(SharedPreference.getInstance(app).getIsLogin());
        // The stored base URL survives logout.
        assertEquals(server().baseUrl(), SharedPreference.getInstance(app).getBaseUrl());
        assertEquals(ResponseStatus.Success, reply(ApiTag.Logout).getResponseStatus());
        // The old token, still held in memory, is refused
        DataClient.getInstance(app).requestUserSecInfo();
        assertEquals(ResponseStatus.Error, reply(ApiTag.UserSecInfo).getResponseStatus());
    }

    @Test
    public void secondStartListsEachPortfolioAndLookupOnce() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        DataClient dataClient = DataClient.getInstance(app);
        // Two starts in a row, each through the splash screen and the intent it starts.
        for (int start = 0; start < 2; start++) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            RecyclerView list = open(nextStarted()).findViewById(R.id.recyclerView);
            assertEquals(2, list.getAdapter().getItemCount());
            // The sizes of eight lookup lists must match after both starts, so a later start that
            // appended its lookups again would fail here.
            assertEquals("[2, 4, 4, 3, 6, 3, 5, 4]", Stream.of(dataClient.risksTypesList, dataClient.risksResponsesList,
                    dataClient.risksOpportunitiesResponsesList, dataClient.risksImpactsList, dataClient.sectorLevelConfigList,
                    dataClient.portfolioLevelConfigList, dataClient.myIssueClassificationsList, dataClient.statusesList)
                    .map(List::size).collect(Collectors.toList()).toString());
        }
    }
}
