/*
 * Robolectric tests of the GCM path through GCMIntentService. Registering and unregistering from
 * the Cordova plugin reach the push plugin's regid. An ordinary message becomes a notification
 * that opens MainActivity. An overriding PushMessageObserver takes the message and no notification
 * is shown. Robolectric only queues broadcasts and records service starts, so runStartedService
 * delivers the broadcasts and runs the started intent service by hand.
 */
package mobi.cyvara.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.cyvara.api.CyvaRaIntegrationAPI;
import mobi.cyvara.api.PushMessageObserver;
import mobi.cyvara.api.TestApp;
import mx.dorlelor.apdevice.calib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/** Delivers the pending broadcasts and runs the intent service that they start, as Android does. */
	private Intent runStartedService() throws Exception {
		// Registration answers and messages are broadcasts, which are delivered when the main
		// looper idles; the receiver then calls startService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedService();
		// Loading the recorded class name lets one helper run CordovaGCMIntentService or
		// GCMIntentService, whichever was started.
		Class<?> service = Class.forName(started.getComponent().getClassName());
		// handleIntent calls onHandleIntent, which dispatches to onRegistered, onUnregistered,
		// onError or onMessage.
		Robolectric.buildIntentService(service.asSubclass(GCMIntentService.class), started).create().handleIntent();
		return started;
	}

	private Intent message() {
		// A RECEIVE broadcast aimed at this package, with title and message extras.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(application.getPackageName())
				.addCategory(application.getPackageName()).putExtra("title", "Hola").putExtra("message", "Hay novedades");
	}

	@Test
	public void registrationReachesThePluginAndTheService() throws Exception {
		TestApp app = new TestApp();
		app.initialize(true, false);
		app.exec("startup", "[]");
		// The receiver that the Cordova app uses starts the CordovaGCMIntentService subclass for
		// the registration answer.
		assertEquals(CordovaGCMIntentService.class.getName(), runStartedService().getComponent().getClassName());
		String regid = ASPushPlugin.getInstance().getRegid();
		assertNotNull(regid);
		// onRegistered resent the device info, whose messagingToken must equal the id that
		// ASPushPlugin now holds.
		assertEquals(regid, TestApp.received(TestApp.INFO, "messagingToken").getString("messagingToken"));
		app.exec("shutdown", "[]");
		// shutdown's unregister answer takes the same path, and onUnregistered sets the regid to
		// null.
		runStartedService();
		assertNull(ASPushPlugin.getInstance().getRegid());
	}

	@Test
	public void aMessageWithoutOverrideIsNotified() throws Exception {
		// No observer is set, so onMessage falls through to createNotification.
		new TestApp().initialize(false, false);
		application.sendBroadcast(message());
		runStartedService();
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Hola", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hay novedades", notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent is the package's launch intent, which resolves to
		// MainActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void anObserverThatOverridesProcessesTheMessage() throws Exception {
		// Reset without building an activity, so the observer set below is the only one.
		TestApp.reset();
		final List<String> calls = new ArrayList<String>();
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(CyvaRaIntegrationAPI.CONTEXT, application);
		properties.put(CyvaRaIntegrationAPI.PUSH_MESSAGE_OBSERVER, new PushMessageObserver() {
			public boolean overrideDefault() {
				return true;
			}

			public void processMessage(Context context, Bundle extras) {
				calls.add("processMessage " + extras.getString("message"));
			}

			public void onMessage(Context context, Bundle extras) {
				calls.add("onMessage " + extras.getString("message"));
			}
		});
		CyvaRaIntegrationAPI.getInstance(application).initializeWithProperties(properties);
		// Calling ASGCMBroadcastReceiver directly starts the base GCMIntentService, as the next
		// line checks.
		new ASGCMBroadcastReceiver().onReceive(application, message());
		assertEquals(GCMIntentService.class.getName(), runStartedService().getComponent().getClassName());
		// onMessage has to come before processMessage, and each gets the message extra.
		assertEquals("[onMessage Hay novedades, processMessage Hay novedades]", calls.toString());
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// overrideDefault returning true returns before createNotification, so nothing is posted.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}
}
