/*
 * Shows a project summary: the formatted budget, the last-saved text, a donut of the completion
 * percentage coloured by project status, and a line chart of actual, baseline and planned work
 * days per month. Every value is read from DataManager's selected project. onCreateView fills the
 * views when that project is already loaded, and a RequestProject event received between onStart
 * and onStop fills them again. setupMainUIComponents and setupLineChar run first, because both
 * fill methods write to the views those two look up.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.MonthlyAssignment;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;

public class OverviewFragment extends Fragment {

    /**
     * Line chart with one series per work measure, filled by generateAndSetData.
     */
    LineChart mChart;
    DonutProgress donut_progressProject;
    TextView textViewBudget, textViewRefreshDate;

    public OverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overview, container, false);
        setupMainUIComponents(view);
        setupLineChar(view);
        if (DataManager.getInstance().isRequiredProjectLoaded()) {
            setComponentsData();
            generateAndSetData();
        }
        return view;
    }


    private void setupMainUIComponents(View view) {
        textViewBudget = view.findViewById(R.id.textViewBudget);
        textViewRefreshDate = view.findViewById(R.id.textViewRefreshDate);
        donut_progressProject = view.findViewById(R.id.donut_progressProject);
    }

    /**
     * Puts the month axis at the bottom, hides the right value axis and clears the description
     * text, so the chart carries no description label.
     */
    private void setupLineChar(View view) {
        mChart = view.findViewById(R.id.lineChart);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setEnabled(true);
        mChart.getDescription().setText("");

    }


    /*Events*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Reloads on any RequestProject event without checking its status, once the project is
        // loaded, as onCreateView does.
        if (event.getTag() == ApiTag.RequestProject && DataManager.getInstance().isRequiredProjectLoaded()) {
            // These are the same two fills as in onCreateView, in the other order; neither reads
            // what the other writes.
            generateAndSetData();
            setComponentsData();
        }
    }

    private void generateAndSetData() {

        ArrayList<Entry> actualValues = new ArrayList<>();
        ArrayList<Entry> baselineValues = new ArrayList<>();
        ArrayList<Entry> plannedValues = new ArrayList<>();


        // Adds one point per monthly assignment to each series, with the month number as x; the
        // three lists are filled together, so they are empty together.
        for (MonthlyAssignment monthlyAssignment : DataManager.getInstance().selectedProject.getMonthlyAssignments()) {
            actualValues.add(new Entry(monthlyAssignment.getMonthNumber(), monthlyAssignment.getWorkActualDays()));
            baselineValues.add(new Entry(monthlyAssignment.getMonthNumber(), monthlyAssignment.getWorkBaselineDays()));
            plannedValues.add(new Entry(monthlyAssignment.getMonthNumber(), monthlyAssignment.getWorkPlannedDays()));
        }


        LineData data = new LineData();

        // With no monthly assignments, no data set is added and the chart gets an empty LineData.
        if (!actualValues.isEmpty()) {
            LineDataSet set = new LineDataSet(actualValues, getString(R.string.actual));
            set.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_actual));
            set.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_actual));
            set.setLineWidth(2f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);
            set.setFormLineWidth(1f);
            // The legend form line is dashed: 10 pixels drawn, then 5 skipped.
            set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set.setFormSize(15f);

            data.addDataSet(set);
        }

        if (!baselineValues.isEmpty()) {

            LineDataSet set = new LineDataSet(baselineValues, getString(R.string.baseline));
            set.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_baseline));
            set.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_baseline));
            set.setLineWidth(2f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);
            set.setFormLineWidth(1f);
            set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set.setFormSize(15f);
            data.addDataSet(set);

        }

        if (!plannedValues.isEmpty()) {
            LineDataSet set = new LineDataSet(plannedValues, getString(R.string.planned));
            set.setColor(ContextCompat.getColor(getContext(), R.color.line_chart_planned));
            set.setCircleColor(ContextCompat.getColor(getContext(), R.color.line_chart_planned));
            set.setLineWidth(2f);
            set.setCircleRadius(3f);
            set.setDrawCircleHole(false);
            set.setValueTextSize(9f);
            set.setFormLineWidth(1f);
            set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set.setFormSize(15f);
            data.addDataSet(set);
        }

        mChart.setData(data);
        mChart.animateY(2000, Easing.EasingOption.EaseInOutCirc);

        // Only whole x values get a month name, and in-between grid values get an empty label.
        // Values from 13 up are taken modulo 12, so 13 becomes 1 and 14 becomes 2, while 12 is
        // passed as 12.
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value % 1 == 0) {
                    return Utilities.convertNumberToMonthText((value >= 13) ? (int) value % 12 : (int) value);
                } else {
                    return "";
                }
            }
        });


    }

    /**
     * The budget is a numeric string formatted with thousands grouping and no decimals, so
     * "1234567.8" becomes "1,234,568"; a null or empty budget shows "0".
     */
    private void setComponentsData() {
        NumberFormat formatter = new DecimalFormat("#,###");
        if (DataManager.getInstance().selectedProject.getBudget() != null && !DataManager.getInstance().selectedProject.getBudget().isEmpty()) {
            String budget = formatter.format(Double.parseDouble(DataManager.getInstance().selectedProject.getBudget()));
            textViewBudget.setText(budget);
        } else {
            textViewBudget.setText("0");
        }

        textViewRefreshDate.setText(DataManager.getInstance().selectedProject.getLastSaved());
        // The completion percentage must be a plain integer string, because Integer.parseInt
        // rejects decimals such as "45.5".
        donut_progressProject.setProgress(Integer.parseInt(DataManager.getInstance().selectedProject.getActualCompletedPercentage()));

        // The status value is mapped to a style name and the style to a colour string, which
        // Color.parseColor needs in a form such as #RRGGBB; the ring and the text share that
        // colour.
        String projectStyle = DataManager.getInstance().getStyleByValue(DataManager.getInstance().selectedProject.getStatus());
        donut_progressProject.setFinishedStrokeColor(Color.parseColor(DataManager.getInstance().getColor(projectStyle)));
        donut_progressProject.setTextColor(Color.parseColor(DataManager.getInstance().getColor(projectStyle)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so a RequestProject event posted while it
        // is stopped is missed and the views keep their older values until the next event.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
