/*
 * Renders one card per manager in a RecyclerView list: the manager's name, a projects count, an
 * avatar loaded over the network with Glide, and a row of badges built from the manager's
 * critical-info strings. onCreateViewHolder inflates a card and stores the parent's Context, and
 * onBindViewHolder then fills the card from the list entry at that position, using that stored
 * Context for strings, drawables and badge inflation. Tapping a card posts an AdapterMessageEvent
 * with the position and the entry's project UID on the default EventBus for a subscriber to
 * handle.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.ViewModels.CriticalManager;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;

public class ManagerPerformanceAdapter extends RecyclerView.Adapter<ManagerPerformanceAdapter.MyViewHolder> {

    /**
     * Held by reference as given; its size is the item count and index i backs the card at adapter
     * position i.
     */
    private List<CriticalManager> criticalManagerList;
    /**
     * Set in onCreateViewHolder from the parent; onBindViewHolder reads it, which works because
     * RecyclerView creates a holder before binding it.
     */
    private Context context;


    public ManagerPerformanceAdapter(List<CriticalManager> criticalManagerList) {
        this.criticalManagerList = criticalManagerList;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewManagerName;
        public TextView textViewProjectsCounts;
        public CircleImageView managerPerformanceAvatar;
        public LinearLayout linearLayoutRiskIssuePerformance;


        public MyViewHolder(View view) {
            super(view);


            textViewManagerName = (TextView) view.findViewById(R.id.textViewManagerName);
            textViewProjectsCounts = (TextView) view.findViewById(R.id.textViewProjectsCounts);
            managerPerformanceAvatar = (CircleImageView) view.findViewById(R.id.managerPerformanceAvatar);
            linearLayoutRiskIssuePerformance = (LinearLayout) view.findViewById(R.id.linearLayoutRiskIssuePerformance);
        }
    }


    @Override
    public ManagerPerformanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.performance_manager_item, parent, false);

        context = parent.getContext();
        return new ManagerPerformanceAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final CriticalManager criticalManager = criticalManagerList.get(position);
        holder.textViewManagerName.setText(criticalManager.getManager().getDisplayName());
        // Label and count are joined as label, colon, space, count; a count of 4 shows the
        // projects string followed by ": 4".
        holder.textViewProjectsCounts.setText(context.getString(R.string.projects) + ": " + criticalManager.getProjectsCounts());

        // The avatar URL is the stored base URL, a slash and the manager's photo path; Glide is
        // given the application object, so the load is tied to the application rather than to this
        // card's screen.
        GlideApp.with(BaseApplication.getInstance()).load(SharedPreference.getInstance(context).getBaseUrl() + "/" + criticalManager.getManager().getPhoto()).into(holder.managerPerformanceAvatar);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured at bind time, and the second argument is fixed
                // at -1; ManagerPerformanceTag lets the subscriber tell this event from other
                // adapters' events.
                AdapterMessageEvent adapterMessageEvent = new AdapterMessageEvent(position, -1, AdapterTag.ManagerPerformanceTag);
                adapterMessageEvent.setProjectUID(criticalManager.getProjectUID());
                EventBus.getDefault().post(adapterMessageEvent);
            }
        });


        // A recycled card still holds the badges of its previous entry, so the container is
        // emptied before this entry's badges are added; otherwise badges would pile up across
        // binds.
        holder.linearLayoutRiskIssuePerformance.removeAllViewsInLayout();
        holder.linearLayoutRiskIssuePerformance.removeAllViews();

        for (int i = 0; i < criticalManager.getCriticalInfo().size(); i++) {

            // Strings are compared against risk, issue and project ignoring case, and any other
            // string adds nothing; a repeated string adds one badge per occurrence, so ["Risk",
            // "risk", "cost"] gives two risk badges.
            if (criticalManager.getCriticalInfo().get(i).equalsIgnoreCase("risk")) {

                // Inflated with attachToRoot false so the layout params come from the container,
                // then attached by the explicit addView below.
                View view = LayoutInflater.from(context).inflate(R.layout.performance_icon_text, holder.linearLayoutRiskIssuePerformance, false);

                ImageView imageViewPerformanceIcon = (ImageView) view.findViewById(R.id.imageViewPerformanceIcon);
                TextView textViewPerformanceText = (TextView) view.findViewById(R.id.textViewPerformanceText);

                // Risk and issue badges use the same critical icon and differ only in their label.
                imageViewPerformanceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_state_risk_issue_critical));
                textViewPerformanceText.setText(context.getString(R.string.risk_single));

                holder.linearLayoutRiskIssuePerformance.addView(view);
            } else if (criticalManager.getCriticalInfo().get(i).equalsIgnoreCase("issue")) {
                View view = LayoutInflater.from(context).inflate(R.layout.performance_icon_text, holder.linearLayoutRiskIssuePerformance, false);

                ImageView imageViewPerformanceIcon = (ImageView) view.findViewById(R.id.imageViewPerformanceIcon);
                TextView textViewPerformanceText = (TextView) view.findViewById(R.id.textViewPerformanceText);

                imageViewPerformanceIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_state_risk_issue_critical));
                textViewPerformanceText.setText(context.getString(R.string.issue_single));

                holder.linearLayoutRiskIssuePerformance.addView(view);
            } else if (criticalManager.getCriticalInfo().get(i).equalsIgnoreCase("project")) {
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
        return criticalManagerList.size();
    }
}
