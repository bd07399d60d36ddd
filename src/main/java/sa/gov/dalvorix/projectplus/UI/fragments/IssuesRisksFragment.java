/*
 * Shows a project's risks and issues as two ring pie charts with a list below them, and switches
 * between the two like tabs. onCreateView wires the views and, when the selected project is
 * already loaded, fills the charts and the list. Otherwise both are filled later, when a
 * successful RequestRisks or RequestIssues event arrives over EventBus. itemType records the
 * active tab and decides three things: which items handleRecyclerViewData converts into
 * riskIssueItemList, which legend strip is shown, and which editor the add button opens. A tap on
 * a list row comes back as an AdapterMessageEvent whose position indexes riskIssueItemList, and
 * the matching risk or issue is sent as JSON to its editor activity.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Issue;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Models.Risk;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.ViewModels.RiskIssueItem;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.IssueActivity;
import sa.gov.dalvorix.projectplus.UI.activities.RiskActivity;
import sa.gov.dalvorix.projectplus.UI.adpaters.IssuesRisksAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.IssuesRisksStatusesAdapter;

public class IssuesRisksFragment extends Fragment implements View.OnClickListener {
    RecyclerView recyclerViewStatuses;
    /**
     * Starts on risks, which matches the risk legend set in setupMainUIComponents; every tab
     * switch and every reload reads it.
     */
    ItemType itemType = ItemType.risk;
    /**
     * Replaced, not appended to, by each handleRecyclerViewData call; positions from adapter
     * events index into it, so it must stay the list the adapter currently shows.
     */
    List<RiskIssueItem> riskIssueItemList = new ArrayList<>();
    /*UI*/
    private ConstraintLayout constraintLayoutTitlesAlls;
    private PieChart riskPieChart;
    private PieChart issuePieChart;
    private View risksSelectedPar;
    private View issuesSelectedPar;
    private LinearLayout riskLinearContainer;
    private LinearLayout issueLinearContainer;
    private RecyclerView recyclerView;
    private TextView textViewEmptyRisksIssues;
    private FloatingActionButton floatingButtonAddRiskIssue;
    private TextView textViewRisksIssuesStatus;
    /**
     * Request codes passed to startActivityForResult for the risk and issue editors, both when
     * adding and when editing.
     */
    private final int RISK_REQUEST_CODE = 100;
    private final int ISSUE_REQUEST_CODE = 200;

    /*Logic*/
    private Project project;

    public IssuesRisksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issues_risks, container, false);
        setupMainUIComponents(view);
        // Without a loaded project, project stays null and the charts and list stay empty until
        // onMessageEvent reports a successful load.
        if (DataManager.getInstance().isRequiredProjectLoaded()) {
            project = DataManager.getInstance().selectedProject;
            setComponentsData();
            handleRecyclerViewData();
        }
        return view;
    }

    private void setupMainUIComponents(View view) {

        riskPieChart = view.findViewById(R.id.riskPieChart);
        issuePieChart = view.findViewById(R.id.issuesPieChart);

        risksSelectedPar = view.findViewById(R.id.riskSelectedPar);
        issuesSelectedPar = view.findViewById(R.id.issuesSelectedPar);

        riskLinearContainer = view.findViewById(R.id.riskLinearContainer);
        issueLinearContainer = view.findViewById(R.id.issueLinearContainer);

        constraintLayoutTitlesAlls = view.findViewById(R.id.constraintLayoutTitlesAlls);

        textViewEmptyRisksIssues = view.findViewById(R.id.textViewEmptyRisksIssues);

        recyclerView = view.findViewById(R.id.recyclerViewIssuesRisks);
        recyclerViewStatuses = view.findViewById(R.id.recyclerViewStatuses);

        textViewRisksIssuesStatus = view.findViewById(R.id.textViewRisksIssuesStatus);
        floatingButtonAddRiskIssue = view.findViewById(R.id.floatingButtonAddRiskIssue);

        /*Click*/
        riskLinearContainer.setOnClickListener(this);
        issueLinearContainer.setOnClickListener(this);
        floatingButtonAddRiskIssue.setOnClickListener(this);

        initPieCharts();
        // The risk legend is shown first because itemType starts as risk.
        setLegends(DataClient.getInstance(getActivity()).risksClassificationsList);

    }

    private void initPieCharts() {
        /*Issue setup*/
        issuePieChart.setHoleRadius(85f);
        issuePieChart.getLegend().setEnabled(false);
        issuePieChart.setDescription(null);
        issuePieChart.animateY(2000);
        // Slices cannot be highlighted by tapping; the touch listener below treats any touch on
        // the chart as choosing the issues tab.
        issuePieChart.setHighlightPerTapEnabled(false);
        issuePieChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleIssuesClick();
                // Returning false leaves the event to the chart itself. The listener runs for
                // every motion event of a gesture, so one tap can switch the tab and rebuild the
                // list more than once.
                return false;
            }
        });

        /*Risk setup*/
        riskPieChart.setHoleRadius(85f);
        riskPieChart.getLegend().setEnabled(false);
        riskPieChart.setDescription(null);
        riskPieChart.animateY(2000);
        riskPieChart.setHighlightPerTapEnabled(false);
        riskPieChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleRisksClick();
                return false;
            }
        });
    }

    /**
     * Refreshes both charts, then shows the add button only when the project reports the user as
     * manager.
     */
    private void setComponentsData() {
        addDataSetForRisksPieChart();
        addDataSetForIssuesPieChart();
        if (project.isManager()) {
            floatingButtonAddRiskIssue.show();
        } else {
            floatingButtonAddRiskIssue.hide();
        }
    }

    private void addDataSetForIssuesPieChart() {
        ArrayList<PieEntry> yValues = new ArrayList<>();
        /*Convert data to chart*/
        LinkedHashMap<String, Integer> filteredIssues = project.getIssuesFilteredByPriority();
        // Slice i takes the i-th count of the map in its insertion order. Colours are matched to
        // slices by position in myIssueClassificationsList, not by key.
        for (int i = 0; i < filteredIssues.size(); i++) {

            // The count goes through a string to a float, so 3 becomes "3" and then 3.0f; the
            // index i is stored as the entry's data, not as a label.
            yValues.add(new PieEntry(Float.parseFloat("" + filteredIssues.values().toArray()[i]), i));
        }

        /*Update text in the middle*/
        issuePieChart.setCenterText(getString(R.string.issues) + "\n" + project.getIssues().size());

        PieDataSet issuePieDataSet = new PieDataSet(yValues, "Issues Status");
        issuePieDataSet.setSliceSpace(6f);
        // A text size of 0 hides the per-slice value labels.
        issuePieDataSet.setValueTextSize(0);

        /*Convert colors to chart format*/
        ArrayList<Integer> colors = new ArrayList<>();
        for (Item item : DataClient.getInstance(getActivity()).myIssueClassificationsList) {
            colors.add(item.getColor());
        }

        issuePieDataSet.setColors(colors);

        PieData data = new PieData(issuePieDataSet);
        issuePieChart.setData(data);
        issuePieChart.invalidate();
    }

    private void addDataSetForRisksPieChart() {
        ArrayList<PieEntry> yValues = new ArrayList<>();
        /*Convert data to chart*/
        LinkedHashMap<String, Integer> filteredRisks = project.getRisksFilteredByImpactProbabilityFactor();
        for (int i = 0; i < filteredRisks.size(); i++) {
            yValues.add(new PieEntry(Float.parseFloat("" + filteredRisks.values().toArray()[i]), i));
        }

        // The centre shows the label and, on a second line, the number of risks in the project.
        riskPieChart.setCenterText(getString(R.string.risk) + "\n" + project.getRisks().size());

        PieDataSet riskPieDataSet = new PieDataSet(yValues, "Risks Status");
        riskPieDataSet.setSliceSpace(6f);
        riskPieDataSet.setValueTextSize(0);


        ArrayList<Integer> colors = new ArrayList<>();
        // Risk slices are coloured by position from risksClassificationsList, the same list
        // setLegends shows for the risks tab.
        for (Item item : DataClient.getInstance(getActivity()).risksClassificationsList) {
            colors.add(item.getColor());
        }
        riskPieDataSet.setColors(colors);

        PieData data = new PieData(riskPieDataSet);
        riskPieChart.setData(data);
        riskPieChart.invalidate();
    }

    /**
     * Rebuilds riskIssueItemList from the project for the active tab and resets the status caption
     * to the "all" text.
     */
    private void handleRecyclerViewData() {
        if (itemType == ItemType.risk) {
            riskIssueItemList = project.ConvertRisksToRiskIssueItems();
            addRecyclerViewData(riskIssueItemList);
        } else if (itemType == ItemType.issue) {
            riskIssueItemList = project.ConvertIssuesToRiskIssueItems();
            addRecyclerViewData(riskIssueItemList);
        }

        textViewRisksIssuesStatus.setText(getString(R.string.all));
    }

    private void addRecyclerViewData(List<RiskIssueItem> riskIssueItemList) {
        // An empty list hides the rows and their column titles and shows an empty message for the
        // active tab; INVISIBLE keeps their space in the layout.
        if (riskIssueItemList.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            textViewEmptyRisksIssues.setVisibility(View.VISIBLE);
            constraintLayoutTitlesAlls.setVisibility(View.INVISIBLE);

            if (itemType == ItemType.risk) {
                textViewEmptyRisksIssues.setText(R.string.no_risk_founds);
            } else {
                textViewEmptyRisksIssues.setText(R.string.no_issue_founds);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            textViewEmptyRisksIssues.setVisibility(View.GONE);
            constraintLayoutTitlesAlls.setVisibility(View.VISIBLE);

            // A new adapter and layout manager are set on every refresh instead of updating the
            // old adapter.
            IssuesRisksAdapter issuesRisksAdapter = new IssuesRisksAdapter(riskIssueItemList);
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(issuesRisksAdapter);
        }

    }

    /**
     * Builds the horizontal strip of category legends for the given classification list and
     * replaces the previous adapter each time.
     */
    private void setLegends(List<Item> items) {
        IssuesRisksStatusesAdapter issuesRisksStatusesAdapter = new IssuesRisksStatusesAdapter(items);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewStatuses.setLayoutManager(linearLayoutManager);
        recyclerViewStatuses.setItemAnimator(new DefaultItemAnimator());
        recyclerViewStatuses.setAdapter(issuesRisksStatusesAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.issueLinearContainer) {
            handleIssuesClick();
        } else if (v.getId() == R.id.riskLinearContainer) {
            handleRisksClick();
        } else if (v.getId() == R.id.floatingButtonAddRiskIssue) {
            // The add button opens the editor for the active tab with no extra, unlike a row tap,
            // which passes the item as JSON.
            if (itemType == ItemType.issue) {
                Intent intent = new Intent(getActivity(), IssueActivity.class);
                startActivityForResult(intent, ISSUE_REQUEST_CODE);
            } else {
                Intent intent = new Intent(getActivity(), RiskActivity.class);
                startActivityForResult(intent, RISK_REQUEST_CODE);
            }
        }
    }

    /**
     * Switches to the risks tab: it moves the selection bar, reloads the list and the legend, and
     * clears any highlight on the issues chart.
     */
    private void handleRisksClick() {
        itemType = ItemType.risk;
        risksSelectedPar.setVisibility(View.VISIBLE);
        issuesSelectedPar.setVisibility(View.INVISIBLE);
        handleRecyclerViewData();
        issuePieChart.highlightValue(null);

        setLegends(DataClient.getInstance(getActivity()).risksClassificationsList);
    }

    private void handleIssuesClick() {
        itemType = ItemType.issue;
        risksSelectedPar.setVisibility(View.INVISIBLE);
        issuesSelectedPar.setVisibility(View.VISIBLE);
        handleRecyclerViewData();
        riskPieChart.highlightValue(null);

        // The list the issues pie takes its slices and colours from.
        setLegends(DataClient.getInstance(getActivity()).myIssueClassificationsList);
    }


    /**
     * Returns, in list order, the items of riskIssueItemList whose style equals status ignoring
     * case; the result is empty when none match.
     */
    private List<RiskIssueItem> filterRisksIssuesBasedCategories(String status) {
        List<RiskIssueItem> filteredRisksIssues = new ArrayList<>();
        for (RiskIssueItem item : riskIssueItemList) {
            if (item.getStyle().equalsIgnoreCase(status)) {
                filteredRisksIssues.add(item);
            }
        }
        return filteredRisksIssues;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        // Only a successful response reloads, from the selected project, which the view may have
        // been made without. On failure the current list and charts stay as they are.
        if (event.getTag() == DataToUITags.RequestRisks) {
            // Either tag reloads both charts and the list for the active tab, whichever type the
            // response was for.
            if (event.getResponseStatus() == ResponseStatus.Success) {
                project = DataManager.getInstance().selectedProject;
                riskIssueItemList.clear();
                handleRecyclerViewData();
                setComponentsData();
            }
        } else if (event.getTag() == DataToUITags.RequestIssues) {
            if (event.getResponseStatus() == ResponseStatus.Success) {
                project = DataManager.getInstance().selectedProject;
                riskIssueItemList.clear();
                handleRecyclerViewData();
                setComponentsData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent event) {
        // Only row taps from the risk and issue list adapter are handled; other adapter tags are
        // ignored.
        if (event.getAdapterTag() == AdapterTag.RiskIssue) {
            if (itemType == ItemType.risk) {
                // The position is applied to riskIssueItemList, so this relies on that list being
                // the one the adapter was built from.
                RiskIssueItem riskIssueItem = riskIssueItemList.get(event.getPosition());
                Risk risk = project.getRiskById(riskIssueItem.getID());

                Intent intent = new Intent(getActivity(), RiskActivity.class);
                // The whole risk is serialized with Gson under the extra "risk", for the editor to
                // rebuild.
                intent.putExtra("risk", new Gson().toJson(risk, Risk.class));
                startActivityForResult(intent, RISK_REQUEST_CODE);
            } else if (itemType == ItemType.issue) {
                RiskIssueItem riskIssueItem = riskIssueItemList.get(event.getPosition());
                Issue issue = project.getIssueById(riskIssueItem.getID());

                Intent intent = new Intent(getActivity(), IssueActivity.class);
                intent.putExtra("issue", new Gson().toJson(issue, Issue.class));
                startActivityForResult(intent, ISSUE_REQUEST_CODE);
            }
        }
    }

    /**
     * The active tab; only handleRisksClick and handleIssuesClick change it.
     */
    enum ItemType {
        risk, issue
    }
}
