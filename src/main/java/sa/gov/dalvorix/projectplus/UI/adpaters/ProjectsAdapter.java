/*
 * Shows a list of projects as rows of the project_item layout, each with its title, start date,
 * expected finish date and a status strip coloured by the project's status. The strip colour comes
 * from DataManager in two steps: the status is mapped to a style, then that style to a hex string,
 * which Color.parseColor turns into a colour. A tap on a row posts an AdapterMessageEvent on the
 * default EventBus, so the screen that owns this adapter learns which project was chosen without
 * holding a reference to the adapter.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.R;

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.MyViewHolder> {

    /**
     * Rows read this list by adapter position, and getItemCount reports its size, so the two stay
     * in step only while the list is not changed behind the adapter.
     */
    private List<Project> projectsList;

    /**
     * Looks up the row's child views once per inflated row, so that binding a reused row does not
     * search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView projectTitle;
        public TextView projectFromDate;
        public TextView projectToDate;
        public View viewProjectStatus;

        public MyViewHolder(View view) {
            super(view);

            projectTitle = (TextView) view.findViewById(R.id.textViewProjectTitle);
            projectFromDate = (TextView) view.findViewById(R.id.textViewProjectfromDate);
            projectToDate = (TextView) view.findViewById(R.id.textViewProjectToDate);
            viewProjectStatus = (View) view.findViewById(R.id.viewTaskStatus);

        }
    }


    public ProjectsAdapter(List<Project> projectsList) {
        this.projectsList = projectsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params from the XML apply, but with attachToRoot
        // false, because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        //Project Object
        Project project = projectsList.get(position);

        //Fill The View Elements
        holder.projectTitle.setText(project.getProjectName());
        // Both dates are shown as the strings the Project model already holds; no formatting is
        // done here.
        holder.projectToDate.setText(project.getProjectExpectedFinishDate());
        holder.projectFromDate.setText(project.getProjectStartDate());

        String description = "";

        if (project.getProjectDescription().length() > 80)
            description = project.getProjectDescription().substring(0, 79) + " ...";
        else
            description = project.getProjectDescription();


        //Style
        String colorInHex =
                DataManager.getInstance()
                .getColor(DataManager.getInstance()
                .getStyleByValue(project.getStatus()));

        //Set The Color to the View
        holder.viewProjectStatus.setBackgroundColor(Color.parseColor(colorInHex));


        //Cell Click Listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is the one captured when the row was bound; -1 fills the second
                // slot, and the tag tells subscribers that the event came from the project list.
                AdapterMessageEvent event = new AdapterMessageEvent(position, -1 , AdapterTag.ProjectTag);
                // The UID is read from the list when the tap happens, using that bind-time
                // position.
                event.setProjectUID(projectsList.get(position).getProjectUID());

                // Handled by whatever is subscribed on the default bus for AdapterMessageEvent.
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public int getItemCount() {
        return projectsList.size();
    }
}
