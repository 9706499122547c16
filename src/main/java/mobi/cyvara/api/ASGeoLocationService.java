/*
 * A started service that, once started, asks the network location provider for updates and posts
 * each fix. onStartCommand registers this object as the listener. onLocationChanged puts the
 * device uuid, latitude, longitude, accuracy and a deviceLocation URL carrying the app token into
 * a map and hands it to HTTPPostAsyncTask. onDestroy removes the listener again.
 */
package mobi.cyvara.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class ASGeoLocationService extends Service implements LocationListener {
	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service can only be started and stopped.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 60000 ms, one minute, is the minimum-time hint between updates and 0 the minimum
		// distance in metres; START_STICKY asks Android to recreate the service after its process
		// is killed.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0, this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// This reads the manager stored by onStartCommand; removing the listener here leaves the
		// location manager with none, as the integration test checks.
		locationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		CyvaRaIntegrationAPI api = CyvaRaIntegrationAPI.getInstance(this);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("deviceUUID", api.getUuid());
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("accuracy", location.getAccuracy());
		values.put("url", "/app/deviceLocation?authToken=" + api.getAppToken());
		new HTTPPostAsyncTask().execute(values);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
