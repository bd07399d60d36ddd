/*
 * Tests the project screen's risks and issues tab and the risk and issue editors under
 * Robolectric, against a server whose JSON state the tests read and change directly. Most tests go
 * through openTab, which signs in, builds the project activity, waits for the project and its
 * users, selects the tab and lays its list out. Rows are then tapped through openRow, which takes
 * the intent the tab started and builds that editor from it. Editors are driven by typing, spinner
 * selection and image actions, and save waits for the editor to finish with a result. The test
 * then checks the entry the server stored and, for announcements, the discussion message and the
 * pushed notification. Because loading dialogs animate without end, settle runs only the next 100
 * ms of main-looper tasks instead of idling the looper.
 */
package sa.gov.dalvorix.projectplus.UI;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.IssueActivity;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;
import sa.gov.dalvorix.projectplus.UI.activities.RiskActivity;
import sa.gov.dalvorix.projectplus.UI.fragments.IssuesRisksFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project's risks and issues tab and the risk and issue editors it opens, on the service
 * stand-in's project P1 (5 risks, one with an image; 4 issues), managed by aalharbi. A tall screen
 * leaves the list room for every row.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class RisksIssuesTest extends AppTestBase {
    /**
     * Project UID passed as the "projectUID" extra when opening the screen, and matched against
     * "ProjectUID" in p1() to find the same project in the server's state.
     */
    private static final String P1 = "19c39f9c-e694-4ecc-a2f5-5beba04ebe23";

    /**
     * Runs before every test, so the cache is already empty when an editor first resolves a picked
     * image through the provider; the field is static, which is why get is called with null.
     */
    @Before
    public void clearFilePaths() throws Exception {
        // FileProvider keeps the paths of an earlier test's files directory
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField reaches a field whatever its access, but reading it still needs
        // setAccessible.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Manager's view: pie centre texts and slice counts, list order, each row's status bar colour
     * and attachment mark, row taps starting editors with the row's JSON, and the add button
     * starting an empty issue editor.
     */
    @Test
    public void tabShowsPiesListsAndOpensEditors() throws Exception {
        // openTab returns the activity; the local tab(...) turns it into the root view of the
        // fragment tagged "issue_risk".
        View tab = tab(openTab("aalharbi"));
        // The centre text is the label, a newline and the number of risks in the list, so five
        // risks give "Risks\n5".
        assertEquals("Risks\n5", ((PieChart) tab.findViewById(R.id.riskPieChart)).getCenterText());
        // High, Medium, Low by probability and impact of active risks, then Closed and Transferred
        assertEquals(Arrays.asList(1f, 1f, 1f, 1f, 1f), counts(tab.findViewById(R.id.riskPieChart)));
        // Same pattern for the issues pie: four issues give "Issues\n4".
        assertEquals("Issues\n4", ((PieChart) tab.findViewById(R.id.issuesPieChart)).getCenterText());
        // High, Medium, Low by the priority of active issues, then Postponed and Closed
        assertEquals(Arrays.asList(1f, 1f, 0f, 1f, 1f), counts(tab.findViewById(R.id.issuesPieChart)));

        // One list serves both risks and issues; the issueLinearContainer tap below switches what
        // it holds.
        RecyclerView list = tab.findViewById(R.id.recyclerViewIssuesRisks);
        // The legend is a separate list whose labels change with the shown kind.
        RecyclerView legend = tab.findViewById(R.id.recyclerViewStatuses);
        // Rows keep the order of the project's Risks array in the server state.
        assertEquals(Arrays.asList("Vendor delivery delay for server racks", "Power capacity shortfall in the new hall",
                "Data loss during migration", "Software licence transfer", "Early release of the legacy hall lease"),
                texts(list, R.id.textViewRiskIssueTitle));
        assertEquals(Arrays.asList("High", "Medium", "Low", "Closed", "Transferred"), texts(legend, R.id.textViewLegendText));
        // Expected bar colour of each of the five risk rows, by row index.
        int[] colours = {0xFFF44336, 0xFFFFC107, 0xFF9E9E9E, 0xFF2196F3, 0xFF4CAF50};
        for (int i = 0; i < 5; i++) {
            assertEquals(colours[i], colour(list.getChildAt(i).findViewById(R.id.riskIssueStatusBarView)));
            // Only row 1, the risk that has an image, shows the attachment mark; the others are
            // INVISIBLE rather than GONE, so they keep their space.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, list.getChildAt(i).findViewById(R.id.imageViewAttchment).getVisibility());
        }
        // started() takes the next intent the app started and checks its class, so each tap here
        // must be followed by exactly one started() call.
        list.getChildAt(1).performClick();
        assertTrue(started(RiskActivity.class).getStringExtra("risk").contains("\"Title\":\"Power capacity shortfall in the new hall\""));

        // Switches the tab to issues; texts() then settles, so the list is laid out again before
        // its rows are read.
        tab.findViewById(R.id.issueLinearContainer).performClick();
        assertEquals("Incomplete firewall rule migration", texts(list, R.id.textViewRiskIssueTitle).get(3));
        assertEquals(Arrays.asList("High", "Medium", "Low", "Postponed", "Closed"), texts(legend, R.id.textViewLegendText));
        // Issue row 2 carries its JSON in the "issue" extra, as a risk row does in "risk".
        list.getChildAt(2).performClick();
        assertTrue(started(IssueActivity.class).getStringExtra("issue").contains("\"Title\":\"Budget transfer approval\""));
        // With issues shown, the add button starts the issue editor; getExtras() being null is how
        // the editor is started for a new entry.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.floatingButtonAddRiskIssue).getVisibility());
        tab.findViewById(R.id.floatingButtonAddRiskIssue).performClick();
        assertNull(started(IssueActivity.class).getExtras());
    }

    /**
     * A user who is not the manager gets no visible add button, and rows open with Save disabled.
     */
    @Test
    public void nonManagerGetsNoAddButtonAndReadOnlyEditors() throws Exception {
        View tab = tab(openTab("salqahtani"));
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, tab.findViewById(R.id.floatingButtonAddRiskIssue).getVisibility());
        assertFalse(openRow(RiskActivity.class, tab, 0).findViewById(R.id.buttonSave).isEnabled());
        tab.findViewById(R.id.issueLinearContainer).performClick();
        // Called only for its settle, so the issue rows are laid out before openRow reads child 0;
        // the returned texts are dropped.
        texts(tab.findViewById(R.id.recyclerViewIssuesRisks), R.id.textViewRiskIssueTitle);
        assertFalse(openRow(IssueActivity.class, tab, 0).findViewById(R.id.buttonSave).isEnabled());
    }

    /**
     * The issues legend follows the pie's slices, whatever order the service lists its issue
     * classifications in.
     */
    @Test
    public void issuesLegendMatchesThePieSlices() throws Exception {
        // Changed before openTab signs in and opens the screen, so the app receives the issue
        // classifications in reverse order.
        for (JsonElement lookup : server().state().getAsJsonArray("HandShake"))
            if (lookup.getAsJsonObject().get("Name").getAsString().equals("IssuesClassifications")) {
                // Gson's JsonArray is copied backwards into a new array; items [a, b, c] become
                // [c, b, a].
                JsonArray items = lookup.getAsJsonObject().getAsJsonArray("Items"), reversed = new JsonArray();
                for (int i = items.size() - 1; i >= 0; i--)
                    reversed.add(items.get(i));
                // JsonObject.add replaces the existing "Items" member.
                lookup.getAsJsonObject().add("Items", reversed);
            }
        View tab = tab(openTab("aalharbi"));
        tab.findViewById(R.id.issueLinearContainer).performClick();
        RecyclerView legend = tab.findViewById(R.id.recyclerViewStatuses);
        // The labels stay in the same order even though the lookup was reversed.
        assertEquals(Arrays.asList("High", "Medium", "Low", "Postponed", "Closed"), texts(legend, R.id.textViewLegendText));
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < legend.getChildCount(); i++)
            colours.add(colour(legend.getChildAt(i).findViewById(R.id.viewLegend)));
        // The pie's colour list is compared with the legend's colours in row order, so the ith
        // legend swatch must equal the ith slice colour.
        assertEquals(((PieChart) tab.findViewById(R.id.issuesPieChart)).getData().getDataSets().get(0).getColors(), colours);
    }

    /**
     * A tab made before the project arrived shows the risks and issues a later reload brings.
     */
    @Test
    public void tabMadeBeforeTheProjectShowsReloadedRisksAndIssues() throws Exception {
        // The fragment is made here, before the project screen exists, so it starts without a
        // loaded project.
        signIn("aalharbi", "Pmo@2024");
        IssuesRisksFragment fragment = new IssuesRisksFragment();
        synchronized (server()) {
            ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class, new Intent(app, ProjectActivity.class).putExtra("projectUID", P1)).setup().get();
            // commitNow attaches the fragment at once, under the tag "early", while the project is
            // still loading.
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "early").commitNow();
        }
        // After this the project is selected in DataManager, and risks and issues are then
        // requested and answered one kind at a time.
        waitFor(() -> DataManager.getInstance().isRequiredProjectLoaded());
        DataClient.getInstance(app).requestRisks(P1);
        reply(ApiTag.RequestRisks);
        DataClient.getInstance(app).requestIssues(P1);
        reply(ApiTag.RequestIssues);
        // The counts in the fragment's own view come from the reloaded data, not from its state
        // when it was made.
        assertEquals("Risks\n5", ((PieChart) fragment.getView().findViewById(R.id.riskPieChart)).getCenterText());
        assertEquals("Issues\n4", ((PieChart) fragment.getView().findViewById(R.id.issuesPieChart)).getCenterText());
        // The list shows risks by default, so its adapter holds the five risks.
        assertEquals(5, ((RecyclerView) fragment.getView().findViewById(R.id.recyclerViewIssuesRisks)).getAdapter().getItemCount());
    }

    /**
     * Manager adds a risk: defaults, required-field errors, impact and colour from the spinners,
     * an image, the posted entry, the announcement, and the reloaded tab and Discussion tab.
     */
    @Test
    public void riskAddedFromTabIsPostedAnnouncedAndShown() throws Exception {
        ProjectActivity activity = openTab("aalharbi");
        tab(activity).findViewById(R.id.floatingButtonAddRiskIssue).performClick();
        // Kept so the editor's result can later be delivered back against this same request.
        Intent add = started(RiskActivity.class);
        RiskActivity editor = edit(RiskActivity.class, add);
        assertEquals("Add risk", text(editor, R.id.textViewTitle));
        // Both people spinners default to the signed-in manager's display name.
        assertEquals("Abdullah Al-Harbi", selected(editor, R.id.spinnerAssignedTo));
        assertEquals("Abdullah Al-Harbi", selected(editor, R.id.spinnerRaisedBy));
        // The response choices for a risk that is not an opportunity.
        assertEquals(Arrays.asList("Avoid", "Mitigate", "Transfer", "Accept"), choices(editor, R.id.spinnerRiskResponse));
        // Save stops at the first missing field
        editor.findViewById(R.id.buttonSave).performClick();
        // Save with an empty form marks the title first.
        assertEquals("This field is required", ((EditText) editor.findViewById(R.id.editTextRiskTitle)).getError());
        type(editor, R.id.editTextRiskTitle, "Fibre cut on the campus ring");
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals("This field is required", ((EditText) editor.findViewById(R.id.editTextDetails)).getError());
        // The response plan is empty too, yet carries no error at this point.
        assertNull(((EditText) editor.findViewById(R.id.editTextResponsePlan)).getError());
        type(editor, R.id.editTextDetails, "Road works near the north gate.");
        type(editor, R.id.editTextResponsePlan, "Reroute through the south duct.");
        // The overall impact is the highest of the three; its colour follows the probability
        select(editor, R.id.spinnerRiskTimeImpact, 2);
        // Time impact row 2 alone makes the overall impact Medium, while the colour label reads
        // Low at the default probability.
        assertEquals("Medium", text(editor, R.id.editTextImpact));
        assertEquals("Low", text(editor, R.id.textViewImpactProbabilityColor));
        select(editor, R.id.spinnerRiskCostImpact, 3);
        select(editor, R.id.spinnerProbability, 3);
        // With cost impact and probability both at row 3, impact and colour label both read High.
        assertEquals("High", text(editor, R.id.editTextImpact));
        assertEquals("High", text(editor, R.id.textViewImpactProbabilityColor));
        assertEquals(0xFFF44336, colour(editor.findViewById(R.id.linearLayoutImpactProbabilityColor)));
        // With no image stored, a tap on the image goes straight to the picker; no action list is
        // shown.
        clickImage(editor);
        pickImage(editor);
        save(editor);

        // The new risk is appended after the five existing ones, at index 5.
        JsonObject posted = entry("Risks", 5);
        assertEquals("Fibre cut on the campus ring", posted.get("Title").getAsString());
        assertEquals("aalharbi", posted.get("AssignedTo").getAsString());
        // Cost impact row 3 is sent as "3" and probability row 3 as "0.9", with overall Impact
        // "9".
        assertEquals("3", posted.get("ImpactOnCost").getAsString());
        assertEquals("0.9", posted.get("Probability").getAsString());
        assertEquals("9", posted.get("Impact").getAsString());
        assertEquals(1, posted.getAsJsonArray("Attachments").size());
        // The announcement names the manager and the project; assertAnnounced checks both the
        // message and the notification.
        assertAnnounced("Abdullah Al-Harbi added a new risk to Primary Data Center Migration");

        // Posted once; the project screen reloads and shows the tab with the new risk and its mark
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The delivered result makes the project screen reload; the tab may be gone (null) while
        // that happens, so the wait checks for it before reading the pie.
        waitFor(() -> tab(activity) != null && ((PieChart) tab(activity).findViewById(R.id.riskPieChart)).getCenterText().equals("Risks\n6"));
        RecyclerView list = tab(activity).findViewById(R.id.recyclerViewIssuesRisks);
        assertEquals("Fibre cut on the campus ring", texts(list, R.id.textViewRiskIssueTitle).get(5));
        // The new risk's picked image gives its row the attachment mark.
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.imageViewAttchment).getVisibility());
        // ... and the Discussion tab the alert
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_discussion);
        // The list is not cleared between polls; findViewsWithText matches text containing the
        // string, ignoring case, and once a view is found the wait ends.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            activity.findViewById(R.id.container).findViewsWithText(found, "Abdullah Al-Harbi added a new risk to Primary Data Center Migration", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    /**
     * Existing risk row 1: fields filled from the stored JSON, the date picker's Done, viewing and
     * replacing the image, and the saved date format.
     */
    @Test
    public void riskEditorFillsFromJsonPicksDateAndReplacesImage() throws Exception {
        View tab = tab(openTab("aalharbi"));
        // Download URL of the stored image, taken before the editor replaces it.
        String oldImage = image(entry("Risks", 1));
        RiskActivity editor = openRow(RiskActivity.class, tab, 1);
        assertEquals("Power capacity shortfall in the new hall", text(editor, R.id.editTextRiskTitle));
        assertEquals("Mohammed Hassan", selected(editor, R.id.spinnerAssignedTo));
        assertEquals("Mitigate", selected(editor, R.id.spinnerRiskResponse));
        assertEquals("Medium", selected(editor, R.id.spinnerProbability));
        assertEquals("Active", selected(editor, R.id.spinnerStatus));
        assertEquals("Medium", text(editor, R.id.textViewImpactProbabilityColor));
        // The stored date is shown zero-padded as dd-MM-yyyy.
        assertEquals("01-02-2027", text(editor, R.id.editTextResponseDate));

        // The picker opens on the field's date: Done keeps it
        editor.findViewById(R.id.editTextResponseDate).performClick();
        // Settling lets the picker fragment be added before it is looked up by tag.
        settle();
        Fragment picker = editor.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_DATE_PICKER");
        picker.getView().findViewById(R.id.done_button).performClick();
        // Done writes the same date back without zero padding, so "01-02-2027" becomes "1-2-2027".
        assertEquals("1-2-2027", text(editor, R.id.editTextResponseDate));

        // The stored image: view it full screen, then replace it
        viewImage(editor);
        replaceImage(editor);
        save(editor);
        JsonObject saved = entry("Risks", 1);
        assertEquals(1, saved.getAsJsonArray("Attachments").size());
        // A replaced image is stored under a new URL, and only one attachment remains.
        assertNotEquals(oldImage, image(saved));
        // The server keeps the date as "/Date(millis)/"; jsonDate builds that from the d-M-yyyy
        // text.
        assertEquals(jsonDate("1-2-2027"), saved.get("ResponseDate").getAsString());
        assertAnnounced("Abdullah Al-Harbi modified a risk in Primary Data Center Migration");
    }

    /**
     * Risk row 4 is an opportunity: its response choices differ and change with the type; closed
     * risk row 2 opens read-only.
     */
    @Test
    public void riskEditorOffersOpportunityResponsesAndOpensClosedReadOnly() throws Exception {
        View tab = tab(openTab("aalharbi"));
        RiskActivity opportunity = openRow(RiskActivity.class, tab, 4);
        assertTrue(opportunity.findViewById(R.id.buttonSave).isEnabled());
        assertEquals("Opportunities", selected(opportunity, R.id.spinnerRiskType));
        assertEquals(Arrays.asList("Exploit", "Enhance", "Share", "Accept"), choices(opportunity, R.id.spinnerRiskResponse));
        assertEquals("Exploit", selected(opportunity, R.id.spinnerRiskResponse));
        // Row 1 of the type spinner is not the opportunity type, so the response list changes to
        // the threat choices.
        select(opportunity, R.id.spinnerRiskType, 1);
        assertEquals(Arrays.asList("Avoid", "Mitigate", "Transfer", "Accept"), choices(opportunity, R.id.spinnerRiskResponse));

        // A closed risk opens with Save disabled even for the manager.
        RiskActivity closed = openRow(RiskActivity.class, tab, 2);
        assertFalse(closed.findViewById(R.id.buttonSave).isEnabled());
        assertEquals("Closed", text(closed, R.id.textViewImpactProbabilityColor));
        assertEquals(0xFF9E9E9E, colour(closed.findViewById(R.id.linearLayoutImpactProbabilityColor)));
    }

    /**
     * Issue editor: closed issue row 3 is read-only, active issue row 0 is filled from its JSON
     * and saved as closed.
     */
    @Test
    public void issueEditorFillsFromJsonAndClosesTheIssue() throws Exception {
        View tab = tab(openTab("aalharbi"));
        tab.findViewById(R.id.issueLinearContainer).performClick();
        // Lays the issue rows out before openRow reads them.
        texts(tab.findViewById(R.id.recyclerViewIssuesRisks), R.id.textViewRiskIssueTitle);
        assertFalse(openRow(IssueActivity.class, tab, 3).findViewById(R.id.buttonSave).isEnabled());
        IssueActivity editor = openRow(IssueActivity.class, tab, 0);
        // An active issue is open to its manager
        assertTrue(editor.findViewById(R.id.buttonSave).isEnabled());
        assertEquals("Cooling unit failure in hall B", text(editor, R.id.editTextIssueTitle));
        assertEquals("20-12-2026", text(editor, R.id.editTextResponseDate));
        assertEquals("Abdullah Al-Harbi", selected(editor, R.id.spinnerAssignedTo));
        assertEquals("Technical", selected(editor, R.id.spinnerCategory));
        assertEquals("High", selected(editor, R.id.spinnerImpact));
        assertEquals("Active", selected(editor, R.id.spinnerStatus));
        assertEquals("High", text(editor, R.id.textViewImpactProbabilityColor));
        // Status row 3 is sent as "(3) Closed": the row number in parentheses, then the label.
        select(editor, R.id.spinnerStatus, 3);
        assertEquals("Closed", text(editor, R.id.textViewImpactProbabilityColor));
        save(editor);
        JsonObject saved = entry("Issues", 0);
        assertEquals("(3) Closed", saved.get("Status").getAsString());
        assertEquals(jsonDate("20-12-2026"), saved.get("ResponseDate").getAsString());
        // Closing an issue gives its own announcement text, not the one for a change.
        assertAnnounced("Abdullah Al-Harbi closed an issue in Primary Data Center Migration");
    }

    /**
     * Manager adds an issue, picks an image, views it, removes it, and sees the issue after the
     * reload.
     */
    @Test
    public void issueAddedFromTabWithImageRemovedAndShown() throws Exception {
        ProjectActivity activity = openTab("aalharbi");
        // The add button starts the issue editor only while issues are shown.
        tab(activity).findViewById(R.id.issueLinearContainer).performClick();
        tab(activity).findViewById(R.id.floatingButtonAddRiskIssue).performClick();
        Intent add = started(IssueActivity.class);
        IssueActivity editor = edit(IssueActivity.class, add);
        assertEquals("Abdullah Al-Harbi", selected(editor, R.id.spinnerAssignedTo));
        type(editor, R.id.editTextIssueTitle, "Generator test failed");
        editor.findViewById(R.id.buttonSave).performClick();
        assertEquals("This field is required", ((EditText) editor.findViewById(R.id.editTextDescription)).getError());
        type(editor, R.id.editTextDescription, "Generator 2 did not start on the monthly test.");
        type(editor, R.id.editTextResponsePlan, "Vendor to replace the starter.");
        // Category row 2 is posted as "Financial".
        select(editor, R.id.spinnerCategory, 2);
        clickImage(editor);
        pickImage(editor);
        // A picked image can be viewed, then removed
        viewImage(editor);
        clickImage(editor);
        // Action 2 removes the picked image, so the posted issue has no attachments.
        action(editor, 2);
        save(editor);
        // The new issue is appended after the four existing ones, at index 4.
        JsonObject posted = entry("Issues", 4);
        assertEquals("Generator test failed", posted.get("Title").getAsString());
        assertEquals("Financial", posted.get("Category").getAsString());
        // Untouched status and priority go out as their first rows: "(1) Active" and "(1) High".
        assertEquals("(1) Active", posted.get("Status").getAsString());
        assertEquals("(1) High", posted.get("Priority").getAsString());
        assertEquals(0, posted.getAsJsonArray("Attachments").size());
        assertAnnounced("Abdullah Al-Harbi added a new issue to Primary Data Center Migration");

        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // After the reload the tab shows risks again, so the issues switch is tapped a second time
        // before the list is read.
        waitFor(() -> tab(activity) != null && ((PieChart) tab(activity).findViewById(R.id.issuesPieChart)).getCenterText().equals("Issues\n5"));
        tab(activity).findViewById(R.id.issueLinearContainer).performClick();
        assertEquals("Generator test failed", texts(tab(activity).findViewById(R.id.recyclerViewIssuesRisks), R.id.textViewRiskIssueTitle).get(4));
    }

    /**
     * Each editor is built from a bare intent with no extras, and must stay open rather than
     * finish.
     */
    @Test
    public void editorsOpenWithNoSelectedProject() {
        // As when the process was killed under an open editor and the editor is made again
        for (Class<? extends Activity> type : Arrays.asList(IssueActivity.class, RiskActivity.class))
            assertFalse(edit(type, new Intent(app, type)).isFinishing());
    }

    /**
     * RisksTypes is rotated so the opportunity type is no longer after the first item; risk 4 must
     * still open as an opportunity.
     */
    @Test
    public void riskTypesWithOpportunitiesFirstOfferAndSendOpportunityResponses() throws Exception {
        // remove(0) returns the first item and add appends it, so [a, b, c] becomes [b, c, a].
        for (JsonElement lookup : server().state().getAsJsonArray("HandShake"))
            if (lookup.getAsJsonObject().get("Name").getAsString().equals("RisksTypes"))
                lookup.getAsJsonObject().getAsJsonArray("Items").add(lookup.getAsJsonObject().getAsJsonArray("Items").remove(0));
        RiskActivity opportunity = openRow(RiskActivity.class, tab(openTab("aalharbi")), 4);
        assertEquals("Opportunities", selected(opportunity, R.id.spinnerRiskType));
        assertEquals(Arrays.asList("Exploit", "Enhance", "Share", "Accept"), choices(opportunity, R.id.spinnerRiskResponse));
        save(opportunity);
        // Saving without changes sends the selected opportunity response, "Exploit".
        assertEquals("Exploit", entry("Risks", 4).get("RiskResponse").getAsString());
    }

    @Test
    public void imageReplacedTwiceIsSentOnceAndRemovedReplacementIsNotSent() throws Exception {
        // Risk 0 and issues 0 and 1 get a copy of risk 1's stored image
        JsonArray image = entry("Risks", 1).getAsJsonArray("Attachments");
        // deepCopy gives each entry its own array, so one entry's change does not alter another's.
        entry("Risks", 0).add("Attachments", image.deepCopy());
        entry("Issues", 0).add("Attachments", image.deepCopy());
        entry("Issues", 1).add("Attachments", image.deepCopy());
        View tab = tab(openTab("aalharbi"));
        // Risk row 1 is replaced twice; risk row 0 is replaced, then the replacement is removed.
        replaceTwiceThenReplaceAndRemove(RiskActivity.class, tab, "Risks", 1, 0);
        tab.findViewById(R.id.issueLinearContainer).performClick();
        texts(tab.findViewById(R.id.recyclerViewIssuesRisks), R.id.textViewRiskIssueTitle);
        // Issue row 0 is replaced twice; issue row 1 is replaced, then the replacement is removed.
        replaceTwiceThenReplaceAndRemove(IssueActivity.class, tab, "Issues", 0, 1);
    }

    /**
     * Replaces the stored image of one row twice and saves; then replaces another row's and
     * removes the replacement, and saves.
     */
    private void replaceTwiceThenReplaceAndRemove(Class<? extends AppCompatActivity> type, View tab, String list, int twice, int removed) throws Exception {
        // Download URL before editing, to show that the stored image changed.
        String oldImage = image(entry(list, twice));
        AppCompatActivity editor = openRow(type, tab, twice);
        replaceImage(editor);
        // Two replacements before Save still leave one attachment on the server.
        replaceImage(editor);
        save(editor);
        // The loading dialog closes with the editor
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, entry(list, twice).getAsJsonArray("Attachments").size());
        assertNotEquals(oldImage, image(entry(list, twice)));

        // The editor variable is reused for the second row's editor.
        editor = openRow(type, tab, removed);
        replaceImage(editor);
        clickImage(editor);
        // With an image present, the tap opens the action list, and action 2 removes the image.
        action(editor, 2);
        save(editor);
        assertEquals(0, entry(list, removed).getAsJsonArray("Attachments").size());
    }

    /**
     * With an image present, a tap opens the action list; action 1 starts the picker, which
     * pickImage then answers.
     */
    private void replaceImage(AppCompatActivity editor) {
        clickImage(editor);
        action(editor, 1);
        pickImage(editor);
    }

    /**
     * Signs in, opens P1's screen and shows its risks and issues tab.
     */
    private ProjectActivity openTab(String username) throws Exception {
        // All tests use the same password; the username chooses whether the user is the project's
        // manager.
        signIn(username, "Pmo@2024");
        // Storage and camera permissions are granted before the screen is built, so no editor has
        // to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup() runs the activity through create, start and resume, which starts the project
        // load.
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class, new Intent(app, ProjectActivity.class).putExtra("projectUID", P1)).setup();
        // Waits for both the project and a non-empty user list of the selected project.
        waitFor(() -> DataManager.getInstance().isRequiredProjectLoaded() && !DataManager.getInstance().selectedProject.getUsers().isEmpty());
        ProjectActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_risks_issues);
        waitFor(() -> tab(activity) != null);
        // Laying the rows out here lets callers read list children right after openTab returns.
        texts(tab(activity).findViewById(R.id.recyclerViewIssuesRisks), R.id.textViewRiskIssueTitle);
        return activity;
    }

    /**
     * Null while no fragment tagged "issue_risk" is attached; callers that poll check for that.
     */
    private static View tab(ProjectActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("issue_risk");
        return fragment == null ? null : fragment.getView();
    }

    /**
     * Each call takes one intent off the queue of started activities, so calls must follow the
     * starts in order.
     */
    private Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Taps the row and starts the editor it asks for
    private <T extends Activity> T openRow(Class<T> type, View tab, int row) {
        ((RecyclerView) tab.findViewById(R.id.recyclerViewIssuesRisks)).getChildAt(row).performClick();
        return edit(type, started(type));
    }

    /**
     * The settle after setup runs the editor's early tasks without waiting on its endless loading
     * animation.
     */
    private static <T extends Activity> T edit(Class<T> type, Intent intent) {
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return editor;
    }

    /**
     * Taps Save and waits until the editor returns isLoadData.
     */
    private void save(Activity editor) throws Exception {
        // Waits for finish(), then checks the OK result and its isLoadData flag, which the project
        // screen gets when the result is delivered.
        editor.findViewById(R.id.buttonSave).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("isLoadData", false));
    }

    /**
     * Runs the tasks of the next 100 ms, one at a time: a loading dialog animates for ever while
     * it is open, so the looper may never go idle.
     */
    private static void settle() {
        // Example: with uptime at 1000 ms, the limit is 1100 ms; a task due at 1050 runs, one due
        // at 1120 stops the loop, and ZERO means no task is queued.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Duration end = Duration.ofMillis(SystemClock.uptimeMillis() + 100);
        while (!looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().compareTo(end) <= 0)
            looper.runOneTask();
    }

    /**
     * Slice values of the first data set in order, each read as the entry's y value.
     */
    private static List<Float> counts(PieChart chart) {
        List<Float> counts = new ArrayList<>();
        for (Object entry : chart.getData().getDataSets().get(0).getValues())
            counts.add(((Entry) entry).getY());
        return counts;
    }

    // The texts of this view in each row of the list, once laid out
    private static List<String> texts(RecyclerView list, int id) {
        // getChildCount counts only rows the RecyclerView has laid out, so the settle runs pending
        // layout first.
        settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Works only on views whose background is a ColorDrawable; any other background fails the
     * cast.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // The spinner's rows after its hint row
    private static List<String> choices(Activity activity, int id) {
        Spinner spinner = activity.findViewById(id);
        List<String> choices = new ArrayList<>();
        for (int i = 1; i < spinner.getCount(); i++)
            choices.add(spinner.getItemAtPosition(i).toString());
        return choices;
    }

    /**
     * The selected item's toString, which is what the spinner shows.
     */
    private static String selected(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    // The spinner's row (the hint is row 0), as a tap chooses it
    private static void select(Activity activity, int id, int row) {
        ((Spinner) activity.findViewById(id)).setSelection(row);
        // The spinner reports a new selection through a posted callback, so settling lets the
        // editor react before asserts.
        settle();
    }

    private static void clickImage(Activity editor) {
        // Either opens the picker (no image) or the action list (image present), after settling.
        editor.findViewById(R.id.imageViewAttachment).performClick();
        settle();
    }

    /**
     * Chooses view (0), replace (1) or remove (2) in the image's action list.
     */
    private static void action(AppCompatActivity editor, int action) {
        // The list item is clicked with the same value as position and id, so 0, 1 and 2 pick
        // view, replace and remove.
        DialogFragment actions = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("ActionListDialogFragment");
        ((AlertDialog) actions.getDialog()).getListView().performItemClick(null, action, action);
        settle();
    }

    /**
     * Views the image full screen through its action list, then closes it with a tap on it.
     */
    private static void viewImage(AppCompatActivity editor) {
        // Opens the full-screen view through action 0 of the image's action list.
        clickImage(editor);
        action(editor, 0);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Answers the image picker the editor started with an image from the gallery.
     */
    private void pickImage(Activity editor) {
        // The editor must have started a chooser; any other intent fails here.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A fixed media URI, answered with a fresh 2x2 PNG each call, since the registered stream
        // can be read only once.
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes.toByteArray()));
        // Delivering the result against the chooser intent is what makes the editor take the
        // image.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        settle();
    }

    /**
     * Null when no project matches, in which case entry() fails at once.
     */
    private JsonObject p1() {
        for (JsonElement project : server().state().getAsJsonArray("Projects"))
            if (project.getAsJsonObject().get("ProjectUID").getAsString().equals(P1))
                return project.getAsJsonObject();
        return null;
    }

    // P1's risk or issue at this index, as the server keeps it
    private JsonObject entry(String list, int index) {
        // The live object in the server's state, so changes made here before openTab are what the
        // app later receives.
        return p1().getAsJsonArray(list).get(index).getAsJsonObject();
    }

    private static String image(JsonObject entry) {
        // Download URL of the first attachment; fails if there is none.
        return entry.getAsJsonArray("Attachments").get(0).getAsJsonObject().get("AttachmentDownloadURL").getAsString();
    }

    private static String jsonDate(String date) throws Exception {
        // Parsed in the default time zone, so the millis match a date the editor picked in that
        // same zone.
        return "/Date(" + new SimpleDateFormat("d-M-yyyy").parse(date).getTime() + ")/";
    }

    /**
     * The alert was written as a discussion message of P1 and reached salqahtani as a pushed
     * notification.
     */
    private void assertAnnounced(String text) throws Exception {
        // getResult() is read without waiting, so the query's task must already be complete.
        List<DocumentSnapshot> messages = FirebaseFirestore.getInstance().collection("dalvorix-pmo")
                .whereEqualTo("text", text).get().getResult().getDocuments();
        // Exactly one message with this text: a second post of the same alert fails here.
        assertEquals(1, messages.size());
        assertEquals("TEXT", messages.get(0).getString("type"));
        assertEquals(P1, messages.get(0).getString("project"));
        assertEquals("aalharbi", messages.get(0).getString("senderId"));
        // The notification may arrive after the message, so the server's Notifications are polled
        // for the text and the receiver.
        waitFor(() -> {
            for (JsonElement notification : server().state().getAsJsonArray("Notifications"))
                if (notification.getAsJsonObject().get("Text").getAsString().equals(text)
                        && notification.getAsJsonObject().get("ReceiverUserName").getAsString().equals("salqahtani"))
                    return true;
            return false;
        });
    }
}
