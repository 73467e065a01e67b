/*
 * Hosts the live feed tab. On first resume it adds a feed child fragment, chosen for tablet or
 * phone, and it shows a subscription bar to users who are not subscribed. The bar's subscribe
 * button opens the purchase offer, and both of its buttons hide it; the bar is also hidden on
 * every pause, and hiding stores the time through StorageHelper. When the activity allows it,
 * NewAppActivity opens one second after the view is created, through a main-thread Handler whose
 * pending callbacks are dropped in onDestroyView.
 */
package fr.torrolix.tabsFragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fr.torrolix.MainActivity;
import fr.torrolix.NewAppActivity;
import fr.torrolix.R;
import fr.torrolix.beans.App;
import fr.torrolix.elements.NMActivity;
import fr.torrolix.feed.FeedFragment;
import fr.torrolix.feed.FeedTabletFragment;
import fr.torrolix.helpers.AnalyticsReporter;
import fr.torrolix.helpers.BillingHelper;
import fr.torrolix.helpers.Helper;
import fr.torrolix.helpers.StorageHelper;
import fr.torrolix.iap.OfferIAPActivity;

import java.util.ArrayList;

public class LiveFragment extends Fragment {
    private final String FEED_KEY = "feed";

    private Fragment feedFragment;
    private FragmentManager manager;
    private ConstraintLayout clSub;
    /**
     * Bound to the main looper, so the delayed start runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager ties the feed fragment to this fragment's lifecycle.
        manager = getChildFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clSub = getView().findViewById(R.id.clSub);
        getView().findViewById(R.id.vLineSub).setBackground(Helper.nmPlusGradient(getActivity()));
        // Sets the bar's image before the bar is first shown.
        updateSubBar();

        clSub.findViewById(R.id.ivSubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferIAPActivity.Companion.start(getActivity());
                // Hiding stores the current time as the bar's last-shown timestamp on each
                // dismissal.
                hideSubBar();
            }
        });

        clSub.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSubBar();
            }
        });

        // Opens NewAppActivity one second after the view is created, on the main thread, unless
        // the view is destroyed first.
        if(((NMActivity) requireActivity()).canShowNewApp()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(requireActivity(), NewAppActivity.class));
                }
            }, 1000);
        }
    }

    private void updateSubBar(){
        // While a promotion is available, the subscribe button shows the promotional banner image
        // instead.
        if(BillingHelper.INSTANCE.getPromotionAvailable()){
            ((ImageView) clSub.findViewById(R.id.ivSubscribe)).setImageResource(R.drawable.bandeau_hp);
        } else {
            ((ImageView) clSub.findViewById(R.id.ivSubscribe)).setImageResource(R.drawable.btn_subscribe);
        }
    }

    private boolean canShowSubBar(){
        long last = StorageHelper.with(getActivity()).getLastSubBarShowed();
        long now = System.currentTimeMillis();
        // True when more than 24 hours (86,400,000 ms) have passed since the stored time and the
        // user is absent or not subscribed; e.g. a time stored 25 hours ago passes the first test.
        return now - last > 24 * 60 * 60 * 1000 && (App.user == null || !App.user.isSubscribed());
    }

    private void showSubBar(){
        updateSubBar();
        clSub.setVisibility(View.VISIBLE);
    }

    private void hideSubBar(){
        // Besides hiding the bar, this stores the current time and asks MainActivity to animate
        // its city picker.
        StorageHelper.with(getActivity()).storeLastSubBarShowed();
        clSub.setVisibility(View.GONE);
        ((MainActivity) getActivity()).animateCityPicker(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsReporter.reportScreen(getActivity(), AnalyticsReporter.LIVE, null);
        AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.READLIST, "live");

        // The feed fragment is created and added once per instance of this fragment, and later
        // resumes reuse it; both variants get the "home" key and an empty list.
        if(feedFragment == null){
            feedFragment = Helper.isTablet(getContext()) ? FeedTabletFragment.getInstance("home", new ArrayList<>()) : FeedFragment.getInstance("home", new ArrayList<>());
            manager.beginTransaction().add(R.id.fl_live_content, feedFragment).commit();
        }
        // Shown on every resume to users who are absent or not subscribed.
        if(App.user == null || !App.user.isSubscribed()){
            showSubBar();
        }
    }

    public void scrollToTop(){
        if(feedFragment != null){
            // Casts to whichever feed type onResume created.
            if(feedFragment instanceof FeedTabletFragment){
                ((FeedTabletFragment) feedFragment).scrollToTop();
            }else{
                ((FeedFragment) feedFragment).scrollToTop();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending NewAppActivity start if the view goes away within the one-second
        // delay.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause hides the bar and records the time; onResume shows it again for
        // non-subscribers.
        hideSubBar();
    }
}
