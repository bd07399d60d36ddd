/*
 * Lists the selected project's tasks in a RecyclerView and submits task edits. onCreateView binds
 * the buttons and list, and builds the adapter from project.getTasks() only if the project is
 * already loaded. Save sends the JSON that DataManager.populateSubmittedTaskData builds through
 * DataClient.updateTask and shows a loading dialog. The matching UpdateTask DataToUIMessageEvent,
 * received while the fragment is registered between onStart and onStop, rebuilds the list on
 * success and dismisses the dialog.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dmax.dialog.SpotsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.TasksAdapter;

public class TasksFragment extends Fragment implements View.OnClickListener  {

    //UI Components
    Button  saveTaskButton, cancelTaskButton;
    RecyclerView recyclerView;

    //Data
    TasksAdapter tasksAdapter;
    /**
     * Set only in onCreateView, and only when DataManager reports the project loaded;
     * setComponentsData relies on it being non-null.
     */
    private Project project;
    /**
     * Created in onClick and dismissed in onMessageEvent; it holds the dialog from the latest
     * save.
     */
    AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);

        setupMainUIComponent(view);
        if(DataManager.getInstance().isRequiredProjectLoaded()){

            project = DataManager.getInstance().selectedProject;
            setComponentsData();
        }

        return view;
    }

    void setupMainUIComponent(View view) {

        recyclerView = view.findViewById(R.id.recyclerViewTasks);
        saveTaskButton = view.findViewById(R.id.saveTaskButton);
        cancelTaskButton = view.findViewById(R.id.cancelTaskButton);
        saveTaskButton.setOnClickListener(this);
        cancelTaskButton.setOnClickListener(this);
    }

    private void setComponentsData(){

        // Each call builds a new adapter and resets the layout manager and animator, so a refresh
        // redraws the whole list from the project's current task list.
        tasksAdapter = new TasksAdapter(project.getTasks());
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(tasksAdapter);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event){

        // Other DataToUITags values are ignored by this fragment.
        if(event.getTag() == DataToUITags.UpdateTask){

            if(event.getResponseStatus() == ResponseStatus.Success){
                // Only a successful update rebuilds the list; on failure the list is left as it
                // was.
                setComponentsData();
            }

            // The dialog is dismissed whatever the response status, so the loading overlay always
            // ends with the event.
            dialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id){

            case R.id.saveTaskButton:

                //Only push changes to server
                String jsonToSubmit = DataManager.getInstance().populateSubmittedTaskData();
                // The server reply is not returned here; it arrives later as the UpdateTask event
                // handled above.
                DataClient.getInstance(getActivity()).updateTask(jsonToSubmit);

                //Show loading dialog
                dialog = new SpotsDialog(getActivity(), getString(R.string.loading_please_wait));
                dialog.show();

                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onStop, so update results are delivered only while the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
