/*
 * Shows a legend in a RecyclerView: one row per Item, with its language text and a swatch coloured
 * by the item's colour int.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.R;

public class IssuesRisksStatusesAdapter extends RecyclerView.Adapter<IssuesRisksStatusesAdapter.MyViewHolder> {

    /**
     * Held by reference; the row count follows this list's size.
     */
    private List<Item> items;

    public IssuesRisksStatusesAdapter(List<Item> items) {
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.risk_issue_status_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Item item = items.get(position);
        holder.textViewLegendText.setText(item.getLanguageText());
        // Writes a debug log line under the tag Dev on every bind.
        Log.d("Dev", "onBindViewHolder: ");
        // The swatch is a LinearLayout whose background takes the colour int as it is.
        holder.viewLegend.setBackgroundColor(item.getColor());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLegendText;
        LinearLayout viewLegend;

        MyViewHolder(View view) {
            super(view);
            textViewLegendText = (TextView) view.findViewById(R.id.textViewLegendText);
            viewLegend = (LinearLayout) view.findViewById(R.id.viewLegend);
        }
    }
}
