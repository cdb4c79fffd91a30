/*
 * Passes Firebase In-App Messaging's dismiss event on to the shared InAppMessagingWrapper, which
 * forwards it to Lua.
 */
package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDismissListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Tells the wrapper's Lua callback that the user closed a message.
 */
public class DismissListener implements FirebaseInAppMessagingDismissListener {
    private final InAppMessagingWrapper inAppMessagingWrapper;

    public DismissListener(InAppMessagingWrapper inAppMessagingWrapper) {
        this.inAppMessagingWrapper = inAppMessagingWrapper;
    }

    @Override
    public void messageDismissed(InAppMessage inAppMessage) {
        // Only the fact of a dismissal is passed on, so Lua cannot tell which message was closed.
        inAppMessagingWrapper.notifyDismissed();
    }
}
