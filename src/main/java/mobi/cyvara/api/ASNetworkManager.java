/*
 * Stores the Context it is constructed with and adds no other behaviour.
 */
package mobi.cyvara.api;

import android.content.Context;

public class ASNetworkManager {
	private Context context;

	public ASNetworkManager(Context context) {
		this.context = context;
	}
}
