/*
 * Process-wide singleton that holds the app configuration, persists it as JSON in a private file,
 * and drives device reporting, push and geolocation. getInstance builds it once and loads any
 * saved preferences; callers then apply a property map, which assigns the fields and saves them.
 * startup saves, posts device details through HTTPPostAsyncTask, and registers push and starts
 * ASGeoLocationService when their flags allow. shutdown clears both flags, saves, and stops both.
 * setContext passes the context to the push, MAC-address and device helpers and recreates the
 * network and telephony managers.
 */
package mobi.cyvara.api;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mobi.cyvara.gcm.ASPushPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class CyvaRaIntegrationAPI{
	public static final String TAG = "CyvaRaIntegrationAPI";
	public static final String CONTEXT="context";
	public static final String GCM_SENDER_ID="gcmSenderId";
	public static final String APP_TOKEN="appToken";
	public static final String APP_VERSION="appVersion";
	public static final String APP_ID="appId";
	public static final String SERVICE_URL="serviceUrl";
	public static final String PUSH_MESSAGE_OBSERVER="pushMessageObserver";
	public static final String USER="user";
	public static final String GEOLOCATION_ENABLED="geolocationEnabled";
	public static final String PUSH_ENABLED="pushEnabled";
	public static final String API_VERSION = "apiVersion";
	
	/**
	 * HTTPPostAsyncTask reads the service URL through getInstance(null), so this instance must
	 * exist before any post is sent.
	 */
	private static CyvaRaIntegrationAPI instance;

	public static String DEFAULT_SERVICE_URL = "https://api.service.example";
	// following settings have to be persisted
	private String gcmSenderId;
	private String appToken;
	private String appVersion;
	private String appId;
	private String apiVersion;
	private String serviceUrl;
	private String uuid;
	/**
	 * Both flags default to true, and fromJSON restores true when a key is missing, so both
	 * features stay on unless switched off.
	 */
	private Boolean geolocationEnabled=true;
	private Boolean pushEnabled=true;

	// these are transient
	private Context context;
	private PushMessageObserver pushMessageObserver;
    private ASNetworkManager networkManager;
	private ASTelephonyManager telephonyManager;
	private ASUser user;
	

	// preferences filename
	private static final String prefsFile = "asapigi.prefs";

	/**
	 * The context is set first because loadPreferences opens the file through it. Any failure
	 * other than a missing file is printed and can leave the fields partly loaded.
	 */
	public CyvaRaIntegrationAPI(Context context) {
		setContext(context);
		try {
			loadPreferences();
		} catch (FileNotFoundException e) {
			// no preferences saved yet
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Not synchronized. The context argument counts only on the first call; later calls return the
	 * existing instance unchanged.
	 */
	public static CyvaRaIntegrationAPI getInstance(Context context) {
		if (instance == null) {
			instance = new CyvaRaIntegrationAPI(context);
		}
		return instance;
	}

	public void initializeWithProperties(Map<String, Object> properties) {
		// serviceUrl and apiVersion are reset before the map is applied, so a saved serviceUrl is
		// replaced by the default unless the map carries SERVICE_URL again.
		serviceUrl = DEFAULT_SERVICE_URL;
		apiVersion = "15000";
		
		
		setProperties(properties);

	}

	/**
	 * Applies only the keys present, casting each value, so a value of the wrong type throws
	 * ClassCastException before anything is saved. A failed save is only printed.
	 */
	public void setProperties(Map<String, Object> properties) {
		if (properties.containsKey(CONTEXT)){
			setContext((Context)properties.get(CONTEXT));
		}
		if (properties.containsKey(GCM_SENDER_ID)) {
			setGcmSenderId((String) properties.get(GCM_SENDER_ID));
		}
		if (properties.containsKey(APP_TOKEN)) {
			setAppToken((String) properties.get(APP_TOKEN));
		}
		if (properties.containsKey(APP_VERSION)) {
			setAppVersion((String) properties.get(APP_VERSION));
		}
		if (properties.containsKey(APP_ID)) {
			setAppId((String) properties.get(APP_ID));
		}
		if (properties.containsKey(USER)) {
			setUser((ASUser) properties.get(USER));
		}
		if (properties.containsKey(SERVICE_URL)) {
			setServiceUrl((String) properties.get(SERVICE_URL));
		}
		if (properties.containsKey(PUSH_MESSAGE_OBSERVER)) {
			setPushMessageObserver((PushMessageObserver) properties
					.get(PUSH_MESSAGE_OBSERVER));
		}
		if (properties.containsKey(PUSH_ENABLED)) {
			setPushEnabled((Boolean) properties
					.get(PUSH_ENABLED));
		}
		if (properties.containsKey(GEOLOCATION_ENABLED)) {
			setGeolocationEnabled((Boolean) properties
					.get(GEOLOCATION_ENABLED));
		}
		// save preferences
		try {
			this.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startup() {
		// save preferencs
		try {
			this.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// update the device info
		this.updateDeviceInfo();
		// start push notifications
		if (getPushEnabled()){
			// Push and geolocation start only when their flags are true. shutdown persists both
			// flags as false, so after a shutdown they stay off, even across restarts, until
			// setProperties turns them on again.
			ASPushPlugin.getInstance().register(this.getGcmSenderId());
		}
		// start geolocation
		if (getGeolocationEnabled())
		{
			Intent myIntent = new Intent(context, ASGeoLocationService.class);
			context.startService(myIntent);

		}

	}
	public void shutdown(){
		// The flags are cleared and saved before stopping, whereas push unregistration and the
		// service stop run unconditionally.
		this.setGeolocationEnabled(false);
		this.setPushEnabled(false);
		// save preferencs
		try {
			this.savePreferences();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ASPushPlugin.getInstance().unregister();
		Intent myIntent = new Intent(context, ASGeoLocationService.class);
		context.stopService(myIntent);
	}

	/**
	 * Builds the map for HTTPPostAsyncTask: the task consumes the url and callback entries, sends
	 * every other entry as a JSON field, and drops null values such as an unset appId. The post
	 * runs in the background, so this method returns before the server answers.
	 */
	public void updateDeviceInfo() {
		Map<String, String> device = ASDevice.getInstance().getProperties();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("deviceUUID", device.get("uuid"));
		values.put("deviceName", device.get("model"));
		values.put("devicePlatform", device.get("platform"));
		values.put("deviceVersion", device.get("version"));
		values.put("appVersion", this.getAppVersion());
		values.put("appId", this.getAppId());
		values.put("apiVersion", this.getApiVersion());
		values.put("lang", device.get("lang"));
		values.put("mac", ASMacAddress.getInstance().getMacAddress());
		if (ASPushPlugin.getInstance().getRegid()!=null){
			values.put("messagingToken",
					ASPushPlugin.getInstance().getRegid());
		}

		// User fields come only from an ASUser set during this process, because the user is never
		// written to the preferences file.
		if (this.getUser() != null) {
			values.put("userEmail", this.getUser().getEmail());
			values.put("userFirstname", this.getUser().getFirstname());
			values.put("userLastname", this.getUser().getLastname());
			values.put("userGender", this.getUser().getGender());
			values.put("userBirthdate", this.getUser().getBirthdate());
		}
		// Relative path; the task prefixes getServiceUrl(), giving serviceUrl +
		// "/app/deviceInfo?authToken=" + appToken.
		values.put("url", "/app/deviceInfo?authToken=" + this.getAppToken());
		values.put("callback", new HTTPPostObserver() {

			@Override
			public void onPost(String result) {
				if (result != null && result.length() > 0) {
					Log.d(TAG, "Device Info updated");
				}
			}
		});

		new HTTPPostAsyncTask().execute(values);

	}
	public String getApiVersion(){
		return apiVersion;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each call replaces the network and telephony managers with new instances, and the new
	 * telephony manager has not started monitoring.
	 */
	public void setContext(Context context) {
		this.context = context;
		ASPushPlugin.getInstance().setContext(context);
		ASMacAddress.getInstance().setContext(context);
		ASDevice.getInstance();
		this.networkManager =new ASNetworkManager(this.context);
		this.telephonyManager=new ASTelephonyManager(this.context);
	}

	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public void setGcmSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public ASUser getUser() {
		return user;
	}

	public void setUser(ASUser user) {
		this.user = user;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	public ASNetworkManager getNetworkManager(){
		return this.networkManager;
	}

	public PushMessageObserver getPushMessageObserver() {
		return pushMessageObserver;
	}

	public void setPushMessageObserver(PushMessageObserver pushMessageObserver) {
		this.pushMessageObserver = pushMessageObserver;
	}

	/**
	 * org.json's put removes a key whose value is null, so unset fields are missing from the file
	 * and read back as null by fromJSON.
	 */
	private String toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("gcmSenderId", gcmSenderId);
		json.put("appToken", appToken);
		json.put("appVersion", appVersion);
		json.put("apiVersion", apiVersion);
		json.put("appId", appId);
		json.put("serviceUrl", serviceUrl);
		json.put("uuid", uuid);
		json.put("geolocationEnabled", geolocationEnabled);
		json.put("pushEnabled", pushEnabled);
		// user will not be persisted
		return json.toString();
	}

	/**
	 * Every field is overwritten: a missing key sets a string to null and a flag to true.
	 */
	private void fromJSON(String string) throws JSONException {
		JSONObject json = new JSONObject(string);
		gcmSenderId = json.has("gcmSenderId") ? json.getString("gcmSenderId")
				: null;
		appToken = json.has("appToken") ? json.getString("appToken") : null;
		appVersion = json.has("appVersion") ? json.getString("appVersion")
				: null;
		apiVersion = json.has("apiVersion") ? json.getString("apiVersion")
				: null;
		appId = json.has("appId") ? json.getString("appId") : null;
		serviceUrl = json.has("serviceUrl") ? json.getString("serviceUrl")
				: null;
		uuid = json.has("uuid") ? json.getString("uuid")
				: null;
		geolocationEnabled = json.has("geolocationEnabled") ? json.getBoolean("geolocationEnabled")
				: true;
		pushEnabled = json.has("pushEnabled") ? json.getBoolean("pushEnabled")
				: true;
	}

	public void savePreferences() throws IOException, JSONException {

		FileOutputStream fos = context.openFileOutput(prefsFile,
				context.MODE_PRIVATE);
		fos.write(toJSON().getBytes());
		fos.close();

	}

	private void loadPreferences() throws IOException, JSONException {
		FileInputStream fis = context.openFileInput(prefsFile);
		InputStreamReader inputStreamReader = new InputStreamReader(fis);
		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			sb.append(line);
		}
		fis.close();

		fromJSON(sb.toString());

	}

	public Boolean getGeolocationEnabled() {
		return geolocationEnabled;
	}

	public void setGeolocationEnabled(Boolean geolocationEnabled) {
		this.geolocationEnabled = geolocationEnabled;
	}

	public Boolean getPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(Boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	/**
	 * Computed once, then cached. Because uuid is persisted, a value stored earlier wins even if
	 * appId changes later.
	 */
	public String getUuid() {
		if (this.uuid ==null){
			this.uuid=buildUuid();
		}
		return uuid;
	}
	public String buildUuid(){
		if (this.uuid ==null){
			this.uuid=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			if (appId != null && ! appId.equals("cyvara")){
				uuid +="@"+appId;
			}
		}
		return uuid;
	}

	public ASTelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	

}
