/*
 * Shows the selected portfolio's programs as a swipeable card strip, a horizontal strip of project
 * statuses and an expandable list of the chosen program's levels, all read from the LevelManager
 * and DataClient singletons. onCreate binds the views, then setData builds the three lists,
 * starting on the first program with no status filter. Card swipes and EventBus
 * AdapterMessageEvents rebuild the level list. The static ProjectStatusAdapter.selectedPosition is
 * the shared status filter, with -1 meaning all statuses. Tapping a project opens ProjectActivity
 * with its UID.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.GroupAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.InitiativesAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.ProjectStatusAdapter;

public class DashboardActivity extends AppCompatActivity {


    TextView textViewProjectFilters;
    TextView textViewEmpty;
    TextView textViewEmptyInitiative;
    DiscreteScrollView recyclerViewInitiativeCard;
    ExpandableListView recyclerViewProjects;
    RecyclerView recyclerViewProjectStatus;
    TextView textViewInitiatives;
    TextView textViewPortfolioName;
    LinearLayout linearLayoutPortfolio;

    /**
     * Index into the portfolio's programs of the card in view; status filter events reuse it to
     * know which program's levels to filter.
     */
    private int selectedInitiative = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Views must be bound before setData, which writes to the text views and the header
        // layout.
        setupMainUIComponent();
        setData();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means adapter events are delivered only
        // while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language LocaleHelper holds.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }


    /**
     * Binds the fixed views; the three list views are looked up again by their own setup methods
     * each time they are rebuilt.
     */
    void setupMainUIComponent() {
        textViewProjectFilters = findViewById(R.id.textViewProjectFilters);
        textViewEmpty = findViewById(R.id.textViewEmpty);
        textViewEmptyInitiative = findViewById(R.id.textViewEmptyInitiative);
        textViewInitiatives = findViewById(R.id.textViewInitiatives);
        textViewPortfolioName = findViewById(R.id.textViewPortfolioName);
        linearLayoutPortfolio = findViewById(R.id.linearLayoutPortfolio);
    }


    private void setData() {


        // The status strip is built first so its static selection is back at -1 before the card
        // listener can call handleGroupChanged.
        setupProjectsStatusRecyclerView();
        setupInitiativeCardRecyclerView();
        textViewInitiatives.setText(getString(R.string.programs));

        // Any failure here, such as an empty or null programs list or a colour string
        // Color.parseColor rejects, is only logged, leaving the level list and header as the
        // layout defines them.
        try {
            setupProjectsRecyclerView(LevelManager.getInstance().getSelectedPortfolio().programs.get(0).levels);
            // The header colour takes two lookups: the portfolio project's status is mapped to a
            // style, then the style to a colour string.
            String card_color = DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(LevelManager.getInstance().getSelectedPortfolio().getProject().getStatus()));
            linearLayoutPortfolio.setBackgroundColor(Color.parseColor(card_color));
        } catch (Exception e) {
            Log.e("Dashboard", "setData: " + e.getLocalizedMessage());
        }
        // Set after the try block, so the name still appears when the first program or the colour
        // could not be loaded.
        textViewPortfolioName.setText(LevelManager.getInstance().getSelectedPortfolio().getLanguageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs only whether a Firebase token exists, never the token itself.
        Log.d("refreshedToken", "onResume: token " + (FirebaseInstanceId.getInstance().getToken() != null ? "present" : "missing"));

    }

    void setupProjectsStatusRecyclerView() {
        recyclerViewProjectStatus = findViewById(R.id.recyclerViewProjectStatus);
        ProjectStatusAdapter adapter = new ProjectStatusAdapter(DataClient.getInstance(this).statusesList);
        // Resetting the static selection to -1 puts the strip back on all statuses;
        // handleGroupChanged reads it to choose between the full and the filtered list.
        ProjectStatusAdapter.selectedPosition = -1;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewProjectStatus.setLayoutManager(layoutManager);
        recyclerViewProjectStatus.setItemAnimator(new DefaultItemAnimator());
        recyclerViewProjectStatus.setAdapter(adapter);
        // Zero recycled views for view type 0 makes the strip create each row fresh instead of
        // reusing one from the pool.
        recyclerViewProjectStatus.getRecycledViewPool().setMaxRecycledViews(0, 0);
    }


    void setupInitiativeCardRecyclerView() {
        recyclerViewInitiativeCard = findViewById(R.id.recyclerViewInitiativeCard);
        // Fires with the adapter position of the centred card, so the level list follows the swipe
        // under the current status filter.
        recyclerViewInitiativeCard.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                handleGroupChanged(adapterPosition);
            }
        });

        // A null or empty programs list shows the empty-initiative text in place of the card
        // strip.
        if (LevelManager.getInstance().getSelectedPortfolio().programs == null || LevelManager.getInstance().getSelectedPortfolio().programs.size() == 0) {
            textViewEmptyInitiative.setVisibility(View.VISIBLE);
            recyclerViewInitiativeCard.setVisibility(View.GONE);
        } else {
            textViewEmptyInitiative.setVisibility(View.GONE);
            recyclerViewInitiativeCard.setVisibility(View.VISIBLE);

            GroupAdapter adapter = new GroupAdapter(LevelManager.getInstance().getSelectedPortfolio().programs);
            recyclerViewInitiativeCard.setOverScrollEnabled(true);
            recyclerViewInitiativeCard.setAdapter(adapter);
            // The number of off-screen cards kept is taken from the size of DataClient's portfolio
            // list.
            recyclerViewInitiativeCard.setOffscreenItems(DataClient.getInstance(this).portfolioList.size());
            // Mirror the card scroller for right-to-left layout
            if (Utilities.isArabic())
                recyclerViewInitiativeCard.setRotationY(180);

        }
    }


    /**
     * Example: with the filter at -1 and three programs, a swipe to position 2 lists
     * programs[2].levels and sets the label to "all"; a position of 3 or more only updates
     * selectedInitiative.
     */
    private void handleGroupChanged(int position) {
        selectedInitiative = position;
        if (ProjectStatusAdapter.selectedPosition == -1) {
            if (LevelManager.getInstance().getSelectedPortfolio().programs.size() > position) {
                setupProjectsRecyclerView(LevelManager.getInstance().getSelectedPortfolio().programs.get(position).levels);
                textViewProjectFilters.setText(getResources().getText(R.string.all));
            }
        } else {
            // With a status chosen, projectsForStatus narrows the program's levels by the status
            // value, and the label shows the status's English name.
            setupProjectsRecyclerView(LevelManager.getInstance().getSelectedPortfolio().programs.get(selectedInitiative).projectsForStatus(DataClient.getInstance(this).statusesList.get(ProjectStatusAdapter.selectedPosition).getValue()));
            textViewProjectFilters.setText(DataClient.getInstance(this).statusesList.get(ProjectStatusAdapter.selectedPosition).getEnglish());

        }
    }

    /**
     * Rebuilds the expandable list from the given levels; an empty list hides it and shows the
     * empty text, otherwise a new InitiativesAdapter replaces the old one.
     */
    void setupProjectsRecyclerView(List<Level> projectList) {


        recyclerViewProjects = findViewById(R.id.recyclerViewProjects);
        // Null removes the default expand/collapse arrow on group rows.
        recyclerViewProjects.setGroupIndicator(null);

        if (projectList.size() == 0) {
            recyclerViewProjects.setVisibility(View.GONE);
            textViewEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerViewProjects.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);

            InitiativesAdapter initiativesAdapter = new InitiativesAdapter(this, projectList);
            recyclerViewProjects.setAdapter(initiativesAdapter);
        }
    }


    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the view updates below are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent event) {
        // A card tap first resets the status strip to all, so handleGroupChanged takes the
        // unfiltered branch.
        if (event.getAdapterTag() == AdapterTag.InitiativeTag) {
            setupProjectsStatusRecyclerView();
            handleGroupChanged(event.getPosition());
        } else if (event.getAdapterTag() == AdapterTag.StatuesTag) {
            // Position -1 from the status adapter means the filter was cleared, so the selected
            // program's full levels are shown.
            if (event.getPosition() == -1) {
                setupProjectsRecyclerView(LevelManager.getInstance().getSelectedPortfolio().programs.get(selectedInitiative).levels);
                textViewProjectFilters.setText(getResources().getText(R.string.all));
            } else {
                setupProjectsRecyclerView(LevelManager.getInstance().getSelectedPortfolio().programs.get(selectedInitiative).projectsForStatus(DataClient.getInstance(this).statusesList.get(event.getPosition()).getValue()));
                textViewProjectFilters.setText(DataClient.getInstance(this).statusesList.get(event.getPosition()).getEnglish());

            }
        } else if (event.getAdapterTag() == AdapterTag.ProjectTag) {
            // Opens the project screen keyed by the UID carried in the event.
            Intent intent = new Intent(this, ProjectActivity.class);
            intent.putExtra("projectUID", event.getProjectUID());
            startActivity(intent);
        }
    }

    public void onBack(View view) {
        finish();
    }

}
