/*
 * Holds GCM registration state for the app. register stores the sender id and asks GCMRegistrar to
 * register the held context, and unregister asks it to unregister that context. The lifecycle
 * callbacks track whether the activity is visible. The shared object from getInstance uses the
 * no-argument constructor, which marks it foreground but leaves the context null. register and
 * unregister pass that context to GCMRegistrar, so setContext should be called first; isActive
 * reports whether it has been.
 */
package mobi.cyvara.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class ASPushPlugin extends Activity {

	public static final String TAG = "PushPlugin";

	private static ASPushPlugin instance;

	private String gSenderID;
	private String regid;
	private Bundle gCachedExtras = null;
	private boolean gForeground = false;
	private Context context;

	public ASPushPlugin() {
		this.gForeground = true;
	}

	public ASPushPlugin(Context context) {
		this.context = context;
	}

	/**
	 * Creates the shared instance on the first call only, and every later call returns that same
	 * object.
	 */
	public static ASPushPlugin getInstance() {
		if (instance == null)
			instance = new ASPushPlugin();
		return instance;
	}

	public boolean unregister() {
		GCMRegistrar.unregister(context);
		Log.v(TAG, "UNREGISTER");
		return true;
	}

	public boolean register(String data) {
		Log.v(TAG, "execute: data=" + data);
		boolean result = false;

		// An exception from registration is logged and gives a false result instead of propagating
		// to the caller.
		try {
			gSenderID = data;
			GCMRegistrar.register(context, gSenderID);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "execute: Got Exception ", e);
		}

		if (gCachedExtras != null) {
			Log.v(TAG, "sending cached extras");
			gCachedExtras = null;
		}

		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		gForeground = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		gForeground = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gForeground = false;
	}

	public void sendJavascript(JSONObject _json) {
	}

	public void sendExtras(Bundle extras) {
	}

	public boolean isActive() {
		return context != null;
	}

	public boolean isInForeground() {
		return gForeground;
	}

	public String getgSenderID() {
		return gSenderID;
	}

	public void setgSenderID(String gSenderID) {
		this.gSenderID = gSenderID;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getRegid() {
		return regid;
	}

	public void setRegid(String regid) {
		this.regid = regid;
	}

}
