/*
 * Posts and removes status-bar notifications through the system NotificationManager.
 * notifyDownload builds a custom RemoteViews layout with the app's own icon and the current time.
 * It also builds an Intent back to the given activity, tagged with the ACTION_NOTIFY extra, and
 * passes both to notify. notify replaces any notification already shown under the same id, and
 * cancel removes one by id, so DOWNLOAD is the id shared by posting and removing the download
 * notice.
 */
package com.quabevik.homepack.lib.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.quabevik.homepack.lib.R;

import java.util.Calendar;

public class YNotificationManager {

	public static final int DOWNLOAD = 1000;

	public static void notifyDownload(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra lets the opened activity tell a notification tap from a normal launch;
		// MainActivity reads this same key in onStart.
		intent.putExtra("com.quabevik.homepack.lib.ACTION_NOTIFY", true);

		String message = context.getString(R.string.notify_download_message);
		
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(context.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own icon cannot be found, no notification is posted at all.
			return;
		}
		BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
		Bitmap bitmapIcon = bitmapDrawable.getBitmap();

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notification_view);
		views.setImageViewBitmap(R.id.noti_icon, bitmapIcon);

		// The time is rendered once, when the notice is posted, so the view shows when it went up
		// rather than a live clock.
		CharSequence timeStr = DateFormat.format("k:mm", Calendar.getInstance());
		views.setTextViewText(R.id.time, timeStr);

		notify(context, views, DOWNLOAD, message,
				context.getString(R.string.notify_download_title), message, intent);
	}

	public static void notify(Context context, RemoteViews views, int id,
			String tickerText, String contentTitle, String contentText,
			Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Using the notification id as the request code with FLAG_UPDATE_CURRENT keeps one
		// PendingIntent per id and replaces its extras when the same id is posted again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling first removes any earlier notification under this id before the new one is
		// shown.
		notificationManager.cancel(id);
		Notification notification = new Notification.Builder(context)
				.setContent(views)
				.setContentTitle(contentTitle) // headline
				.setContentText(contentText) // content text
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.buzz_icon).setAutoCancel(true)
				.setTicker(tickerText).getNotification(); // ticker
		notificationManager.notify(id, notification);
	}

	public static void cancel(Context context, int id) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(id);
	}

}
