package plugin.firebase_inappmessaging;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

/**
 * Tells the wrapper's Lua callback that the user followed a message's action; Lua gets the action's URL.
 */
public class ClickListener implements FirebaseInAppMessagingClickListener {
    private final InAppMessagingWrapper inAppMessagingWrapper;

    public ClickListener(InAppMessagingWrapper inAppMessagingWrapper) {
        this.inAppMessagingWrapper = inAppMessagingWrapper;
    }

    @Override
    public void messageClicked(InAppMessage inAppMessage, Action action) {
        inAppMessagingWrapper.notifyClicked(action.getActionUrl());
    }
}
