/*
 * Lists critical projects or critical managers in one RecyclerView, with two tab views choosing
 * which list is shown. Both lists come from DataClient, which caches them. A request is made only
 * when the cached project list is empty, and the result arrives on the EventBus as a
 * DataToUIMessageEvent. Tapping a row posts an AdapterMessageEvent. Such an event opens
 * ProjectActivity only when its adapter tag matches the list on screen, and manager rows also ask
 * ProjectActivity to open its info tab.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.ViewModels.CriticalManager;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.ManagerPerformanceAdapter;
import sa.gov.dalvorix.projectplus.UI.adpaters.ProjectPerformanceAdapter;

public class ProjectPerformanceActivity extends AppCompatActivity {

    /**
     * Records which list is in the RecyclerView, so that taps on rows can be checked against it.
     */
    enum DisplayType{
        projects , managers
    }
    /**
     * Starts as projects because requestData always fills the view with the project list first.
     */
    DisplayType displayType = DisplayType.projects ;

    AVLoadingIndicatorView loadingIndicatorView;
    ConstraintLayout constraintLayoutContainer;
    RecyclerView recyclerViewPerformance;
    View indicatorViewCriticalManagers;
    View indicatorViewCriticalProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_performance);
        setupMainUIComponent();
        requestData();
    }

    private void setupMainUIComponent(){
        recyclerViewPerformance = findViewById(R.id.recyclerViewPerformance);
        loadingIndicatorView = findViewById(R.id.loadingIndicator);
        constraintLayoutContainer = findViewById(R.id.constraintLayoutContainer);
        indicatorViewCriticalManagers = findViewById(R.id.indicatorViewCriticalManagers);
        indicatorViewCriticalProject = findViewById(R.id.indicatorViewCriticalProject);
    }

    private void requestData() {
        // An empty cached list counts as not loaded, so it is requested every time this screen
        // opens while it stays empty.
        if(DataClient.getInstance(this).criticalProject.size() == 0){
            DataClient.getInstance(this).requestCriticalProjects();
            showIndicator();
        }else{
            // A cached list is shown at once, with no request and no indicator.
            setupProjectRecyclerView(DataClient.getInstance(this).criticalProject);
            hideIndicator();
        }
    }

    void setupProjectRecyclerView(List<Project> projects) {
        ProjectPerformanceAdapter adapter = new ProjectPerformanceAdapter(projects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewPerformance.setLayoutManager(layoutManager);
        recyclerViewPerformance.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPerformance.setAdapter(adapter);
    }

    /**
     * Shows whatever DataClient.criticalManagers holds at the time of the tap; this activity never
     * requests that list itself.
     */
    void setupManagerRecyclerView(List<CriticalManager> criticalManagers) {
        ManagerPerformanceAdapter adapter = new ManagerPerformanceAdapter(criticalManagers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewPerformance.setLayoutManager(layoutManager);
        recyclerViewPerformance.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPerformance.setAdapter(adapter);
    }

    /**
     * Only a successful RequestCriticalProjects result fills the list. Any other status hides the
     * loading indicator and shows an error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent messageEvent) {
        // Events with other tags are ignored, so on the bus this screen answers only the
        // critical-projects result.
        if (messageEvent.getTag() == DataToUITags.RequestCriticalProjects) {
            if(messageEvent.getResponseStatus() == ResponseStatus.Success){
                setupProjectRecyclerView(DataClient.getInstance(this).criticalProject);
                hideIndicator();
            }else{
                hideIndicator();
                Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent adapterMessageEvent) {
        // A tap is acted on only when its adapter tag matches displayType; events from the list
        // that is not shown open nothing.
        if(adapterMessageEvent.getAdapterTag() == AdapterTag.ProjectPerformanceTag){
            if(displayType == DisplayType.projects) {
                Intent intent = new Intent(this, ProjectActivity.class);
                intent.putExtra("projectUID", adapterMessageEvent.getProjectUID());
                startActivity(intent);
            }
        }else if(adapterMessageEvent.getAdapterTag() == AdapterTag.ManagerPerformanceTag){
            if(displayType == DisplayType.managers) {
                Intent intent = new Intent(this, ProjectActivity.class);
                intent.putExtra("projectUID", adapterMessageEvent.getProjectUID());
                // Makes ProjectActivity mark its info tab as selected when it opens.
                intent.putExtra("isNavigateToManagerInfo",true);
                startActivity(intent);
            }
        }
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Switching back rebuilds the project list from the cache with no new request.
     */
    public void onCriticalProject(View v) {
        setupProjectRecyclerView(DataClient.getInstance(this).criticalProject);
        indicatorViewCriticalManagers.setVisibility(View.INVISIBLE);
        indicatorViewCriticalProject.setVisibility(View.VISIBLE);
        displayType = DisplayType.projects;
    }

    public void onCriticalManager(View v) {
        setupManagerRecyclerView(DataClient.getInstance(this).criticalManagers);
        indicatorViewCriticalManagers.setVisibility(View.VISIBLE);
        indicatorViewCriticalProject.setVisibility(View.INVISIBLE);
        displayType = DisplayType.managers;
    }


    /**
     * The container stays invisible, not gone, while loading, so the layout keeps its space.
     */
    void hideIndicator() {
        loadingIndicatorView.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);
    }

    void showIndicator() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
        constraintLayoutContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Results posted while the activity is stopped are not delivered, so a request finishing
        // then leaves the indicator showing until this screen is opened again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
