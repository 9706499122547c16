/*
 * Keeps one shared instance. setContext has to be called before getMacAddress, which asks the
 * Wi-Fi manager for the current connection's MAC address.
 */
package mobi.cyvara.api;

import android.content.Context;
import android.net.wifi.WifiManager;

public class ASMacAddress {
	private static ASMacAddress instance;
	private Context context;

	public static ASMacAddress getInstance() {
		if (instance == null)
			instance = new ASMacAddress();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
