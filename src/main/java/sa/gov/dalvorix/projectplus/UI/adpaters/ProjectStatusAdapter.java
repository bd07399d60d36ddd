/*
 * Shows project statuses as coloured chips that act as a single-select filter: tapping a chip
 * selects it, or clears the selection if it is already selected. The selection lives in a static
 * field shared by every instance. Each change posts an AdapterMessageEvent tagged StatuesTag with
 * the status id on the default EventBus, then refreshes the whole list.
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
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.R;

public class ProjectStatusAdapter extends RecyclerView.Adapter<ProjectStatusAdapter.MyViewHolder> {

    private List<Item> projectStatusList;
    Boolean isSelected = false;
    /**
     * Index of the selected chip, or -1 for none; being static, it is kept across adapter
     * instances until changed.
     */
    public static int selectedPosition = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView status;
        public View selectedStatus;

        public MyViewHolder(View view) {
            super(view);
            status = (TextView) view.findViewById(R.id.textViewProjectStatus);
            selectedStatus = (View) view.findViewById(R.id.selectedStatus);
        }
    }


    public ProjectStatusAdapter(List<Item> projectStatusList) {
        this.projectStatusList = projectStatusList;
    }

    @Override
    public ProjectStatusAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.project_status_item, parent, false);

        return new ProjectStatusAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ProjectStatusAdapter.MyViewHolder holder, final int position) {
        // Marks the holder as not recyclable, so RecyclerView does not put it back in the pool for
        // another position to reuse.
        holder.setIsRecyclable(false);
        final Item item = projectStatusList.get(position);
        holder.status.setText(item.getLanguageText());
        // The text background and the selection marker use the same colour, looked up from the
        // item's style and parsed by Color.parseColor.
        holder.status.setBackgroundColor(Color.parseColor(DataManager.getInstance().getColor(item.getStyle())));
        holder.selectedStatus.setBackgroundColor(Color.parseColor(DataManager.getInstance().getColor(item.getStyle())));


        // Bind only shows the marker for the stored position; hiding it is left to the click
        // handler.
        if (position == selectedPosition) {
            holder.selectedStatus.setVisibility(View.VISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The marker's current visibility decides the toggle. Deselecting sends -1 as the
                // position and selecting sends the position; the id is parsed as a decimal int, so
                // an id of "7" sends 7.
                if (holder.selectedStatus.getVisibility() == View.VISIBLE) {
                    holder.selectedStatus.setVisibility(View.INVISIBLE);
                    selectedPosition = -1;
                    EventBus.getDefault().post(new AdapterMessageEvent(-1, Integer.parseInt(projectStatusList.get(position).getId()), AdapterTag.StatuesTag));

                } else {
                    holder.selectedStatus.setVisibility(View.VISIBLE);
                    selectedPosition = position;
                    EventBus.getDefault().post(new AdapterMessageEvent(position, Integer.parseInt(projectStatusList.get(position).getId()), AdapterTag.StatuesTag));
                }
                // Rebinds every row so the other chips reflect the new selectedPosition.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return projectStatusList.size();
    }
}
