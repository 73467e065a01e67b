/*
 * Holds process-wide state in static fields: the current user, the configuration, the user-state
 * stream and the active edition, plus the tracker created at startup. getConfig lazily fills
 * config from the saved JSON when no configuration is in memory. A caller therefore gets a
 * configuration whenever one was ever fetched or saved. showInterticial builds the interstitial
 * request from the configuration's DFP settings, and only when they are enabled.
 */
package fr.torrolix.beans;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.atinternet.tracker.Tracker;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import org.json.JSONException;
import org.json.JSONObject;

import fr.torrolix.beans.config.Config;
import fr.torrolix.beans.subscribers.SubscriberEdition;
import fr.torrolix.beans.user.User;
import fr.torrolix.helpers.StorageHelper;
import io.reactivex.subjects.PublishSubject;
import kotlin.Pair;

/**
 * The application: the state that every screen shares.
 */
public class App extends Application {

    public static User user;
    public static Config config;
    public static boolean firstLaunch;
    /**
     * A PublishSubject hands subscribers only the events emitted after they subscribe. User.logout
     * pushes false.
     */
    public static PublishSubject<Boolean> onUserStateChanged = PublishSubject.create();
    public static SubscriberEdition activeEdition;
    public static Tracker tracker;
    public static String lrrWebViewContent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because it needs the Application context.
        tracker = new Tracker(this);
    }

    /**
     * The configuration loaded at start, else the last one saved.
     */
    public static Config getConfig(Context c) {
        // This only fills a null config. A configuration already in memory is never replaced from
        // storage.
        if (config == null) {
            String saved = StorageHelper.with(c).savedConfig();
            if (saved != null) {
                try {
                    config = new Config(new JSONObject(saved));
                } catch (JSONException e) {
                    // A corrupt saved JSON leaves config null, and the next call tries the stored
                    // string again.
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    /**
     * Builds the interstitial request when ads are enabled. There is no ad server here, so no ad
     * shows.
     */
    public static void showInterticial(Activity activity) {
        Config c = getConfig(activity);
        // Returns early when no configuration was ever loaded or when DFP ads are disabled.
        if (c == null || !c.getDfpConfiguration().getEnabled()) {
            return;
        }
        Pair<AdManagerAdRequest, String> ad = c.getDfpConfiguration().generateConfig(Config.AdSlotType.INTERSTITIAL, Config.DFPAdUnit.INTERSTITIAL, null, null, null, null);
        Log.d("Ads", "interstitial " + ad.getSecond() + ": no ad server");
    }
}
