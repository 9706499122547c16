package mobi.cyvara.api;

import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.webkit.JsPromptResult;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mobi.cyvara.gcm.ASPushPlugin;
import mx.dorlelor.apdevice.calib.MainActivity;
import standin.CyvaRaServiceStandIn;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app as Android starts it, with the page's side of Cordova's bridge, and the service stand-in. */
public class TestApp {
	public static final String INFO = "/app/deviceInfo?authToken=tok a1b2@app";
	private static HttpServer service;

	public final MainActivity activity;
	public final SystemWebView webView;
	private final ExposedJsApi bridge;
	private final int secret;

	/** A new app with fresh singletons; the bridge opened as cordova.js opens it. */
	public TestApp() {
		reset();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(100);
		bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", result);
		secret = Integer.parseInt(result.getStringResult());
	}

	/** The singletons a new process starts with, on a device whose ANDROID_ID is a1b2. */
	public static void reset() {
		ReflectionHelpers.setStaticField(CyvaRaIntegrationAPI.class, "instance", null);
		ReflectionHelpers.setStaticField(ASPushPlugin.class, "instance", null);
		CyvaRaServiceStandIn.records.clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
	}

	/** cordova.exec("CyvaRa", action, args): the bridge's answer, status, callback id and payload. */
	public String exec(String action, String args) throws Exception {
		String answer = bridge.exec(secret, "CyvaRa", action, "CyvaRa" + action, args);
		return answer.substring(answer.indexOf(' ') + 1);
	}

	public String initialize(boolean pushEnabled, boolean geolocationEnabled) throws Exception {
		return initialize(settings(pushEnabled, geolocationEnabled));
	}

	public String initialize(JSONObject settings) throws Exception {
		return exec("initialize", new JSONArray().put(settings.toString()).toString());
	}

	public static JSONObject settings(boolean pushEnabled, boolean geolocationEnabled) throws Exception {
		return new JSONObject().put("gcmSenderId", "sender1").put("appToken", "tok").put("appId", "app")
				.put("appVersion", "1.2").put("serviceUrl", serviceUrl())
				.put("pushEnabled", pushEnabled).put("geolocationEnabled", geolocationEnabled);
	}

	public static String serviceUrl() throws IOException {
		if (service == null)
			service = CyvaRaServiceStandIn.start(0);
		return "http://127.0.0.1:" + service.getAddress().getPort();
	}

	/** The settings saved in the app's private file asapigi.prefs. */
	public static JSONObject saved() throws Exception {
		File prefs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "asapigi.prefs");
		return new JSONObject(new String(Files.readAllBytes(prefs.toPath())));
	}

	/** Waits, ten seconds at most, for the stand-in's record under key to hold field. */
	public static JSONObject received(String key, String field) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			JSONObject record = CyvaRaServiceStandIn.records.get(key);
			if (record != null && record.has(field))
				return record;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + field + " at " + key);
	}
}
