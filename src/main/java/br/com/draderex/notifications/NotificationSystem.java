package br.com.draderex.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import plugin.notifications.R;

/**
 * Posts the game's notifications to the system tray, on the default channel (plugin.notifications.R)
 * unless a notification names another.
 */
public class NotificationSystem {
	private static final NotificationSystem instance = new NotificationSystem();

	public static NotificationSystem getInstance() {
		return instance;
	}

	/** Creates the default channel if it is missing, then posts the notification under the id. */
	public void notify(Context context, Notification notification, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_channel_id),
					context.getString(R.string.default_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(context.getString(R.string.default_channel_description));
			manager.createNotificationChannel(channel);
		}
		manager.notify(id, notification);
	}

	/** The notification's text, the app's icon, and a tap that opens the game. */
	public static NotificationCompat.Builder baseNotificationBuilder(TrayNotification trayNotification, Context context) {
		String channelId = trayNotification.channelId != null ? trayNotification.channelId
				: context.getString(R.string.default_channel_id);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(trayNotification.title)
				.setContentText(trayNotification.body)
				.setSubText(trayNotification.subText)
				.setSilent(trayNotification.silent)
				.setGroup(trayNotification.group)
				.setAutoCancel(true)
				.setContentIntent(launch == null ? null : PendingIntent.getActivity(context,
						trayNotification.dataNotification.getId(), launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}
}
