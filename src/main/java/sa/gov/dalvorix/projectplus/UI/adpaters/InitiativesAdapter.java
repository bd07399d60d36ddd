/*
 * Feeds an expandable list where each group is a Level and its children are that level's projects.
 * Group rows show the level's name and a bar coloured by its project's status; child rows show a
 * project's name, start and expected finish dates and a status colour. A group without projects
 * reports one child, which getChildView draws as a no-data placeholder. Tapping a project row
 * posts an AdapterMessageEvent carrying the child position and the project's UID with ProjectTag
 * on the default EventBus. Both view methods reuse convertView when given and inflate only when it
 * is null.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.R;

public class InitiativesAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get the layout inflater service when a row must be inflated.
     */
    private Context _context;
    private List<Level> initiativesList;

    public InitiativesAdapter(Context context, List<Level> initiativesList) {
        this._context = context;
        this.initiativesList = initiativesList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.initiativesList.get(groupPosition).projects.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, unique only within one group; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // A recycled row still holds the previous project's values, so every field is rewritten
        // below, or cleared for the placeholder.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.project_item, null);
        }

        TextView textViewProjectTitle = (TextView) convertView
                .findViewById(R.id.textViewProjectTitle);
        TextView textViewProjectfromDate = (TextView) convertView
                .findViewById(R.id.textViewProjectfromDate);
        TextView textViewProjectToDate = (TextView) convertView
                .findViewById(R.id.textViewProjectToDate);

        View viewTaskStatus = (View) convertView
                .findViewById(R.id.viewTaskStatus);

        TextView noDataTextView = (TextView) convertView.findViewById(R.id.noDataTextView);

        // For an empty group, show the placeholder and return before the title, dates, colour and
        // click listener are set; those of a project this reused view showed are cleared.
        if (initiativesList.get(groupPosition).projects.size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
            textViewProjectTitle.setText("");
            textViewProjectToDate.setText("");
            textViewProjectfromDate.setText("");
            viewTaskStatus.setBackground(null);
            convertView.setOnClickListener(null);
            return convertView;
        }else{
            noDataTextView.setVisibility(View.GONE);
        }

        Project project = initiativesList.get(groupPosition).projects.get(childPosition);

        textViewProjectTitle.setText(project.getProjectName());
        textViewProjectToDate.setText(project.getProjectExpectedFinishDate());
        textViewProjectfromDate.setText(project.getProjectStartDate());

        // Status value maps to a style and the style to a colour string; Color.parseColor throws
        // IllegalArgumentException if the string is not one it can parse.
        viewTaskStatus.setBackgroundColor(Color.parseColor(
                        DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(project.getStatus()))));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UID is read again from the list when the tap happens, using the group and
                // child positions captured at bind time.
                AdapterMessageEvent adapterMessageEvent = new AdapterMessageEvent(childPosition, -1, AdapterTag.ProjectTag);
                adapterMessageEvent.setProjectUID(initiativesList.get(groupPosition).projects.get(childPosition).getProjectUID());
                EventBus.getDefault().post(adapterMessageEvent);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reporting one child for an empty group is what makes room for the placeholder row; two
        // projects give 2, none gives 1.
        if (this.initiativesList.get(groupPosition).projects.size() == 0)
            return 1;
        return this.initiativesList.get(groupPosition).projects.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.initiativesList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.initiativesList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.initiative_item, null);
        }

        // getGroup returns the Level at this position, so the cast matches the list's element
        // type.
        Level level = (Level) getGroup(groupPosition);

        TextView textViewTitle = (TextView) convertView
                .findViewById(R.id.textViewTitle);

        View view = convertView.findViewById(R.id.barView);

        // The group of projects with no initiative has no project of its own and keeps its bar.
        if (level.getProject() != null)
            view.setBackgroundColor(Color.parseColor(
                DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(level.getProject().getStatus()))));

        textViewTitle.setText(level.getLanguageName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids and change when the list does, so ids are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child, including the placeholder row, is reported selectable.
        return true;
    }
}
