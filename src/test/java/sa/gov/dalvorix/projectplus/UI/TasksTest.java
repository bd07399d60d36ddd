/*
 * Drives the Tasks tab of a project screen, where each task row has plus and minus buttons and an
 * editable percent field. Each test signs in, opens a project through show() and tab() from the
 * base class, then works the rows of the RecyclerView that tasks() finds. Results are checked
 * twice: as the text the rows show, and through percents(), as the values held by the tasks of
 * DataManager's selected project. One test saves through the activity's save button and waits for
 * the UpdateTask reply; another enlarges the server's task list before sign-in so that rows must
 * be recycled.
 */
package sa.gov.dalvorix.projectplus.UI;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Task;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The Tasks tab: the percent complete of each task, changed and saved.
 */
public class TasksTest extends ProjectScreenBase {

    @Test
    public void plusMinusAndTypingKeepPercentWithin0To100() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        RecyclerView list = tasks(show(P1));
        assertEquals(Arrays.asList("Site readiness survey", "Procure racks and cabling", "Migrate wave 1 systems",
                "Decommission legacy hall"), rows(list, R.id.textViewTaskTitle));
        assertEquals(Arrays.asList("100%", "80%", "35%", "0%"), rows(list, R.id.textViewCompletedPercentage));
        // Plus on a task already at 100 leaves it at 100, and minus takes the second task from 80
        // to 79.
        row(list, 0).findViewById(R.id.TaskPlus).performClick();
        row(list, 1).findViewById(R.id.TaskMinus).performClick();
        // Minus then plus on the task at 0: the minus is held at 0, so the plus ends at 1, not 0.
        row(list, 3).findViewById(R.id.TaskMinus).performClick();
        row(list, 3).findViewById(R.id.TaskPlus).performClick();
        ((EditText) row(list, 2).findViewById(R.id.textViewCompletedPercentage)).setText("150");
        // Typing 150 is refused: the third field ends up showing the kept value as bare text, 35
        // with no percent sign, while the clamped rows show 100% and 1%.
        assertEquals(Arrays.asList("100%", "79%", "35", "1%"), rows(list, R.id.textViewCompletedPercentage));
        // The model holds the same numbers, so the row edits reached the tasks themselves.
        assertEquals(Arrays.asList(100, 79, 35, 1), percents());
    }

    @Test
    public void savePostsEveryPercentAndTheStandInKeepsIt() throws Exception {
        signIn("salqahtani", "Pmo@2024");
        RecyclerView list = tasks(show(P4));
        // Minus takes the first task from 100 to 99; the second is then typed from 70 to 90.
        row(list, 0).findViewById(R.id.TaskMinus).performClick();
        ((EditText) row(list, 1).findViewById(R.id.textViewCompletedPercentage)).setText("90");
        ((ProjectActivity) list.getContext()).findViewById(R.id.saveTaskButton).performClick();
        Dialog dialog = loadingDialog();
        // The dialog is taken before waiting on the reply, and must be gone once the UpdateTask
        // reply has arrived.
        assertEquals(ResponseStatus.Success, reply(ApiTag.UpdateTask).getResponseStatus());
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("99%", "90%"), rows(tasks(show(P4)), R.id.textViewCompletedPercentage));
    }

    /**
     * Rows scrolled out of sight are reused for other tasks; each task keeps its own percent, and
     * each row the one watcher of its field that a new row has.
     */
    @Test
    public void reusedRowsLeaveOtherTasksAlone() throws Exception {
        JsonArray tasks = server().state().getAsJsonArray("Projects").get(3).getAsJsonObject().getAsJsonArray("Tasks");
        List<Integer> expected = new ArrayList<>(Arrays.asList(100, 70));
        // Adds tasks with IDs 3 to 30, each a deep copy of the second task with its percent set to
        // its ID, so the expected list reads 100, 70, 3, 4 up to 30 and no two added tasks share
        // one object.
        for (int i = 3; i <= 30; i++) {
            JsonObject task = tasks.get(1).getAsJsonObject().deepCopy();
            task.addProperty("ID", String.valueOf(i));
            task.addProperty("PercentComplete", i);
            tasks.add(task);
            expected.add(i);
        }
        signIn("salqahtani", "Pmo@2024");
        RecyclerView list = tasks(show(P4));
        // A fixed height of 600 pixels limits the rows laid out, so scrolling must rebind recycled
        // rows to other tasks.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 600);
        // The watcher count of a row before any reuse is the baseline every row must match.
        int watchers = watchers(list.getChildAt(0));
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10000);
        assertEquals(expected, percents());
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(watchers, watchers(list.getChildAt(i)));
    }

    private static RecyclerView tasks(ProjectActivity activity) {
        return tab(activity, R.id.action_tasks).getView().findViewById(R.id.recyclerViewTasks);
    }

    private static int watchers(View row) throws Exception {
        // Reads the platform's private list of TextWatchers on the row's percent field by
        // reflection.
        Field watchers = TextView.class.getDeclaredField("mListeners");
        watchers.setAccessible(true);
        return ((List<?>) watchers.get(row.findViewById(R.id.textViewCompletedPercentage))).size();
    }

    private static List<Integer> percents() {
        List<Integer> percents = new ArrayList<>();
        // Values come from the model in task order, not from the views.
        for (Task task : DataManager.getInstance().selectedProject.getTasks())
            percents.add(task.getPercentComplete());
        return percents;
    }
}
