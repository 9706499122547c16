/*
 * Handles the GCM events that reach the app's intent service. A new registration id is stored on
 * the ASPushPlugin singleton and device info is then resent; unregistering sets the id to null.
 * Each message goes first to the app's PushMessageObserver, when one is set. Unless that observer
 * overrides the default, the message's title and message extras become a notification that opens
 * the app's launch activity.
 */
package mobi.cyvara.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import mobi.cyvara.api.CyvaRaIntegrationAPI;
import mobi.cyvara.api.PushMessageObserver;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.v(TAG, "onRegistered");
		ASPushPlugin.getInstance().setRegid(regId);
		// the service learns the messagingToken
		CyvaRaIntegrationAPI.getInstance(context).updateDeviceInfo();
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.v(TAG, "onUnregistered");
		ASPushPlugin.getInstance().setRegid(null);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		PushMessageObserver observer = CyvaRaIntegrationAPI.getInstance(context).getPushMessageObserver();
		if (observer != null) {
			observer.onMessage(context, extras);
			// onMessage always runs first; when overrideDefault is true the observer also
			// processes the message and no notification is shown.
			if (observer.overrideDefault()) {
				observer.processMessage(context, extras);
				return;
			}
		}
		createNotification(context, extras);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: " + errorId);
	}

	private void createNotification(Context context, Bundle extras) {
		// The launch intent resolves to the package's main activity, which is MainActivity in the
		// tests.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(extras.getString("title"))
				.setContentText(extras.getString("message"))
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new notification replace the previous one instead of adding
		// another.
		manager.notify(0, notification);
	}
}
