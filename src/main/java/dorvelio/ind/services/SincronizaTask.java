package dorvelio.ind.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.WindowManager;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.MainActivity;
import dorvelio.ind.R;
import dorvelio.ind.TelaDetalhesImovelActivity;
import dorvelio.ind.TelaPrincipalActivity;
import dorvelio.ind.api.SincServiceNotify;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.PainelGerenciadorFragment;
import dorvelio.ind.fragments.PainelSincroniaFragment;
import dorvelio.ind.interfaces.NotificaUsuarioListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.LogUse;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.JData;
import dorvelio.ind.utility.LogJSON;
import dorvelio.ind.utility.Network;
import dorvelio.ind.utility.SynchronizationLogJSON;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Integer params are never read, and doInBackground returns null. A published progress value
 * is either a running count or a percentage; the stage shown beside it comes from the etapa field,
 * not from the published values.
 */
public class SincronizaTask extends AsyncTask<Integer, Integer, Integer> {

	private Repositorio repositorio;
	private Downloader downloader;
	private Context context;
	private Usuario usuario;
	private Imobiliaria imobiliaria;
	private SincServiceNotify sincServiceNotify;
	/**
	 * Stage code shown by the panel. It is 0 while pages are listed, 5 during removal, 1 while
	 * files download and 2 once listing ends or a license or error path stops it; onPostExecute
	 * sends 3 itself. It is written on the worker thread and read when the UI thread handles an
	 * update.
	 */
	public int etapa = 0;
	/**
	 * Modification stamp chosen in sincronizarImobiliaria. onPostExecute stores it only when
	 * nothing changed, and it stays empty when the server answer was skipped.
	 */
	private String imobiliaria_data = "";
	public boolean existe_alteracao_imovel = false;
	public boolean existe_alteracao_imobiliaria = false;
	public int arquivosBaixados;
	public int imagensBaixados;
	public int plantasBaixados;
	/**
	 * Set only by attachAvisoLicencaFragment. onPostExecute copies it into the application flag on
	 * every run, so a run without a warning clears an earlier expired state.
	 */
	private boolean validade_usuario_vencida = false;
	/**
	 * Shared download queue. It is filled from the Imobiliaria images, main photos, file rows and
	 * panorama faces, handed to Downloader at the end of sincronizarImoveis, and emptied by
	 * alertaUsuario.
	 */
	private List<Arquivo> arquivosDownload = new ArrayList<Arquivo>();

	/**
	 * Stays null unless attachAvisoLicencaFragment ran; onPostExecute chooses between its two
	 * activity branches on this value.
	 */
	PainelGerenciadorFragment painelGerenciador;
	private boolean atualizando;
	int problemas = 0;
	/**
	 * Counts consecutive failed page reads. It is reset only after a page parses, so its value
	 * carries into doInBackground's second pass.
	 */
	int tentativa = 0;
	private Imobiliaria imobiliaria_aux;
	/**
	 * Filled by the callback started in getUdidID. Nothing waits for that callback, so readers may
	 * still see null.
	 */
	private Long udid_id;
	/**
	 * Stays 0 until the server's Imobiliaria record or a parsed Imovel sets it. It then feeds
	 * listing URLs, SQL filters and file rows.
	 */
	private long imobiliaria_id;
	int pagina = 1;
	private int qtdAtualizados = 0;
	/**
	 * Incremented once per deleted Imovel. Together with qtdAtualizados it decides whether
	 * onPostExecute refreshes the list or only detaches the panel.
	 */
	private int qtdRemovidos = 0;
	/**
	 * Set by alertaUsuario; it ends the wait for pending downloads early.
	 */
	private boolean espacoInsuficiente = false;

	/**
	 * Incremented before each notify, so notifications from one task never share an id. Every new
	 * task starts again from this value, so its first notification uses 261105 and replaces the
	 * previous task's first.
	 */
	private int NOTIFICATION_ID = 261104;

	private List<String> imoveis_salvos = new ArrayList<String>();
	/**
	 * True when a service runs the task: panel updates are skipped, and notifications and remote
	 * callbacks are used instead.
	 */
	private boolean isService;

	/**
	 * Builds a fresh Repositorio on the given context and hands that same Repositorio, plus this
	 * task, to the Downloader.
	 */
	public SincronizaTask(SincServiceNotify callBack, Context ctx,
						  Usuario usuario, Imobiliaria imobiliaria, boolean update, boolean service) {
		this.context = ctx;
		this.usuario = usuario;
		this.repositorio = new Repositorio(this.context);
		this.imobiliaria = imobiliaria;
		// Until the server's record arrives, the finish step keeps the agency's own values.
		this.imobiliaria_aux = imobiliaria;
		// The update flag decides whether removal and reinsertion run, and whether service mode
		// posts a notification.
		this.atualizando = update;
		this.isService = service;
		this.sincServiceNotify = callBack;
		downloader = new Downloader(this, ctx, repositorio);

	}

	@Override
	protected void onPreExecute() {
		// Set before the mode check, so the syncing flag is raised in service mode too;
		// onPostExecute lowers it in both modes.
		BeViewCache.getApplication(context).setSincronizando(true);
		if (!isService) {
			// Keeps the display awake for the length of the sync until onPostExecute clears the
			// flag. A missing panel reference only prints the error.
			try {
				BeViewCache.getApplication(context)
						.getPainelSincReference().get().getActivity()
						.getWindow()
						.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Locks the activity to its current orientation family, so turning the device
				// cannot switch between portrait and landscape during the sync. onPostExecute sets
				// it back to unspecified.
				if (BeViewCache.getApplication(
						context).getPainelSincReference().get().getActivity()
						.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					BeViewCache.getApplication(
							context).getPainelSincReference().get()
							.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					BeViewCache.getApplication(
							context).getPainelSincReference().get()
							.getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (validade_usuario_vencida) {
			BeViewCache.getApplication(context)
					.setLicenca_usuario_vencida(true);
		} else {
			BeViewCache.getApplication(context)
					.setLicenca_usuario_vencida(false);
		}

		// Cleared before the UI steps, so an exception below still leaves the flag off.
		BeViewCache.getApplication(context).setSincronizando(false);
		if (!isService) {

			// All UI steps share this one try, so the first exception, such as a null panel
			// reference, skips every later step, including the orientation reset, the vibration
			// and the unblocking of the buttons.
			try {
				Calendar c = Calendar.getInstance();
				Date data = c.getTime();
				imobiliaria.data_ultima_sincronizacao = Constants.dateFormat
						.format(data);
				// Example: with no changed files or Imovel data and the server password equal to
				// the stored one, the stamp picked by sincronizarImobiliaria is kept; a changed
				// password or a file missing on disk stamps the current time instead.
				if (!existe_alteracao_imovel
						&& !existe_alteracao_imobiliaria
						&& imobiliaria.senha.equals(imobiliaria_aux.senha)) {
					imobiliaria.data_ultima_alteracao = imobiliaria_data;
				} else {
					imobiliaria.data_ultima_alteracao = Constants.dateFormat
							.format(data);
				}

				// Only these four fields come from imobiliaria_aux; every other field of the saved
				// object keeps the value held in memory.
				imobiliaria.senha = imobiliaria_aux.senha;
				imobiliaria.background = imobiliaria_aux.background;
				imobiliaria.logomarca = imobiliaria_aux.logomarca;
				imobiliaria.logomarca_reduzida = imobiliaria_aux.logomarca_reduzida;

				// udid_id may still be null here if getUdidID's callback has not run yet.
				usuario.udid_id = udid_id;
				repositorio.atualizar(usuario);
				usuario = repositorio.buscarUsuarioAtual();
				repositorio.atualizarImobiliaria("id = ? ",
						new String[]{String.valueOf(imobiliaria.id)},
						imobiliaria);

				BeViewCache.getApplication(context).setImobiliaria(imobiliaria);
				if (BeViewCache.getApplication(context)
						.getPainelSincReference() != null) {
					BeViewCache.getApplication(
							context).getPainelSincReference().get()
							.updateProgressBar(100, 3);
					BeViewCache.getApplication(
							context).getPainelSincReference().get()
							.getActivity()
							.getWindow()
							.clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					// A null painelGerenciador means no license warning was attached. In that
					// branch MainActivity is detached too, and any activity of neither checked
					// type is cast to TelaDetalhesImovelActivity.
					if (painelGerenciador == null) {

						if (BeViewCache
								.getApplication(context)
								.getPainelSincReference().get().getActivity() instanceof TelaPrincipalActivity) {
							// Changed or removed Imovel rows make the main screen refresh its
							// list; otherwise it only drops the sync panel.
							if (qtdAtualizados > 0 || qtdRemovidos > 0)
								((TelaPrincipalActivity) BeViewCache
										.getApplication(context)
										.getPainelSincReference().get()
										.getActivity()).notificaImoveisAtualizados();
							else
								((TelaPrincipalActivity) BeViewCache
										.getApplication(context)
										.getPainelSincReference().get()
										.getActivity()).detachPainelFragment();

						} else if (BeViewCache
								.getApplication(context)
								.getPainelSincReference().get().getActivity() instanceof MainActivity) {
							((MainActivity) BeViewCache
									.getApplication(context)
									.getPainelSincReference().get()
									.getActivity()).detachPainelFragment();
						} else {
							((TelaDetalhesImovelActivity) BeViewCache
									.getApplication(context)
									.getPainelSincReference().get()
									.getActivity()).detachPainelFragment();
						}

					} else {
						// With a license warning attached there is no MainActivity branch, so that
						// activity keeps its panel and the warning stays on screen.
						if (BeViewCache
								.getApplication(context)
								.getPainelSincReference().get().getActivity() instanceof TelaPrincipalActivity) {
							if (qtdAtualizados > 0 || qtdRemovidos > 0)
								((TelaPrincipalActivity) BeViewCache
										.getApplication(context)
										.getPainelSincReference().get()
										.getActivity()).notificaImoveisAtualizados();
							else
								((TelaPrincipalActivity) BeViewCache
										.getApplication(context)
										.getPainelSincReference().get()
										.getActivity()).detachPainelFragment();

						} else if (BeViewCache
								.getApplication(context)
								.getPainelSincReference().get().getActivity() instanceof TelaDetalhesImovelActivity) {
							((TelaDetalhesImovelActivity) BeViewCache
									.getApplication(context)
									.getPainelSincReference().get()
									.getActivity()).detachPainelFragment();
						}
					}
				}

				// Undoes the orientation lock from onPreExecute. It sits outside the null check
				// above, so a null panel reference throws here.
				BeViewCache.getApplication(context)
						.getPainelSincReference().get().getActivity()
						.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

				Vibrator v = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(750);

				// Buttons of the manager panel are unblocked as the last UI step.
				BeViewCache
						.getApplication(context)
						.getPainelGerenciadorReference()
						.get().blockButtons(false);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// Service mode posts a notification only for an update run with a positive count: the
			// singular string for exactly 1 and the plural for more.
			if (atualizando) {
				if (qtdAtualizados > 0) {
					if (qtdAtualizados == 1) {
						showNotification(qtdAtualizados+" "+context.getResources().getString(R.string.imovel_atualizado));
					} else if (qtdAtualizados > 1) {
						showNotification(qtdAtualizados+" "+context.getResources().getString(R.string.imovel_atualizados));
					}
				}
			}
		}
		super.onPostExecute(result);
	}

	/**
	 * Public entry point for publishing progress from outside the task; the value is paired with
	 * the current etapa.
	 */
	public void updateProgress(int progresso) {
		this.publishProgress(progresso, etapa);

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only progress[0] is used. The stage comes from etapa as it stands at delivery time, so a
		// stage change made after publishing shows the newer stage.
		if (!isService) {
			int progresso = progress[0];

			if (BeViewCache.getApplication(context).getPainelSincReference() != null)
				BeViewCache.getApplication(context)
						.getPainelSincReference().get().updateProgressBar(
						progresso, etapa);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {

		// Raises the worker thread to maximum priority for this sync.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		String where = " id = ? ";
		// Built before the sync steps run, so it holds imobiliaria_id as it stood on entry, not
		// the id those steps set later.
		String[] whereArgs = {String.valueOf(imobiliaria_id)};
		try {
			// Starts the udid request and returns without waiting for its answer.
			getUdidID();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// sincronizarImobiliaria catches every Exception itself, so the Imovel listing runs
			// even when the Imobiliaria step fails.
			sincronizarImobiliaria(imobiliaria);
			sincronizarImoveis(atualizando, 1);
		} catch (SocketTimeoutException ex) {
			ex.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception from sincronizarImoveis leads to one more pass from page 1;
			// timeouts do not. Around the second pass only the listed checked exceptions are
			// caught.
			Log.d("PROBLEMA", "pagina= " + pagina);
			e.printStackTrace();
			// Nova tentativa de sincronizar os imoveis
			try {

				sincronizarImoveis(atualizando, 1);

			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (TimeoutException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		try {
			// The logs are sent whatever the outcome of the sync steps above.
			sendSynchronizationLog();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Log.i("SincronizaTask", "sync() finalizado");
		}
		sendLogUse();


		// Sets the Imobiliarias sync flag to 0, using the where arguments captured at entry.
		repositorio.atualizarSincronismo("Imobiliarias", where, whereArgs, 0);
		return null;
	}

	private void sincronizarImobiliaria(Imobiliaria imobiliaria)
			throws NumberFormatException, JSONException, SocketTimeoutException {
		try {
			// A timeout rethrown by verificaLicenca lands in this method's outer catch and ends
			// the Imobiliaria step before the record is requested.
			verificaLicenca(String.valueOf(imobiliaria.id));


			// Sincroniza imobiliaria
			String sImobiliaria = JData.readJson("POST",
					Constants.getImobiliaria(context) + imobiliaria.id,
					context, usuario);

			// A body equal to the text 401 is handled as a license rejection.
			if (sImobiliaria.equals(Integer.toString(401))) {
				attachAvisoLicencaFragment();
			}
			else if (sImobiliaria.equals("204") || sImobiliaria.trim().length() <= 3) {
				return;
			} else try{
				JSONObject jObjImobiliaria = new JSONObject(sImobiliaria)
						.getJSONObject("Imobiliaria");

				// getString throws when the key is missing; the outer catch takes that, and
				// nothing is saved.
				String data_vencimento = jObjImobiliaria.getString("validade_licenca");
				if (validExpirationDate(data_vencimento)) {
					Calendar c = Calendar.getInstance();
					Date data = c.getTime();
					String data_atual = jObjImobiliaria.getString("updated_at");

					// Picks the later of the server's updated_at and the stored
					// data_ultima_alteracao. If only one of them is present it is used, and if
					// neither is, the current time is used. Example: a server stamp later than the
					// stored one is kept verbatim as imobiliaria_data.
					if(data_atual != null && ! data_atual.equals(""))
						if(imobiliaria.data_ultima_alteracao != null &&
								! imobiliaria.data_ultima_alteracao.equals(""))
						{
							Date date_atual = null;
							Date date_alteracao = null;
				    /* Formatando a String data_atual no formato (yyyy-MM-dd HH:mm:ss) */
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

							// A parse failure leaves one date null; the after() call below then
							// throws into the outer catch, and the record is not saved.
							try {
								date_atual = formatter.parse(data_atual);
								date_alteracao = formatter.parse(imobiliaria.data_ultima_alteracao);
							} catch (Exception e){
								e.printStackTrace();
							}

							if (date_atual.after(date_alteracao))
								imobiliaria_data = data_atual;
							else
								imobiliaria_data = imobiliaria.data_ultima_alteracao;
						}
						else
							imobiliaria_data = Constants.dateFormat.format(data);
					else
						if(imobiliaria.data_ultima_alteracao != null &&
								! imobiliaria.data_ultima_alteracao.equals(""))
							imobiliaria_data = imobiliaria.data_ultima_alteracao;
						else
							imobiliaria_data = Constants.dateFormat.format(data);

					// Each of these keys must be present, because getString and getInt throw on a
					// missing one. The record gets the user's email, the current time as its sync
					// date and the stamp chosen above.
					Imobiliaria imobiliaria1 = new Imobiliaria(
							jObjImobiliaria.getInt("id"),
							jObjImobiliaria.getBoolean("bloquear") == true ? 1 : 0,
							usuario.email, jObjImobiliaria.getString("alternativo"),
							jObjImobiliaria.getString("titulo"),
							jObjImobiliaria.getString("descricao"),
							jObjImobiliaria.getString("legenda"),
							jObjImobiliaria.getString("idioma_padrao"),
							jObjImobiliaria.getString("categoria_padrao"),
							jObjImobiliaria.getString("cidade_padrao"),
							jObjImobiliaria.getString("logomarca"),
							jObjImobiliaria.getString("background"),
							jObjImobiliaria.getString("moeda"),
							jObjImobiliaria.getString("facebook"),
							jObjImobiliaria.getString("twitter"),
							jObjImobiliaria.getString("website"),
							jObjImobiliaria.getString("modulos"),
							jObjImobiliaria.getString("youtube"),
							jObjImobiliaria.getString("pinterest"),
							jObjImobiliaria.getString("blog"),
							jObjImobiliaria.getString("instagram"),
							jObjImobiliaria.getString("logomarca_com_fundo"),
							jObjImobiliaria.getString("logomarca_reduzida"),
							jObjImobiliaria.getString("senha"),
							jObjImobiliaria.getInt("operacao"),
							jObjImobiliaria.getString("validade_licenca"),
							Constants.dateFormat.format(data),
							imobiliaria_data,
							jObjImobiliaria.getString("email"));

					if (imobiliaria1 != null) {
						validaImobiliaria(imobiliaria1);
						verificaLicenca(String.valueOf(imobiliaria1.id));

						// From here on, the id from the server record drives the listing URL, the
						// file rows and the sync flags.
						imobiliaria_id = imobiliaria1.id;
						repositorio.atualizarImobiliaria(
								"id = ? ",
								new String[]{String.valueOf(imobiliaria1.id)},
								imobiliaria1);
						// Sem is the placeholder validaImobiliaria writes for a blank field; these
						// three images are queued for Downloader.
						if (imobiliaria1.background != "Sem") {
							Arquivo bg = new Arquivo();
							bg.imobiliaria_id = imobiliaria1.id;
							bg.nome_arquivo = imobiliaria1.background;
							arquivosDownload.add(bg);
						}
						if (imobiliaria1.logomarca != "Sem") {
							Arquivo logo = new Arquivo();
							logo.imobiliaria_id = imobiliaria1.id;
							logo.nome_arquivo = imobiliaria1.logomarca;
							arquivosDownload.add(logo);
						}
						if (imobiliaria1.logomarca_com_fundo != "Sem") {
							Arquivo logof = new Arquivo();
							logof.imobiliaria_id = imobiliaria1.id;
							logof.nome_arquivo = imobiliaria1.logomarca_com_fundo;
							arquivosDownload.add(logof);
						}

						// Requiring more than four characters excludes the three-letter
						// placeholder Sem.
						if (imobiliaria1.logomarca_reduzida.length() > 4) {
							Arquivo logo = new Arquivo();
							logo.categoria = Constants.CATEGORIA_LOGOMARCA_REDUZIDA;
							logo.categoriaTitulo = "Logomarca reduzida";
							logo.imobiliaria_id = imobiliaria1.id;
							logo.usuario = usuario.email;
							logo.titulo = imobiliaria1.logomarca_reduzida;
							logo.nome_arquivo = imobiliaria1.logomarca_reduzida;
							arquivosDownload.add(logo);
						}

						// The server record becomes the source for onPostExecute's copy-back, and
						// its background and logo start downloading at once.
						imobiliaria_aux = imobiliaria1;
						finalizaDownloadLogomarcas(imobiliaria_aux);
					}
				}
				else {
					attachAvisoLicencaFragment();
				}


			} catch (SocketTimeoutException ste) {
				// caso tenha erro de timeout, vamos capturar o stacktrace e
				// interromper o metodo aqui
				ste.printStackTrace();
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false only for a parseable yyyy-MM-dd date on or before today; null, the text null
	 * and unparseable text all count as valid. The format-then-parse round trip drops the time of
	 * day, so the comparison is against midnight today. Example: an expiry equal to today's date
	 * gives after() false, so the license counts as expired; tomorrow's date passes.
	 */
	private boolean validExpirationDate(String data_vencimento) {
		boolean result = true;
		try {
			if (data_vencimento != null && ! data_vencimento.equals("null")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date date_vencimento = dateFormat.parse(data_vencimento);

				Calendar calendar = Calendar.getInstance();

				String today_s = dateFormat.format(calendar.getTime());
				Date today = dateFormat.parse(today_s);

				return date_vencimento.after(today);
			}
		} catch (Exception e) {
			return true;
		}
		return result;
	}

	/**
	 * Runs on the worker thread. Setting etapa to 2 and nulling downloader makes
	 * sincronizarImoveis skip its download stage, and the stored panel reference switches
	 * onPostExecute to its warning branch.
	 */
	private void attachAvisoLicencaFragment() {

		this.validade_usuario_vencida = true;

		painelGerenciador = (PainelGerenciadorFragment) BeViewCache
				.getApplication(context).getPainelGerenciadorReference().get();
		((PainelGerenciadorFragment) painelGerenciador).attachAvisoLicencaFragment();
		etapa = 2;
		this.publishProgress(99);
		downloader = null;
		System.gc();
	}

	private boolean verificaLicenca(String imobiliaria_id) throws SocketTimeoutException  {
		boolean result = false;

		// Device details reported with the license check: OS codename and SDK level, model and
		// manufacturer, plus MAC, license type and app version code below.
		String versao = Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT;
		String deviceName = Build.MODEL;
		String deviceMan = Build.MANUFACTURER;

		try
		{
			String tipo_licenca = "tablet";
			// Phones report the license type smart; every other device reports tablet.
			if (BeViewCache.getApplication(context).getIsPhone())
			{
				tipo_licenca = "smart";
			}

			String mac;
			try {
				mac = Network.getMacAdress(context);
			} catch (Exception e) {
				// If the MAC cannot be read, this fixed text is sent in its place.
				mac = "erro ao ler MAC";
			}

			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;

			String url = BeViewCache.getApplication(context)
					.getBASE_LOG_ACESSO() + "email="
					+ usuario.email + "&chave="
					+ mac + "&tipo_licenca=" + tipo_licenca
					+ "&versaoSo=" + versao + "&dispositivo="
					+ deviceName + " " + deviceMan + "&versaoApp="
					+ String.valueOf(versionCode) + "&linguagem=pt-BR" + "&imobiliaria=" + imobiliaria_id;

			// Only spaces are escaped; every other character of the values goes into the URL
			// unchanged.
			url = url.replace(" ", "%20");

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient.execute(new HttpGet(url));

			StatusLine statusLine = response.getStatusLine();

			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				String resposta = out.toString();
				// Any body that contains the character 1 anywhere counts as licensed, for example
				// 10 or [1].
				if (resposta.contains("1"))
					result = true;
				else
					result = false;
			} else {
				// Closes the connection.
				response.getEntity().getContent().close();
				// A status other than 200 closes the body and throws an IOException, which the
				// generic catch below prints, leaving the result false.
				throw new IOException(statusLine.getReasonPhrase());
			}
		}
		catch (SocketTimeoutException e)
		{
			// Timeouts are rethrown so callers can tell them apart; every other failure only
			// yields false.
			throw new SocketTimeoutException(e.getMessage());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Rewrites the record in place. Each text field that is null, is the text null, or is at most
	 * one character long after trimming becomes the placeholder Sem, which later checks test by
	 * value or by its three-character length.
	 */
	private void validaImobiliaria(Imobiliaria imobiliaria) {
		if (imobiliaria.alternativo == null
				|| imobiliaria.alternativo == "null"
				|| imobiliaria.alternativo.trim().length() <= 1) {
			imobiliaria.alternativo = "Sem";
		}
		if (imobiliaria.background == null
				|| imobiliaria.background == "null"
				|| imobiliaria.background.trim().length() <= 1) {
			imobiliaria.background = "Sem";
		}
		if (imobiliaria.blog == null
				|| imobiliaria.blog == "null"
				|| imobiliaria.blog.trim().length() <= 1) {
			imobiliaria.blog = "Sem";
		}
		if (imobiliaria.categoria_padrao == null
				|| imobiliaria.categoria_padrao == "null"
				|| imobiliaria.categoria_padrao.trim().length() <= 1) {
			imobiliaria.categoria_padrao = "Sem";
		}
		if (imobiliaria.cidade_padrao == null
				|| imobiliaria.cidade_padrao == "null"
				|| imobiliaria.cidade_padrao.trim().length() <= 1) {
			imobiliaria.cidade_padrao = "Sem";
		}
		if (imobiliaria.descricao == null
				|| imobiliaria.descricao == "null"
				|| imobiliaria.descricao.trim().length() <= 1) {
			imobiliaria.descricao = "Sem";
		}
		if (imobiliaria.facebook == null
				|| imobiliaria.facebook == "null"
				|| imobiliaria.facebook.trim().length() <= 1) {
			imobiliaria.facebook = "Sem";
		}
		if (imobiliaria.idioma_padrao == null
				|| imobiliaria.idioma_padrao == "null"
				|| imobiliaria.idioma_padrao.trim().length() <= 1) {
			imobiliaria.idioma_padrao = "Sem";
		}
		if (imobiliaria.instagram == null
				|| imobiliaria.instagram == "null"
				|| imobiliaria.instagram.trim().length() <= 1) {
			imobiliaria.instagram = "Sem";
		}
		if (imobiliaria.legenda == null
				|| imobiliaria.legenda == "null"
				||

				imobiliaria.legenda.trim().length() <= 1) {
			imobiliaria.legenda = "Sem";
		}
		if (imobiliaria.logomarca == null
				|| imobiliaria.logomarca == "null"
				|| imobiliaria.logomarca.trim().length() <= 1) {
			imobiliaria.logomarca = "Sem";
		}

		if (imobiliaria.logomarca_com_fundo == null
				|| imobiliaria.logomarca_com_fundo == "null"
				|| imobiliaria.logomarca_com_fundo.trim().length() <= 1) {
			imobiliaria.logomarca_com_fundo = "Sem";
		}

		if (imobiliaria.logomarca_reduzida == null
				|| imobiliaria.logomarca_reduzida == "null"
				|| imobiliaria.logomarca_reduzida.trim().length() <= 1) {
			imobiliaria.logomarca_reduzida = "Sem";
		}

		if (imobiliaria.modulos == null
				|| imobiliaria.modulos == "null"
				|| imobiliaria.modulos.trim().length() <= 1) {
			imobiliaria.modulos = "Sem";
		}
		if (imobiliaria.moeda == null
				|| imobiliaria.moeda == "null"
				|| imobiliaria.moeda.trim().length() <= 1) {
			imobiliaria.moeda = "Sem";
		}
		if (imobiliaria.pinterest == null
				|| imobiliaria.pinterest == "null"
				|| imobiliaria.pinterest.trim().length() <= 1) {
			imobiliaria.pinterest = "Sem";
		}
		if (imobiliaria.titulo == null
				|| imobiliaria.titulo == "null"
				|| imobiliaria.titulo.trim().length() <= 1) {
			imobiliaria.titulo = "Sem";
		}
		if (imobiliaria.twitter == null
				|| imobiliaria.twitter == "null"
				|| imobiliaria.twitter.trim().length() <= 1) {
			imobiliaria.twitter = "Sem";
		}
		// The website field alone keeps a one-character value; only an empty trimmed value becomes
		// Sem.
		if (imobiliaria.website == null
				|| imobiliaria.website == "null"
				|| imobiliaria.website.trim().length() == 0) {
			imobiliaria.website = "Sem";
		}
		if (imobiliaria.youtube == null
				|| imobiliaria.youtube == "null"
				|| imobiliaria.youtube.trim().length() <= 1) {
			imobiliaria.youtube = "Sem";
		}
	}

	/**
	 * Requests one listing page by email, Imobiliaria id and page number. Any exception, timeouts
	 * included, collapses into the text erro, which sincronizarImoveis retries.
	 */
	private String getJsonArrayImoveis(int numPagina) throws JSONException {
		String sImoveis = "";
		try {
			Log.d("API =",Constants.getImoveis(context) + usuario.email + "/"
					+ imobiliaria_id + "/0" + "/"+"page:"+numPagina);
			sImoveis = JData.readJson("GET", Constants.getImoveis(context)
							+ usuario.email + "/" + imobiliaria_id + "/0" + "/"+"page:"+numPagina,
					context, usuario);
			System.gc();
		} catch (SocketTimeoutException ste) { // catch de timeout!
			ste.printStackTrace();
			sImoveis = "erro";
		} catch (Exception ex) {
			ex.printStackTrace();
			sImoveis = "erro";

		}

		return sImoveis;
	}

	/**
	 * Returns null when any required field fails to read. The panorama block still runs in that
	 * case, and its imovel.id access throws into the catch below, so no panorama is saved for that
	 * entry.
	 */
	private Imovel getImovel(JSONObject jObjImovel) throws JSONException {
		Imovel imovel = null;

		double latitude = 0;
		double longitude = 0;
		try {
			// If latitude parses but longitude fails, latitude keeps its parsed value and
			// longitude stays 0.
			latitude = jObjImovel.getDouble("latitude");
			longitude = jObjImovel.getDouble("longitude");
		} catch (Exception ex) {
			latitude = 0;
		}
		boolean congelado = false;
		try {
			congelado = jObjImovel.getBoolean("congelado");
		} catch (Exception exc) {
		}

		int minha_casa_minha_vida = 0;
		try {
			minha_casa_minha_vida = jObjImovel.getInt("minha_casa_minha_vida");
		} catch (Exception exc) {
		}

		try {
			boolean destaque = false;
			try {
				// destaque may arrive as a boolean or as a number; only the number 1 counts as
				// true, and a missing key leaves it false.
				if (jObjImovel.get("destaque").getClass().equals(Boolean.class)) {
					destaque = jObjImovel.getBoolean("destaque");
				} else {
					int response = jObjImovel.getInt("destaque");
					if (response == 1)
						destaque = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Alongside the fields, the full object text is passed with every single quote
			// replaced by a double quote.
			imovel = new Imovel(jObjImovel.getLong("id"), jObjImovel.getLong("imobiliaria_id"), usuario.email,
					jObjImovel.getLong("referencia"), destaque == true ? 1 : 0,
					0,
					Double.valueOf(jObjImovel.getDouble("valor_venda")),
					Double.valueOf(jObjImovel.getDouble("valor_condominio")),
					Double.valueOf(jObjImovel.getDouble("valor_iptu")), latitude,
					longitude, jObjImovel.getString("titulo"),
					jObjImovel.getString("pequena_descricao"),
					jObjImovel.getString("descricao"), jObjImovel.getInt("suites"),
					jObjImovel.getInt("quartos"), jObjImovel.getString("uf"),
					jObjImovel.getString("cidade"),
					jObjImovel.getString("bairro"),
					jObjImovel.getString("obra_detalhes"),
					congelado == true ? 1 : 0,
					jObjImovel.getBoolean("ocultar") == true ? 1 : 0,
					jObjImovel.getString("informacoes_proprietario"),
					jObjImovel.getString("categoria"),
					jObjImovel.getString("tipo"), jObjImovel.getString("endereco"),
					jObjImovel.getString("porcentagens"),
					jObjImovel.getString("obraInicioTermino"),
					jObjImovel.getString("fotoPrincipal"),
					jObjImovel.toString().replaceAll("'", "\""),
					jObjImovel.getString("chaves"),
					jObjImovel.getString("url_youtube"),
					minha_casa_minha_vida,
					jObjImovel.getString("construtora"),
					jObjImovel.getString("area_total"),
					jObjImovel.getString("area_util"));

		} catch (Exception e) {
			e.printStackTrace();
		}


		// Realizando o cadastro/atualização das imagens 3D
		try {
			// Fotos3d holds a JSON array encoded as a string, and an empty string means no
			// panoramas. Each panorama row is inserted, and its six faces are queued with the
			// panorama category.
			if (!jObjImovel.getString("Fotos3d").equals("")) {
				JSONArray jArrayPanoramica = new JSONArray(
						jObjImovel.getString("Fotos3d"));
				for (int iterator = 0; iterator < jArrayPanoramica.length(); iterator++) {
					JSONObject jObjPanoramica = jArrayPanoramica.getJSONObject(iterator);

					Panoramica panoramica = new Panoramica(imovel.id,
							jObjPanoramica.getInt("id"),
							jObjPanoramica.getString("titulo"),
							jObjPanoramica.getString("front"),
							jObjPanoramica.getString("left"),
							jObjPanoramica.getString("right"),
							jObjPanoramica.getString("back"),
							jObjPanoramica.getString("top"),
							jObjPanoramica.getString("down"));

					repositorio.inserir(panoramica);

					Arquivo imgPanoramica0 = new Arquivo();
					imgPanoramica0.usuario = imovel.usuario;
					imgPanoramica0.nome_arquivo = panoramica.front;
					imgPanoramica0.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica0);

					Arquivo imgPanoramica1 = new Arquivo();
					imgPanoramica1.usuario = imovel.usuario;
					imgPanoramica1.nome_arquivo = panoramica.left;
					imgPanoramica1.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica1);

					Arquivo imgPanoramica2 = new Arquivo();
					imgPanoramica2.usuario = imovel.usuario;
					imgPanoramica2.nome_arquivo = panoramica.right;
					imgPanoramica2.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica2);

					Arquivo imgPanoramica3 = new Arquivo();
					imgPanoramica3.usuario = imovel.usuario;
					imgPanoramica3.nome_arquivo = panoramica.back;
					imgPanoramica3.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica3);

					Arquivo imgPanoramica4 = new Arquivo();
					imgPanoramica4.usuario = imovel.usuario;
					imgPanoramica4.nome_arquivo = panoramica.top;
					imgPanoramica4.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica4);

					Arquivo imgPanoramica5 = new Arquivo();
					imgPanoramica5.usuario = imovel.usuario;
					imgPanoramica5.nome_arquivo = panoramica.down;
					imgPanoramica5.categoria = Constants.CATEGORIA_PANORAMICAS;
					arquivosDownload.add(imgPanoramica5);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return imovel;
	}

	/**
	 * Gathers twelve file arrays from the arquivos object. A missing key gives null from
	 * optJSONArray, which insereArquivos treats as empty, and each returned item has already been
	 * upserted in the repository.
	 */
	private List<Arquivo> getArquivos(Imovel imovel) {
		JSONObject jObjArquivos = imovel.jsonArquivos;
		List<Arquivo> listaArquivos = new ArrayList<Arquivo>();
		if (jObjArquivos != null) {
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("fotos_obra"), imovel.id, Constants.CATEGORIA_FOTOS_OBRA));

			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("foto"), imovel.id, Constants.CATEGORIA_FOTOS));

			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("videos"), imovel.id, Constants.CATEGORIA_VIDEOS));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("plantas"), imovel.id, Constants.CATEGORIA_PLANTAS_IMG));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("plantas_pdf"), imovel.id, Constants.CATEGORIA_PLANTAS_PDF));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("tabela_precos"), imovel.id, Constants.CATEGORIA_PDF_PRECOS));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("diversos"), imovel.id, Constants.CATEGORIA_PDF_DIVERSOS));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("memorial_descritivo"),
					imovel.id, Constants.CATEGORIA_PDF_MEMORIAL));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("disponibilidade_pdf"),
					imovel.id, Constants.CATEGORIA_PDF_DISPONIBILIDADE));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("quadro_de_areas_em_pdf"),
					imovel.id, Constants.CATEGORIA_PDF_AREAS));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("folder"),
					imovel.id, Constants.CATEGORIA_FOLDER));
			listaArquivos.addAll(insereArquivos(
					jObjArquivos.optJSONArray("folder_pdf"),
					imovel.id, Constants.CATEGORIA_PDF_FOLDER));

		}

		// Codifica os nomes de arquivo que contem espacos
		for (int i = 0; i < listaArquivos.size(); i++) {

			try {

				// Names from insereArquivos already had their spaces encoded, so this pass changes
				// only a name that still contains a space.
				if (listaArquivos.get(i).nome_arquivo.contains(" ")) {

					listaArquivos.get(i).nome_arquivo = URLEncoder.encode(
							listaArquivos.get(i).nome_arquivo, "UTF-8").replace(
							"+", "%20");

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		return listaArquivos;
	}

	/**
	 * Builds, stores and returns one Arquivo per array item. A malformed item is printed and
	 * skipped without stopping the rest, and the local list hides the field of the same name.
	 */
	private List<Arquivo> insereArquivos(JSONArray arquivos,
										 long imovel_id, int categoria) {
		List<Arquivo> arquivosDownload = new ArrayList<Arquivo>();
		if (arquivos != null) {
			for (int i = 0; i < arquivos.length(); i++) {
				try {
					JSONObject jObjArquivo = arquivos.getJSONObject(i);
					String url_externo;
					try {
						// A missing or empty url_externa becomes the placeholder Sem.
						url_externo = jObjArquivo.optString("url_externa");
						if (url_externo == null || url_externo.equals(""))
							url_externo = "Sem";
					} catch (Exception ex) {
						url_externo = "Sem";
					}

					// optLong yields 0 when the item has no id.
					Long arquivo_id = jObjArquivo.optLong("id");
					Arquivo arquivo = new Arquivo(imovel_id, imobiliaria_id, categoria,
							jObjArquivo.getString("categoria"), usuario.email,
							jObjArquivo.getString("titulo"),
							jObjArquivo.getString("href"),
							url_externo,
							arquivo_id);

					// URLEncoder turns a space into +, which is then changed to %20, and it also
					// encodes other reserved characters. Example: fotos/casa 1.jpg becomes
					// fotos%2Fcasa%201.jpg, while a name without spaces keeps its slash.
					if (arquivo.nome_arquivo.contains(" ")) {
						arquivo.nome_arquivo = URLEncoder.encode(arquivo.nome_arquivo, "UTF-8").replace(
								"+", "%20");
					}

					// The existence check uses the encoded name; an update that reports false
					// falls back to an insert.
					boolean exist_arquivo = repositorio.selectExistArquivo(arquivo
							.nome_arquivo);
					if (exist_arquivo) {
						boolean b = repositorio.updateArquivo(arquivo);
						if (!b) {
							repositorio.inserir(arquivo);
						}
					} else {
						repositorio.inserir(arquivo);
					}

					arquivosDownload.add(arquivo);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return arquivosDownload;
	}

	/**
	 * Applies the same placeholder rule as validaImobiliaria to these Imovel text fields.
	 * fotoPrincipal needs more than five trimmed characters, so a.jpg, at exactly five, becomes
	 * Sem.
	 */
	private void validaImovel(Imovel imovel) {
		if (imovel.bairro == null || imovel.bairro == "null"
				|| imovel.bairro.trim().length() <= 1) {
			imovel.bairro = "Sem";
		}
		if (imovel.categoria == null || imovel.categoria == "null"
				|| imovel.categoria.trim().length() <= 1) {
			imovel.categoria = "Sem";
		}
		if (imovel.cidade == null || imovel.cidade == "null"
				|| imovel.cidade.trim().length() <= 1) {
			imovel.cidade = "Sem";
		}
		if (imovel.descricao == null || imovel.descricao == "null"
				|| imovel.descricao.trim().length() <= 1) {
			imovel.descricao = "Sem";
		}
		if (imovel.endereco == null || imovel.endereco == "null"
				|| imovel.endereco.trim().length() <= 1) {
			imovel.endereco = "Sem";
		}
		if (imovel.fotoPrincipal == null
				|| imovel.fotoPrincipal == "null"
				|| imovel.fotoPrincipal.trim().length() <= 5
				|| imovel.fotoPrincipal.isEmpty()) {
			imovel.fotoPrincipal = "Sem";
		}
		// Removes unit suffixes wherever they occur, so 120m2 becomes 120. area_util gets no null
		// check, so a null value throws out to sincronizarImoveis.
		imovel.area_util = imovel.area_util.replace("m\u0412\u0406", "");
		imovel.area_util = imovel.area_util.replace("m2", "");
		imovel.area_util = imovel.area_util.replace("M2", "");
		if (imovel.informacoes_proprietario == null
				|| imovel.informacoes_proprietario == "null"
				|| imovel.informacoes_proprietario.trim().length() <= 1) {
			imovel.informacoes_proprietario = "Sem";
		}
		if (imovel.obra_detalhes == null
				|| imovel.obra_detalhes == "null"
				|| imovel.obra_detalhes.trim().length() <= 1) {
			imovel.obra_detalhes = "Sem";
		}
		if (imovel.obraInicioTermino == null
				|| imovel.obraInicioTermino == "null"
				|| imovel.obraInicioTermino.trim().length() <= 1) {
			imovel.obraInicioTermino = "Sem";
		}
		if (imovel.pequena_descricao == null
				|| imovel.pequena_descricao == "null"
				|| imovel.pequena_descricao.trim().length() <= 1) {
			imovel.pequena_descricao = "Sem";
		}
		if (imovel.porcentagens == null
				|| imovel.porcentagens == "null"
				|| imovel.porcentagens.trim().length() <= 1) {
			imovel.porcentagens = "Sem";
		}
		if (imovel.tipo == null || imovel.tipo == "null"
				|| imovel.tipo.trim().length() <= 1) {
			imovel.tipo = "Sem";
		}
		if (imovel.titulo == null || imovel.titulo == "null"
				|| imovel.titulo.trim().length() <= 1) {
			imovel.titulo = "Sem";
		}
		if (imovel.uf == null || imovel.uf == "null"
				|| imovel.uf.trim().length() <= 1) {
			imovel.uf = "Sem";
		}
	}

	/**
	 * Metodo que apaga da base o que foi removido no site
	 *
	 * @param imoveisSalvos lista de imoveis referentes ao banco local
	 * @param imoveisNovos  lista de imoveis referentes ao que ainda existe no site.
	 */
	private void verificarRemoverImoveis(List<Imovel> imoveisSalvos,
										 List<Imovel> imoveisNovos) {
		// A saved Imovel survives only when some fresh one matches it by referencia or id and has
		// identical jsonImovel text. A changed Imovel is therefore deleted here and written again
		// by the reinsert loop in sincronizarImoveis. Every saved entry is compared against every
		// fresh one.
		try {
			etapa = 5;
			// -2 keeps the first entry from matching a previous one.
			long referenciaAnterior = -2;
			long referencia;

			int qtd = imoveisSalvos.size();

			for (int i = 0; i < qtd; i++) {

				if (i >= 1) {
					referenciaAnterior = imoveisSalvos.get(i - 1).referencia;
				}

				referencia = imoveisSalvos.get(i).referencia;

				boolean deletarImovel = true;
				for (int a = 0; a < imoveisNovos.size(); a++) {
					if (imoveisNovos.get(a).referencia == imoveisSalvos.get(i).referencia || imoveisNovos.get(a).id == imoveisSalvos.get(i).id) {
						if (imoveisNovos.get(a).jsonImovel.equals(imoveisSalvos.get(i).jsonImovel)) {
							deletarImovel = false;

						}

					}


				}

				// The saved list arrives sorted by referencia, so duplicates sit next to each
				// other. Example: references 10, 10, 12 delete index 1, and the delete by
				// referencia below then removes both rows with 10.
				if (referenciaAnterior == referencia) {
					deletarImovel = true;

				}

				if (deletarImovel) {
					qtdRemovidos++;

					// Only update runs tell the open detail screen, or the service client, that
					// this Imovel was removed.
					if (atualizando) {
						verificarImovelAberto(imoveisSalvos.get(i));
					}

					// Remove os arquivos do imovel do diretorio do app
					List<Arquivo> listaAux = new ArrayList<Arquivo>();
					// Files of these eight categories are deleted from disk, while the Arquivos
					// delete below removes the rows of every category for this Imovel.
					String where = "imobiliaria_id = ? AND imovel_id= ? AND categoria = ?";
					String[] whereArgs = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_FOTOS)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs));

					String[] whereArgs1 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PLANTAS_IMG)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs1));

					String[] whereArgs2 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PDF_AREAS)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs2));

					String[] whereArgs3 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PDF_DISPONIBILIDADE)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs3));
					String[] whereArgs4 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PDF_DIVERSOS)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs4));
					String[] whereArgs5 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PDF_MEMORIAL)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs5));
					String[] whereArgs6 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_PDF_PRECOS)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs6));
					String[] whereArgs7 = {String.valueOf(imobiliaria_id),
							String.valueOf(imoveisSalvos.get(i).id),
							String.valueOf(Constants.CATEGORIA_VIDEOS)};
					listaAux.addAll(repositorio.listarArquivos(where,
							whereArgs7));

					for (int x = 0; x < listaAux.size(); x++) {
						try {
							// arquivoLocal rejects a name that resolves outside the app data
							// directory; that file is skipped with a printed error.
							File f = arquivoLocal(listaAux.get(x).nome_arquivo);
							f.delete();
						} catch (Exception ex) {
							ex.printStackTrace();

						}
					}
					// The rows go after the files, because the file names come from these rows.
					repositorio.remover(
							"Arquivos",
							"imovel_id = ? AND imobiliaria_id = ?",
							new String[]{
									String.valueOf(imoveisSalvos.get(i).id),
									String.valueOf(imobiliaria_id)});

					repositorio
							.remover("Imoveis",
									"referencia = ? AND  imobiliaria_id = ? ",
									new String[]{
											String.valueOf(imoveisSalvos
													.get(i).referencia),
											String.valueOf(imobiliaria_id)});

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * In UI mode, a detail screen showing this Imovel is sent back to the main screen. In service
	 * mode the remote client is called, with one more try after a one-second sleep that blocks the
	 * sync thread.
	 */
	private void verificarImovelAberto(Imovel imovel) {
		if (!isService) {
			try {
				Imovel imovelEmChache = BeViewCache.getApplication(
						context.getApplicationContext()).getImovel();
				if (imovelEmChache != null) {
					if (imovelEmChache.id == imovel.id) {
						if (BeViewCache.getApplication(context)
								.getTelaDetalhesReference() != null) {
							BeViewCache
									.getApplication(context)
									.getTelaDetalhesReference().get()
									.retornaTelaPrincipal(true);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				if (sincServiceNotify != null) {
					sincServiceNotify.callbackFromService(imovel.id);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				try {
					if (sincServiceNotify != null) {
						Thread.sleep(1000);
						sincServiceNotify.callbackFromService(imovel.id);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works only in UI mode. Cancelling every Ion request, setting espacoInsuficiente and clearing
	 * the queue stop the download stage; in service mode nothing happens, so the wait loop runs
	 * until Ion reports no pending request.
	 */
	public void alertaUsuario(String alerta) {
		if (!isService) {
			Ion.getDefault(context).cancelAll();
			espacoInsuficiente = true;
			arquivosDownload.clear();
			try {
				((NotificaUsuarioListener) BeViewCache
						.getApplication(context).getPainelSincReference().get()
						.getActivity()).avisoSincronizacao(alerta);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Tapping the notification opens MainActivity over its declared parent stack. Every
	 * notification uses request code 0 with FLAG_UPDATE_CURRENT, so they share one PendingIntent.
	 */
	private void showNotification(String conteudo) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setContentTitle("Beview");
		mBuilder.setContentText(conteudo);

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, MainActivity.class);

		// The stack builder object will contain an artificial back stack for
		// the started Activity.
		// This ensures that navigating backward from the Activity leads out
		// of the application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(notifyIntent);
		PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NOTIFICATION_ID++;
		Notification n = mBuilder.build();
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Issues the notification.
		mNotificationManager.notify(NOTIFICATION_ID, n);
	}

	private void sincronizarImoveis(boolean atualizar, int pagina_download)
			throws NumberFormatException, JSONException, TimeoutException,
			SocketTimeoutException, InterruptedException {
		// Progress 1 at stage 0 shows the listing has started.
		this.publishProgress(1);
		etapa = 0;
		pagina = pagina_download;
		int qtdImoveis = 0;

		List<Imovel> listaImoveis = new ArrayList<Imovel>();
		JSONArray jArrayImoveis;
		String sImoveis;
		do {
			sImoveis = getJsonArrayImoveis(pagina_download);

			// 401 and 403 attach the license warning, which also sets etapa to 2; 404 only ends
			// the stage. In each case etapa 2 makes the download stage below skip.
			if (sImoveis.equals("401")) {
				etapa = 2;
				this.publishProgress(100);
				attachAvisoLicencaFragment();
				break;
			} else if (sImoveis.equals("403")) {
				attachAvisoLicencaFragment();
				break;
			} else if (sImoveis.equals("404")) {
				etapa = 2;
				this.publishProgress(100);
				break;
			}
			else if (sImoveis.equals("erro") && tentativa < 3) {
				tentativa++;
				sImoveis = getJsonArrayImoveis(pagina_download);
			} else if (sImoveis.equals("erro")) {
				alertaUsuario(context.getResources().getString(
						R.string.sinconiza_task_erro));
				// The list is incomplete: no saved property is taken for removed.
				atualizar = false;
				etapa = 2;
				this.publishProgress(100);
				break;
			} else {
				tentativa = 0;
				// Every occurrence of null in the text becomes 0, including inside string values,
				// before the array is parsed.
				jArrayImoveis = new JSONArray(sImoveis.replace("null", "0"));

				if (jArrayImoveis != null) {
					for (int i = 0; i < jArrayImoveis.length(); i++) {
						qtdImoveis++;
						// Here the progress value is a running count of Imovel entries, not a
						// percentage.
						this.publishProgress(qtdImoveis);
						Imovel imovel = getImovel(jArrayImoveis.getJSONObject(i));
						// A record the app cannot read is skipped.
						if (imovel == null)
							continue;
						if(imovel.referencia == 2874)
							imovel.usuario = usuario.email;
						imovel.usuario = usuario.email;
						validaImovel(imovel);
						repositorio.inserir(imovel);
						// imobiliaria_id follows each parsed Imovel, so later requests and filters
						// use the last one's value.
						imobiliaria_id = imovel.imobiliaria_id;
						if (atualizar)
							listaImoveis.add(imovel);
						imoveis_salvos.add(String.valueOf(imovel.id));
						// Requiring more than four characters excludes the placeholder Sem.
						if (imovel.fotoPrincipal.length() > 4) {
							Arquivo fotoprincipal = new Arquivo();
							fotoprincipal.nome_arquivo = imovel.fotoPrincipal;
							arquivosDownload.add(fotoprincipal);
						}
						try {
							imovel.jsonArquivos = jArrayImoveis
									.getJSONObject(i).optJSONObject("arquivos");
							arquivosDownload.addAll(getArquivos(imovel));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Flag 1 marks this Imovel as seen in the current sync.
						repositorio.atualizarSincronismo("Imoveis", "id= ?",
								new String[]{String.valueOf(imovel.id)}, 1);
					}
				}
				// The next page is fetched here only for the loop test; the top of the loop
				// requests it again before processing it.
				pagina_download++;
				pagina = pagina_download;
				sImoveis = getJsonArrayImoveis(pagina);
			}
		} while (!sImoveis.equals("") && !sImoveis.equals("204"));

		if (atualizar) {
			// The filter is built as SQL text with single quotes doubled, so a quote in usuario
			// stays inside the literal. The referencia ordering is what the duplicate check in
			// verificarRemoverImoveis depends on.
			List<Imovel> imoveisSalvos = repositorio.listarImoveis("imobiliaria_id = "+imobiliaria_id+" AND usuario = '"+String.valueOf(imobiliaria.usuario).replace("'", "''")+"'",
					"referencia ASC", true);
			verificarRemoverImoveis(imoveisSalvos, listaImoveis);

			// Every fresh Imovel is written again, because removal deleted the changed ones along
			// with their Arquivos rows. getArquivos upserts the rows again and queues their files
			// a second time.
			for (Imovel imovel : listaImoveis) {
				repositorio.inserir(imovel);
				if (imovel.jsonArquivos != null) {
					arquivosDownload.addAll(getArquivos(imovel));
				}
			}
		}

		// Downloads start only after a normal listing (0) or a removal (5), and only while no
		// license path has nulled downloader.
		if ((etapa == 0 || etapa == 5) && downloader != null) {
			etapa = 1;
			downloader.download(arquivosDownload);
			// Aguarda o termino dos downloads pendentes
			while (Ion.getDefault(context).getPendingRequestCount(context) > 0
					&& !espacoInsuficiente) {
				Thread.sleep(3000);

			}

			String where = " id = ? ";
			String[] whereArgs = {String.valueOf(imobiliaria_id)};
			// Flag 1 is set only after the wait ends; doInBackground later writes 0 with its own
			// where arguments.
			repositorio.atualizarSincronismo("Imobiliarias", where, whereArgs, 1);
		}

		etapa = 2;
		this.publishProgress(99);
		// A later call on this instance, such as the second pass in doInBackground, finds
		// downloader null and skips its download stage.
		downloader = null;
		System.gc();
	}

	/**
	 * Starts immediate downloads for the background and the logo when their names are longer than
	 * four characters, which excludes Sem. The rows carry the id of the Imobiliaria given to the
	 * constructor.
	 */
	private void finalizaDownloadLogomarcas(Imobiliaria imob) throws SocketTimeoutException  {
		if (imob.background.length() > 4) {
			Arquivo logo = new Arquivo();
			logo.categoria = Constants.CATEGORIA_LOGOMARCA_BACKGROUND;
			logo.categoriaTitulo = "Backgroud";
			logo.imobiliaria_id = imobiliaria.id;
			logo.usuario = usuario.email;
			logo.titulo = imob.background;
			logo.nome_arquivo = imob.background;
			downloadFromUrl(logo);
		}

		if (imob.logomarca_reduzida.length() > 4) {
			Arquivo logo = new Arquivo();
			logo.categoria = Constants.CATEGORIA_LOGOMARCA_REDUZIDA;
			logo.categoriaTitulo = "Logomarca Reduzida";
			logo.imobiliaria_id = imobiliaria.id;
			logo.usuario = usuario.email;
			logo.titulo = imob.logomarca_reduzida;
			logo.nome_arquivo = imob.logomarca_reduzida;
		}

		if (imob.logomarca.length() > 4) {
			Arquivo logo = new Arquivo();
			logo.categoria = Constants.CATEGORIA_LOGOMARCA;
			logo.categoriaTitulo = "Logomarca";
			logo.imobiliaria_id = imobiliaria.id;
			logo.usuario = usuario.email;
			logo.titulo = imob.logomarca;
			logo.nome_arquivo = imob.logomarca;
			downloadFromUrl(logo);
		}
	}

	/**
	 * Resolves a name under the fixed app data directory. The canonical form folds . and .. and
	 * follows links, so ../other/x ends outside the directory and throws. The trailing separator
	 * keeps a sibling such as /data/data/dorvelio.ind2/x from passing the prefix test.
	 */
	private static File arquivoLocal(String nomeArquivo) throws IOException {
		File base = new File("/data/data/dorvelio.ind/");
		File file = new File("/data/data/dorvelio.ind/" + nomeArquivo);
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Arquivo fora do diretorio do app: " + nomeArquivo);
		}
		return file;
	}

	public void downloadFromUrl(Arquivo arquivo) throws SocketTimeoutException {
		try {
			File file = arquivoLocal(arquivo.nome_arquivo);
			// A file not yet on disk sets existe_alteracao_imobiliaria, which makes onPostExecute
			// stamp data_ultima_alteracao with the current time.
			if (!file.exists()) {
				existe_alteracao_imobiliaria = true;
			} else {
				Log.i("Downloader",
						"STATUS: ARQUIVO JA EXISTE, ARQUIVO: " + file.getName());
			}

			// The download runs even when the file exists, writing over it. The call returns
			// before the transfer ends, and the callback only prints errors.
			String downloadUrl = Constants.getAPI_FILES_DIR(context) + arquivo.nome_arquivo;
			Ion.with(context).load(downloadUrl).write(file)
					.setCallback(new FutureCallback<File>() {
						@Override
						public void onCompleted(Exception e, File file) {

							if (e != null) {
								e.printStackTrace();
							}
						}

					});
		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();
		}
	}

	/**
	 * The extra thread only issues the asynchronous Ion request and ends; the callback sets
	 * udid_id later.
	 */
	private void getUdidID() {
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String url = Constants.API_GET_UDID + "email=" +
							usuario.email + "&" + "imobiliaria_id=" +
							imobiliaria.id;
					Ion.with(context)
							.load("GET", url)
							.asString()
							.setCallback(new FutureCallback<String>() {
								@Override
								public void onCompleted(Exception e, String result) {
									if (e == null) {
										// The answer is split on double quotes and the fourth part
										// read as a number. Example: {"id":"42"} splits into {,
										// id, :, 42, } and yields 42; fewer than four parts leave
										// udid_id null.
										String[] array = result.split("\"");
										if (array.length > 3)
											udid_id = Long.valueOf(array[3]);
									}
								}
							});
				}
			});
			thread.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Posts a JSON synchronization log built from the context, the Imobiliaria and udid_id, which
	 * may still be null. The response status changes nothing, and failures are only printed.
	 */
	private void sendSynchronizationLog() {
		try {
			String result = "";
			SynchronizationLogJSON synchronizationLogJSON = new SynchronizationLogJSON(
					context, imobiliaria, udid_id);
			String JSON = synchronizationLogJSON.getSynchronizationLogJSON();

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost("http://logs.example/log/synchronization");
			StringEntity se = new StringEntity(JSON);
			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if (httpResponse.getEntity().getContent() != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
			}
			System.out.println(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads every stored use-log entry in one JSON post. Local entries are deleted only when the
	 * status is below 300, so a failed upload keeps them for the next sync. A null or empty list
	 * sends nothing.
	 */
	private void sendLogUse() {
		try {
			DAOLogUse dao = new DAOLogUse();
			List<LogUse> list = dao.findAllLogUse();

			if (list != null && list.size() > 0) {
				LogJSON logJSON = new LogJSON(list);
				String JSON = logJSON.geraJSONLog();
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("http://logs.example/user/use-log");
					StringEntity se = new StringEntity(JSON);
					httpPost.setEntity(se);
					httpPost.setHeader("Accept", "application/json");
					httpPost.setHeader("Content-type", "application/json");
					HttpResponse httpResponse = httpclient.execute(httpPost);
					if (httpResponse.getEntity().getContent() != null && httpResponse.getStatusLine().getStatusCode() < 300) {
						dao.deleteAllLogUse();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
