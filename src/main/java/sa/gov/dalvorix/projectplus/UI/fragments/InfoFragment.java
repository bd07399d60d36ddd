/*
 * Fills a screen with the selected project's details and a line chart of work days per month.
 * onCreateView binds the views and sets up the chart. If DataManager already reports the project
 * as loaded, it fills them at once. Otherwise they are filled when a RequestProject MessageEvent
 * arrives over EventBus, which reaches this fragment only between onStart and onStop. Both paths
 * read the shared DataManager.getInstance().selectedProject. The manager's email and phone icons
 * open an email chooser or place a call, the call only once CALL_PHONE has been granted.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Models.MonthlyAssignment;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;

public class InfoFragment extends Fragment {

    TextView textViewRefreshDate;
    DonutProgress donut_progressProject;
    TextView textViewProjectDescription;
    TextView textViewProjectManagerName;
    CircleImageView projectManagerAvatar;
    TextView textViewExecutingEntity;
    TextView textViewProjectNumber;
    TextView textViewProjectType;
    TextView textViewContractedCost;
    TextView textViewSpentCost;
    TextView textViewSubContractor;
    TextView textViewAssumptions;
    TextView textViewConstraints;
    TextView textViewBeneficiaries;
    TextView textViewNotes;
    TextView textViewInitiativeName;
    TextView textViewProjectLifeCyclePhase;

    TextView textViewBaseLineLegend;
    View baseLineViewLegend;
    TextView textViewPlannedLegend;
    View plannedViewLegend;
    TextView textViewActualLegend;
    View actualViewLegend;

    LineChart mChart;

    ImageView imageViewEmail;
    ImageView imageViewTel;

    /**
     * Request code passed with the CALL_PHONE permission request made in onTel.
     */
    private final int REQUEST_CODE = 100;

    public InfoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        // Views must be bound before any data is written, since setComponentsData and
        // generateAndSetData write through these fields and would hit null fields otherwise.
        setupMainUIComponents(view);
        setupLineChar(view);

        // When the project is not loaded yet, the views stay empty here and are filled later by
        // onMessageEvent.
        if(DataManager.getInstance().isRequiredProjectLoaded()) {
            setComponentsData();
            generateAndSetData();
        }

        return view;
    }

    /**
     * Each field is looked up by id in the inflated fragment_info layout and kept for later writes
     * by the data methods.
     */
    private void setupMainUIComponents(View view) {
        textViewRefreshDate = view.findViewById(R.id.textViewRefreshDate);
        donut_progressProject = view.findViewById(R.id.donut_progressProject);
        textViewProjectDescription = view.findViewById(R.id.textViewProjectDescription);
        textViewProjectManagerName = view.findViewById(R.id.textViewProjectManagerName);
        projectManagerAvatar = view.findViewById(R.id.projectManagerAvatar);
        imageViewEmail = view.findViewById(R.id.imageViewEmail);
        imageViewTel = view.findViewById(R.id.imageViewTel);
        textViewExecutingEntity = view.findViewById(R.id.textViewExecutingEntity);
        textViewProjectNumber = view.findViewById(R.id.textViewProjectNumber);
        textViewProjectType = view.findViewById(R.id.textViewProjectType);
        textViewContractedCost = view.findViewById(R.id.textViewContractedCost);
        textViewSpentCost = view.findViewById(R.id.textViewSpentCost);
        textViewSubContractor = view.findViewById(R.id.textViewSubContractor);
        textViewAssumptions = view.findViewById(R.id.textViewAssumptions);
        textViewConstraints = view.findViewById(R.id.textViewConstraints);
        textViewBeneficiaries = view.findViewById(R.id.textViewBeneficiaries);
        textViewNotes = view.findViewById(R.id.textViewNotes);
        textViewInitiativeName = view.findViewById(R.id.textViewInitiativeName);
        textViewProjectLifeCyclePhase = view.findViewById(R.id.textViewProjectLifeCyclePhase);

        textViewBaseLineLegend = view.findViewById(R.id.textViewBaseLineLegend);
        baseLineViewLegend = view.findViewById(R.id.baseLineViewLegend);
        textViewPlannedLegend = view.findViewById(R.id.textViewPlannedLegend);
        plannedViewLegend = view.findViewById(R.id.plannedViewLegend);
        textViewActualLegend = view.findViewById(R.id.textViewActualLegend);
        actualViewLegend = view.findViewById(R.id.actualViewLegend);
    }

    /**
     * The chart's built-in legend and description are turned off because generateAndSetData fills
     * separate legend views instead. Only the left Y axis is shown, with the X axis drawn at the
     * bottom.
     */
    private void setupLineChar(View view) {
        mChart = view.findViewById(R.id.lineChart);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setEnabled(true);
        mChart.getDescription().setText("");
        mChart.getLegend().setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Handlers run on the main thread because they write to views. Like onCreateView, it
        // fills them only once the project is loaded.
        if(event.getTag() == ApiTag.RequestProject && DataManager.getInstance().isRequiredProjectLoaded()) {
            generateAndSetData();
            setComponentsData();
        }
    }

    /**
     * Builds three series from the project's monthly assignments, where x is the month number and
     * y is the actual, baseline or planned days. For example, an assignment for month 3 with 12
     * actual, 15 baseline and 14 planned days adds (3,12), (3,15) and (3,14), one to each series.
     */
    private void generateAndSetData() {
        ArrayList<Entry> entriesA = new ArrayList<>();
        ArrayList<Entry> entriesB = new ArrayList<>();
        ArrayList<Entry> entriesP = new ArrayList<>();

        for(MonthlyAssignment monthlyAssignment : DataManager.getInstance().selectedProject.getMonthlyAssignments()) {
            entriesA.add(new Entry(monthlyAssignment.getMonthNumber(), monthlyAssignment.getWorkActualDays()));
            entriesB.add(new Entry(monthlyAssignment.getMonthNumber(),  monthlyAssignment.getWorkBaselineDays()));
            entriesP.add(new Entry(monthlyAssignment.getMonthNumber(),  monthlyAssignment.getWorkPlannedDays()));
        }

        // With no assignments, each series gets the single point (1,0), so the chart is given data
        // instead of empty sets.
        if(DataManager.getInstance().selectedProject.getMonthlyAssignments().size() == 0) {
            entriesA.add(new Entry(1, 0));
            entriesB.add(new Entry(1, 0));
            entriesP.add(new Entry(1, 0));
        }

        LineData data = new LineData();

        // The baseline, planned and actual sets are styled the same way and differ only in their
        // label and color resource. They are added in that order.
        LineDataSet setB = new LineDataSet(entriesB, getString(R.string.baseline));
        setB.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_baseline));
        setB.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_baseline));
        setB.setLineWidth(2f);
        setB.setCircleRadius(3f);
        setB.setDrawCircleHole(false);
        setB.setValueTextSize(9f);
        setB.setFormLineWidth(1f);
        setB.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        setB.setFormSize(15.f);
        data.addDataSet(setB);

        // Each custom legend row takes the text and color of its series, so the legend matches the
        // lines.
        textViewBaseLineLegend.setText(getString(R.string.baseline));
        baseLineViewLegend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_chart_baseline));

        LineDataSet setP = new LineDataSet(entriesP, getString(R.string.planned));
        setP.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_planned));
        setP.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_planned));
        setP.setLineWidth(2f);
        setP.setCircleRadius(3f);
        setP.setDrawCircleHole(false);
        setP.setValueTextSize(9f);
        setP.setFormLineWidth(1f);
        setP.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        setP.setFormSize(15.f);
        data.addDataSet(setP);

        textViewPlannedLegend.setText(getString(R.string.planned));
        plannedViewLegend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_chart_planned));

        LineDataSet setA = new LineDataSet(entriesA, getString(R.string.actual));
        setA.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_actual));
        setA.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_actual));
        setA.setLineWidth(2f);
        setA.setCircleRadius(3f);
        setA.setDrawCircleHole(false);
        setA.setValueTextSize(9f);
        setA.setFormLineWidth(1f);
        setA.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        setA.setFormSize(15.f);
        data.addDataSet(setA);

        textViewActualLegend.setText(getString(R.string.actual));
        actualViewLegend.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_chart_actual));

        // Setting the text size to 0 for the whole LineData hides the per-point value labels and
        // overrides the 9f set on each data set.
        data.setValueTextSize(0f);
        mChart.setData(data);

        // Lines grow in along Y over 2000 ms each time data is set, so they animate again on every
        // RequestProject event.
        mChart.animateY(2000, Easing.EasingOption.EaseInOutCirc);

        // The formatter is set after the data. It turns X positions into month names.
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Fractional axis positions get an empty label, so only whole month numbers are
                // labelled.
                if(value % 1 != 0)
                    return "";
                // Values 1 to 12 pass through unchanged. Values of 13 and above wrap with % 12, so
                // 13 becomes 1 and 14 becomes 2.
                return Utilities.convertNumberToMonthText(value >= 13 ? ((int)value % 12) : (int)value);
            }
        });
    }

    private void setComponentsData() {
        Project project = DataManager.getInstance().selectedProject;
        // Groups thousands and drops decimals. For example, 1234567.8 formats as "1,234,568".
        NumberFormat numberFormat = new DecimalFormat("#,###");

        textViewRefreshDate.setText(project.getLastSaved());

        // parseInt requires the percentage text to be a plain integer. Text such as "45.5" or an
        // empty string throws NumberFormatException.
        donut_progressProject.setProgress(Integer.parseInt(project.getActualCompletedPercentage()));
        // The status value is mapped to a style and then to a color string, which Color.parseColor
        // must be able to parse. The progress ring and its text use the same color.
        String status = DataManager.getInstance().getStyleByValue(project.getStatus());

        donut_progressProject.setFinishedStrokeColor(Color.parseColor(
                DataManager.getInstance().getColor(status)));

        donut_progressProject.setTextColor(Color.parseColor(
                DataManager.getInstance().getColor(status)));

        textViewExecutingEntity.setText(project.getContractExecutingParty());

        // An empty description is shown as "--". Otherwise the description is rendered as HTML.
        textViewProjectDescription.setText(Utilities.fromHtml(
                project.getProjectDescription().isEmpty() ? "--" : project.getProjectDescription()));

        textViewProjectNumber.setText(project.getProjectNumber());
        textViewProjectType.setText(project.getProjectType());
        // The "thousand" suffix is added only when the amount is at least 1. For example, 2500
        // shows as "2,500 " plus the thousand string, while 0 shows as "0 " with no suffix. The
        // spent amount on the next line follows the same rule.
        textViewContractedCost.setText(numberFormat.format(project.getContractedCost()) + " " + (project.getContractedCost() < 1 ? "" : getString(R.string.thousand)));
        textViewSpentCost.setText(numberFormat.format(project.getSpentAmount()) + " " + (project.getSpentAmount() < 1 ? "" : getString(R.string.thousand)));

        textViewSubContractor.setText(project.getSubContract());
        // These fields are rendered through Utilities.fromHtml, so their markup is interpreted
        // rather than shown as text.
        textViewAssumptions.setText(Utilities.fromHtml(project.getAssumptions()));
        textViewConstraints.setText(Utilities.fromHtml(project.getConstraints()));
        textViewBeneficiaries.setText(Utilities.fromHtml(project.getBeneficiaries()));
        textViewNotes.setText(Utilities.fromHtml(project.getNotes()));
        textViewInitiativeName.setText(project.getInitiativeName());
        textViewProjectLifeCyclePhase.setText(DataManager.getInstance().selectedProject.getProjectLifeCyclePhase());

        // Overrides the initiative name set above. External users get the name from the selected
        // project itself. Everyone else gets it from the same project (matched by UID) in the
        // selected portfolio. If there is no initiative, no selected portfolio, no match, or no
        // name, the earlier text stays.
        if(SessionManager.getInstance(getActivity()).getUser().isExternalUser()) {
            if(DataManager.getInstance().selectedProject.getVROInitiative() != null)
                textViewInitiativeName.setText(DataManager.getInstance().selectedProject.getVROInitiative().getLanguageName());
        } else if(LevelManager.getInstance().getSelectedPortfolio() != null) {
            // The selected portfolio's copy of the project is found by the selected project's UID.
            Project otherProject = LevelManager.getInstance().getSelectedPortfolio().getProjectByUID(DataManager.getInstance().selectedProject.getProjectUID());
            if(otherProject != null) {
                Level vroInitiative = otherProject.getVROInitiative();
                if(vroInitiative != null && vroInitiative.getLanguageName() != null) {
                    textViewInitiativeName.setText(vroInitiative.getLanguageName());
                }
            }
        }

        RequestOptions requestOption = new RequestOptions();
        requestOption.placeholder(R.drawable.person_placeholder);
        requestOption.error(R.drawable.person_placeholder);
        // The photo URL is the stored base URL, "/" and the manager's photo path. The placeholder
        // shows while loading and when loading fails.
        GlideApp.with(this)
                .load(SharedPreference.getInstance(getActivity()).getBaseUrl() + "/" + project.getProjectManager().getPhoto())
                .apply(requestOption)
                .into(projectManagerAvatar);

        // Both the avatar URL above and this name read getProjectManager() without a null check,
        // so a project manager must be present here.
        textViewProjectManagerName.setText(project.getProjectManager().getDisplayName());

        // Listeners are set each time this method runs, replacing any earlier ones. The handlers
        // read selectedProject at click time, not when the listener is set.
        imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmail();
            }
        });
        // Both contact icons are tinted with the primary color.
        imageViewEmail.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        imageViewTel.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        imageViewTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTel();
            }
        });
    }

    /**
     * Treats null, empty, and the literal text "null" (in any letter case) as no email, and shows
     * a message instead.
     */
    private void onEmail() {
        String email = DataManager.getInstance().selectedProject.getProjectManager().getEmail();
        if(email == null || email.isEmpty() || email.equalsIgnoreCase("null")) {
            Utilities.showMessageLong(getString(R.string.email_not_avaliable));
            return;
        }

        // Uri.fromParts builds a mailto URI with the address as its scheme-specific part. The
        // chooser lets the user pick the email app.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", DataManager.getInstance().selectedProject.getProjectManager().getEmail(), null)),
                getString(R.string.send_email)));
    }

    /**
     * Without CALL_PHONE, this tap only requests the permission and returns without calling.
     */
    private void onTel() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CODE);
            return;
        }

        // The phone number has the same missing-value checks as the email, including the literal
        // "null".
        String phone = DataManager.getInstance().selectedProject.getProjectManager().getPhone();
        if(phone == null || phone.isEmpty() || phone.equalsIgnoreCase("null")) {
            Utilities.showMessageLong(getString(R.string.phone_number_not_avaliable));
            return;
        }

        // Numbers that start with "+" or "00" are kept as they are. Any other number gets "00" in
        // front, so "123456" becomes "00123456".
        String tel = phone.startsWith("+") || phone.startsWith("00") ? "" : "00";
        tel += phone;

        // ACTION_CALL places the call directly without the dialer screen, which is why CALL_PHONE
        // is checked first.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ tel)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistering in onStop, so events arrive only while the
        // fragment is started. onMessageEvent is the @Subscribe method that EventBus finds on
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from reaching the views once the fragment
        // stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
