/*
 * Shows the portfolios held by LevelManager, together with the user's photo, pull-to-refresh,
 * logout, a language switch and links to performance and notifications. requestData either asks
 * DataClient for projects or reuses cached ones. In both cases binding happens in onMessageEvent
 * for RequestProjects, which also hides the loading indicator and ends any refresh. A tapped
 * portfolio arrives as an AdapterMessageEvent whose position selects from LevelManager's
 * portfolios before DashboardActivity opens. Logout clears the session and DataClient data before
 * returning to LoginActivity.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.AdapterTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.AdapterMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.adpaters.PortfolioAdapter;

public class PortfoilosActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicatorView;
    ConstraintLayout constraintLayoutContainer;
    CircleImageView imageViewUserProfile;
    SwipeRefreshLayout swipeContainer;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfoilos);
        setupMainUIComponent();
        requestData();
    }


    private void setupMainUIComponent(){
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        loadingIndicatorView=(AVLoadingIndicatorView)findViewById(R.id.loadingIndicator);
        constraintLayoutContainer=(ConstraintLayout)findViewById(R.id.constraintLayoutContainer);
        imageViewUserProfile=(CircleImageView)findViewById(R.id.imageViewUserProfile);
        swipeContainer =(SwipeRefreshLayout)findViewById(R.id.swipeContainer);

        // The photo URL is the session base URL, a slash and the user's photo path; a stored user
        // is required, since getUser() is dereferenced.
        Picasso.with(this)
                .load(SessionManager.getInstance(this).getBaseUrl()+"/"+
                SessionManager.getInstance(this).getUser().getPhoto())
                .into(imageViewUserProfile);

        // Glide loads the same URL into the same view, showing person_placeholder while loading
        // and on error.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.person_placeholder);
        options.error(R.drawable.person_placeholder);

        GlideApp.with(this)
                .load(SessionManager.getInstance(this).getBaseUrl()+"/"+
                        SessionManager.getInstance(this).getUser().getPhoto())
                .apply(options)
                .into(imageViewUserProfile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both caches are emptied first so that requestData below finds allProjects empty
                // and sends a request instead of reusing data; with a "sectorCode" extra it
                // requests anyway.
                LevelManager.getInstance().allProjects.clear();
                LevelManager.getInstance().portfolios.clear();
                // Binding the now-empty portfolios list clears the rows until the reply arrives.
                setupRecyclerView(LevelManager.getInstance().portfolios);
                requestData();
                // The list stays hidden until onMessageEvent makes it visible again, whatever the
                // outcome.
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * A sector's portfolios (its code in the "sectorCode" extra) are always requested afresh. Else,
     * when projects are already cached, no request is sent and the cached portfolios are bound.
     */
    private void requestData() {
        String sectorCode = getIntent().getStringExtra("sectorCode");
        if (sectorCode != null) {
            DataClient.getInstance(this).clearProjects();
            DataClient.getInstance(this).requestProjects(sectorCode);
        } else if (LevelManager.getInstance().allProjects.size() ==0){
            DataClient.getInstance(this).requestProjects();
        } else {
            // Called directly rather than posted, because requestData runs from onCreate before
            // onStart registers this activity on the bus; the handler reads only the tag and
            // status, not the empty first argument.
            onMessageEvent(new DataToUIMessageEvent("", DataToUITags.RequestProjects, ResponseStatus.Success));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterMessageEvent(AdapterMessageEvent event) {
        if (event.getAdapterTag()== AdapterTag.PortfolioTag) {
            // The position indexes LevelManager's portfolios, the list last bound to the adapter,
            // so the two must stay in step.
            LevelManager.getInstance().setSelectedPortfolio(LevelManager.getInstance().portfolios.get(event.getPosition()));
            startActivity(new Intent(this, DashboardActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        // Both outcomes hide the indicator, stop the refresh spinner and show the list. Only
        // success rebinds, so after a failed refresh the list stays empty from the onRefresh
        // binding.
        if (event.getTag() == DataToUITags.RequestProjects){
            if (event.getResponseStatus()== ResponseStatus.Success) {
                setupRecyclerView(LevelManager.getInstance().portfolios);
                hideIndicator();
                // isRefreshing is checked so the pull spinner is stopped only when a swipe started
                // this load.
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                recyclerView.setVisibility(View.VISIBLE);

            }else {
                hideIndicator();
                if (swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                recyclerView.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Each call replaces the adapter and layout manager; PortfolioAdapter wraps the list passed
     * in.
     */
    void setupRecyclerView(List<Level> list){
        PortfolioAdapter adapter = new PortfolioAdapter(list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }


    void hideIndicator(){
        loadingIndicatorView.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);
    }

    public void onPerformance(View view) {
        startActivity(new Intent(this, ProjectPerformanceActivity.class));
    }


    public void onNotifications(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }


    public void onLogout(View view) {
        // The server logout call goes first; then the local session, DataClient data and this
        // screen are cleared before LoginActivity opens.
        DataClient.getInstance(this).logout();
        logout();
    }

    private void logout(){

        SessionManager.getInstance(this).clearAll();
        DataClient.getInstance(this).clearData();
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen, so Back from the login screen does not return to the
        // logged-out list.
        finish();
    }



    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    public void onUserProfileClick(View view) {

        // Shows the user's display name under the photo. A touch inside or outside closes it, as
        // does the 3000 ms timeout, and it appears after a 300 ms delay.
        Tooltip.make(this,
                new Tooltip.Builder(101)
                        .anchor(imageViewUserProfile, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(800)
                        .showDelay(300)
                        .text(SessionManager.getInstance(this).getUser().getDisplayName())
                        .maxWidth(500)
                        .withArrow(true)
                        .withOverlay(true)
                        .withStyleId(R.style.tooltipStyle)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        ).show();

    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void onChangeLanguage(View view) {
        // Only "ar", in any case, switches to English; any other language, such as "en", switches
        // to Arabic.
        if (LocaleHelper.getLanguage(this).equalsIgnoreCase("ar")){
            LocaleHelper.setLocale(this,"en");
        }else {
            LocaleHelper.setLocale(this,"ar");
        }
        // Activities are not recreated here; the dialog asks for a restart instead.
        showDialog();
    }

    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert)
                .setMessage(""
                        + "In order to change the language, please close and re-open the application!"
                        + "\n"
                        + "للقيام بتغيير اللغة الرجاء إغلاق وإعادة تشغيل التطبيق")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // System.exit ends the process, so on the next launch each
                                // activity again passes its base context through
                                // LocaleHelper.onAttach.
                                System.exit(0);

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

}
