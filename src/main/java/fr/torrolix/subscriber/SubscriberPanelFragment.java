/*
 * Shows the articles of App.activeEdition as numbered circles laid out on a ring, coloured by read
 * state, with a status line and a countdown to the next edition. onCreate computes the ring
 * radius, onCreateView places the circles once through dropItems, and updateStatus recolours them
 * when the page becomes visible, indexing editionCircles in article order. A Timer started in
 * onResume ticks every second onto the UI thread and is cancelled and cleared in onPause. When the
 * countdown passes zero, the counter gives way to a button that hands the next edition to the
 * host's listener.
 */
package fr.torrolix.subscriber;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import fr.torrolix.R;
import fr.torrolix.beans.App;
import fr.torrolix.beans.articles.Article;
import fr.torrolix.beans.subscribers.SubscriberEdition;
import fr.torrolix.helpers.AnalyticsReporter;
import fr.torrolix.helpers.Helper;
import fr.torrolix.uiElements.typekit.Typekit;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriberPanelFragment extends Fragment {

    /**
     * Set only in onAttach when the host implements SubscriberArticleListener; otherwise it stays
     * null, and taps on circles or the next button do nothing beyond analytics.
     */
    private SubscriberArticleListener listener;

    private FrameLayout flArticles;
    private ImageView ivDuck;
    private TextView tvYeah, tvStatus, tvCounter;
    private View llCounter, tvNext;

    /**
     * Holds the circle views in article order, so view i here matches article i in updateStatus.
     */
    private List<View> editionCircles = new LinkedList<>();

    /**
     * Circle size before Helper.getValueInPX converts it to pixels; it is used for the circle's
     * layout size, the ring inset and the half-size offset.
     */
    private static final int CIRCLE_DIAMETER = 30;
    private int radius;
    /**
     * Set between onResume and onPause; when the countdown ends it is replaced by a timer with
     * nothing scheduled.
     */
    private Timer timer;

    public SubscriberPanelFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Half the panel's pixel size minus one circle diameter keeps circles on the ring inside
        // the frame; e.g. a 300 px panel and a conversion giving 30 px yield 150 - 30 = 120 px.
        radius = (int) ((getResources().getDimensionPixelSize(R.dimen.fl_subsciber_pannel) / 2) - Helper.getValueInPX(CIRCLE_DIAMETER, getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscriber_panel, container, false);

        flArticles = v.findViewById(R.id.fl_subscriber_pannel_articles);
        ivDuck = v.findViewById(R.id.iv_subscriber_panel_duck);
        tvYeah = v.findViewById(R.id.tv_subscriber_panel_yeah);
        tvStatus = v.findViewById(R.id.tv_subscriber_panel_status);
        llCounter = v.findViewById(R.id.ll_subscriber_panel_counter);
        tvCounter = v.findViewById(R.id.tv_subscriber_panel_counter);
        tvNext = v.findViewById(R.id.tv_subscriber_panel_next);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.TAPBUTTON, "OA liste articles canard", "lire la prochaine édition");
                // If getNext returns null, or no listener is attached, the tap only reports
                // analytics.
                SubscriberEdition n = App.activeEdition.getNext();
                if(n != null && listener != null)
                    listener.setEdition(n);
            }
        });

        dropItems();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Status is refreshed only when the page becomes visible while attached, because
        // updateStatus needs resources, the activity and the circles.
        if(!isVisibleToUser || !isAdded())
            return;
        updateStatus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps a single timer; scheduleAtFixedRate fires at once and then every
        // 1000 ms.
        if(timer == null){
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's own thread, so the view update is posted to the
                    // UI thread, and it is skipped once the fragment is detached.
                    if(isAdded()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTimer();
                            }
                        });
                    }
                }
            },0,1000);
        }
        AnalyticsReporter.reportScreen(getActivity(), AnalyticsReporter.SUBSCRIBERPANELINFO, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops further ticks; clearing the field lets onResume start a fresh timer and
        // makes ticks already queued return early in updateTimer.
        timer.cancel();
        timer = null;
    }

    private void updateTimer(){
        // A tick queued before onPause finds no timer: the paused panel waits for onResume.
        if(timer == null)
            return;
        // Milliseconds left until the next edition's date; negative once that date has passed.
        long diff = App.activeEdition.nextDate.getTime() - System.currentTimeMillis();
        if(diff < 0){
            // Countdown over: the running timer is cancelled and replaced by one with nothing
            // scheduled, so ticks stop while the field stays non-null for onPause, and the
            // next-edition button replaces the counter.
            timer.cancel();
            timer = new Timer();
            llCounter.setVisibility(View.GONE);
            tvNext.setVisibility(View.VISIBLE);
        }else{
            // Truncated to whole seconds; e.g. 3,725,400 ms becomes 3725 s, shown as 01 : 02 : 05.
            diff = diff / 1000;
            tvCounter.setText(formatTime((int) diff));
            llCounter.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.GONE);
        }
    }

    /**
     * Hours are not wrapped at 24, so 90000 seconds gives 25 : 00 : 00.
     */
    private String  formatTime(int secs) {
        int hours = secs / 3600,
                remainder = secs % 3600,
                minutes = remainder / 60,
                seconds = remainder % 60;

        return ( String.format("%02d : %02d : %02d" , hours, minutes, seconds));
    }

    private void dropItems() {
        // With more than one child, the frame already holds circles from an earlier pass, so none
        // are added twice.
        if(flArticles.getChildCount() > 1)//on est déjà passé
            return;
        // A new view gets new circles: those of an earlier view are dropped.
        editionCircles.clear();
        int circles = App.activeEdition.articles.size();
        // Circles are spaced evenly around the full turn; e.g. 4 articles give a step of π/2.
        final double interval = 2 * Math.PI / circles;
        // Starts at 3π/2, where sin is -1, which puts the first circle at the top; since screen y
        // grows downward, rising angles run clockwise, so 4 articles land top, right, bottom,
        // left.
        double angle = 3 * Math.PI / 2;

        for (int i = 0; i < circles; i++) {
            TextView circle = getEditionTextView(i);
            double xIntercept = Math.cos(angle);
            xIntercept *= radius;

            double yIntercept = Math.sin(angle);
            yIntercept *= radius;

            flArticles.addView(circle);
            editionCircles.add(circle);

            // setX and setY place the circle's top-left corner, and the half-diameter shift leaves
            // that much margin at the frame edges; e.g. the top circle's y is radius - radius +
            // half a diameter.
            circle.setX((float) (radius + xIntercept) + Helper.getValueInPX(CIRCLE_DIAMETER / 2, getContext()));
            circle.setY((float) (radius + yIntercept) + Helper.getValueInPX(CIRCLE_DIAMETER / 2, getContext()));

            angle += interval;
        }
    }

    private TextView getEditionTextView(final int index){
        // The label is index + 1, and the background shows the article's read state at creation
        // time.
        Article a = App.activeEdition.articles.get(index);
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new FrameLayout.LayoutParams((int) Helper.getValueInPX(CIRCLE_DIAMETER, getContext()), (int) Helper.getValueInPX(CIRCLE_DIAMETER, getContext())));
        tv.setBackgroundResource(a.isRead(getActivity()) ? R.drawable.subscriber_grid_bg_read : R.drawable.subscriber_grid_bg_unread );
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(Typekit.createFromAsset(getContext(), "Montserrat-Regular.ttf"));
        tv.setText(String.valueOf(index + 1));
        // The captured index makes a tap select the matching article through the listener.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.TAPARTICLENUMBER, "OA liste articles canard", String.valueOf(index + 1));
                if(listener != null)
                    listener.onArticleSelected(index);
            }
        });
        return tv;
    }

    private void updateStatus(){
        // Relies on editionCircles holding one view per article, in the same order, as built by
        // dropItems.
        for(int i = 0; i < App.activeEdition.articles.size(); i++){
            Article a = App.activeEdition.articles.get(i);
            View cv = editionCircles.get(i);
            cv.setBackgroundResource(a.isRead(getActivity()) ? R.drawable.subscriber_grid_bg_read : R.drawable.subscriber_grid_bg_unread );
        }

        // The status text has four forms: all read, none read, exactly one read, or a count of
        // read articles; each includes the edition label.
        boolean allRead = App.activeEdition.allRead(getActivity());
        tvYeah.setVisibility(allRead ? View.VISIBLE : View.INVISIBLE);
        Helper.setImageResource(getActivity(), ivDuck, allRead ? R.drawable.ic_duck_yellow : R.drawable.ic_duck_sad);
        if(allRead){
            tvStatus.setText(getResources().getString(R.string.subscriber_panel_status_all_read, App.activeEdition.label));
        }else{
            int read = App.activeEdition.countRead(getActivity());
            if(read == 0)
                tvStatus.setText(getString(R.string.subscriber_panel_status_zero_read, App.activeEdition.label));
            else{
                if(read == 1)
                    tvStatus.setText(getString(R.string.subscriber_panel_status_one_read, App.activeEdition.label));
                else
                    tvStatus.setText(getString(R.string.subscriber_panel_status_some_read, read, App.activeEdition.label));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof SubscriberArticleListener)
            listener = (SubscriberArticleListener) context;
    }
}
