/*
 * Shows a selected project's history entries of one type, planned or progress, filtered by a date
 * picked in a spinner. onCreate reads the type from the "HistoryType" extra, empties the selected
 * project's progress updates and asks DataClient for the project's histories. The ProjectHistories
 * event that follows fills the spinner and binds the list. Both the first list and each spinner
 * choice read from DataManager's selectedProject, so that project must be set before this activity
 * starts.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ProgressUpdatesTypes;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.HistoriesAdapter;

public class HistoriesActivity extends AppCompatActivity {
    RecyclerView historiesRecyclerView;
    MaterialSpinner spinnerHistoriesDates;
    String[] datesArray;
    private ProgressUpdatesTypes historyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histories);
        // The intent must carry extras, since getExtras() is dereferenced directly; a missing
        // "HistoryType" key reads as 0.
        int historyIntent=getIntent().getExtras().getInt("HistoryType",0);

        // Only PlannedActivity's ordinal selects planned entries; any other number, known or not,
        // falls through to ProgressActivity.
        if(historyIntent==ProgressUpdatesTypes.PlannedActivity.ordinal()){
            historyType=ProgressUpdatesTypes.PlannedActivity;
        }else{
            historyType=ProgressUpdatesTypes.ProgressActivity;
        }
        setupMainUIComponent();
        // Clears the selected project's progress updates before the histories request is sent; the
        // order matters because the reply handler reads histories back from that same project.
        DataManager.getInstance().selectedProject.getProgressUpdates().clear();
        DataClient.getInstance(this).requestProjectHistories(DataManager.getInstance().selectedProject.getProjectUID());
    }

    void setupMainUIComponent(){
        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        spinnerHistoriesDates=(MaterialSpinner)findViewById(R.id.spinnerHistoriesDates);
        historiesRecyclerView=(RecyclerView) findViewById(R.id.historiesRecyclerView);
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop; a ProjectHistories event
     * posted while the activity is stopped is not received here. Each event rebuilds the spinner
     * and rebinds the list with a null date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        if (event.getTag() == DataToUITags.ProjectHistories){
            initHistoriesSpinner();
            setupRecyclerView(DataManager.getInstance().selectedProject.getHistoriesValues(null,historyType));
        }
    }

    /**
     * The listener captures datesList, so a spinner position indexes the same list the adapter
     * displays.
     */
    void initHistoriesSpinner(){
        final List<String> datesList= DataManager.getInstance().selectedProject.getHistoriesDates();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item, datesList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerHistoriesDates.setAdapter(dataAdapter);
        spinnerHistoriesDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Test", "onItemSelected: "+position);
                // Position -1 gets the same null-date call used when histories first arrive; any
                // other position passes that entry's date string.
                if (position==-1){
                    setupRecyclerView(DataManager.getInstance().selectedProject.getHistoriesValues(null,historyType));
                }else {
                    setupRecyclerView(DataManager.getInstance().selectedProject.getHistoriesValues(datesList.get(position),historyType));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.d("Test", "onItemSelected: ");
            }
        });


    }

    /**
     * Each call builds a fresh adapter and layout manager and replaces the old ones, so a spinner
     * change redraws the whole list rather than updating it.
     */
    void setupRecyclerView(List<String> list){
        HistoriesAdapter adapter = new HistoriesAdapter(list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        historiesRecyclerView.setLayoutManager(mLayoutManager);
        historiesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historiesRecyclerView.setAdapter(adapter);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop bound the window in which onMessageEvent
        // can fire.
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
