package mobi.cyvara.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * This {@link BroadcastReceiver } receives registration id from GCM servers and
 * delivers the message to the {@link GCMIntentService}.
 */
public class ASGCMBroadcastReceiver extends GCMBroadcastReceiver {

	/**
	 * The returned name must stay the fully qualified name of the intent service; renaming or
	 * moving that class stops message delivery.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "mobi.cyvara.gcm.GCMIntentService";
	}
}
