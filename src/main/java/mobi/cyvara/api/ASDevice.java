/*
 * Keeps one lazily created shared instance and, on each getProperties call, builds a fresh map of
 * device facts: the integration API's uuid, the build model, a fixed "Android" platform, the OS
 * release and the default locale's language.
 */
package mobi.cyvara.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ASDevice {
	private static ASDevice instance;

	public static ASDevice getInstance() {
		if (instance == null)
			instance = new ASDevice();
		return instance;
	}

	public Map<String, String> getProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("uuid", CyvaRaIntegrationAPI.getInstance(null).getUuid());
		properties.put("model", Build.MODEL);
		properties.put("platform", "Android");
		properties.put("version", Build.VERSION.RELEASE);
		properties.put("lang", Locale.getDefault().getLanguage());
		return properties;
	}
}
