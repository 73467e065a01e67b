/*
 * Shows the front-page cover of a newspaper edition for a chosen date, with a city selector and
 * date tabs. activeEdition and activeDate are the shared state: onResume fills them from the
 * user's default edition or resets them for non-subscribers, loadEdition picks the edition's last
 * date, and the tab view changes the date through onDateChanged. Each date change runs
 * updateCurrentDate, which rewrites the date label and reloads the cover with Glide. A tap on the
 * cover opens the player for subscribers and the purchase offer for everyone else.
 */
package fr.torrolix.tabsFragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import fr.torrolix.MainActivity;
import fr.torrolix.R;
import fr.torrolix.beans.App;
import fr.torrolix.beans.config.NewspaperConfiguration;
import fr.torrolix.beans.newspaper.NewsPaper;
import fr.torrolix.helpers.AnalyticsReporter;
import fr.torrolix.helpers.Helper;
import fr.torrolix.iap.OfferIAPActivity;
import fr.torrolix.journal.JournalPlayerActivity;
import fr.torrolix.uiElements.JournalDatesTabView;
import fr.torrolix.uiElements.LoadingItemView;

import java.util.Date;

public class JournalFragment extends Fragment implements View.OnClickListener, JournalDatesTabView.JournalDatesTabListener {

    private View llCity, ivCity;
    private TextView tvCity, tvDate, tvOld;
    private LoadingItemView livCover;
    private ImageView ivCover;
    private JournalDatesTabView jdtv;

    private NewsPaper activeEdition;
    private Date activeDate;

    public JournalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_journal, container, false);

        Space s = v.findViewById(R.id.space_journal);
        // From Lollipop on, the spacer takes the app bar's height so content starts below it;
        // earlier versions keep the layout's own size.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            s.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Helper.getAppBarHeigh(getActivity())));

        llCity = v.findViewById(R.id.ll_journal_city);
        tvCity = v.findViewById(R.id.tv_journal_city);
        ivCity = v.findViewById(R.id.iv_journal_arrow_city);

        livCover = v.findViewById(R.id.liv_journal_cover);
        ivCover = v.findViewById(R.id.iv_journal_cover);

        tvDate = v.findViewById(R.id.tv_journal_date);
        tvOld = v.findViewById(R.id.tv_journal_old_editions);

        jdtv = v.findViewById(R.id.jdtv_journal_tabs);
        // Date picks from the tab view come back through onDateChanged.
        jdtv.setListener(this);

        llCity.setOnClickListener(this);

        ivCover.setOnClickListener(this);

        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
        handleVisibility();
        if(App.user != null && App.user.isSubscribed()){
            // The city arrow is shown only when the user has more than one subscription, matching
            // the check in onClick.
            ivCity.setVisibility(App.user.flattenSubscriptions().size() > 1 ? View.VISIBLE : View.INVISIBLE);
            // An edition already set, for example through loadEdition, survives resumes; only a
            // missing one is replaced by the default.
            if(activeEdition == null)
                activeEdition = App.user.defaultEdition();
            if(activeEdition != null)
                loadEdition(activeEdition);
        }else{
            // Non-subscribers get no edition and the current date, so updateCover uses the URL
            // built without an edition.
            activeEdition = null;
            activeDate = new Date();
            updateCurrentDate();
        }
        updateCurrentDate();
        AnalyticsReporter.reportScreen(getActivity(), AnalyticsReporter.NEWSPAPERHOME, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.TAPBUTTON, "journal pdf", "retour live");
    }

    private void updateCurrentDate(){
        // Every date change passes through here, so the label and the cover stay in step.
        tvDate.setText(String.format("Édition du %s", activeDate != null ? NewspaperConfiguration.DisplayDateSDF.format(activeDate) : ""));
        updateCover();
    }

    private void updateCover(){
        livCover.showLoading(true);
        // The URL built from a null date and edition is used unless both a date and an edition are
        // set.
        String url = App.config.newspaperConfiguration.coverUrl(null, null);
        if(activeDate != null && activeEdition != null)
            url = App.config.newspaperConfiguration.coverUrl(activeDate, activeEdition);
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ivCover.setImageBitmap(resource);
                        // The loading indicator is hidden on success and on failure; a failed load
                        // leaves the previous bitmap in the view.
                        livCover.hideLoading(true);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        livCover.hideLoading(true);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    public void loadEdition(NewsPaper edition){
        tvCity.setText(edition.display);
        activeEdition = edition;
        if(!edition.getDates().isEmpty()){
            // Selects the last entry of getDates(); with no dates, the previous date, label and
            // cover stay unchanged.
            activeDate = edition.getDates().get(edition.getDates().size() - 1);
            updateCurrentDate();
        }
        // The date tabs are rebuilt for the new edition even when it has no dates.
        jdtv.populate(activeEdition);
    }

    private void handleVisibility(){
        // These views depend only on whether a user exists, not on whether that user is
        // subscribed.
        llCity.setVisibility(App.user == null ? View.INVISIBLE : View.VISIBLE);
        tvOld.setVisibility(App.user == null ? View.INVISIBLE : View.VISIBLE);
        jdtv.setVisibility(App.user != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ll_journal_city) {
            // With fewer than two subscriptions there is nothing to pick, so the tap is ignored.
            if(App.user.flattenSubscriptions().size() < 2)
                return;
            // The host is cast to MainActivity, which shows the picker starting from the current
            // edition.
            AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.TAPBUTTON, "journal pdf", "chevron");
            ((MainActivity) getActivity()).showEditionPicker(activeEdition);

        } else if(id == R.id.iv_journal_cover) {
            // Users without an active subscription get the offer screen; subscribers need both an
            // edition and a date before the player opens.
            if(!(App.user != null && App.user.isSubscribed())) {
                OfferIAPActivity.Companion.start(requireActivity());

            } else if(activeEdition != null && activeDate != null){
                AnalyticsReporter.reportAction(getActivity(), AnalyticsReporter.TAPHEAD, "journal pdf");
                JournalPlayerActivity.startJournalPlayer(getActivity(), activeEdition, activeDate);
            }
        }
    }

    @Override
    public void onDateChanged(Date date) {
        // Called by JournalDatesTabView when the user picks another date.
        activeDate = date;
        updateCurrentDate();
    }
}
