// Stand-in for Firebase In-App Messaging's display callbacks (com.google.firebase.inappmessaging): only the reason a message could not be shown.
package com.google.firebase.inappmessaging;

public interface FirebaseInAppMessagingDisplayCallbacks {
	enum InAppMessagingErrorReason {
		UNSPECIFIED_RENDER_ERROR
	}
}
