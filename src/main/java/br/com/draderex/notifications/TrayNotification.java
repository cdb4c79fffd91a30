package br.com.draderex.notifications;

import plugin.tpnlibrarybase.DataNotification;

/**
 * A notification for the system tray: the push it came with, its title and body, and what else
 * the builder can take (each may be null: the sub text, another channel than the default one,
 * whether it shows without sound or vibration, and its group).
 */
public class TrayNotification {
	final DataNotification dataNotification;
	final String title;
	final String body;
	final String subText;
	final String channelId;
	final boolean silent;
	final String group;

	public TrayNotification(DataNotification dataNotification, String title, String body, String subText,
			String channelId, boolean silent, String group) {
		this.dataNotification = dataNotification;
		this.title = title;
		this.body = body;
		this.subText = subText;
		this.channelId = channelId;
		this.silent = silent;
		this.group = group;
	}
}
