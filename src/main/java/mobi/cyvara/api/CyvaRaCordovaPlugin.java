/*
 * Cordova bridge that maps JavaScript actions onto the CyvaRaIntegrationAPI singleton. execute
 * matches the action string: getInfo answers with a fixed message, and initialize parses the first
 * argument as JSON text and forwards its recognised keys as a property map. startup and shutdown
 * call the API methods of the same name. Each handled action replies through
 * callbackContext.success with a result object. initialize must run before startup or shutdown,
 * because only initialize assigns the api field.
 */
package mobi.cyvara.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyvaRaCordovaPlugin extends CordovaPlugin {
	private CyvaRaIntegrationAPI api;
	 /**
     * 
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * 
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	
    /**
     * Uses the application context rather than the Activity, because the singleton that keeps this
     * context outlives any single Activity.
     */
    private Context getApplicationContext(){
		return this.cordova.getActivity().getApplicationContext();
	}
    @Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if ("getInfo".equals(action)) {
			// callbackContext is used to send a return object back to
			// Javascript
			JSONObject r = new JSONObject();
			r.put("result", "all good for now");
			callbackContext.success(r);

		} else if ("initialize".equals(action)) {
			JSONObject r = new JSONObject();
			System.out.println(args);
			// args[0] must be a JSON string, not a JSON object; malformed text throws
			// JSONException out of execute.
			JSONObject json = new JSONObject(args.getString(0));
			api=CyvaRaIntegrationAPI.getInstance(this.getApplicationContext());
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put(CyvaRaIntegrationAPI.CONTEXT, this.getApplicationContext());
			// Only keys present in the JSON are copied, so absent ones keep the values the API
			// already holds, such as loaded preferences. serviceUrl is the exception, because
			// initializeWithProperties resets it to the default first.
			if(json.has("gcmSenderId"))
				properties.put(CyvaRaIntegrationAPI.GCM_SENDER_ID, json.getString("gcmSenderId"));
			if(json.has("appToken"))
				 properties.put(CyvaRaIntegrationAPI.APP_TOKEN, json.getString("appToken"));
			if(json.has("appId"))
				properties.put(CyvaRaIntegrationAPI.APP_ID, json.getString("appId"));
			if(json.has("appVersion"))
				properties.put(CyvaRaIntegrationAPI.APP_VERSION, json.getString("appVersion"));
			if(json.has("geolocationEnabled"))
				properties.put(CyvaRaIntegrationAPI.GEOLOCATION_ENABLED, json.getBoolean("geolocationEnabled"));
			if(json.has("pushEnabled"))
				properties.put(CyvaRaIntegrationAPI.PUSH_ENABLED, json.getBoolean("pushEnabled"));
			if(json.has("serviceUrl"))
				properties.put(CyvaRaIntegrationAPI.SERVICE_URL, json.getString("serviceUrl"));
			// This observer only prints the extras it receives and answers false from
			// overrideDefault.
			properties.put(CyvaRaIntegrationAPI.PUSH_MESSAGE_OBSERVER, new PushMessageObserver() {
				
				@Override
				public void processMessage(Context context, Bundle extras) {
					System.out.println("processMessage: "+extras.toString());
				}
				
				@Override
				public boolean overrideDefault() {
					return false;
				}
				
				@Override
				public void onMessage(Context context, Bundle extras) {
					System.out.println("onMessage: "+extras.toString());
				}
			});
			api.initializeWithProperties(properties);
			r.put("result", "ok");
			callbackContext.success(r);
		} else if ("startup".equals(action)) {
			JSONObject r = new JSONObject();
			api.startup();
			r.put("result", "ok");
			callbackContext.success(r);
		}  else if ("shutdown".equals(action)) {
			JSONObject r = new JSONObject();
			api.shutdown();
			r.put("result", "ok");
			callbackContext.success(r);
		}else {
			// Returning false tells Cordova that this plugin does not handle the action.
			return false;
		}

		return true;
	}

}
