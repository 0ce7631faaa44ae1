package dorvelio.ind.utility;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Holds network helpers: a server reachability check, GPS status, the Wi-Fi MAC address and the
 * active network type. isConnected first asks the ConnectivityManager. If a network is active, it
 * starts a thread that fetches the server home page and polls every 300 ms until that thread
 * clears the wait flag. The volatile static flags carry the result and the timeout signal between
 * the two threads.
 */
public final class Network {

	private Network() {
	}

	/**
	 * Written by the worker thread and read by the polling caller; volatile makes each write
	 * visible across threads.
	 */
	private static volatile boolean timeout = false;
	private static volatile boolean wait = true;
	private static volatile boolean conectado = false;
	
	public static boolean isConnected(Context context) throws SocketTimeoutException
    {	
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Cleared on each call so an earlier timeout does not raise an exception now.
		timeout = false;
		
		if(activeNetInfo != null){
			if(activeNetInfo.isConnected()){
				conectado = true;
			}
			else{
				conectado = false;
			}
		}else{
			conectado = false;
		}
		
		if(conectado){
			try{				
				// Set before the thread starts so the poll loop below cannot see a stale false and
				// return early.
				wait = true;
				
				// checks the server is reachable; the caller waits until the thread finishes
				Thread t = new Thread(new Runnable() {					
					@Override
					public void run() {						
						try{							
					        URL url = new URL("http://gerenciador.example/");
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setUseCaches(false);
						    conn.setDoInput(true);
						    // Each limit is 5 seconds; exceeding one sets the timeout flag instead
						    // of just reporting no connection.
						    conn.setConnectTimeout(5000);
						    conn.setReadTimeout(5000);
						    conn.connect();
						  
						    String retorno = getRetorno(conn.getInputStream());
						    // The page must have more than 50 characters once its lines are
						    // joined; a shorter body counts as unreachable.
						    if(retorno.length()>50){
						    	conectado = true;
						    }else{
						    	conectado = false;
						    }
						    wait = false;
						}catch (java.net.SocketTimeoutException ex) {
							timeout = true;
							wait = false;
							conectado = false;
						}
						catch (Exception ex) {	
							ex.printStackTrace();		
							wait = false;
							conectado = false;
						}
					}
				});
				t.start();
				
				// Blocks the caller until the worker clears the flag, which every catch branch in
				// the worker also does.
				while(wait){
					Thread.sleep(300);
				}							
			 }catch (Exception ex) {            
				ex.printStackTrace();
				conectado = false;
			}
		}
		
		// A timeout is reported as an exception rather than as false, so callers can tell a slow
		// server from no connection.
		if (timeout) {
			throw new java.net.SocketTimeoutException();
		}
		
		
		return conectado;
		
     }
	
		/**
		 * Joins the lines without separators; a read error stops early and returns whatever was
		 * read so far.
		 */
		private static String getRetorno(InputStream stm) {		
			    BufferedReader leitor = new BufferedReader(new InputStreamReader(stm));
			    StringBuilder strB = new StringBuilder();
			    String linhaAtual;
			    try {
					while((linhaAtual = leitor.readLine()) != null) {
					    strB.append(linhaAtual);
					}
			    } catch (IOException e) {
			    	
			    }
			    return strB.toString();
		}

	public static boolean gpsEnabled(Context ctx) {
		
		LocationManager service = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		
		//verificar se o gps está habilitado
		return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
	}
	
	public static String getMacAdress(Context ctx){
		// Returned unchanged when the Wi-Fi service, its connection info or the address lookup
		// fails.
		String mac = "falha_ao_obter_mac";
		try{
			WifiManager wimanager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		    // Colons are removed, so "02:00:00:00:00:00" becomes "020000000000".
		    String macAddress = wimanager.getConnectionInfo().getMacAddress().replaceAll(":","");
		    mac = macAddress;
		}catch(Exception ex){
		}		
		
		return mac;
	}
	
	public static int getNetworkType(Context ctx){
		// Stays -1 when there is no active network, because ni is null and the exception is
		// caught, or when any lookup fails. Otherwise it holds the ConnectivityManager type
		// constant.
		int retorno = -1;
		try{
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			TelephonyManager telManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			retorno = ni.getType();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return retorno;
	}
}
