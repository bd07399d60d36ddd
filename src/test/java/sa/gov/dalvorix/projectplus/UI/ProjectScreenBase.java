package sa.gov.dalvorix.projectplus.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the project screen's tests: opening a screen, its tabs and what its views show.
 */
public abstract class ProjectScreenBase extends AppTestBase {

    static final String P1 = "19c39f9c-e694-4ecc-a2f5-5beba04ebe23";
    static final String P4 = "889d5f7d-7e8b-4b3d-aa40-3129bf97f881";

    /**
     * The loading dialog just shown (SpotsDialog), its animation told to end after the current
     * round: it plays in an endless loop, which would keep the main looper from ever going idle.
     */
    static Dialog loadingDialog() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Field animator = dialog.getClass().getDeclaredField("animator");
        animator.setAccessible(true);
        Method stop = animator.getType().getDeclaredMethod("stop");
        stop.setAccessible(true);
        stop.invoke(animator.get(dialog));
        return dialog;
    }

    /**
     * Starts a screen as the app does.
     */
    <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    ProjectActivity open(String projectUID) {
        return start(ProjectActivity.class, new Intent(app, ProjectActivity.class).putExtra("projectUID", projectUID));
    }

    /**
     * Opens the project and waits until it and its users are loaded.
     */
    ProjectActivity show(String projectUID) throws Exception {
        ProjectActivity activity = open(projectUID);
        reply(ApiTag.ProjectUsers);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Picks a tab of the bottom navigation and returns the fragment it shows.
     */
    static Fragment tab(AppCompatActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Lays the list out and returns its row at this position.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getChildAt(position);
    }

    /**
     * The text of the view with this id in each row of the list, top to bottom.
     */
    static List<String> rows(RecyclerView list, int id) {
        row(list, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }
}
