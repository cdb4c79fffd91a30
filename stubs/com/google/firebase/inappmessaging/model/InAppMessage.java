// Stand-in for Firebase In-App Messaging's InAppMessage (com.google.firebase.inappmessaging.model): a message's title and body.
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
	private final String title;
	private final String body;

	public InAppMessage(String title, String body) {
		this.title = title;
		this.body = body;
	}

	/** Null when the message has none. */
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return "InAppMessage{title=" + title + ", body=" + body + "}";
	}
}
