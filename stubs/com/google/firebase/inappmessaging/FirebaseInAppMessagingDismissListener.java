// Stand-in for Firebase In-App Messaging's dismiss listener (com.google.firebase.inappmessaging): told when the user closes a message.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingDismissListener {
	void messageDismissed(InAppMessage inAppMessage);
}
