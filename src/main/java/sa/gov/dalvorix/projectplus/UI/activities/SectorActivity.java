/*
 * The sector home screen: it asks DataClient for the sector list on create, then pages through one
 * SectorFragment per sector once the list arrives on the EventBus. A String posted on the bus is
 * taken as a sector code and opens PortfoilosActivity for it. Header buttons open the
 * critical-performance and notifications screens, log out, or show the user's display name in a
 * tooltip. Both the profile image and the display name come from the user held by SessionManager.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.androidpagecontrol.PageControl;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.fragments.SectorFragment;

public class SectorActivity extends AppCompatActivity {


    ViewPager viewPager;
    CircleImageView imageViewUserProfile;
    PageControl pageControl;
    ImageView imageViewCriticalProjects;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sector);
        // The pager stays without an adapter until the Sectors event reports a non-empty list.
        setupMainUIComponents(); DataClient.getInstance(this).requestSectors();
        
    }

    private void setupMainUIComponents(){
        viewPager = findViewById(R.id.viewPager);
        imageViewUserProfile = findViewById(R.id.imageViewUserProfile);
        // The image URL is the session base URL, a "/" and the user's photo path; Picasso loads it
        // into the view without blocking.
        Picasso.with(this).load(SessionManager.getInstance(this).getBaseUrl()+"/" + SessionManager.getInstance(this).getUser().getPhoto()).into(imageViewUserProfile);
        pageControl = findViewById(R.id.page_control);
        imageViewCriticalProjects = findViewById(R.id.imageViewCriticalProjects);
        // GONE removes the critical-projects button from the layout entirely instead of leaving an
        // empty gap.
        if(DataManager.getInstance().ShowCriticalProjects){
            imageViewCriticalProjects.setVisibility(View.VISIBLE);
        }else{
            imageViewCriticalProjects.setVisibility(View.GONE);
        }

        if(Utilities.isArabic()){
            // Mirroring the pager for Arabic reverses the swipe direction, so pages run right to
            // left.
            viewPager.setRotationY(180);
        }
    }

    public void onPerformance(View view) {
        Intent intent = new Intent(SectorActivity.this,ProjectPerformanceActivity.class);
        startActivity(intent);
    }

    public void onNotifications(View view) {
        Intent intent = new Intent(SectorActivity.this,NotificationActivity.class);
        startActivity(intent);
    }

    public void onLogout(View view) {
        // The server logout is called before the session and the cached data are cleared; finish
        // keeps Back from returning to this signed-out screen.
        DataClient.getInstance(this).logout();
        SessionManager.getInstance(this).clearAll();
        DataClient.getInstance(this).clearData();
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void onUserProfileClick(View view) {
        // The tooltip closes on a touch inside or outside it, or after 3000 ms, and appears 300 ms
        // after it is made.
        final Tooltip.TooltipView tooltip = Tooltip.make(this, new Tooltip.Builder(101)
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
                .build());
        tooltip.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent messageEvent) {
        if (messageEvent.getTag() == DataToUITags.Sectors) {
            // An empty sector list leaves the pager as it was, with no adapter and no page control
            // bound to it.
            if(DataClient.getInstance(this).sectorList.size() > 0){
                viewPager.setAdapter(new SectorPagerAdapter(getSupportFragmentManager()));
                // The page control is bound to the pager and reset to the first page.
                pageControl.setViewPager(viewPager); pageControl.setPosition(0);
            }
        }
    }

    /**
     * A String posted on the default bus while this activity is started is a tapped sector's code;
     * its portfolios are listed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        Intent intent = new Intent(this,PortfoilosActivity.class);
        intent.putExtra("sectorCode", message);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * The page count is read live from DataClient.sectorList, so positions 0 to size−1 line up
     * with entries in that list.
     */
    private class SectorPagerAdapter extends FragmentPagerAdapter {

        public SectorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the position is passed, so each page is picked out by its index in sectorList.
            return SectorFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return DataClient.getInstance(getApplicationContext()).sectorList.size();
        }
    }


}
