/*
 * Runs a background sync service that, once started, fires LoopTask on a Timer every 30 minutes.
 * When online, LoopTask reads the current user and agency from Repositorio and copies two of the
 * agency's fields into shared fields. It then starts an async check of the server's update time,
 * uploads stored usage logs and refreshes per-agency permissions and the license-expiry record.
 * When offline, it keeps a license record and marks it expired once the last check is more than 7
 * days old. Bound clients register a SincServiceNotify callback through the binder stub.
 */
package dorvelio.ind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.DAOs.DAOPermissionUdid;
import dorvelio.ind.api.SincServiceApi;
import dorvelio.ind.api.SincServiceNotify;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.LicenseValidity;
import dorvelio.ind.models.LogUse;
import dorvelio.ind.models.Permission;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.LogJSON;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class BeViewSincService extends Service { 
	/**
	 * Interval in milliseconds (1800000 ms = 30 minutes), used as both the first delay and the
	 * period, so the first run comes 30 minutes after start.
	 */
	private static long tempoRepeticao = 1800000;
	/**
	 * Set by a bound client through the binder; each call replaces the previous callback.
	 */
	private SincServiceNotify callBackLocal;
	/**
	 * A single TimerTask instance, which java.util.Timer can schedule only once, so startTimer
	 * must never schedule it twice.
	 */
	private LoopTask loopTask = new LoopTask();
	private Timer timerControl;
	/**
	 * Copied from the agency's data_ultima_alteracao on each online run; while it stays empty,
	 * onPostExecute makes no comparison.
	 */
	private String data_ultima_atualizacao="";
	/**
	 * Copied from the agency's idioma_padrao; only "1" allows the update notification.
	 */
	private String chamar="0";

	/**
	 * The stub's only method stores the client's callback.
	 */
	private final SincServiceApi.Stub sincServiceBinder = new SincServiceApi.Stub(){
		@Override
		public void setServiceCommunicationInterface(SincServiceNotify activityCallBack) throws RemoteException {
			callBackLocal = activityCallBack; 
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return sincServiceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Repeated start commands reuse the existing timer because startTimer returns early once
		// timerControl is set.
		startTimer();
		Log.d("Sinc Service", "servi\u0413\u00a7o iniciado");
		return START_STICKY;
	}


	public void startTimer() {
		try {

			// The null check keeps loopTask from being scheduled a second time.
			if ( timerControl == null ) {
				timerControl = new Timer("SincronizaTaskTimer");
				timerControl.schedule(loopTask, tempoRepeticao, tempoRepeticao);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts a notification that opens MainActivity with the "abre_painel_sincronia" extra; codigo
	 * is the notification id, so posting with the same id replaces the earlier one.
	 */
	private void showNotification(String conteudo, int codigo) {

		try {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.ic_launcher_2);
			mBuilder.setContentTitle("Beview");
			mBuilder.setContentText(conteudo);
			mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL; 
			mBuilder.setAutoCancel(true);

			Intent resultIntent = new Intent(this, MainActivity.class);
			resultIntent.putExtra("abre_painel_sincronia", true);
			// Adds MainActivity's parent activities beneath it, so Back from the opened screen
			// follows the declared hierarchy.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);

			stackBuilder.addNextIntent(resultIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0,
					PendingIntent.FLAG_UPDATE_CURRENT
					);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager notificationManager = (NotificationManager)
					getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(codigo, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// restart the service whenever it is destroyed
		Intent ss = new Intent(getApplicationContext(), BeViewSincService.class);
		getApplicationContext().startService(ss);
	}

	/**
	 * Appends the agency id to API_UPDATED_AT and runs the request in the background;
	 * onPostExecute handles the reply.
	 */
	private void verifyUpdated_at(long id){
		try {
			String url = Constants.API_UPDATED_AT + id;
			new VerificaVersionTask().execute(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class VerificaVersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			String resposta="";
			String urlString = urls[0];
			HttpClient httpclient = new DefaultHttpClient();

			HttpGet httpget = new HttpGet(urlString);

			try {
				HttpResponse response = httpclient.execute(httpget);

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					if(response.getStatusLine().getStatusCode() == 404){
						resposta=null;
					}
					else{
						InputStream instream = entity.getContent();
						resposta=toString(instream);
					}
				}
			} catch (Exception e) {
				Log.e("DEVMEDIA", "Falha ao acessar Web service", e);
			}

			return resposta;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				
				// Compares only when both the server time and the local time are non-empty
				// strings.
				if(result!= null && !result.equals("") && !data_ultima_atualizacao.equals("")){
					
					String data_atual=data_ultima_atualizacao;
					String data_alteracao=result;
					Date date_atual=null;Date date_alteracao=null;
					// Both strings must match "yyyy-MM-dd HH:mm:ss".
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						date_atual = formatter.parse(data_atual);
						date_alteracao = formatter.parse(data_alteracao);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// server data is newer than the local copy: notify once and clear the flag
					if(date_atual.after(date_alteracao)==false && chamar.equals("1") && !date_atual.equals(date_alteracao)){
						showNotification(getResources().getString(R.string.sinc_service_existem_imoveis), 0);
						Repositorio rep = new Repositorio(getApplicationContext());
						Usuario user = rep.buscarUsuarioAtual();
						Imobiliaria imobiliaria_atual = rep.buscarImobiliariaAtual(user.email);
						// Writing "0" back to idioma_padrao means the next run copies "0" into
						// chamar, so the notice is not repeated.
						imobiliaria_atual.idioma_padrao="0";
						rep.atualizarImobiliaria("id = ? ", new String[] { String.valueOf(imobiliaria_atual.id)},imobiliaria_atual);
						rep.fechar();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  

		/**
		 * Reads 1024-byte chunks until read returns no more bytes, then decodes them with the
		 * platform's default charset.
		 */
		private String toString(InputStream is) throws IOException {
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int lidos;
			while ((lidos = is.read(bytes)) > 0) {
				baos.write(bytes, 0, lidos);
			}
			return new String(baos.toByteArray());
		}
	}

	private class LoopTask extends TimerTask{
		@Override
		public void run() {
			try {
				// timerControl repeats this task on its one thread, which keeps the Looper of the first run.
				if (Looper.myLooper() == null)
					Looper.prepare();
				// Online branch: every server step below runs only when Network reports a
				// connection.
				if(Network.isConnected(getBaseContext())){
					Repositorio rep = new Repositorio(getApplicationContext());
					Usuario user = rep.buscarUsuarioAtual();
					Imobiliaria imobiliaria_atual = rep.buscarImobiliariaAtual(user.email);
					// These copies are set before verifyUpdated_at runs, so its reply is compared
					// against this run's values.
					data_ultima_atualizacao=imobiliaria_atual.data_ultima_alteracao;
					chamar=imobiliaria_atual.idioma_padrao;

					verifyUpdated_at(imobiliaria_atual.id);
					 
					try {
						DAOLogUse dao=new DAOLogUse();
						List<LogUse> list = dao.findAllLogUse();
						// A null or empty log list skips the upload.
						if(list!=null){
							if( list.size()>0){
								// Serializes every stored log into one JSON body; sendPost deletes
								// the logs only after a successful reply.
								String JSON=new LogJSON(list).geraJSONLog();
								sendPost("http://sync.example/user/use-log",JSON, dao);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Has its own try so that a failed log upload does not stop the permission
						// refresh.
						getUdidPermission(user,imobiliaria_atual);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// getUdidPermission only queues the request; its callback uses the captured
					// user and agency objects, not rep.
					rep.fechar();
				}
				else{
					// offline: mark the license as expired once the last check is older than 7 days
					DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
					// The first record is treated as the last license check.
					List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();

					// With no record yet, a non-expired record stamped with the current time
					// starts the 7-day window.
					if(list.size()==0){
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date=new Date();
						daoLicenseValidity.insertLogUse(false, formatter.format(date));
					}
					else{
						try {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String last=list.get(0).getDate_time();
							Date last_date= (Date)formatter.parse(last);
							Date date=new Date();
							// setDate normalizes a day below 1 into the previous month, so on day
							// 3 it moves back to the matching day of the prior month.
							date.setDate(date.getDate()-7);
							// Formatting and parsing again drops the milliseconds, so the
							// comparison is made to the second, as the stored text is.
							String now=formatter.format(date);
							date = (Date)formatter.parse(now);
							if(date.after(last_date)){
								daoLicenseValidity.deleteAllLicenseValidity();
								// The expired record keeps the old timestamp, so later offline
								// runs still measure from the same moment.
								daoLicenseValidity.insertLogUse(true, last);
							}	

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs synchronously on the timer thread, so the loop waits for the upload before it refreshes
	 * permissions.
	 */
	private void sendPost(String url, String fjson , final DAOLogUse dao) {

		String result="";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			StringEntity se = new StringEntity(fjson);

			httpPost.setEntity(se);

			httpPost.setHeader("Accept", "application/json");

			httpPost.setHeader("Content-type", "application/json");

			HttpResponse httpResponse = httpclient.execute(httpPost);
			// Any status below 300 clears all stored logs, while on failure the logs stay and are
			// sent together on a later run.
			if(httpResponse.getEntity().getContent()!=null && httpResponse.getStatusLine().getStatusCode() < 300){
				dao.deleteAllLogUse();
			}
			System.out.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ion performs the GET for this user's email asynchronously, and the callback parses the
	 * "real_estate_udid" object whose keys are agency ids.
	 */
	private void getUdidPermission(final Usuario user,final Imobiliaria imobiliaria_atual){
		try {
			String s = "http://sync.example/real-estate-udid?email="+user.email;

			Ion.with(getBaseContext())
			.load("GET", s)
			.asString()
			.setCallback(new FutureCallback<String>() {
				@Override
				public void onCompleted(Exception e, String result) {
					if(e==null){
						try {
							JSONObject jObj = new JSONObject(result);
							jObj = jObj.getJSONObject("real_estate_udid");
							Iterator<?> keys = jObj.keys();
							DAOPermissionUdid daoPermissionUdid = new DAOPermissionUdid();
							// Clears all stored permissions before parsing, so the response
							// replaces the stored set.
							daoPermissionUdid.deleteAllPermissionUdid();

							while(keys.hasNext() ) {
								String key = (String)keys.next();
								Object c = jObj.get(key);
								// Only object values are processed, and each key is parsed with
								// Long.parseLong as the agency id.
								if (  c instanceof JSONObject) {
									String imobiliaria = jObj.getString(key);
									JSONObject object2 = new JSONObject(imobiliaria);
									JSONArray jArray3 = object2.getJSONArray("permissions");
									RealmList<Permission> permissionRealmList = new RealmList<Permission>();
									for (int i = 0; i < jArray3.length(); i++) {
										JSONObject object3 = jArray3.getJSONObject(i);
										Permission permission = new Permission();
										permission.setId(object3.getLong("id"));
										permission.setAlias(object3.getString("alias"));
										permissionRealmList.add(permission);

										// For the current agency this check runs once per
										// permission entry, each time writing a new record; an
										// agency with no permissions gets no check.
										if(String.valueOf(imobiliaria_atual.id).equals(key)){
											// Formatting and parsing again cuts the current time
											// down to Constants.dateFormat's precision, so it
											// compares at the same precision as the expiry date.
											String dataAtual = Constants.dateFormat.format(new Date());
											Date atual = Constants.dateFormat.parse(dataAtual);
											try {
												if(object2.getString("udid_expiration_date")!=null){
													Date vencimento  = Constants.dateFormat.parse(object2.getString("udid_expiration_date"));
													if(atual.after(vencimento)){
														saveDaoLicence(true);
													}
													else{
														saveDaoLicence(false);
													}	
												}
												else{
													saveDaoLicence(false);
												}
											} catch (Exception ee) {
												// A missing or unparsable expiry date records the
												// license as not expired.
												saveDaoLicence(false);
												ee.printStackTrace();
											}
										}
									}
									// Stores the agency's permissions under the user's udid_id,
									// the agency id taken from the key, and the email.
									daoPermissionUdid.insertPermissionUdid(user.udid_id, Long.parseLong(key), user.email, permissionRealmList);
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} 
			});
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Replaces every license record with one holding the expired flag and the current time, which
	 * the offline branch later reads as the last check.
	 */
	private void saveDaoLicence(boolean expired) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String now = formatter.format(date);
		DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
		daoLicenseValidity.deleteAllLicenseValidity();
		daoLicenseValidity.insertLogUse(expired,now);
	}
}
