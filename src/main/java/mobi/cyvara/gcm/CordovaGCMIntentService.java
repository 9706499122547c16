package mobi.cyvara.gcm;

/**
 * The Cordova app's name for {@link GCMIntentService}, which CordovaGCMBroadcastReceiver starts.
 */
public class CordovaGCMIntentService extends GCMIntentService {
}
