/*
 * Exercises the Progress updates tab of ProjectActivity and the HistoriesActivity it opens,
 * against PmoServer. The save tests type into the two EditTexts, tap buttonUpdate, take the
 * loading dialog and wait for the UpdateProject reply, then show the tab again to see which texts
 * the screen kept. server().state() is read to check the server's side of a save, or changed to
 * make a save fail. The history tests go through histories(), which checks the intent the tab
 * starts and then starts HistoriesActivity with that intent.
 */
package sa.gov.dalvorix.projectplus.UI;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import fr.ganfra.materialspinner.MaterialSpinner;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.ProgressUpdatesTypes;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.HistoriesActivity;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Progress updates tab and the histories it opens.
 */
public class ProgressUpdatesTest extends ProjectScreenBase {

    @Test
    public void saveSendsBothTextsAndALaterLoadShowsThem() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        // The tab first shows P1's current texts from the seed data.
        View update = tab(show(P1), R.id.action_update).getView();
        assertEquals("Wave 1 started; 12 of 40 systems moved.", text(update, R.id.editTextProgressCompletedActivities));
        assertEquals("Migrate finance and HR systems.", text(update, R.id.editTextPlannedActivities));
        EditText completed = update.findViewById(R.id.editTextProgressCompletedActivities);
        EditText planned = update.findViewById(R.id.editTextPlannedActivities);
        // Blank texts first, a space and an empty string: the tap must send nothing, so no loading
        // dialog appears.
        completed.setText(" ");
        planned.setText("");
        update.findViewById(R.id.buttonUpdate).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        completed.setText("Wave 1 finished.");
        planned.setText("Start wave 2.");
        update.findViewById(R.id.buttonUpdate).performClick();
        // The dialog is taken before the reply so that its dismissal can be checked afterwards.
        Dialog dialog = loadingDialog();
        assertEquals(ResponseStatus.Success, reply(ApiTag.UpdateProject).getResponseStatus());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // A second ProjectActivity for P1, opened after the save, must show the saved texts.
        View shown = tab(show(P1), R.id.action_update).getView();
        assertEquals("Wave 1 finished.", text(shown, R.id.editTextProgressCompletedActivities));
        assertEquals("Start wave 2.", text(shown, R.id.editTextPlannedActivities));
        // One update added, none for the blank fields
        JsonArray history = server().state().getAsJsonArray("Projects").get(0).getAsJsonObject().getAsJsonArray("ProgressUpdates");
        // The first project had three progress updates, as the history test lists, and this save
        // adds one, giving 4; the blank attempt added none.
        assertEquals(4, history.size());
    }

    @Test
    public void saveForAProjectWithoutProgressUpdateKeepsTheTexts() throws Exception {
        signIn("salqahtani", "Pmo@2024");
        ProjectActivity activity = show(P4);
        // The progress update of the loaded project is set to null before the tab is built, so the
        // save starts from a project that has none.
        DataManager.getInstance().selectedProject.setProgressUpdate(null);
        View update = tab(activity, R.id.action_update).getView();
        ((EditText) update.findViewById(R.id.editTextProgressCompletedActivities)).setText("Owners interviewed.");
        ((EditText) update.findViewById(R.id.editTextPlannedActivities)).setText("Draft the report.");
        update.findViewById(R.id.buttonUpdate).performClick();
        loadingDialog();
        assertEquals(ResponseStatus.Success, reply(ApiTag.UpdateProject).getResponseStatus());
        // Leaving for Info and coming back makes the tab show its texts again, so the typed texts
        // must have been kept after the save.
        tab(activity, R.id.action_info);
        View shown = tab(activity, R.id.action_update).getView();
        assertEquals("Owners interviewed.", text(shown, R.id.editTextProgressCompletedActivities));
        assertEquals("Draft the report.", text(shown, R.id.editTextPlannedActivities));
    }

    @Test
    public void refusedSaveLeavesTheLoadedTexts() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity = show(P1);
        View update = tab(activity, R.id.action_update).getView();
        ((EditText) update.findViewById(R.id.editTextProgressCompletedActivities)).setText("Wave 1 finished.");
        // Removing the first project from the server's list makes the save fail.
        server().state().getAsJsonArray("Projects").remove(0);
        update.findViewById(R.id.buttonUpdate).performClick();
        loadingDialog();
        assertEquals(ResponseStatus.Error, reply(ApiTag.UpdateProject).getResponseStatus());
        tab(activity, R.id.action_info);
        View shown = tab(activity, R.id.action_update).getView();
        // After the failed save, the tab shows the text loaded earlier again, not the unsaved
        // edit.
        assertEquals("Wave 1 started; 12 of 40 systems moved.", text(shown, R.id.editTextProgressCompletedActivities));
    }

    @Test
    public void progressHistoryListsNewestFirstAndNarrowsToADate() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        // P1's progress history must list the newest update first.
        RecyclerView list = histories(P1, R.id.imageViewProgressHistory, ProgressUpdatesTypes.ProgressActivity);
        assertEquals(Arrays.asList("Wave 1 started; 12 of 40 systems moved.", "Racks in both halls installed; network links tested.",
                "Hall A racks installed."), rows(list, R.id.textViewContent));
        // spinnerHistoriesDates sits in the list's parent layout, not in the list.
        MaterialSpinner dates = ((View) list.getParent()).findViewById(R.id.spinnerHistoriesDates);
        // Row 0 is the hint: row 2 is the second date, 29/10/2026
        dates.setSelection(2);
        // Idling the main looper lets the selection take effect on the list before its rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Racks in both halls installed; network links tested."), rows(list, R.id.textViewContent));
    }

    @Test
    public void plannedHistoryListsPlannedActivities() throws Exception {
        signIn("salqahtani", "Pmo@2024");
        // P4's planned activities, reached through the other history icon.
        RecyclerView list = histories(P4, R.id.imageViewPlannedActivities, ProgressUpdatesTypes.PlannedActivity);
        assertEquals(Arrays.asList("Draft the report.", "Interview system owners."), rows(list, R.id.textViewContent));
    }

    /**
     * Taps a history icon of the project's Progress updates tab and returns the list of the
     * histories screen it opens, once loaded.
     */
    private RecyclerView histories(String projectUID, int icon, ProgressUpdatesTypes type) throws Exception {
        // A new screen for the project, its Update tab, then a tap on the icon.
        tab(show(projectUID), R.id.action_update).getView().findViewById(icon).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoriesActivity.class.getName(), intent.getComponent().getClassName());
        // The history type travels as the enum's ordinal in the HistoryType extra; the default of
        // -1 makes a missing extra fail the assert.
        assertEquals(type.ordinal(), intent.getIntExtra("HistoryType", -1));
        RecyclerView list = start(HistoriesActivity.class, intent).findViewById(R.id.historiesRecyclerView);
        // The screen has no adapter on its list until the histories have loaded, so the rows are
        // there once this wait ends.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }
}
