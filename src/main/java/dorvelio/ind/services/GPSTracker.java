package dorvelio.ind.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Localizacao do aparelho para o log de uso (DAOLogUse). Da a ultima localizacao conhecida, do GPS
 * ou da rede, sem esperar por uma nova: o log e gravado na thread principal, dentro de uma
 * transacao do Realm.
 */
public class GPSTracker {
	private Context context;
	private Location location;
	private double latitude = 0;
	private double longitude = 0;

	public GPSTracker(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no provider has a location, or when the app lacks the location
	 * permission; latitude and longitude then stay 0.
	 */
	public Location getLocation() {
		try {
			boolean permissaoFina = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean permissaoAproximada = permissaoFina || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			// The GPS provider needs the fine permission; the network provider either one.
			if (permissaoFina && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null && permissaoAproximada && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return location;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
