/*
 * Fills initiative cards in a RecyclerView from a list of Level objects, one card per level. Each
 * bind writes the name and project count, rebuilds one coloured chip per global status from
 * DataClient, shows up to three risk and three issue counts with their colours, and loads a pie
 * chart of projects by status. It then shows the donut progress or the pie chart, as ConfigManager
 * decides, or neither when the level has no project. A tap posts an AdapterMessageEvent with the
 * row position and InitiativeTag on the default EventBus and records that position in
 * selectedItem.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Tuple;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

    /**
     * Held by reference, so the caller's later changes to this list appear here once the adapter
     * is notified; getItemCount reads its size directly.
     */
    private List<Level> initiativesList;

    /**
     * Position of the last tapped card; starts at 0 and is only written by the click listener set
     * in onBindViewHolder.
     */
    private int selectedItem = 0;

    public GroupAdapter(List<Level> initiativesList) {
        this.initiativesList = initiativesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.initiatives_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {
        final Level level = initiativesList.get(position);
        // project may be null; it is only dereferenced inside the getProject() null check below.
        Project project = level.getProject();
        holder.textViewInitiativesName.setText(level.getLanguageName());
        // The count is the size of level.projectsOfTypeProject after the localised projects label
        // and a colon, so four such projects show the label, a colon and 4.
        holder.textViewNumberOfProjects.setText(BaseApplication.getInstance().getResources().getString(R.string.projects) + ": " + level.projectsOfTypeProject.size());
        holder.numberOfProjectsTextView.setText("" + level.projectsOfTypeProject.size());
        // These four helpers fill the card's sections whether or not the level has a project; the
        // block below only decides which chart is visible.
        setupStatuses(holder, level);
        setupRisks(holder, level);
        setupIssues(holder, level);
        setupPieChart(holder, level);

        if(level.getProject() != null){
            // If getProgress returns a fractional value the int cast drops the fraction, so 72.9
            // is drawn as 72.
            holder.donutProgress.setProgress((int)level.getProgress());
            // The colour lookup runs status value to style to colour string; Color.parseColor
            // throws IllegalArgumentException if that string is not a colour it accepts.
            int color = Color.parseColor(DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(project.getStatus())));
            holder.donutProgress.setTextColor(color);
            holder.donutProgress.setFinishedStrokeColor(color);
            // The config flag picks the pie chart with its project count over the donut; INVISIBLE
            // rather than GONE keeps each hidden view's space so the card layout does not shift.
            if (ConfigManager.getInstance().isProjectsStatusInPortfolioCardChartType()) {
                holder.donutProgress.setVisibility(View.INVISIBLE);
                holder.pieChart.setVisibility(View.VISIBLE);
                holder.numberOfProjectsTextView.setVisibility(View.VISIBLE);
                holder.numberOfProjectsLabelTextView.setVisibility(View.VISIBLE);
            } else {
                holder.donutProgress.setVisibility(View.VISIBLE);
                holder.pieChart.setVisibility(View.INVISIBLE);
                holder.numberOfProjectsTextView.setVisibility(View.INVISIBLE);
                holder.numberOfProjectsLabelTextView.setVisibility(View.INVISIBLE);            }
        }else{
            // Without a project there is no status colour or progress to draw, so every chart view
            // is hidden.
            holder.donutProgress.setVisibility(View.INVISIBLE);
            holder.pieChart.setVisibility(View.INVISIBLE);
            holder.numberOfProjectsTextView.setVisibility(View.INVISIBLE);
            holder.numberOfProjectsLabelTextView.setVisibility(View.INVISIBLE);
        }

        // Both branches hide the selection marker, so it stays hidden for every row whatever
        // selectedItem holds.
        if (selectedItem == position) {
            holder.imageViewSelected.setVisibility(View.GONE);
        } else {
            holder.imageViewSelected.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position sent is the one captured when this row was bound, not a value
                // re-read at tap time.
                EventBus.getDefault().post(new AdapterMessageEvent(position, -1, AdapterTag.InitiativeTag));
                // Recorded after the post and without a notify call, so no row is rebound because
                // of it.
                selectedItem = position;
            }
        });

        // Rotating 180 degrees about the Y axis mirrors the whole card for right-to-left display
        // when Utilities.isArabic() returns true.
        if(Utilities.isArabic())
            holder.itemView.setRotationY(180);
    }

    /**
     * Adds one TextView chip per entry of DataClient's statusesList, coloured by that status's
     * style and showing how many of the level's projects have that status value; three statuses
     * yield three chips in list order.
     */
    private void setupStatuses(MyViewHolder holder, Level level) {
        // Clearing first keeps a recycled holder from keeping the chips of the level it showed
        // before.
        holder.linearLayoutInitiativesProjectsStatus.removeAllViews();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).statusesList.size(); i++) {
            Item statusItem = DataClient.getInstance(BaseApplication.getInstance()).statusesList.get(i);
            LayoutInflater inflater = (LayoutInflater) BaseApplication.
                    getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView textView = (TextView) inflater.inflate(
                    R.layout.initiatives_card_projects_status,
                    holder.linearLayoutInitiativesProjectsStatus, false);
            textView.setBackgroundColor(Color.parseColor(
                    DataManager.getInstance().getColor(statusItem.getStyle())));
            textView.setText("" + level.numberOfProjectsForStatus(statusItem.getValue()));
            holder.linearLayoutInitiativesProjectsStatus.addView(textView);
        }
    }

    private void setupRisks(final MyViewHolder holder, Level level) {
        // Each pair holds a count in first and a colour int in second; only the first three pairs
        // reach the card, in list order, and any further pairs are ignored.
        List<Pair<Integer, Integer>> list = level.getRisksBreakDown();
        for (int i = 0; i < list.size(); i++) {
            Pair<Integer, Integer> value = list.get(i);
            if (i == 0) {
                holder.textViewRisks1.setText("" + value.first);
                holder.viewRisk1.setBackgroundColor(value.second);
            } else if (i == 1) {
                holder.textViewRisks2.setText("" + value.first);
                holder.viewRisk2.setBackgroundColor(value.second);
            } else if (i == 2) {
                holder.textViewRisks3.setText("" + value.first);
                holder.viewRisk3.setBackgroundColor(value.second);
            }
        }
    }

    private void setupIssues(final MyViewHolder holder, Level level) {
        // Same layout as the risks: count in first, colour int in second, at most three pairs
        // shown.
        List<Pair<Integer, Integer>> list = level.getIssuesBreakDown();
        for (int i = 0; i < list.size(); i++) {
            Pair<Integer, Integer> value = list.get(i);
            if (i == 0) {
                holder.textViewIssue1.setText("" + value.first);
                holder.viewIssue1.setBackgroundColor(value.second);
            } else if (i == 1) {
                holder.textViewIssue2.setText("" + value.first);
                holder.viewIssue2.setBackgroundColor(value.second);
            } else if (i == 2) {
                holder.textViewIssue3.setText("" + value.first);
                holder.viewIssue3.setBackgroundColor(value.second);
            }
        }
    }

    private void setupPieChart(final MyViewHolder holder, final Level level) {
        // Each tuple's x becomes a slice value and its y a colour string parsed in the same order,
        // so slice i takes colour i; an empty list gives an empty data set.
        List<Tuple<Integer, String, String>> list = level.collectingProjectBasedOnStatus();
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(new PieEntry(list.get(i).x, ""));
            colorList.add(Color.parseColor(list.get(i).y));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colorList);
        // Gaps of 6 between slices and a value text size of 0 hide the numeric labels, and
        // rotation is disabled so touches do not spin the chart.
        dataSet.setSliceSpace(6f);
        dataSet.setValueTextSize(0f);
        PieData pieData = new PieData(dataSet);
        holder.pieChart.setData(pieData);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.invalidate(); // refresh
    }

    @Override
    public int getItemCount() {
        return initiativesList.size();
    }

    /**
     * Looks up every card view once per inflated card so binds reuse the references; the pie
     * chart's fixed styling is also applied here rather than on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewInitiativesName, textViewNumberOfProjects,numberOfProjectsTextView,numberOfProjectsLabelTextView;
        TextView textViewRisks1, textViewRisks2, textViewRisks3;
        TextView textViewIssue1, textViewIssue2, textViewIssue3;
        LinearLayout linearLayoutInitiativesProjectsStatus;
        View viewRisk1, viewRisk2, viewRisk3;
        View viewIssue1, viewIssue2, viewIssue3;
        DonutProgress donutProgress;
        PieChart pieChart;
        ImageView imageViewSelected;

        MyViewHolder(View view) {
            super(view);
            textViewInitiativesName = (TextView) view.findViewById(R.id.textViewInitiativesName);
            textViewNumberOfProjects = (TextView) view.findViewById(R.id.textViewNumberOfProjects);
            numberOfProjectsTextView = (TextView) view.findViewById(R.id.numberOfProjectsTextView);
            numberOfProjectsLabelTextView = (TextView) view.findViewById(R.id.numberOfProjectsLabelTextView);
            linearLayoutInitiativesProjectsStatus = (LinearLayout) view.findViewById(R.id.linearLayoutInitiativesProjectsStatus);
            textViewRisks1 = (TextView) view.findViewById(R.id.textViewRisks1);
            textViewRisks2 = (TextView) view.findViewById(R.id.textViewRisks2);
            textViewRisks3 = (TextView) view.findViewById(R.id.textViewRisks3);
            viewRisk1 = view.findViewById(R.id.viewRisk1);
            viewRisk2 = view.findViewById(R.id.viewRisk2);
            viewRisk3 = view.findViewById(R.id.viewRisk3);
            textViewIssue1 = (TextView) view.findViewById(R.id.textViewIssue1);
            textViewIssue2 = (TextView) view.findViewById(R.id.textViewIssue2);
            textViewIssue3 = (TextView) view.findViewById(R.id.textViewIssue3);
            viewIssue1 = view.findViewById(R.id.viewIssue1);
            viewIssue2 = view.findViewById(R.id.viewIssue2);
            viewIssue3 = view.findViewById(R.id.viewIssue3);
            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progressProject);
            pieChart = (PieChart) view.findViewById(R.id.pieChart);
            imageViewSelected = (ImageView) view.findViewById(R.id.imageViewSelected);

            // A hole radius of 85 percent turns the pie into a thin ring; the legend and
            // description are removed and animateY(0) gives the chart no animation time.
            pieChart.setHoleRadius(85);
            pieChart.getLegend().setEnabled(false);
            pieChart.setDescription(null);
            pieChart.animateY(0);
        }
    }
}
