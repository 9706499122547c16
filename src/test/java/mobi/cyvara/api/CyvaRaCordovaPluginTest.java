/*
 * Robolectric tests that drive the CyvaRa Cordova plugin through TestApp, the page's side of the
 * bridge. They check the settings saved to asapigi.prefs, the device info that startup posts to
 * the local service CyvaRaServiceStandIn, the GCM registration broadcasts, and the starting and
 * stopping of the geolocation service. Answers are compared in Cordova's encoding: status,
 * callback id, then payload.
 */
package mobi.cyvara.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import java.util.Locale;

import mobi.cyvara.gcm.ASPushPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CyvaRaCordovaPluginTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void initializeSavesTheSettings() throws Exception {
		TestApp app = new TestApp();
		// S01 means success, keepCallback off and status 1 (OK); the callback id is "CyvaRa" plus
		// the action, and an object payload is written as raw JSON.
		assertEquals("S01 CyvaRainitialize {\"result\":\"ok\"}", app.initialize(true, false));
		JSONObject saved = TestApp.saved();
		for (String key : new String[] { "gcmSenderId", "appToken", "appId", "appVersion", "serviceUrl" })
			assertEquals(TestApp.settings(true, false).get(key), saved.get(key));
		assertTrue(saved.getBoolean("pushEnabled"));
		assertFalse(saved.getBoolean("geolocationEnabled"));
		// An argument that is not a JSON object string answers F08, a failure with status 8
		// (Cordova's JSON_EXCEPTION), and the leading s marks a string payload.
		assertEquals("F08 CyvaRainitialize sJSON error", app.exec("initialize", "[\"not json\"]"));
	}

	@Test
	public void startupPostsDeviceInfoRegistersAndLocates() throws Exception {
		TestApp app = new TestApp();
		app.initialize(true, true);
		assertEquals("S01 CyvaRastartup {\"result\":\"ok\"}", app.exec("startup", "[]"));
		// The post happens off the test thread, so received polls until the record under
		// path+query, a space and deviceUUID holds the field.
		JSONObject info = TestApp.received(TestApp.INFO, "deviceUUID");
		// The uuid is the ANDROID_ID a1b2 that TestApp.reset sets, then @, then the appId "app".
		assertEquals("a1b2@app", info.getString("deviceUUID"));
		assertEquals(Build.MODEL, info.getString("deviceName"));
		assertEquals("Android", info.getString("devicePlatform"));
		assertEquals(Build.VERSION.RELEASE, info.getString("deviceVersion"));
		assertEquals("1.2", info.getString("appVersion"));
		assertEquals("app", info.getString("appId"));
		// apiVersion is not among the settings sent, so 15000 comes from the plugin's side.
		assertEquals("15000", info.getString("apiVersion"));
		assertEquals(Locale.getDefault().getLanguage(), info.getString("lang"));
		assertTrue(info.has("mac"));
		assertEquals("sender1", ASPushPlugin.getInstance().getgSenderID());
		// With push enabled, startup registers with GCM, which answers at once with a REGISTRATION
		// broadcast carrying registration_id.
		assertTrue(shadowOf(application).getBroadcastIntents().get(0).hasExtra("registration_id"));
		Intent started = shadowOf(application).getNextStartedService();
		// With geolocation enabled, startup starts ASGeoLocationService.
		assertEquals(ASGeoLocationService.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void withoutAppIdOrServiceUrlStartupPostsTheBareDeviceIdAndTheDefaultIsHttps() throws Exception {
		TestApp app = new TestApp();
		JSONObject settings = TestApp.settings(false, false);
		settings.remove("appId");
		Object serviceUrl = settings.remove("serviceUrl");
		// Initializing first without serviceUrl shows the default that gets saved; the URL is then
		// put back so startup's post reaches the local service.
		app.initialize(settings);
		assertTrue(TestApp.saved().getString("serviceUrl").startsWith("https://"));
		app.initialize(settings.put("serviceUrl", serviceUrl));
		assertEquals("S01 CyvaRastartup {\"result\":\"ok\"}", app.exec("startup", "[]"));
		// Without an appId the uuid is the bare a1b2, not a1b2@app.
		assertEquals("a1b2", TestApp.received("/app/deviceInfo?authToken=tok a1b2", "deviceUUID").getString("deviceUUID"));
	}

	@Test
	public void shutdownTurnsGeolocationAndPushOff() throws Exception {
		TestApp app = new TestApp();
		app.initialize(true, true);
		assertEquals("S01 CyvaRashutdown {\"result\":\"ok\"}", app.exec("shutdown", "[]"));
		assertFalse(TestApp.saved().getBoolean("pushEnabled"));
		assertFalse(TestApp.saved().getBoolean("geolocationEnabled"));
		// shutdown unregisters from GCM, which answers with an "unregistered" extra, and it also
		// stops the location service.
		assertTrue(shadowOf(application).getBroadcastIntents().get(0).hasExtra("unregistered"));
		Intent stopped = shadowOf(application).getNextStoppedService();
		assertEquals(ASGeoLocationService.class.getName(), stopped.getComponent().getClassName());
	}
}
