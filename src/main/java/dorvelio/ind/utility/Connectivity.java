/*
 * Reports whether the device has a connected active network, and whether that network is Wi-Fi,
 * from the ConnectivityManager alone. Both checks share getNetworkInfo, and a null active network
 * counts as not connected.
 */
package dorvelio.ind.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Estado da rede pelo ConnectivityManager, sem acessar o servidor (Network.isConnected e quem
 * testa o servidor).
 */
public final class Connectivity {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private Connectivity() {
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return (info != null && info.isConnected());
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
