/*
 * Shows a project's completed-activities and planned-activities texts in two edit fields and sends
 * edits to the server. onCreateView binds the views and fills them only if the selected project is
 * already loaded; otherwise a later RequestProject event from the default EventBus fills them.
 * Saving builds a JSON body and passes it to DataClient.updateProject, and the loading dialog kept
 * in the dialog field is dismissed when the UpdateProject event arrives. On success that event
 * also copies the field texts into the in-memory progress update. Events reach onMessageEvent only
 * between onStart and onStop, while the fragment is registered.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import dmax.dialog.SpotsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.ProgressUpdate;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ProgressUpdatesTypes;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.HistoriesActivity;

public class ProgressUpdatesFragment extends Fragment  {

    //ui components
    EditText editTextPlannedActivities,editTextProgressCompletedActivities;
    ImageView imageViewPlannedActivities,imageViewProgressHistory;
    Button buttonUpdate;

    //Data
    Project project;
    /**
     * Shared between the save click, which creates and shows it, and onMessageEvent, which
     * dismisses it; it holds the dialog from the latest save.
     */
    AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_updates, container, false);

        setupMainUIComponents(view);

        //load data
        if(DataManager.getInstance().isRequiredProjectLoaded()){
            // The field must be set before setComponentsData, because the save listener reads the
            // project UID from it.
            project = DataManager.getInstance().selectedProject;
            setComponentsData();

        }

        return view;
    }

    private void setupMainUIComponents(View view) {

        editTextProgressCompletedActivities = view.findViewById(R.id.editTextProgressCompletedActivities);
        editTextPlannedActivities = view.findViewById(R.id.editTextPlannedActivities);
        imageViewProgressHistory = view.findViewById(R.id.imageViewProgressHistory);
        imageViewPlannedActivities = view.findViewById(R.id.imageViewPlannedActivities);
        buttonUpdate = view.findViewById(R.id.buttonUpdate);
        // Replaces whatever label the layout gives the button with the save string.
        buttonUpdate.setText(getActivity().getString(R.string.save));
    }

    private void setComponentsData(){

        // This local shadows the field but reads the same DataManager value that both callers have
        // just assigned to the field.
        Project project = DataManager.getInstance().selectedProject;

        // With no progress update, the fields keep whatever text they already hold.
        if(project.getProgressUpdate() != null) {
            // Both texts are passed through Utilities.fromHtml before display.
            editTextProgressCompletedActivities.setText(Utilities.fromHtml(project.getProgressUpdate().getProgressActivity()));
            editTextPlannedActivities.setText(Utilities.fromHtml(project.getProgressUpdate().getPlannedActivity()));
        }

        // setOnClickListener replaces any earlier listener, so running setComponentsData again
        // does not stack handlers.
        imageViewProgressHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HistoriesActivity.class);
                // The extra carries the enum ordinal, so reordering ProgressUpdatesTypes constants
                // changes the int that HistoriesActivity receives.
                intent.putExtra("HistoryType",ProgressUpdatesTypes.ProgressActivity.ordinal());
                startActivity(intent);
            }
        });

        imageViewPlannedActivities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), HistoriesActivity.class);
                intent.putExtra("HistoryType",ProgressUpdatesTypes.PlannedActivity.ordinal());
                startActivity(intent);
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent only when both fields are blank after trimming; for example, "
                // " and "" sends nothing, while "" and "Done" sends both, with the empty one as
                // "".
                if(editTextPlannedActivities.getText().toString().trim().isEmpty() && editTextProgressCompletedActivities.getText().toString().trim().isEmpty()){
                    // nothing to submit
                }else{
                    // The loading dialog stays up until the UpdateProject event dismisses it.
                    dialog = new SpotsDialog(getActivity(), getString(R.string.loading_please_wait));
                    dialog.show();

                    // The body has the shape {"progress":{"ProjectUID":…, "PlannedActivity":…,
                    // "ProgressActivity":…}}, with the texts untrimmed.
                    JSONObject jsonObjectData = new JSONObject();
                    JSONObject  jsonObject = new JSONObject();
                    try {
                        jsonObjectData.put("ProjectUID", project.getProjectUID());
                        jsonObjectData.put("PlannedActivity",editTextPlannedActivities.getText().toString());
                        jsonObjectData.put("ProgressActivity",editTextProgressCompletedActivities.getText().toString());
                        jsonObject.put("progress",jsonObjectData);
                    } catch (JSONException e) {
                        // The exception is only logged, and the request below is still sent with
                        // whatever was put before the failure.
                        e.printStackTrace();
                    }

                    // The result comes back later as a MessageEvent tagged UpdateProject, handled
                    // in onMessageEvent.
                    DataClient.getInstance(getActivity()).updateProject(jsonObject.toString());
                }
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handler can touch views and
     * dismiss the dialog directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onMessageEvent(MessageEvent event){

        // Like onCreateView, it fills the fields only once the project is loaded.
        if(event.getTag() == ApiTag.RequestProject && DataManager.getInstance().isRequiredProjectLoaded()){

            project = DataManager.getInstance().selectedProject;
            setComponentsData();

        }
        else if(event.getTag() == ApiTag.UpdateProject){

            // The dialog is dismissed before the status check, so it closes on failure as well as
            // success.
            dialog.dismiss();
            // A saved update brings the in-memory project in line with the submitted texts, so it
            // matches the server without a reload; a project that had no progress update gets one.
            if (event.getResponseStatus() != ResponseStatus.Success)
                return;
            if (project.getProgressUpdate() == null)
                project.setProgressUpdate(new ProgressUpdate(0, null, null, null));
            // The texts are stored exactly as read from the fields when the event arrives, without
            // trimming or HTML conversion.
            project.getProgressUpdate().setProgressActivity(editTextProgressCompletedActivities.getText().toString());
            project.getProgressUpdate().setPlannedActivity(editTextPlannedActivities.getText().toString());

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
