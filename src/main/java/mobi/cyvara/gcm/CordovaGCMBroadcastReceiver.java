package mobi.cyvara.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * This {@link BroadcastReceiver } receives registration id from GCM servers and
 * delivers the message to the {@link CordovaGCMIntentService}.
 */
public class CordovaGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must stay the fully qualified name of CordovaGCMIntentService, or messages never reach
		// it.
		return "mobi.cyvara.gcm.CordovaGCMIntentService";
	}
}
