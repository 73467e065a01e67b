// Stand-in for the Didomi consent SDK, which is not served here. It is ready at once, shows its
// notice and preferences as plain dialogs, and tells the registered listeners what was chosen.
package io.didomi.sdk;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.events.ShowNoticeEvent;

import java.util.ArrayList;
import java.util.List;

public class Didomi {

    public interface DidomiCallable {
        void call() throws Exception;
    }

    private static final Didomi INSTANCE = new Didomi();

    private final List<EventListener> listeners = new ArrayList<>();
    private boolean consentGiven;

    public static Didomi getInstance() {
        return INSTANCE;
    }

    public void onReady(DidomiCallable callable) throws Exception {
        callable.call();
    }

    /**
     * This stub does nothing here, while the Didomi SDK's setupUI shows the notice itself when
     * consent is still needed; in this stub the notice only shows through showNotice.
     */
    public void setupUI(FragmentActivity activity) {
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void showNotice(FragmentActivity activity) {
        if (consentGiven) {
            return;
        }
        for (EventListener l : listeners) l.showNotice(new ShowNoticeEvent());
        new AlertDialog.Builder(activity)
                .setMessage("Nous utilisons des traceurs pour mesurer l'audience et personnaliser les publicités.")
                .setPositiveButton("Accepter", (d, w) -> consent(l -> l.noticeClickAgree(new NoticeClickAgreeEvent())))
                .setNeutralButton("Paramétrer", (d, w) -> showPreferences(activity))
                .show();
    }

    public void showPreferences(FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Vos choix")
                .setPositiveButton("Tout accepter", (d, w) -> consent(l -> l.preferencesClickAgreeToAll(new PreferencesClickAgreeToAllEvent())))
                .setNeutralButton("Enregistrer", (d, w) -> consent(l -> l.preferencesClickSaveChoices(new PreferencesClickSaveChoicesEvent())))
                .setNegativeButton("Tout refuser", (d, w) -> {
                    for (EventListener l : listeners) l.preferencesClickDisagreeToAll(new PreferencesClickDisagreeToAllEvent());
                })
                .show();
    }

    private interface Choice {
        void tell(EventListener listener);
    }

    private void consent(Choice choice) {
        consentGiven = true;
        for (EventListener l : listeners) choice.tell(l);
        for (EventListener l : listeners) l.consentChanged(new ConsentChangedEvent());
    }
}
