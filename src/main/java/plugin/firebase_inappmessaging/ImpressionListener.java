/*
 * Relays each impression that Firebase In-App Messaging reports to the shared
 * InAppMessagingWrapper for its Lua callback.
 */
package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Tells the wrapper's Lua callback that a message was shown.
 */
public class ImpressionListener implements FirebaseInAppMessagingImpressionListener {
    private final InAppMessagingWrapper inAppMessagingWrapper;

    public ImpressionListener(InAppMessagingWrapper inAppMessagingWrapper) {
        this.inAppMessagingWrapper = inAppMessagingWrapper;
    }

    @Override
    public void impressionDetected(InAppMessage inAppMessage) {
        // The message is not passed on, so the wrapper only learns that an impression happened.
        inAppMessagingWrapper.notifyImpression();
    }
}
