/*
 * Shows each string of a list as HTML-formatted text in its own RecyclerView row, inflating one
 * history_item layout per row.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sa.gov.dalvorix.projectplus.R;

public class HistoriesAdapter extends RecyclerView.Adapter<HistoriesAdapter.MyViewHolder> {

    /**
     * Held by reference; the row count and each row's content are read from it on every call.
     */
    private List<String> historyList;

    public HistoriesAdapter(List<String> list) {
        this.historyList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String history = historyList.get(position);
        // Html.fromHtml with a mode flag exists from API 24 (N); older devices fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textViewContent.setText(Html.fromHtml(history, Html.FROM_HTML_MODE_COMPACT));
        } else {
            holder.textViewContent.setText(Html.fromHtml(history));
        }
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewContent;

        public MyViewHolder(View view) {
            super(view);
            textViewContent = (TextView) view.findViewById(R.id.textViewContent);
        }
    }
}
