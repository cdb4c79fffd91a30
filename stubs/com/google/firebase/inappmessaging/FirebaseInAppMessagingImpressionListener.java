// Stand-in for Firebase In-App Messaging's impression listener (com.google.firebase.inappmessaging): told when a message is shown.
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;

public interface FirebaseInAppMessagingImpressionListener {
	void impressionDetected(InAppMessage inAppMessage);
}
