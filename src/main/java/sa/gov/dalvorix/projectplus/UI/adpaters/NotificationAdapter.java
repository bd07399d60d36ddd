/*
 * Shows notifications as cards with a title, a two-line preview text, a timestamp, the sender's
 * name and avatar, and a background tint that depends on read state. onBindViewHolder fills a card
 * and wires a card tap that posts an AdapterMessageEvent with the project UID on the default
 * EventBus. It also wires a See more link that expands or collapses the ExpandableTextView.
 * Whether See more shows is decided in a runnable posted to the text view.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Notification;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Held by reference; index i backs the card at position i.
     */
    private List<Notification> notificationList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView notificationTitle;
        public ExpandableTextView notificationText;
        public TextView notificationDate;
        public TextView textViewNotificationSender;
        public CircleImageView senderAvatar;
        public TextView textViewSeeMore;
        public ConstraintLayout notificationContainer;

        public MyViewHolder(View view) {
            super(view);
            notificationTitle = (TextView) view.findViewById(R.id.textViewNotificationTitle);
            notificationDate = (TextView) view.findViewById(R.id.textViewNotificationDate);
            notificationText = (ExpandableTextView) view.findViewById(R.id.textViewNotificationText);
            textViewNotificationSender = (TextView) view.findViewById(R.id.textViewNotificationSender);
            senderAvatar = (CircleImageView) view.findViewById(R.id.NotificationSenderAvatar);
            textViewSeeMore = (TextView) view.findViewById(R.id.textViewSeeMore);
            notificationContainer = (ConstraintLayout) view.findViewById(R.id.notificationContainer);
        }
    }


    public NotificationAdapter(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);

        return new NotificationAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.MyViewHolder holder, final int position) {
        final Notification notification = notificationList.get(position);
        holder.notificationTitle.setText(notification.getTitle());
        holder.notificationText.setText(notification.getText());
        // Reapplied on every bind, so the preview is limited to two lines whichever notification
        // the card showed before.
        holder.notificationText.setMaxLines(2);
        holder.notificationDate.setText(notification.getTimeStamp());
        holder.textViewNotificationSender.setText(notification.getSenderUser().getDisplayName());


        // The avatar URL is the stored base URL, a slash and the sender's photo path.
        GlideApp.with(BaseApplication.getInstance()).load(SharedPreference.getInstance(BaseApplication.getInstance()).getBaseUrl() + "/" + notification.getSenderUser().getPhoto()).into(holder.senderAvatar);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both position arguments carry the same bound position; NotificationTag tells the
                // subscriber which list the tap came from.
                AdapterMessageEvent adapterMessageEvent = new AdapterMessageEvent(position, position, AdapterTag.NotificationTag);
                adapterMessageEvent.setProjectUID(notification.getProjectUID());
                EventBus.getDefault().post(adapterMessageEvent);


            }
        });


        holder.textViewSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping See more while collapsed expands the text and hides the link, so once
                // expanded the link stays gone until a later bind's layout check shows it again.
                if (holder.notificationText.isExpanded()) {
                    holder.notificationText.collapse();
                } else {
                    holder.notificationText.expand();
                    holder.textViewSeeMore.setVisibility(View.GONE);
                }
            }
        });


        // Line count is only known after layout, so check it once the text has been drawn
        holder.notificationText.post(new Runnable() {
            @Override
            public void run() {

                // Text of two lines or fewer fits the preview and needs no link, while a five-line
                // text shows it. This check runs on every bind, which also brings back a link
                // hidden by an earlier expand.
                if (holder.notificationText.getLineCount() <= 2) {
                    holder.textViewSeeMore.setVisibility(View.GONE);
                } else {
                    holder.textViewSeeMore.setVisibility(View.VISIBLE);
                }


            }
        });


        // Read notifications get a white background and unread ones the unread colour; both
        // branches set a colour, so a recycled card never keeps the previous entry's tint.
        if (notification.isRead()) {
            holder.notificationContainer.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white));
        } else {
            holder.notificationContainer.setBackgroundColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.unread_color));
        }


    }


    @Override
    public int getItemCount() {
        return notificationList.size();
    }
}
