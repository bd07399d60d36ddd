/*
 * Lists the user's notifications and opens a project when one is tapped. Notifications are held in
 * DataClient's notificationList. When it already has entries they are shown at once; otherwise
 * they are requested, and the RequestNotification reply binds them, hides the loading indicator
 * and marks all as read. A tap reaches this activity as an AdapterMessageEvent carrying the
 * project UID, which is passed on to ProjectActivity.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.Models.Notification;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.NotificationAdapter;

public class NotificationActivity extends AppCompatActivity {

    RecyclerView recyclerViewNotification;
    AVLoadingIndicatorView loadingIndicatorView;
    ConstraintLayout constraintLayoutContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setupMainUIComponent();
        requestData();
    }


    private void setupMainUIComponent(){
        recyclerViewNotification=(RecyclerView)findViewById(R.id.recyclerViewNotification);
        loadingIndicatorView=(AVLoadingIndicatorView)findViewById(R.id.loadingIndicator);
        constraintLayoutContainer=(ConstraintLayout)findViewById(R.id.constraintLayoutContainer);
    }

    private void requestData() {
        // An empty cached list is treated as not loaded, so a user with no notifications triggers
        // a new request on each visit.
        if (DataClient.getInstance(this).notificationList.size() ==0){
            DataClient.getInstance(this).requestNotification();
        }else {
            setupRecyclerView(DataClient.getInstance(this).notificationList);
            // On the cached path no reply event comes, so the indicator must be hidden here;
            // markAllAsRead is not called on this path.
            hideIndicator();
        }
    }


    public void onBack(View view) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent event) {
        // Events from other adapters on the bus are ignored by checking the tag.
        if (event.getAdapterTag()== AdapterTag.NotificationTag) {
            Intent intent=new Intent(this, ProjectActivity.class);
            intent.putExtra("projectUID",event.getProjectUID());
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        if (event.getTag() == DataToUITags.RequestNotification){
            // Only success is handled; on failure the loading indicator stays shown and the
            // container keeps the visibility the layout gives it.
            if (event.getResponseStatus()== ResponseStatus.Success) {
                setupRecyclerView(DataClient.getInstance(this).notificationList);
                hideIndicator();

                DataClient.getInstance(this).markAllAsRead();

            }
        }
    }


    /**
     * Builds a new adapter over the list as given; both paths pass the same DataClient list
     * object.
     */
    void setupRecyclerView(List<Notification> list){
        NotificationAdapter adapter = new NotificationAdapter(list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerViewNotification.setLayoutManager(mLayoutManager);
        recyclerViewNotification.setItemAnimator(new DefaultItemAnimator());
        recyclerViewNotification.setAdapter(adapter);
    }


    void hideIndicator(){
        // INVISIBLE keeps the indicator's space in the layout, unlike GONE; the container is
        // revealed at the same time.
        loadingIndicatorView.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so a notification reply that arrives after onStop is not
        // delivered here.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
