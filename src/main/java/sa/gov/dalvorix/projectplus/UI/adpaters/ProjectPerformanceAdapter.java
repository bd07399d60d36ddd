/*
 * Lists projects as performance cards with the English title, the start and expected finish dates,
 * a shortened description, a status colour strip and a row of critical-info badges. DataManager
 * maps the project's status to a style and the style to a colour string, which is then parsed for
 * the strip. Badges are rebuilt from scratch on each bind from the project's critical-info
 * strings. A card tap posts an AdapterMessageEvent tagged ProjectPerformanceTag, with the project
 * UID, on the default EventBus.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.R;

public class ProjectPerformanceAdapter extends RecyclerView.Adapter<ProjectPerformanceAdapter.MyViewHolder> {

    /**
     * Held by reference; the click handler reads it again at tap time, so changes to the list
     * after binding affect which UID is sent.
     */
    private List<Project> projectsList;
    /**
     * Captured in onCreateViewHolder and used during binding for inflation, strings and drawables.
     */
    private Context context;


    public ProjectPerformanceAdapter(List<Project> projectsList) {
        this.projectsList = projectsList;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView projectTitle;
        public TextView projectFromDate;
        public TextView projectToDate;
        public TextView projectDescription;
        public View viewProjectStatus;
        public LinearLayout linearLayoutRiskIssuePerformance;


        public MyViewHolder(View view) {
            super(view);

            projectTitle = (TextView) view.findViewById(R.id.textViewProjectTitle);
            projectFromDate = (TextView) view.findViewById(R.id.textViewProjectfromDate);
            projectToDate = (TextView) view.findViewById(R.id.textViewProjectToDate);
            projectDescription = (TextView) view.findViewById(R.id.textViewProjectDescription);
            viewProjectStatus = (View) view.findViewById(R.id.viewTaskStatus);
            linearLayoutRiskIssuePerformance = (LinearLayout) view.findViewById(R.id.linearLayoutRiskIssuePerformance);


        }
    }


    @Override
    public ProjectPerformanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.performance_project_item, parent, false);

        context = parent.getContext();
        return new ProjectPerformanceAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Project project = projectsList.get(position);
        holder.projectTitle.setText(project.getProjectNameEn());
        holder.projectToDate.setText(project.getProjectExpectedFinishDate());
        holder.projectFromDate.setText(project.getProjectStartDate());

        String description = project.getProjectDescription();

        // Descriptions over 80 characters are cut to their first 79 plus " ..."; a 100-character
        // text shows 79 characters and the ellipsis, while one of exactly 80 is shown whole.
        if (project.getProjectDescription().length() > 80) {
            description = project.getProjectDescription().substring(0, 79) + " ...";
        }

        holder.projectDescription.setText(description);


        // The status maps to a style, the style to a colour string, and Color.parseColor turns
        // that string into the strip colour; the string must be in a form parseColor accepts, such
        // as #RRGGBB.
        String color = DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(project.getStatus()));
        holder.viewProjectStatus.setBackgroundColor(Color.parseColor(color));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The second argument is fixed at -1; the position is the one captured when the
                // card was bound.
                AdapterMessageEvent adapterMessageEvent = new AdapterMessageEvent(position, -1, AdapterTag.ProjectPerformanceTag);

                // The UID comes from the list at click time, not from the project captured at bind
                // time.
                adapterMessageEvent.setProjectUID(projectsList.get(position).getProjectUID());

                EventBus.getDefault().post(adapterMessageEvent);
            }
        });

        // Badges from a recycled card's previous project are cleared first; otherwise each bind
        // would append to them.
        holder.linearLayoutRiskIssuePerformance.removeAllViewsInLayout();
        holder.linearLayoutRiskIssuePerformance.removeAllViews();

        for (int i = 0; i < project.getCriticalInfo().size(); i++) {

            // Matching ignores case. Risk and issue share the critical icon and differ only in
            // their label, project uses its own icon, and any other string adds nothing. Duplicate
            // strings produce duplicate badges.
            if (project.getCriticalInfo().get(i).equalsIgnoreCase("risk")) {

                // Inflated unattached so the container's layout params apply, then added
                // explicitly.
                View view = LayoutInflater.from(context).inflate(R.layout.performance_icon_text, holder.linearLayoutRiskIssuePerformance, false);

                ImageView imageViewPerformanceIcon = (ImageView) view.findViewById(R.id.imageViewPerformanceIcon);
                TextView textViewPerformanceText = (TextView) view.findViewById(R.id.textViewPerformanceText);

                imageViewPerformanceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_state_risk_issue_critical));
                textViewPerformanceText.setText(context.getString(R.string.risk_single));

                holder.linearLayoutRiskIssuePerformance.addView(view);
            } else if (project.getCriticalInfo().get(i).equalsIgnoreCase("issue")) {
                View view = LayoutInflater.from(context).inflate(R.layout.performance_icon_text, holder.linearLayoutRiskIssuePerformance, false);

                ImageView imageViewPerformanceIcon = (ImageView) view.findViewById(R.id.imageViewPerformanceIcon);
                TextView textViewPerformanceText = (TextView) view.findViewById(R.id.textViewPerformanceText);

                imageViewPerformanceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_state_risk_issue_critical));
                textViewPerformanceText.setText(context.getString(R.string.issue_single));

                holder.linearLayoutRiskIssuePerformance.addView(view);
            } else if (project.getCriticalInfo().get(i).equalsIgnoreCase("project")) {
                View view = LayoutInflater.from(context).inflate(R.layout.performance_icon_text, holder.linearLayoutRiskIssuePerformance, false);

                ImageView imageViewPerformanceIcon = (ImageView) view.findViewById(R.id.imageViewPerformanceIcon);
                TextView textViewPerformanceText = (TextView) view.findViewById(R.id.textViewPerformanceText);

                imageViewPerformanceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_state_project_critical));
                textViewPerformanceText.setText(context.getString(R.string.project));

                holder.linearLayoutRiskIssuePerformance.addView(view);
            }
        }
    }

    @Override
    public int getItemCount() {
        return projectsList.size();
    }
}
