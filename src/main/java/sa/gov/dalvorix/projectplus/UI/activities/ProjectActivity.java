/*
 * Shows one project's header and a bottom-navigation set of tabs, each of which puts a new
 * fragment into R.id.container. onCreate asks DataClient for the project named by the "projectUID"
 * extra, and the result comes back as a MessageEvent on the default EventBus, which this activity
 * listens to only between onStart and onStop. A successful load fills the header from
 * DataManager.selectedProject and sets up the fragment manager, which the tab listener needs.
 * Pull-to-refresh and a child activity returning "isLoadData" both load the project again; the
 * second also sets isFocusOnRisksIssues so the risks/issues tab is opened once the reload
 * succeeds.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import dmax.dialog.SpotsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.fragments.DiscussionFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.InfoFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.IssuesRisksFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.ProgressUpdatesFragment;
import sa.gov.dalvorix.projectplus.UI.fragments.TasksFragment;

public class ProjectActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener ,SwipeRefreshLayout.OnRefreshListener {

    BottomNavigationView bottomNavigationView;

    /**
     * Assigned only in setupFragmentManager, which runs after a successful project load, so tab
     * switching depends on that load having finished.
     */
    FragmentManager fragmentManager;
    /**
     * Replaced by a new transaction on each use, because a committed transaction cannot be
     * committed again.
     */
    FragmentTransaction fragmentTransaction;

    TextView textViewProjectTitle;
    TextView textViewFromDate;
    TextView textViewToDate;
    TextView textViewProjectStatus;
    SwipeRefreshLayout swipeToRefreshLayout;
    ConstraintLayout constraintLayoutContainer;
    AVLoadingIndicatorView loadingIndicator;
    AlertDialog dialog;
    private final int RISK_REQUEST_CODE = 100;
    private final int ISSUE_REQUEST_CODE = 200;
    /**
     * Filled from the intent extras in onCreate; the request and the header both depend on it.
     */
    String projectUID = "";
    /**
     * Set by onActivityResult and cleared by the next successful load, so the jump to the
     * risks/issues tab happens once per reload from a child activity.
     */
    boolean isFocusOnRisksIssues = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        setupMainUIComponent();
        // The launching intent must carry an extras bundle with "projectUID"; both launch paths in
        // ProjectPerformanceActivity put it there.
        projectUID = getIntent().getExtras().getString("projectUID");
        DataClient.getInstance(this).requestProject(projectUID);
        // Checking get() for null first tells an absent key apart from an explicit false;
        // ProjectPerformanceActivity sets this key to true only for rows in its managers list.
        if(getIntent().getExtras().get("isNavigateToManagerInfo") != null && getIntent().getExtras().getBoolean("isNavigateToManagerInfo")){
            // Only marks the tab: its fragment is put in once the project has arrived
            bottomNavigationView.getMenu().findItem(R.id.action_info).setChecked(true);
        }
    }

    /**
     * Keeps the content invisible and the loading indicator visible until hideIndicator runs after
     * the first successful load.
     */
    void setupMainUIComponent(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        textViewProjectTitle = findViewById(R.id.textViewProjectTitle);
        textViewFromDate = findViewById(R.id.textViewfromDate);
        textViewToDate = findViewById(R.id.textViewtoDate);
        textViewProjectStatus = findViewById(R.id.textViewProjectStatus);
        swipeToRefreshLayout = findViewById(R.id.swipeToRefreshLayout);
        swipeToRefreshLayout.setOnRefreshListener(this);
        constraintLayoutContainer = findViewById(R.id.constraintLayoutContainer);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.VISIBLE);
        constraintLayoutContainer.setVisibility(View.INVISIBLE);
    }

    void setupFragmentManager(){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The info tab is the default content each time this runs, both on the first load and on
        // every later successful reload.
        fragmentTransaction.replace(R.id.container, new InfoFragment(),"info").commit();
    }


    public void onBack(View v) {
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Pull-to-refresh is enabled again on every switch because the discussion tab turns it
        // off.
        swipeToRefreshLayout.setEnabled(true);
        switch (item.getItemId()) {
            case R.id.action_discussion:{
                // The discussion tab stops any refresh that is running and turns pull-to-refresh
                // off while it is shown.
                if(swipeToRefreshLayout.isRefreshing()){
                    swipeToRefreshLayout.setRefreshing(false);
                }
                swipeToRefreshLayout.setEnabled(false);
                fragmentTransaction.replace(R.id.container, new DiscussionFragment(),"discussion").commit();
                return true;
            }
            case R.id.action_info: {
                fragmentTransaction.replace(R.id.container, new InfoFragment(),"info").commit();
                return true;
            }
            case R.id.action_update: {
                fragmentTransaction.replace(R.id.container, new ProgressUpdatesFragment(),"update").commit();
                return true;
            }
            case R.id.action_risks_issues:{
                fragmentTransaction.replace(R.id.container, new IssuesRisksFragment(),"issue_risk").commit();
                return true;
            }
            case R.id.action_tasks:{
                fragmentTransaction.replace(R.id.container, new TasksFragment(),"task").commit();
                return true;
            }
        }
        // Returning false for an id not handled above leaves the current selection and fragment
        // unchanged.
        return false;
    }

    /**
     * Only RequestProject results are handled. On success the header is filled, the content is
     * revealed and the reload dialog is dismissed. Fragments are then reset to info, and only
     * after that can the risks/issues jump replace the info fragment. Any failure, including a
     * failed pull-to-refresh, shows a toast, dismisses the reload dialog and closes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getTag() == ApiTag.RequestProject) {
            if(messageEvent.getResponseStatus() == ResponseStatus.Success){
                setComponentsData();
                hideIndicator();
                if(dialog != null){
                    dialog.dismiss();
                }
                setupFragmentManager();
                // setSelectedItemId goes through onNavigationItemSelected, which uses
                // fragmentManager, so this jump has to come after setupFragmentManager.
                if(isFocusOnRisksIssues){
                    // The flag is cleared before the jump so that a later pull-to-refresh returns
                    // to the info tab instead of the risks/issues tab.
                    isFocusOnRisksIssues = false;
                    bottomNavigationView.setSelectedItemId(R.id.action_risks_issues);
                }

            }else{
                Toast.makeText(this,getString(R.string.error_message),Toast.LENGTH_LONG).show();
                if(dialog != null){
                    dialog.dismiss();
                }
                finish();
            }
        }
    }

    /**
     * Reads DataManager.selectedProject, so it is called only after a RequestProject success.
     */
    private void setComponentsData() {
        textViewProjectTitle.setText(DataManager.getInstance().selectedProject.getProjectName());
        textViewFromDate.setText(DataManager.getInstance().selectedProject.getProjectStartDate());
        textViewToDate.setText(DataManager.getInstance().selectedProject.getProjectExpectedFinishDate());
        textViewProjectStatus.setText(DataManager.getInstance().selectedProject.getStatus());
        // Replaces the raw status value set on the line above with the display name mapped from
        // that value.
        textViewProjectStatus.setText(DataManager.getInstance().getProjectStatusNameByStatusValue(DataManager.getInstance().selectedProject.getStatus()));
        // The status value is mapped to a style, and the style to a colour string;
        // Color.parseColor throws IllegalArgumentException unless that string is in a form it
        // accepts, such as "#RRGGBB".
        String style = DataManager.getInstance().getStyleByValue(DataManager.getInstance().selectedProject.getStatus());
        textViewProjectStatus.setTextColor(Color.parseColor(DataManager.getInstance().getColor(style)));
    }

    void hideIndicator() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);
        // A refresh is running here after a pull-to-refresh or a reload from onActivityResult; in
        // both cases the spinner is stopped and the view goes back to the info tab.
        if (swipeToRefreshLayout.isRefreshing()) {
            swipeToRefreshLayout.setRefreshing(false);
            // Selecting the item runs the tab listener, which puts in an InfoFragment;
            // setupFragmentManager then replaces it with another one.
            bottomNavigationView.setSelectedItemId(R.id.action_info);
            setupFragmentManager();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a project result posted while
        // the activity is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Reads the same "projectUID" extra that onCreate stored in the field.
        String projectUID = getIntent().getExtras().getString("projectUID");
        DataClient.getInstance(this).requestProject(projectUID);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the "isLoadData" extra is checked; requestCode and resultCode are not used to tell
        // the cases apart.
        if(data != null && data.getBooleanExtra("isLoadData",false)){
            dialog = new SpotsDialog(ProjectActivity.this,getString(R.string.loading_please_wait));
            // Marking the layout as refreshing makes hideIndicator reset the view to the info tab
            // when the reload succeeds.
            dialog.show(); swipeToRefreshLayout.setRefreshing(true);
            onRefresh();
            isFocusOnRisksIssues = true;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are resolved through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
