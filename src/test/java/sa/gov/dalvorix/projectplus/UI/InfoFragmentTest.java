/*
 * Checks the Info tab of ProjectActivity against PmoServer's seed data: the detail texts, the
 * progress donut, the manager's photo request, the work-days chart, and the phone and e-mail
 * icons. Tests change a user or project in server().state() before signIn, so the screen opened
 * with show() loads data that carries the change. chart() and format() turn the LineChart's data
 * sets into short strings, so a whole chart is compared in one assert.
 */
package sa.gov.dalvorix.projectplus.UI;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Info tab: the project's details, the manager, the work-days chart and the contact icons.
 */
public class InfoFragmentTest extends ProjectScreenBase {

    /**
     * The seed user at that index in the server's Users array; tests overwrite its properties
     * before signing in.
     */
    private JsonObject user(int index) {
        return server().state().getAsJsonArray("Users").get(index).getAsJsonObject();
    }

    /**
     * Opened as from a notification, with no portfolio selected.
     */
    @Test
    public void showsDetailsManagerAndChart() throws Exception {
        // A photo path relative to the base URL, so the avatar request can be checked as the base
        // URL, a slash, and this path.
        user(0).addProperty("Photo", "Images/aalharbi.png");
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity = show(P1);
        // The text views in a fixed order, matched one for one with the expected list below.
        int[] ids = {R.id.textViewRefreshDate, R.id.textViewProjectDescription, R.id.textViewExecutingEntity,
                R.id.textViewProjectNumber, R.id.textViewProjectType, R.id.textViewContractedCost, R.id.textViewSpentCost,
                R.id.textViewSubContractor, R.id.textViewAssumptions, R.id.textViewConstraints, R.id.textViewBeneficiaries,
                R.id.textViewNotes, R.id.textViewInitiativeName, R.id.textViewProjectLifeCyclePhase, R.id.textViewProjectManagerName};
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(text(activity, id));
        // Costs show with thousands separators followed by the word thousand, as in 18,500,000
        // thousand, and the beneficiaries text is shown as stored.
        assertEquals(Arrays.asList("14-12-2026", "Move all production systems from the legacy hall to the new Tier III data center.",
                "Gulf Data Systems Co.", "DT-2025-014", "Infrastructure", "18,500,000 thousand", "7,420,000 thousand",
                "Cabling works by Al-Noor Networks", "New hall power and cooling are handed over before wave 1.",
                "Migration windows only on weekends.", "جميع الإدارات", "Wave 2 plan under review.",
                "Data Center Consolidation", "Execution", "Abdullah Al-Harbi"), texts);
        DonutProgress donut = activity.findViewById(R.id.donut_progressProject);
        // A progress of 45, drawn in #FFC107, the same colour ProjectActivityTest checks on the At
        // Risk status in the header.
        assertEquals(45, donut.getProgress());
        assertEquals(Color.parseColor("#FFC107"), donut.getFinishedStrokeColor());
        // Glide keeps its request as the view's tag, and the request's private model field holds
        // what it was asked to load; the field is read by reflection to check the URL.
        Field model = Class.forName("com.bumptech.glide.request.SingleRequest").getDeclaredField("model");
        model.setAccessible(true);
        // The base URL is the one startServer stored for PmoServer.
        assertEquals(SharedPreference.getInstance(app).getBaseUrl() + "/Images/aalharbi.png",
                model.get(activity.findViewById(R.id.projectManagerAvatar).getTag()));
        // Each set is its label followed by x,y points at x 10, 11 and 12; format() keeps
        // fractions such as 18.5 and prints whole values without a decimal part.
        assertEquals(Arrays.asList("Baseline 10,22 11,21 12,18", "Planned 10,20 11,22 12,20", "Actual 10,18.5 11,19 12,11"),
                chart(activity));
    }

    @Test
    public void externalUserSeesProjectWithoutInitiativeOrMonths() throws Exception {
        // The fourth project in the server's list is given an empty MonthlyAssignments array
        // before sign-in.
        server().state().getAsJsonArray("Projects").get(3).getAsJsonObject().add("MonthlyAssignments", new JsonArray());
        signIn("mhassan", "Ext@2024");
        ProjectActivity activity = show(P4);
        assertEquals("Assess which systems can move to the government cloud.", text(activity, R.id.textViewProjectDescription));
        // A project with no initiative shows -- as the initiative name.
        assertEquals("--", text(activity, R.id.textViewInitiativeName));
        // With no monthly rows, each set still gets one point, at 1,0, rather than being empty.
        assertEquals(Arrays.asList("Baseline 1,0", "Planned 1,0", "Actual 1,0"), chart(activity));
    }

    @Test
    public void phoneAsksForPermissionThenDialsAndMailOpensChooser() throws Exception {
        // The number is stored without leading zeros; the dialled URI below has 00 in front of it.
        user(0).addProperty("Phone", "966114802211");
        signIn("aalharbi", "Pmo@2024");
        ProjectActivity activity = show(P1);
        // Permission is denied first, so the first tap must only ask for CALL_PHONE.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.imageViewTel).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The system's permission screen, no call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // Once granted, a second tap on the same icon places the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.imageViewTel).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // 966114802211 becomes tel:00966114802211.
        assertEquals(Uri.parse("tel:00966114802211"), call.getData());
        // E-mail goes through a chooser that wraps a SENDTO intent, with the manager's address as
        // a mailto URI.
        activity.findViewById(R.id.imageViewEmail).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "a.alharbi@pmo.example", null), mail.getData());
    }

    @Test
    public void managerWithoutMailOrPhoneIsToldSo() throws Exception {
        // An empty e-mail and the text null as the phone must both count as missing.
        user(1).addProperty("Email", "");
        user(1).addProperty("Phone", "null");
        signIn("salqahtani", "Pmo@2024");
        ProjectActivity activity = show(P4);
        // Permission is granted so that the phone toast comes from the missing number and not from
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.imageViewEmail).performClick();
        assertEquals(app.getString(R.string.email_not_avaliable), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.imageViewTel).performClick();
        assertEquals(app.getString(R.string.phone_number_not_avaliable), ShadowToast.getTextOfLatestToast());
        // Neither tap started anything: no chooser, no call and no permission screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each data set of the chart as "label x,y x,y ...".
     */
    private static List<String> chart(ProjectActivity activity) {
        List<String> sets = new ArrayList<>();
        // Each set is cast to LineDataSet and each value to Entry, so the chart must hold only
        // line data.
        for (Object set : ((LineChart) activity.findViewById(R.id.lineChart)).getData().getDataSets()) {
            StringBuilder points = new StringBuilder(((LineDataSet) set).getLabel());
            for (Object entry : ((LineDataSet) set).getValues())
                points.append(" ").append(format(((Entry) entry).getX())).append(",").append(format(((Entry) entry).getY()));
            sets.add(points.toString());
        }
        return sets;
    }

    private static String format(float value) {
        // 22f gives 22, while 18.5f gives 18.5.
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
