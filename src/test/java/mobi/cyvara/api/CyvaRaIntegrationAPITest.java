/*
 * Robolectric tests of CyvaRaIntegrationAPI as a native app uses it, without the Cordova layer.
 * They cover initializeWithProperties from a property map, settings read back by a new instance,
 * the user fields that startup posts, location posts through ASGeoLocationService, signal
 * monitoring through ASTelephonyManager, and HTTPPost against the local service and a closed port.
 * Before each test, reset clears the singletons and the received records and sets ANDROID_ID to
 * a1b2, so no test sees another's state.
 */
package mobi.cyvara.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CyvaRaIntegrationAPITest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		TestApp.reset();
	}

	/** The properties a native app hands to initializeWithProperties. */
	private Map<String, Object> properties(boolean geolocationEnabled) throws Exception {
		Map<String, Object> properties = new HashMap<String, Object>();
		// The Context travels under the CONTEXT key next to the plain settings, which are copied
		// from TestApp.settings with push always off, so no GCM registration runs.
		properties.put(CyvaRaIntegrationAPI.CONTEXT, application);
		JSONObject settings = TestApp.settings(false, geolocationEnabled);
		for (String key : new String[] { "gcmSenderId", "appToken", "appId", "appVersion", "serviceUrl", "pushEnabled", "geolocationEnabled" })
			properties.put(key, settings.get(key));
		return properties;
	}

	@Test
	public void aNewInstanceReadsTheSavedSettings() throws Exception {
		CyvaRaIntegrationAPI.getInstance(application).initializeWithProperties(properties(true));
		// It is built with the constructor, not getInstance, so it is a separate object from the
		// singleton; its values must come from what the first instance persisted.
		CyvaRaIntegrationAPI restored = new CyvaRaIntegrationAPI(application);
		assertEquals("sender1", restored.getGcmSenderId());
		assertEquals("tok", restored.getAppToken());
		assertEquals("app", restored.getAppId());
		assertEquals("1.2", restored.getAppVersion());
		// No apiVersion was passed, so 15000 is the API's own value.
		assertEquals("15000", restored.getApiVersion());
		assertEquals(TestApp.serviceUrl(), restored.getServiceUrl());
		// properties() always passes pushEnabled false, and true for geolocation in this test.
		assertFalse(restored.getPushEnabled());
		assertTrue(restored.getGeolocationEnabled());
	}

	@Test
	public void startupPostsTheUser() throws Exception {
		ASUser user = new ASUser();
		user.setEmail("ana@example.org");
		user.setFirstname("Ana");
		user.setLastname("Ruiz");
		user.setGender("f");
		user.setBirthdate("1990-05-01");
		Map<String, Object> properties = properties(false);
		properties.put(CyvaRaIntegrationAPI.USER, user);
		CyvaRaIntegrationAPI api = CyvaRaIntegrationAPI.getInstance(application);
		api.initializeWithProperties(properties);
		api.startup();
		// Polls until the deviceInfo record for a1b2@app carries userEmail; the user fields are
		// posted with a "user" prefix.
		JSONObject info = TestApp.received(TestApp.INFO, "userEmail");
		assertEquals("ana@example.org", info.getString("userEmail"));
		assertEquals("Ana", info.getString("userFirstname"));
		assertEquals("Ruiz", info.getString("userLastname"));
		assertEquals("f", info.getString("userGender"));
		assertEquals("1990-05-01", info.getString("userBirthdate"));
	}

	@Test
	public void geolocationPostsEachLocationUntilStopped() throws Exception {
		CyvaRaIntegrationAPI api = CyvaRaIntegrationAPI.getInstance(application);
		api.initializeWithProperties(properties(true));
		api.startup();
		// startup only asks Android to start the service, and Robolectric records that request
		// without running it.
		Intent started = shadowOf(application).getNextStartedService();
		// The test therefore builds the service from that intent and calls onStartCommand, which
		// registers the network-provider listener.
		ServiceController<ASGeoLocationService> service = Robolectric.buildService(ASGeoLocationService.class, started).create().startCommand(0, 1);
		ShadowLocationManager locations = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(19.43);
		location.setLongitude(-99.13);
		location.setAccuracy(25);
		locations.simulateLocation(location);
		// simulateLocation calls onLocationChanged, which starts the post asynchronously; idling
		// the main looper and then polling with received let it complete.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject posted = TestApp.received("/app/deviceLocation?authToken=tok a1b2@app", "latitude");
		assertEquals("19.43", posted.getString("latitude"));
		assertEquals("-99.13", posted.getString("longitude"));
		// Accuracy is a float, so 25 arrives as 25.0, while the double coordinates keep 19.43 and
		// -99.13.
		assertEquals("25.0", posted.getString("accuracy"));
		api.shutdown();
		// shutdown only asks Android to stop the service; destroying it here runs onDestroy, which
		// removes the listener that the next line expects to be gone.
		service.destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void signalMonitoringKeepsStrengthOperatorAndRoaming() {
		// Monitoring must start before the shadow pushes signal and service state, so the listener
		// it registers receives them.
		ASTelephonyManager telephony = CyvaRaIntegrationAPI.getInstance(application).getTelephonyManager();
		telephony.startSignalMonitoring();
		ShadowTelephonyManager shadow = shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));
		// Only the GSM entry is given a value, -93 as its first argument, and getSignalStrenght is
		// expected to report exactly that.
		shadow.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-93, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		assertEquals(-93, telephony.getSignalStrenght());
		ServiceState state = new ServiceState();
		state.setOperatorName("Operadora Larga", "OPL", "334020");
		state.setRoaming(true);
		shadow.setServiceState(state);
		// The long operator name is used when it is present.
		assertEquals("Operadora Larga", telephony.getOperator());
		assertTrue(telephony.isRoaming());
		state.setOperatorName(null, "OPL", "334020");
		state.setRoaming(false);
		// The same state object has to be set again for the listener to see the change; with the
		// long name null, the short name OPL is used.
		shadow.setServiceState(state);
		assertEquals("OPL", telephony.getOperator());
		assertFalse(telephony.isRoaming());
	}

	@Test
	public void doPostAnswersTheBodyOrTheError() throws Exception {
		JSONObject record = new JSONObject().put("deviceUUID", "d1");
		// doPost answers the response body with a trailing newline; here the body is the local
		// service's echo of the stored record.
		assertEquals(record.toString() + "\n", HTTPPost.doPost(TestApp.serviceUrl() + "/app/deviceInfo?authToken=tok", record));
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Binding port 0 and then closing the socket yields a port with nothing listening, so
			// the connection is refused.
			closed = socket.getLocalPort();
		}
		// A failed request yields a JSON error beginning with error_code 400 rather than an
		// exception.
		assertTrue(HTTPPost.doPost("http://127.0.0.1:" + closed + "/app/deviceInfo", record).startsWith("{\"error_code\":400}"));
	}
}
