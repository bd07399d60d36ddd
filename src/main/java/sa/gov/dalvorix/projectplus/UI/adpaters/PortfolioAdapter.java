/*
 * Lists portfolio levels as cards, each with a total-projects line, the level's name, a donut
 * progress ring and a coloured bar. The colour of the ring and the bar comes from the level's
 * project status, which DataManager maps to a style and then to a colour string. A failed lookup
 * or parse falls back to fixed colours. A card tap posts an AdapterMessageEvent tagged
 * PortfolioTag, with the position in both slots, on the default EventBus.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;

public class PortfolioAdapter extends RecyclerView.Adapter<PortfolioAdapter.MyViewHolder> {

    /**
     * The empty list here is replaced by the constructor argument, which is then held by
     * reference.
     */
    private List<Level> portfoiloList = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewTotalProjects;
        public TextView textViewTitle;
        public DonutProgress donutProgressSector;
        public View barView;

        public MyViewHolder(View view) {
            super(view);

            textViewTotalProjects = (TextView) view.findViewById(R.id.textViewTotalProjects);
            textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            donutProgressSector = (DonutProgress) view.findViewById(R.id.donutProgressSector);
            barView = (View) view.findViewById(R.id.barView);
        }
    }


    public PortfolioAdapter(List<Level> portfoiloList) {
        this.portfoiloList = portfoiloList;
    }

    @Override
    public PortfolioAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.portfoilio_item, parent, false);

        return new PortfolioAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PortfolioAdapter.MyViewHolder holder, final int position) {
        final Level level = portfoiloList.get(position);
        // The count is the size of the level's projectsOfTypeProject list, wrapped in bold tags
        // and rendered as HTML; with three projects the markup is the label, two spaces, then
        // <b>3</b>.
        holder.textViewTotalProjects.setText(Utilities.fromHtml(BaseApplication.getInstance().getString(R.string.total_projects) + "  <b>" + level.projectsOfTypeProject.size() + "</b> "));
        holder.textViewTitle.setText(level.getLanguageName());
        // Progress is handed to the ring as a string built from getProgress.
        holder.donutProgressSector.setDonut_progress("" + level.getProgress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdapterMessageEvent adapterMessageEvent = new AdapterMessageEvent(position, position, AdapterTag.PortfolioTag);
                EventBus.getDefault().post(adapterMessageEvent);
            }
        });
        // The text size is 50 dp converted to pixels for the current screen density.
        holder.donutProgressSector.setTextSize(Utilities.convertDpToPixel(50));
        // Any failure in the colour lookup or parsing, including a missing project, is logged and
        // ends the block. The card then takes the colours a new one has, not those of its last
        // bind.
        try {
            String color = DataManager.getInstance().getColor(DataManager.getInstance().getStyleByValue(level.getProject().getStatus()));
            holder.donutProgressSector.setTextColor(Color.parseColor(color));
            holder.donutProgressSector.setFinishedStrokeColor(Color.parseColor(color));
            // The ring's starting degree is set to 270 only on this path; the fallback below
            // leaves it unchanged.
            holder.donutProgressSector.setStartingDegree(270);
            holder.barView.setBackgroundColor(Color.parseColor(color));
        } catch (Exception ex) {
            Log.e("MHD", "onBindViewHolder: " + ex.getLocalizedMessage());
            // Fallback colours are a fixed blue, rgb 66, 145, 241, for the ring text and stroke,
            // and the primary colour resource for the bar.
            holder.donutProgressSector.setTextColor(Color.rgb(66, 145, 241));
            holder.donutProgressSector.setFinishedStrokeColor(Color.rgb(66, 145, 241));
            holder.barView.setBackgroundResource(R.color.colorPrimary);
        }
    }

    @Override
    public int getItemCount() {
        return portfoiloList.size();
    }
}
