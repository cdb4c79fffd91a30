/*
 * Forwards each display failure that Firebase In-App Messaging reports to the shared
 * InAppMessagingWrapper, one notification per failure.
 */
package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayErrorListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Tells the wrapper's Lua callback that a message could not be shown.
 */
public class DisplayErrorListener implements FirebaseInAppMessagingDisplayErrorListener {
    private final InAppMessagingWrapper inAppMessagingWrapper;

    public DisplayErrorListener(InAppMessagingWrapper inAppMessagingWrapper) {
        this.inAppMessagingWrapper = inAppMessagingWrapper;
    }

    @Override
    public void displayErrorEncountered(InAppMessage inAppMessage, FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason errorReason) {
        // Both the message and the error reason are dropped here, so the Lua side cannot tell
        // which message failed or why.
        inAppMessagingWrapper.notifyDisplayedError();
    }
}
