/*
 * overrideDefault returns a flag; the other two methods receive a Context and a Bundle.
 */
package mobi.cyvara.api;

import android.content.Context;
import android.os.Bundle;

public interface PushMessageObserver {
	boolean overrideDefault();
	void processMessage(Context context, Bundle extras);
	void onMessage(Context context, Bundle extras);
}
