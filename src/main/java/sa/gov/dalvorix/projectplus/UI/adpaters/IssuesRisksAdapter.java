/*
 * Lists risk or issue items in a RecyclerView, each row showing a title, a status colour bar and
 * an attachment icon only for items that have one. Tapping a row posts an AdapterMessageEvent with
 * the row position and the RiskIssue tag on the default EventBus.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.Data.ViewModels.RiskIssueItem;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.R;

public class IssuesRisksAdapter extends RecyclerView.Adapter<IssuesRisksAdapter.MyViewHolder> {

    private List<RiskIssueItem> riskIssueItemList;

    public IssuesRisksAdapter(List<RiskIssueItem> riskIssueItemList) {
        this.riskIssueItemList = riskIssueItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.risk_issue_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RiskIssueItem item = riskIssueItemList.get(position);
        holder.textViewRiskIssueTitle.setText(item.getTitle());
        // getColor is applied as a colour int directly, not parsed from a string.
        holder.riskIssueStatusBarView.setBackgroundColor(item.getColor());
        // INVISIBLE rather than GONE keeps the icon's space in the row, and setting both states
        // means a recycled row never keeps the previous item's icon.
        if (item.isHasAttachment()) {
            holder.imageViewAttachment.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewAttachment.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same bound position fills both index values of the event; it is captured at
                // bind time, not read when the tap happens.
                EventBus.getDefault().post(new AdapterMessageEvent(position, position, AdapterTag.RiskIssue));
            }
        });
    }

    @Override
    public int getItemCount() {
        return riskIssueItemList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewRiskIssueTitle;
        View riskIssueStatusBarView;
        ImageView imageViewAttachment;

        MyViewHolder(View view) {
            super(view);
            textViewRiskIssueTitle = (TextView) view.findViewById(R.id.textViewRiskIssueTitle);
            riskIssueStatusBarView = (View) view.findViewById(R.id.riskIssueStatusBarView);
            imageViewAttachment = (ImageView) view.findViewById(R.id.imageViewAttchment);
        }
    }
}
