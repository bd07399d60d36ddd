/*
 * Lists the user's initiatives as a swipeable card strip, a horizontal strip of project statuses
 * and a list of the chosen initiative's projects, all hidden behind a loading indicator until
 * project data is ready. requestData either asks DataClient to fetch projects or, when
 * LevelManager already holds them, calls onMessageEvent directly. A RequestProjects event builds
 * all three lists and reveals the content. Card swipes and AdapterMessageEvents rebuild the
 * project list, using the static ProjectStatusAdapter.selectedPosition as the shared status filter
 * (-1 for all) and selectedInitiative for the current card. The toolbar offers a profile tooltip,
 * notifications, logout and a language toggle, and pull-to-refresh reloads everything.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.wang.avi.AVLoadingIndicatorView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.CustomSwipeToRefresh;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.GroupAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.ProjectStatusAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.ProjectsAdapter;

public class ExternalDashboardActivitty extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ConstraintLayout constraintLayoutContainer;
    TextView textViewProjectFilters;
    TextView textViewEmpty;
    TextView textViewEmptyInitiative;
    DiscreteScrollView recyclerViewInitiativeCard;
    RecyclerView recyclerViewProjects;
    RecyclerView recyclerViewProjectStatus;
    AVLoadingIndicatorView loadingIndicator;
    CircleImageView imageViewUserProfile;
    TextView textViewInitiatives;
    Toolbar toolbar;
    CustomSwipeToRefresh swipeToRefreshLayout;
    /**
     * Index into LevelManager.initiatives of the card in view; reset to 0 on refresh.
     */
    private int selectedInitiative = 0;
    /**
     * hideIndicator reveals the content only when this flag and isProjectsLoaded are both true;
     * onMessageEvent sets them together when projects arrive.
     */
    boolean isHandShakeDone = false;
    boolean isProjectsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_dashboard);
        setupMainUIComponent();
        // Views, including the indicator, must exist before requestData, because the cached path
        // builds the lists and hides the indicator at once.
        requestData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Events from DataClient and the adapters reach this activity only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    void setupMainUIComponent() {
        constraintLayoutContainer = findViewById(R.id.constraintLayoutContainer);
        textViewProjectFilters = findViewById(R.id.textViewProjectFilters);
        textViewEmpty = findViewById(R.id.textViewEmpty);
        textViewEmptyInitiative = findViewById(R.id.textViewEmptyInitiative);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        // Content stays invisible behind the indicator until hideIndicator sees both load flags
        // set.
        loadingIndicator.setVisibility(View.VISIBLE);
        constraintLayoutContainer.setVisibility(View.INVISIBLE);

        swipeToRefreshLayout = findViewById(R.id.swipeToRefreshLayout);
        imageViewUserProfile = findViewById(R.id.imageViewUserProfile);
        textViewInitiatives = findViewById(R.id.textViewInitiatives);
        swipeToRefreshLayout.setOnRefreshListener(this);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.person_placeholder);
        options.error(R.drawable.person_placeholder);
        // The photo URL is the session's base URL, a slash and the user's photo path; the
        // placeholder shows while loading and when loading fails.
        GlideApp.with(this).load(SessionManager.getInstance(this).getBaseUrl() + "/" + SessionManager.getInstance(this).getUser().getPhoto()).apply(options).into(imageViewUserProfile);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, since the action bar it returns is the toolbar just
        // set; the up arrow is turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    private void requestData() {
        // Fetches only when nothing is cached. Results come back as a RequestProjects event
        // handled in onMessageEvent, which shows cached projects at once too.
        if (LevelManager.getInstance().allProjects.size() == 0)
            DataClient.getInstance(this).requestProjects();
        else
            onMessageEvent(new DataToUIMessageEvent("", DataToUITags.RequestProjects, ResponseStatus.Success));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs only whether a Firebase token exists, not its value.
        Log.d("refreshedToken", "onResume: token " + (FirebaseInstanceId.getInstance().getToken() != null ? "present" : "missing"));

    }

    void setupProjectsStatusRecyclerView() {
        recyclerViewProjectStatus = findViewById(R.id.recyclerViewProjectStatus);
        ProjectStatusAdapter adapter = new ProjectStatusAdapter(DataClient.getInstance(this).statusesList);
        // Resets the shared static filter to -1 (all statuses); handleGroupChanged and the filter
        // label rely on it.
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
        // Fires with the centred card's position, so the project list follows the swipe under the
        // current status filter.
        recyclerViewInitiativeCard.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                handleGroupChanged(adapterPosition);
            }
        });
        // With no initiatives the empty text replaces the card strip; the listener stays attached.
        if (LevelManager.getInstance().initiatives.size() == 0) {
            textViewEmptyInitiative.setVisibility(View.VISIBLE);
            recyclerViewInitiativeCard.setVisibility(View.GONE);
        } else {
            textViewEmptyInitiative.setVisibility(View.GONE);
            recyclerViewInitiativeCard.setVisibility(View.VISIBLE);

            GroupAdapter adapter = new GroupAdapter(LevelManager.getInstance().initiatives);
            recyclerViewInitiativeCard.setOverScrollEnabled(true);
            recyclerViewInitiativeCard.setAdapter(adapter);
            // Keeps as many off-screen cards as there are initiatives.
            recyclerViewInitiativeCard.setOffscreenItems(LevelManager.getInstance().initiatives.size());
            // Mirror the card scroller for right-to-left layout
            if (Utilities.isArabic())
                recyclerViewInitiativeCard.setRotationY(180);

        }
    }


    /**
     * Example: with the filter at -1 and two initiatives, a swipe to 1 shows initiatives[1]'s
     * projects with the label "all". A position of 2 or more only updates selectedInitiative.
     */
    private void handleGroupChanged(int position) {
        selectedInitiative = position;
        if (ProjectStatusAdapter.selectedPosition == -1) {
            if (LevelManager.getInstance().initiatives.size() > position) {
                setupProjectsRecyclerView(LevelManager.getInstance().initiatives.get(position).getProjects());
                textViewProjectFilters.setText(getResources().getText(R.string.all));
            }
        } else {
            // The status value is the key getProjectsByStatus filters by; the English name is used
            // only for the label.
            String value = DataClient.getInstance(this).statusesList.get(ProjectStatusAdapter.selectedPosition).getValue();
            setupProjectsRecyclerView(LevelManager.getInstance().initiatives.get(selectedInitiative).getProjectsByStatus(value));
            textViewProjectFilters.setText(DataClient.getInstance(this).statusesList.get(ProjectStatusAdapter.selectedPosition).getEnglish());

        }
    }

    /**
     * An empty list hides the RecyclerView and shows the empty text; otherwise a new
     * ProjectsAdapter and vertical layout manager replace the previous ones.
     */
    void setupProjectsRecyclerView(List<Project> projectList) {
        recyclerViewProjects = findViewById(R.id.recyclerViewProjects);
        if (projectList.size() == 0) {
            recyclerViewProjects.setVisibility(View.GONE);
            textViewEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerViewProjects.setVisibility(View.VISIBLE);
            textViewEmpty.setVisibility(View.GONE);

            final ProjectsAdapter adapter = new ProjectsAdapter(projectList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerViewProjects.setLayoutManager(layoutManager);
            recyclerViewProjects.setItemAnimator(new DefaultItemAnimator());
            recyclerViewProjects.setAdapter(adapter);
            // Disable pull-to-refresh while the list is being touched
            recyclerViewProjects.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // Down disables the refresh layout and up re-enables it, so drags inside the
                    // list scroll it instead of starting a refresh.
                    if(ev.getAction() == MotionEvent.ACTION_DOWN)
                        swipeToRefreshLayout.setEnabled(false);
                    else if(ev.getAction() == MotionEvent.ACTION_UP)
                        swipeToRefreshLayout.setEnabled(true);

                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // its rows still receive clicks.
                    return false;
                }
            });
        }
    }


    /**
     * Called by EventBus on the main thread, and called directly by requestData when data is
     * cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        // Only RequestProjects rebuilds the lists; other tags skip straight to hideIndicator.
        if (event.getTag() == DataToUITags.RequestProjects) {

            // The status strip is rebuilt first so its filter is back at -1 before the card
            // listener calls handleGroupChanged.
            setupProjectsStatusRecyclerView();
            setupInitiativeCardRecyclerView();
            // Starts on the first initiative's projects; with none, an empty list shows the empty
            // text.
            if (LevelManager.getInstance().initiatives.size() > 0)
                setupProjectsRecyclerView(LevelManager.getInstance().initiatives.get(0).getProjects());
            else
                setupProjectsRecyclerView(new ArrayList<Project>());

            isProjectsLoaded = true;
            isHandShakeDone = true;
        }
        // Also ends the swipe-refresh animation whatever the tag.
        hideIndicator();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent event) {
        // A card tap first resets the status strip to all, so handleGroupChanged takes the
        // unfiltered branch.
        if (event.getAdapterTag() == AdapterTag.InitiativeTag) {
            setupProjectsStatusRecyclerView();
            handleGroupChanged(event.getPosition());
        } else if (event.getAdapterTag() == AdapterTag.StatuesTag) {
            // With no initiatives the list stays empty; only the label follows the status.
            if (event.getPosition() == -1) {
                // With selectedInitiative past the end of the list, for example when there are no
                // initiatives, the list is not rebuilt.
                if (LevelManager.getInstance().initiatives.size() > selectedInitiative)
                    setupProjectsRecyclerView(LevelManager.getInstance().initiatives.get(selectedInitiative).getProjects());
                textViewProjectFilters.setText(getResources().getText(R.string.all));
            } else {
                String value = DataClient.getInstance(this).statusesList.get(event.getPosition()).getValue();
                if (LevelManager.getInstance().initiatives.size() > selectedInitiative)
                    setupProjectsRecyclerView(LevelManager.getInstance().initiatives.get(selectedInitiative).getProjectsByStatus(value));
                textViewProjectFilters.setText(DataClient.getInstance(this).statusesList.get(event.getPosition()).getEnglish());

            }
        } else if (event.getAdapterTag() == AdapterTag.ProjectTag) {
            // The project is found in the selected initiative by the event's UID, and its own UID
            // is then passed on as the extra.
            Project project = LevelManager.getInstance().initiatives.get(selectedInitiative).getProjectByUID(event.getProjectUID());
            Intent intent = new Intent(this, ProjectActivity.class);
            intent.putExtra("projectUID", project.getProjectUID());
            startActivity(intent);
        }
    }


    public void onNotifications(View view) {


        startActivity(new Intent(this, NotificationActivity.class));


    }

    /**
     * The server session is ended through DataClient, then the local session and cached data are
     * cleared, then the login screen starts and this activity finishes so Back cannot return to
     * it.
     */
    public void onLogout(View view) {

        DataClient.getInstance(this).logout();
        SessionManager.getInstance(this).clearAll();
        DataClient.getInstance(this).clearData();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Reveals the content only once both load flags are set, and stops the refresh spinner
     * whenever it is running.
     */
    void hideIndicator() {

        if (isHandShakeDone && isProjectsLoaded) {
            loadingIndicator.setVisibility(View.INVISIBLE);
            constraintLayoutContainer.setVisibility(View.VISIBLE);
        }

        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
        }

    }

    void defaultIndicatorValues() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRefresh() {
        handleSwipeToRefresh();
    }

    /**
     * Returns to the first card and clears DataClient's projects before requestData. requestData
     * then fetches or reuses the cache depending on the size of LevelManager.allProjects. The
     * status strip and label go back to all right away.
     */
    private void handleSwipeToRefresh() {

        swipeToRefreshLayout.setRefreshing(true);
        selectedInitiative = 0;
        DataClient.getInstance(this).clearProjects();
        requestData();
        setupProjectsStatusRecyclerView();
        textViewProjectFilters.setText(getResources().getText(R.string.all));

    }


    public void onUserProfileClick(View view) {


        // Tooltip with id 101 below the profile image, showing the user's display name. A touch
        // inside or outside closes it without consuming the touch, or it closes after 3000 ms. It
        // appears after a 300 ms delay and is at most 500 wide.
        final Tooltip.TooltipView tooltip = Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(imageViewUserProfile, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(800)
                        .showDelay(300)
                        .text(SessionManager.getInstance(this).getUser().getDisplayName())
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(true)
                        .withStyleId(R.style.tooltipStyle)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        );
        tooltip.show();


    }


    public void onBack(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources load in the language LocaleHelper holds.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }

    public void onChangeLanguage(View view) {
        // Toggle: a stored "ar" in any letter case switches to English, and any other language
        // switches to Arabic.
        if (LocaleHelper.getLanguage(this).equalsIgnoreCase("ar")) {
            LocaleHelper.setLocale(this, "en");
        } else {
            LocaleHelper.setLocale(this, "ar");
        }

        // Resources already loaded by this activity are not reloaded, so the dialog asks for a
        // restart.
        showDialog();
    }

    private void showDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage("" +
                        "In order to change the language, please close and re-open the application!\n" +
                        "للقيام بتغيير اللغة الرجاء إغلاق وإعادة تشغيل التطبيق")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Ends the whole process; on relaunch attachBaseContext applies the
                        // language LocaleHelper now returns.
                        System.exit(0);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
