/*
 * Shows the details of one property, taken from the application cache, as a row of fragment tabs
 * for description, media, documents, works, tables and sharing. onCreate measures the screen and
 * picks the phone or tablet layout, then loads the lists, builds the tabs and hides the ones with
 * no content. onResume binds the sync service and reloads data when needed; a service callback for
 * this property's id sends the user back to the main screen. Full-screen fragments, the panel, the
 * calculators and the support form are added over the tabs, and onBackPressed closes them in a
 * fixed order. Side tasks keep the agency logo, the favourite flag, the password-protected owner
 * info and the usage log in step with the shared cache.
 */
package dorvelio.ind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v13.app.FragmentTabHost;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.api.SincServiceApi;
import dorvelio.ind.api.SincServiceNotify;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.CalculadoraFragment;
import dorvelio.ind.fragments.CalculadoraNormalFragment;
import dorvelio.ind.fragments.CompartilharImovelFragment;
import dorvelio.ind.fragments.DescricaoImovelFragment;
import dorvelio.ind.fragments.FormularioSuporteFragment;
import dorvelio.ind.fragments.GaleriaFullScreenFragment;
import dorvelio.ind.fragments.ObraFragment;
import dorvelio.ind.fragments.PainelGerenciadorFragment;
import dorvelio.ind.fragments.PanoramicasFragment;
import dorvelio.ind.fragments.SelecaoConteudoFragment;
import dorvelio.ind.fragments.TabelasFragment;
import dorvelio.ind.fragments.VideosFragment;
import dorvelio.ind.interfaces.ConteudoFullScreenListener;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.interfaces.NotificaUsuarioListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.LicenseValidity;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.AtualizaImobiliariasTask;
import dorvelio.ind.utility.ActionItem;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.QuickAction;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragments reach this activity through the three interfaces it implements: they open content,
 * attach or detach the panel, and raise sync warnings.
 */
public class TelaDetalhesImovelActivity extends FragmentActivity implements ConteudoFullScreenListener,
		FragmentPanelListener, NotificaUsuarioListener {
	/**
	 * Public charset constants; no method in this class uses them.
	 */
	public static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
	public static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * The media lists come from BeViewCache in carregaDados, except listaFolders and
	 * listaFoldersPDF, which come from the database; atualizaTabHost reads them to decide which
	 * tabs to show.
	 */
	private List<Arquivo> listaFotos;
	private List<Arquivo> listaPlantas;
	private List<Panoramica> listaPanoramicas;
	private List<Arquivo> listaVideos;
	private List<Arquivo> listaTabelas;
	private List<Arquivo> listaFolders;
	private List<Arquivo> listaFotosObra;
	private List<Arquivo> listaPlantasPDF;
	private List<Arquivo> listaFoldersPDF;
	/**
	 * Screen size in pixels, scaled density and diagonal in inches, set once by getMedididasTela
	 * before any layout decision reads them.
	 */
	private int larguraTela;
	private int alturaTela;
	private float escalaDensidade;
	private double polegadasTela;
	private Imovel imovel;
	/**
	 * Static so that the static createTabView and the dialog builders can reach the activity; it
	 * is reassigned in onCreate and avisoSincronizacao.
	 */
	private static Context ctx;
	/**
	 * Each overlay fragment field is non-null only while that fragment is shown; onBackPressed
	 * tests them in order to decide what to close.
	 */
	private PainelGerenciadorFragment painelFragment;
	private GaleriaFullScreenFragment galeriaFragment;
	private VideosFragment videosFragment;
	private PanoramicasFragment panoramicasFragment;
	private CalculadoraFragment fragmentCalc12C;
	private CalculadoraNormalFragment fragmentCalcNormal;
	private FormularioSuporteFragment formularioSuporteFragment;
	private ImageButton bt_painel;
	private ImageButton bt_favorito;
	private ImageButton bt_info_restrita;
	private Imobiliaria imobiliariaAtual;
	/**
	 * Screen position of the restricted-info button, captured by setListeners and passed to
	 * showPopupInfoRestrita.
	 */
	private Point point;
	private Repositorio rep;
	/**
	 * Built once by carregaTabHost; later calls leave an existing host untouched.
	 */
	private FragmentTabHost mTabHost;
	private SincServiceApi sincServiceAPI;
	/**
	 * Pending retry for the logo download; it is replaced on each check and cancelled in
	 * onDestroy.
	 */
	private Timer timer_logomarca;

	/** Evita recarregar os dados na primeira execução do onResume */
	private boolean primeiraExecucao = true;

	/**
	 * Scroll view holding the tab strip; it is looked up only on phones, so it stays null on
	 * tablets.
	 */
	private HorizontalScrollView hsv = null;
	/**
	 * Indexes of the previous and newly selected tabs, used to scroll the phone tab strip by one
	 * tab width per change.
	 */
	private int atual = 0;
	private int novo = 0;
	private boolean isPhone = false;
	/**
	 * True while the restricted-info popup should be visible; it is saved across recreation so
	 * onResume can reopen the popup.
	 */
	private boolean infoRestritaAberto = false;
	private PopupWindow popup = null;

	/** Eventos de sincronizacao */
	private final SincServiceNotify.Stub sincServiceListener = new SincServiceNotify.Stub() {
		@Override
		public void callbackFromService(long imovel_id) throws RemoteException {
			// The service reports the id of a property it changed; only a match with the property
			// on screen triggers the return, with an alert, to the main screen.
			if (imovel.id == imovel_id) {
				// The call comes in on a binder thread, which is why retornaTelaPrincipal moves
				// its dialog onto the UI thread.
				retornaTelaPrincipal(true);
			}
		}
	};

	/**
	 * Bound in onResume and unbound in onPause, so the sync listener is registered only while this
	 * screen is in front.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			sincServiceAPI = SincServiceApi.Stub.asInterface(service);
			try {
				// Hands the stub above to the service so that callbackFromService can reach this
				// activity.
				sincServiceAPI.setServiceCommunicationInterface(sincServiceListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			sincServiceAPI = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get das dimensões básicas da tela
		getMedididasTela();

		// On a fresh start the device type is detected; after recreation the saved value is reused
		// so the layout choice stays the same across rotation.
		if (savedInstanceState == null) {
			checkPhoneDevice();			
		} else {
			isPhone = savedInstanceState.getBoolean("isPhone");
		}

		if (isPhone) {
			setContentView(R.layout.activity_tela_detalhes_imovel_cel);
		} else {
			setContentView(R.layout.activity_tela_detalhes_imovel);
		}

		// Must be set before carregaTabHost, because createTabView reads the static context for
		// the typeface.
		ctx = this;

		/** Obtém o imóvel selecionado e a imobiliária */
		imovel = BeViewCache.getApplication(this).getImovel();
		// A failure in the logo check below is caught, so a missing agency record or file does not
		// stop the screen from opening.
		imobiliariaAtual = BeViewCache.getApplication(this).getImobiliaria();
		/** Verifica se exise a arquivo da logomarca reduzida */
		try {
			verificaExistenciaLogomarca(imobiliariaAtual.logomarca_reduzida);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Configurar listeners
		setListeners();
		
		// Configurar acesso ao banco de dados
		rep = new Repositorio(this);
		
		// Carregar das do banco de dados
		carregaDados();
		
		// The tabs are built before atualizaTabHost, which addresses them by index 1 to 7 and
		// would otherwise find no children.
		carregaTabHost();

		// atualiza dados da tabs
		atualizaTabHost();

		// Runs after atualizaTabHost, which selects tab 0, so a restored tag takes precedence.
		if (savedInstanceState != null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));

		// Configurar menu de opções de calculadoras
		setActionMenu();
		
		/** Verifica se a licença do usuário venceu */
		validaUsuario();
	}

	/**
	 * Verifica o status do usuário
	 * */
	private void validaUsuario() {
		// The first license record stored on the device decides whether the cached license flag is
		// set; with no records the cached value is kept.
		DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
		List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();
		if (list.size() > 0) {
			BeViewCache.getApplication(this).setLicenca_usuario_vencida(list.get(0).isLicense_expired());
		}
		
		/** Verifica a data do último login */
		if(BeViewCache.getApplication(this).isLicenca_usuario_vencida() && validaDate()){
			/** Tenta retornar a tela principal para validar o usuário */
			Intent i = new Intent(this, MainActivity.class);
			// An expired license plus a last login older than seven days brings MainActivity to
			// the front, where the user is checked again.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}
	
	/**
	 * Valida a data para liberar o acesso
	 * */
	private boolean validaDate() {
		// Returns true only when the first record's login time is more than seven days old; with
		// no records or an unparsable date it returns false.
		DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
		List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();

		if (list.size() > 0) {
			try {
				// Pega a última vez que o usuário logou
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String last = list.get(0).getDate_time();
				// The stored time must match the yyyy-MM-dd HH:mm:ss pattern; any other text
				// throws and falls through to false.
				Date last_date = formatter.parse(last);
				// Pega a data atual
				Date date = new Date();
				// Moves the current time back seven days; setDate handles month and year rollover.
				date.setDate(date.getDate() - 7);
				// Formatting and parsing again drops the milliseconds, so both values are compared
				// at whole-second precision.
				String now = formatter.format(date);
				
				// For example, a login eight days ago falls before the moment seven days back, so
				// the method returns true; a login six days ago returns false.
				if(formatter.parse(now).after(last_date)){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Called from onCreate and again from every onResume, so the click listeners and the popup
	 * anchor are set anew each time the screen comes back.
	 */
	private void setListeners() {
		bt_painel = (ImageButton) findViewById(R.id.bt_painel);
		bt_painel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				attachPainelFragment(false);
			}
		});

		// botão de favorito
		bt_favorito = (ImageButton) findViewById(R.id.bt_favorito);
		bt_favorito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlerFavorito();

			}
		});

		// botão de informação restrita
		bt_info_restrita = (ImageButton) findViewById(R.id.bt_info_restrita);
		bt_info_restrita.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verificaSenha("info_restrita");
			}
		});

		int[] location = new int[2];
		// Reads the button's position at the time of the call; it is stored in point for the
		// popup.
		bt_info_restrita.getLocationOnScreen(location);

		point = new Point();
		point.x = location[0];
		point.y = location[1];
	}

	/** Manipulador de ação ao clicar no ícone de favorito */
	private void handlerFavorito() {
		// The row is matched on both property id and user, so each user keeps a separate favourite
		// flag for the same property.
		String where = "id= ? AND usuario = ?";
		String[] whereArgs = { String.valueOf(imovel.id), imovel.usuario };

		CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(this);

		// Toggles between 1 and 0; the database, the icon, the in-memory property and the cached
		// copy are all updated so that onResume shows the same state.
		if (imovel.favorito == 1) { // Favorito já estava marcado
			rep.atualizarFavorito(where, whereArgs, 0);
			bt_favorito.setImageResource(R.drawable.bt_favoritos);
			imovel.favorito = 0;
			BeViewCache.getApplication(ctx).setImovel(imovel);

			// The analytics event name records which way the flag was switched.
			lyticsLogs.saveLogContentViewType("Desfavoritar");

		} else {
			rep.atualizarFavorito(where, whereArgs, 1);
			bt_favorito.setImageResource(R.drawable.bt_favoritos_on);
			imovel.favorito = 1;
			BeViewCache.getApplication(ctx).setImovel(imovel);

			lyticsLogs.saveLogContentViewType("Favoritar");
		}
	}

	/** Valida a senha informada */
	public void verificaSenha(final String tela) {
		// Verifica a senha da imobiliária
		if (imobiliariaAtual.senha.length() > 0 && !imobiliariaAtual.senha.equals("0")) {
			final EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.senha));
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(input);
			builder.setTitle(getResources().getString(R.string.informacao_restrita));
			builder.setMessage(getResources().getString(R.string.digite_senha)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String senhaDigitada = input.getText().toString();
							// Any input that equals neither the agency password nor the fixed code
							// in the condition shows a toast and leaves the dialog to close.
							if (!imobiliariaAtual.senha.equals(senhaDigitada) && !senhaDigitada.equals("<MASTER_PASSWORD>")) {
								// Senha inválida
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												getResources().getString(R.string.senha_invalida), Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// The "compartilhar" caller only needs the check to pass, so for
								// that caller no popup is shown here.
								if (!tela.equals("compartilhar")) {
									showPopupInfoRestrita(TelaDetalhesImovelActivity.this, point);
								}
								// Hides the keyboard left open by the password field.
								escondeTeclado();
							}
						}
					}).setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		} else { // Imobiliária não possui senha
			if (!tela.equals("compartilhar")) {
				showPopupInfoRestrita(TelaDetalhesImovelActivity.this, point);
			}
		}
	}

	/**
	 * The folder queries filter on the user with LIKE, the property id and the category; a single
	 * where clause serves both the image and the PDF folder categories.
	 */
	private void carregaDados() {
		/*
		 * Imagens do imóvel
		 */
		listaFotos = BeViewCache.getApplication(this).getFotos();

		/*
		 * Imagens da Obra
		 */
		listaFotosObra = BeViewCache.getApplication(this).getFotosObra();
		
		/*
		 * Imagens da Plantas
		 */
		listaPlantas = BeViewCache.getApplication(this).getPlantas();
		
		/*
		 * Plantas em PDF
		 */
		listaPlantasPDF = BeViewCache.getApplication(this).getPlantasPDF();

		/*
		 * Tabelas de conteúdos
		 */
		listaTabelas = BeViewCache.getApplication(this).getTabelas();
		
		/*
		 * Vídeos do imóvel
		 */
		listaVideos = BeViewCache.getApplication(this).getVideos();

		/*
		 * Panorâmicas
		 */
		listaPanoramicas = BeViewCache.getApplication(this).getPanoramicas();

		/*
		 * Folders do imovel
		 */
		String where = "usuario LIKE ? AND imovel_id= ? AND categoria = ?";
		String[] whereArgs = { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_FOLDER) };
		listaFolders = rep.listarArquivos(where, whereArgs);

		/*
		 * Folders Pdf do imovel
		 */
		String[] whereArgs1 = { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_FOLDER) };
		// The same where string is reused with a different category argument.
		listaFoldersPDF = rep.listarArquivos(where, whereArgs1);
	}
	

	/**
	 * Rotina que atualiza os TabHosts com base nos dados que existem
	 */

	private void atualizaTabHost() {

		// The child indexes follow the order in which carregaTabHost adds the tabs: 0 description,
		// 1 images, 2 floor plans, 3 videos, 4 folders, 5 panoramas, 6 works, 7 tables, 8 share.
		// Tabs 0 and 8 are never hidden here.
		if (listaFotos != null && listaFotos.size()>0) {
			mTabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
		}
		
		// The floor-plan tab appears when there are plan images, PDF plans or both.
		if ((listaPlantas != null && listaPlantas.size()>0) ||
				(listaPlantasPDF != null && listaPlantasPDF.size()>0)) {
			mTabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
		}

		if (listaVideos != null && listaVideos.size()>0) {
			mTabHost.getTabWidget().getChildAt(3).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);
		}

		if ((listaFolders != null && listaFolders.size()>0) || 
				(listaFoldersPDF != null && listaFoldersPDF.size()>0) ) {
			mTabHost.getTabWidget().getChildAt(4).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);
		}

		if (listaPanoramicas != null && listaPanoramicas.size()>0) {
			mTabHost.getTabWidget().getChildAt(5).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(5).setVisibility(View.GONE);
		}

		if (listaTabelas != null && listaTabelas.size()>0) {
			mTabHost.getTabWidget().getChildAt(7).setVisibility(View.VISIBLE);
		} else {
			mTabHost.getTabWidget().getChildAt(7).setVisibility(View.GONE);
		}

		// The works tab is hidden only when the property's works details hold the value "Sem"; any
		// other value shows it.
		if (imovel.obra_detalhes.equals("Sem")) {
			mTabHost.getTabWidget().getChildAt(6).setVisibility(View.GONE);
		} else {
			mTabHost.getTabWidget().getChildAt(6).setVisibility(View.VISIBLE);
		}
		// Selecting the first tab also fires the tab-change listener, which recolours the headers
		// and logs the view.
		mTabHost.setCurrentTab(0);
	}

	private void carregaTabHost() {

		// Only the phone layout wraps the tab strip in a horizontal scroll view.
		if (isPhone) {
			/** Configuração das TABS */
			hsv = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		}

		// Tab width, margin and font size come from resources, so they can differ by screen
		// qualifier.
		final int largura = (int) getResources().getDimension(R.dimen.largura_abas);
		final int margin = (int) getResources().getDimension(R.dimen.margin_abas);
		final int tamanho_fonte = getResources().getInteger(R.integer.fonte_size_abas); // tamanho da fonte
		
		// TabHost
		if (mTabHost == null) {
			mTabHost = (FragmentTabHost) findViewById(R.id.tabHost);
			mTabHost.setup(this, getFragmentManager(), android.R.id.tabcontent);

			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@SuppressLint("NewApi")
				@Override
				public void onTabChanged(String tabId) {
					try {

						// Recolours every header: the selected one blue, the rest grey. The loop
						// also records the selected index in novo.
						for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
							TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
									.findViewById(R.id.tabHeaderText);
							if (i == mTabHost.getCurrentTab()) {
								tv.setTextColor(Color.parseColor("#3570FF"));
								novo = i;
							} else
								tv.setTextColor(Color.parseColor("#ACACAC"));
						}

						if (isPhone) {
							// Moving right scrolls one tab width to the right, except from tab 0
							// to tab 1. For example, atual 2 and novo 3 scroll right by largura.
							if ((novo > atual) && (!(atual == 0 && novo == 1))) {
								hsv.scrollBy(largura, 0);
							} else {
								// With 9 tabs, moving left scrolls back unless it starts from the
								// last tab (8) or lands on tab 7. Going from 8 to 6 is the one
								// case that still scrolls back from the last tab; going from 8 to
								// 7 does not scroll.
								if (!(atual == (mTabHost.getTabWidget().getChildCount() - 1))
										&& (!(novo == (mTabHost.getTabWidget().getChildCount() - 2)))) {
									hsv.scrollBy(-largura, 0);
								} else {
									if ((atual == (mTabHost.getTabWidget().getChildCount() - 1))
											&& (novo == (mTabHost.getTabWidget().getChildCount() - 3))) {
										hsv.scrollBy(-largura, 0);
									}
								}
							}

							// Indexes count hidden tabs as well, so the scroll steps follow tab
							// positions rather than visible tabs.
							atual = novo;
						}
						// Envia log
						sendLog(tabId);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// tab descrição
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_descricao), tamanho_fonte),
					DescricaoImovelFragment.class, null);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).width = largura;
			// Only the first tab gets a left margin, which shifts the whole row: 170 in landscape
			// on screens over 7 inches, 50 in landscape otherwise, 30 in portrait.
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				if (polegadasTela > 7) {
					((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).leftMargin = 170;
				} else {
					((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).leftMargin = 50;
				}
			} else {
				((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).leftMargin = 30;
			}
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(0).getLayoutParams()).rightMargin = margin;

			// tab imagens
			Bundle bundleFotos = new Bundle();
			// The four SelecaoConteudoFragment tabs share one class and differ only by the "tipo"
			// argument.
			bundleFotos.putString("tipo", "fotos");
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_imagens), tamanho_fonte),
					SelecaoConteudoFragment.class, bundleFotos);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(1).getLayoutParams()).rightMargin = margin;

			// tab plantas
			Bundle bundlePlantas = new Bundle();
			bundlePlantas.putString("tipo", "plantas");
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_plantas), tamanho_fonte),
					SelecaoConteudoFragment.class, bundlePlantas);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(2).getLayoutParams()).rightMargin = margin;

			// tab videos
			Bundle bundleVideos = new Bundle();
			bundleVideos.putString("tipo", "videos");
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_videos), tamanho_fonte),
					SelecaoConteudoFragment.class, bundleVideos);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(3).getLayoutParams()).rightMargin = margin;

			// tab folder
			Bundle bundleFolder = new Bundle();
			bundleFolder.putString("tipo", "folders");
			// This label is a literal, not a string resource, so sendLog finds no match for it and
			// logs nothing for the folders tab.
			mTabHost.addTab(setupTab(new TextView(this), "FOLDERS", tamanho_fonte),
					SelecaoConteudoFragment.class, bundleFolder);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(4).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(4).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(4).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(4).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(4).getLayoutParams()).rightMargin = margin;

			// tab titulo panoramicas
			Bundle bundlePanoramicas = new Bundle();
			bundlePanoramicas.putString("tipo", "panoramicas");
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_panoramicas), tamanho_fonte),
					SelecaoConteudoFragment.class, bundlePanoramicas);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(5).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(5).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(5).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(5).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(5).getLayoutParams()).rightMargin = margin;

			// tab obra
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_obra), tamanho_fonte),
					ObraFragment.class, null);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(6).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(6).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(6).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(6).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(6).getLayoutParams()).rightMargin = margin;

			// tab tabelas
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_tabelas), tamanho_fonte),
					TabelasFragment.class, null);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(7).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(7).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(7).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(7).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(7).getLayoutParams()).rightMargin = margin;

			// tab compartilhar
			mTabHost.addTab(setupTab(new TextView(this), getResources().getString(R.string.tela_descricao_compartilhar), tamanho_fonte),
					CompartilharImovelFragment.class, null);
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(8).getLayoutParams()).weight = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(8).getLayoutParams()).width = largura;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(8).getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(8).getLayoutParams()).bottomMargin = 0;
			((LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(8).getLayoutParams()).rightMargin = 20;
		}

	}

	/**
	 * Maps a tab label back to an analytics name by comparing it with the same resources used as
	 * labels; an unmatched label leaves send empty and nothing is logged.
	 */
	private void sendLog(String tab) {
		String send = "";

		if (tab.equals(getResources().getString(R.string.tela_descricao_descricao))) {
			send = getResources().getString(R.string.descricao);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_imagens))) {
			send = getResources().getString(R.string.imagens);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_plantas))) {
			send = getResources().getString(R.string.plantas);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_panoramicas))) {
			send = getResources().getString(R.string.panoramicas);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_videos))) {
			send = getResources().getString(R.string.videos);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_obra))) {
			send = getResources().getString(R.string.obra);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_tabelas))) {
			send = getResources().getString(R.string.tabelas);
		} else if (tab.equals(getResources().getString(R.string.tela_descricao_compartilhar))) {
			send = getResources().getString(R.string.compartilhar);
		}

		if (!send.equals("")) {
			CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(this);
			lyticsLogs.saveLogContentViewName(send);
		}

	}

	/**
	 * Uses the label as both the tab tag and the header text; an exception leaves the spec null.
	 */
	private TabHost.TabSpec setupTab(final View view, final String tag, int tamanhoFonte) {
		TabHost.TabSpec tabSpec = null;
		try {
			View tabview = createTabView(mTabHost.getContext(), tag, tamanhoFonte);
			tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tabSpec;
	}

	/**
	 * Inflates the shared tab header layout and applies the bold typeface from the application
	 * cache, through the static ctx.
	 */
	private static View createTabView(final Context context, final String text, int tamanhoFonte) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_header, null);
		TextView tv = (TextView) view.findViewById(R.id.tabHeaderText);
		tv.setText(text);
		tv.setTypeface(BeViewCache.getApplication(ctx).getTypefaceBold());
		tv.setTextSize(tamanhoFonte);

		return view;
	}

	/**
	 * Rotina para carregar a logomarca reduzida dentro da aplicação
	 */

	private void setLogomarca() {
		// localiza o arquivo da logomarca no sistema

		final ImageView imgViewLogomarcaTop;
		final Imobiliaria imobiliaria = imobiliariaAtual;
		try {
			imgViewLogomarcaTop = (ImageView) findViewById(R.id.imgViewLogomarcaTP);
			// Landscape and all phones use the full loader path with fallbacks; tablets in
			// portrait use the plain path further down.
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ||
					isPhone) {

				// Names of four characters or fewer show the default logo; "Sem" has three
				// characters, so the length test already covers it.
				if (imobiliaria.logomarca_reduzida == null || imobiliaria.logomarca_reduzida.length() <= 4
						|| imobiliaria.logomarca_reduzida == "Sem") {
					imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
					imgViewLogomarcaTop.setVisibility(View.VISIBLE);
				} else {
					try {
						// The loader shows the default logo for an empty URI or a failed load,
						// caches in memory and on disk, and decodes at a power-of-two sample size
						// in RGB_565 to save memory.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.logo_beview_top).showImageOnFail(R.drawable.logo_beview_top)
								.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).resetViewBeforeLoading(true)
								.delayBeforeLoading(50).bitmapConfig(Bitmap.Config.RGB_565)
								.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

						// The image is read from the app's private data directory, the same path
						// that verificaExistenciaLogomarca checks and downloadFromUrl writes to.
						ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + imobiliaria.logomarca_reduzida,
								imgViewLogomarcaTop, options, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
										imgViewLogomarcaTop.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										try {
											// Once the load completes, the same file is displayed
											// again without the custom options.
											ImageLoader.getInstance().displayImage(
													"file:///data/data/dorvelio.ind/" + imobiliaria.logomarca_reduzida, imgViewLogomarcaTop);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});
						imgViewLogomarcaTop.setVisibility(View.VISIBLE);
					} catch (Exception ee) {
						try {
							ee.printStackTrace();

							imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
							imgViewLogomarcaTop.setVisibility(View.VISIBLE);
						} catch (Exception ex) {
							try {
								imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
								imgViewLogomarcaTop.setVisibility(View.VISIBLE);

								ex.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
			} else if (!isPhone &&
					getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				// Mirrors the test above: only a name longer than four characters is loaded from
				// disk, and anything else gets the default logo.
				if (imobiliariaAtual.logomarca_reduzida != null && imobiliariaAtual.logomarca_reduzida.length() > 4
						&& imobiliariaAtual.logomarca_reduzida != "Sem") {

					try {
						ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + imobiliariaAtual.logomarca_reduzida,
								imgViewLogomarcaTop);
						imgViewLogomarcaTop.setVisibility(View.VISIBLE);

					} catch (Exception ex) {
						imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
						imgViewLogomarcaTop.setVisibility(View.VISIBLE);

						ex.printStackTrace();
					}

				} else {
					imgViewLogomarcaTop.setImageResource(R.drawable.logo_beview_top);
					imgViewLogomarcaTop.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses bt_favorito's window token, so setListeners must have run first; errors are caught and
	 * printed.
	 */
	private void escondeTeclado() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(bt_favorito.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The Point argument is not read here; the popup is shown centred on the layout.
	 */
	private void showPopupInfoRestrita(final Activity context, Point p) {
		infoRestritaAberto = true;

		popup = new PopupWindow(context);
		// An outside tap or the back key closes the popup; it is then no longer open for onResume.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				infoRestritaAberto = false;
			}
		});
		// The popup content is inflated into the activity's popup container, so that view must
		// exist in the current layout.
		RelativeLayout viewGroup = (RelativeLayout) context.findViewById(R.id.popup);

		// Inflate the popup_info_restrita layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

		final View layout = layoutInflater.inflate(R.layout.popup_info_restrita, viewGroup);

		RelativeLayout content_popup = (RelativeLayout) layout.findViewById(R.id.content_popup);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content_popup.getLayoutParams();

		// On tablets the inner content is sized from the screen. With a width of 1280 px it
		// becomes 640 px in landscape above 5.5 inches and 1024 px otherwise; the height is 80% of
		// the screen.
		if (!isPhone) {
			if (polegadasTela > 5.5 && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = larguraTela / 2;
			} else {
				params.width = (int) ((larguraTela * 0.80));
			}

			params.height = (int) (alturaTela * 0.80);
		}

		// Creating the PopupWindow
		popup.setContentView(layout);
		// The window fills the screen and takes focus; touches outside it dismiss it, which clears
		// the open flag through the listener above.
		popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.showAtLocation(layout, Gravity.CENTER_HORIZONTAL, 0, 0);

		TextView txtInfo = (TextView) layout.findViewById(R.id.txtViewInfoRestrita);
		// "Sem" in the owner info and "0" in the keys mean there is nothing to show. With both
		// empty, the text keeps whatever the layout sets.
		if (!imovel.informacoes_proprietario.equals("Sem")) {
			if (!imovel.chaves.equals("0")) {
				txtInfo.setText(getResources().getString(R.string.chaves) + " " + imovel.chaves + " "
						+ imovel.informacoes_proprietario);
			} else {
				txtInfo.setText(imovel.informacoes_proprietario);

			}
		} else {
			if (!imovel.chaves.equals("0")) {
				txtInfo.setText(getResources().getString(R.string.chaves) + " " + imovel.chaves);
			}
		}

		CrashLyticsLogs crashLyticsLogs= new CrashLyticsLogs(this);
		crashLyticsLogs.saveLogContentViewName(getResources().getString(R.string.informacao_restrita));

		escondeTeclado();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with bindService in onResume, so the service callback cannot reach a paused
		// screen.
		unbindService(serviceConnection);
		// Setting this flag on every pause makes the next onResume skip the reload, unless other
		// code clears the flag in between.
		BeViewCache.getApplication(this).setExternalIntent(true);
		// Drops the shared reference so other components stop addressing this activity while it is
		// paused.
		BeViewCache.getApplication(getApplicationContext()).clearTelaDetalhesReference();
	}

	@Override
	public void onResume() {
		super.onResume();
		setListeners();

		// Recria referência do objeto imóvel
		imovel = BeViewCache.getApplication(this).getImovel();

		// Recria referência do objeto imobiliária
		imobiliariaAtual = BeViewCache.getApplication(this).getImobiliaria();

		// Flag 0 binds only to a service that is already running; it does not start one.
		bindService(new Intent(this, BeViewSincService.class), serviceConnection, 0);
		BeViewCache.getApplication(getApplicationContext()).setTelaDetalhesReference(new WeakReference<TelaDetalhesImovelActivity>(this));

		/** Se a galeria não estiver aberta, tenta exibir a logomarca */
		if (galeriaFragment == null) {
			// While the full-screen gallery is open the logo is not touched.
			verificaExistenciaLogomarca(imobiliariaAtual.logomarca_reduzida);
		}

		// Se for a primeira execução não é necessario atualizar de dados da
		// view
		if (!primeiraExecucao && !BeViewCache.getApplication(this).getExternalIntent()) {

			carregaDados();
			try {
				// Só atualiza quando a galeria não está sendo exibida
				if (galeriaFragment == null) {
					atualizaTabHost();
				}
				// Resets to the first tab after reloading, even while the gallery is open.
				mTabHost.setCurrentTab(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			primeiraExecucao = false;
			BeViewCache.getApplication(this).setExternalIntent(false);
		}

		if (imovel.favorito == 0) {
			bt_favorito.setImageResource(R.drawable.bt_favoritos);
		} else {
			bt_favorito.setImageResource(R.drawable.bt_favoritos_on);
		}

		// Caso tenha informações sobre o proprietário ou nº de chaves
		if (!imovel.informacoes_proprietario.equals("Sem") &&
				imovel.informacoes_proprietario.length() > 1) {
			bt_info_restrita.setVisibility(View.VISIBLE);
		} else if (!imovel.chaves.equals("0") &&
				imovel.chaves.trim().length() > 1) {
			bt_info_restrita.setVisibility(View.VISIBLE);
		} else {
			bt_info_restrita.setVisibility(View.GONE);
		}

		// Reopens the popup after recreation, when the saved flag is set but onSaveInstanceState
		// dismissed the window. The 50 ms delay lets the new window be laid out first.
		if (infoRestritaAberto && (popup == null || !popup.isShowing())) {
			bt_info_restrita.postDelayed(new Runnable() {
				public void run() {
					showPopupInfoRestrita(TelaDetalhesImovelActivity.this, point);
				}
			}, 50);
		}

		// Runs on every resume; save_log itself decides whether enough time has passed to write a
		// record.
		save_log();
	}

	
	/** Fecha o fragment aberto ou retorna para a tela principal */
	@Override
	public void onBackPressed() {

		// The branches close one layer at a time, in priority order: gallery, panel or its form,
		// videos, panoramas, the two calculators, the support form. With none open, the screen
		// returns to the main one.
		if (galeriaFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(galeriaFragment).commitAllowingStateLoss();
			galeriaFragment = null;
			// After a full-screen fragment closes, the device check runs again to restore the
			// orientation lock, since opening the gallery or videos switched to sensor
			// orientation.
			checkPhoneDevice();
		} else if (painelFragment != null) {
			// When the panel has its form open, back closes only the form and leaves the panel in
			// place.
			if (painelFragment.formulario) {
				painelFragment.detachPainelFormularioFragment();
			} else {
				detachPainelFragment();
				checkPhoneDevice();
			}
		} else if (videosFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(videosFragment).commitAllowingStateLoss();
			videosFragment = null;
			checkPhoneDevice();
		} else if (panoramicasFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(panoramicasFragment).commitAllowingStateLoss();
			panoramicasFragment = null;
			checkPhoneDevice();
		} else if (fragmentCalc12C != null) {
			// These overlays are removed with commit rather than commitAllowingStateLoss, so they
			// expect the activity's state not to be saved yet.
			getSupportFragmentManager().beginTransaction().remove(fragmentCalc12C).commit();
			fragmentCalc12C = null;
		} else if (fragmentCalcNormal != null) {
			getSupportFragmentManager().beginTransaction().remove(fragmentCalcNormal).commit();
			fragmentCalcNormal = null;
		} else if (formularioSuporteFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(formularioSuporteFragment).commit();
			formularioSuporteFragment = null;
		} else {
			retornaTelaPrincipal(false);
		}
		// verifica se o popup está aberto
		if (infoRestritaAberto) {
			infoRestritaAberto = false;
		}
	}

	/** Retorna para a tela principal */
	public void retornaTelaPrincipal(boolean imovelAtualizado) {
		try {
			// The true case comes from the sync service callback and must post its dialog to the
			// UI thread; the false case comes from back navigation, which is already on it.
			if (imovelAtualizado) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							/** Alerta sobre a atualização do imóvel */
							AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
							alert.setTitle(getResources().getString(R.string.tela_descricao_imovel_atualizado));
							alert.setPositiveButton(getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Closes the panel first when it is visible, which also runs
									// the license check in detachPainelFragment.
									if (painelFragment != null) {
										if (painelFragment.isVisible()) {
											detachPainelFragment();
										}
									}
									// Retornar para a tela principal
									Intent i = new Intent(TelaDetalhesImovelActivity.this, TelaPrincipalActivity.class);
									// Brings an existing main screen forward instead of creating
									// another; this activity is not finished here.
									i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(i);
									System.gc();
								}
							});
							AlertDialog d = alert.create();
							d.show();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

			} else {
				// Retornar para a tela principal
				Intent i = new Intent(this, TelaPrincipalActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				System.gc();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onLowMemory() {
		// Frees the image loader's memory cache, which holds the decoded logo and gallery bitmaps.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onLowMemory();
	}

	// Salva o estado
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			// Each open overlay is stored under a key that onRestoreInstanceState reads back; the
			// support form is not stored.
			if (videosFragment != null) {
				getSupportFragmentManager().putFragment(outState, "videos", videosFragment);
			}

			if (galeriaFragment != null) {
				getSupportFragmentManager().putFragment(outState, "galeria", galeriaFragment);
			}

			if (panoramicasFragment != null) {
				getSupportFragmentManager().putFragment(outState, "panoramicas", panoramicasFragment);
			}

			// salva fragment 12c
			if (fragmentCalc12C != null) {
				getSupportFragmentManager().putFragment(outState, "fragment_calc_12c", fragmentCalc12C);
			}

			// salva fragment calculadora normal
			if (fragmentCalcNormal != null) {
				getSupportFragmentManager().putFragment(outState, "fragment_calc_normal", fragmentCalcNormal);
			}

			// salva status do painel fragment
			if (painelFragment != null) {
				getSupportFragmentManager().putFragment(outState, "painel_fragment", painelFragment);
			}

			// isPhone is saved so that onCreate can skip checkPhoneDevice and inflate the same
			// layout after recreation.
			outState.putBoolean("isPhone", isPhone);
			outState.putBoolean("infoRestritaAberto", infoRestritaAberto);

			if (popup != null) {
				// Dismissed for the recreation, so the flag saved above stays set.
				popup.setOnDismissListener(null);
				popup.dismiss();
				popup = null;
			}
			super.onSaveInstanceState(outState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// Recupera o estado
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate and before onResume, so the restored fields and popup flag are in
		// place when onResume checks them. A missing key leaves the field null.
		videosFragment = (VideosFragment) getSupportFragmentManager().getFragment(savedInstanceState, "videos");

		galeriaFragment = (GaleriaFullScreenFragment) getSupportFragmentManager()
				.getFragment(savedInstanceState, "galeria");

		panoramicasFragment = (PanoramicasFragment) getSupportFragmentManager().getFragment(savedInstanceState,
				"panoramicas");

		// recupera fragment calculadora 12C
		fragmentCalc12C = (CalculadoraFragment) getSupportFragmentManager().getFragment(savedInstanceState,
				"fragment_calc_12c");

		// recupera fragment calculadora normal
		fragmentCalcNormal = (CalculadoraNormalFragment) getSupportFragmentManager().getFragment(savedInstanceState,
				"fragment_calc_normal");

		// recupera status do painel fragment
		painelFragment = (PainelGerenciadorFragment) getSupportFragmentManager().getFragment(savedInstanceState,
				"painel_fragment");

		isPhone = savedInstanceState.getBoolean("isPhone");
		infoRestritaAberto = savedInstanceState.getBoolean("infoRestritaAberto");
	}

	@Override
	protected void onDestroy() {
		// Stops a pending logo retry so it cannot post work to a destroyed activity.
		if (timer_logomarca != null) {
			timer_logomarca.cancel();
		}
		// Fecha conexão do banco de dados
		rep.fechar();

		System.gc();
		super.onDestroy();
	}

	@Override
	public void abreConteudo(int posicao, int tipo, String arquivo) {

		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			// Galeria de imagens
			if (galeriaFragment == null && (tipo == Constants.CATEGORIA_FOTOS || tipo == Constants.CATEGORIA_PLANTAS_IMG || tipo == Constants.CATEGORIA_FOTOS_OBRA || tipo == Constants.CATEGORIA_FOLDER)) {
				Bundle bundle = new Bundle();
				bundle.putInt("posicao_inicial", posicao);
				bundle.putInt("tipo", tipo);
				galeriaFragment = new GaleriaFullScreenFragment();
				galeriaFragment.setArguments(bundle);
				// Full-screen content can rotate freely; checkPhoneDevice restores the lock when
				// the content is closed.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				fragmentTransaction.add(R.id.containerGaleriaFullScreen, galeriaFragment);
			} else if (tipo == Constants.CATEGORIA_PANORAMICAS) {

				Bundle bundle = new Bundle();
				bundle.putInt("posicao_lista_panoramicas", posicao);
				panoramicasFragment = new PanoramicasFragment();
				panoramicasFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.containerGaleriaFullScreen, panoramicasFragment);

			} else if (tipo == Constants.CATEGORIA_PLANTAS_PDF || tipo == Constants.CATEGORIA_PDF_FOLDER) {

				// PDFs are opened from the external app directory in an outside viewer; a missing
				// file does nothing.
				File file = new File(Constants.APP_DIR_EXTERNO + arquivo);
				if (file.exists()) {
					// Marks the coming pause as external, so returning from the viewer does not
					// reload the tabs.
					BeViewCache.getApplication(this).setExternalIntent(true);
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/pdf");
					startActivity(intent);
				}
			} else if (tipo == Constants.CATEGORIA_VIDEO_YOUTUBE) {
				Intent i = new Intent(this, YouTubeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The YouTube screen receives the property's own YouTube URL rather than the
				// arquivo argument.
				i.putExtra("url", imovel.url_youtube);
				startActivity(i);
			} else {
				// Any tipo not caught above reaches this branch, which plays arquivo in
				// VideosFragment.
				Bundle bundleVideo = new Bundle();
				bundleVideo.putString("video_url", arquivo);
				videosFragment = new VideosFragment();
				videosFragment.setArguments(bundleVideo);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				fragmentTransaction.add(R.id.containerGaleriaFullScreen, videosFragment);
			}

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The transaction is committed in every branch, including the PDF and YouTube ones
			// that add nothing to it.
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Orientacao da tela */
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/** Configuracoes básicas da tela */
	private void getMedididasTela() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		escalaDensidade = dm.scaledDensity;

		// Pega o tamanho da tela
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		polegadasTela = Math.sqrt(x + y);
	}

	public void checkPhoneDevice() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephony.getPhoneType();
		// Large low-density screens around 800x480 px in either orientation are treated as tablets
		// and locked to landscape. For example, 800x480 at 120 dpi with density 0.75 gives about
		// 7.8 inches.
		if ((polegadasTela > 5.5) && escalaDensidade < 1 &&
				(((larguraTela >= 700 && larguraTela < 850) &&
						(alturaTela > 400 && alturaTela < 500)) ||
				((alturaTela >= 700 && alturaTela < 850) &&
				(larguraTela > 400 && larguraTela < 500))) ) {
			isPhone = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ((type == TelephonyManager.PHONE_TYPE_NONE) || (polegadasTela >= 7)) {
			isPhone = false;
		} else {
			isPhone = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/** attach do painel */
	@Override
	public void attachPainelFragment(boolean iniciaSincro) {
		// Reuses a panel already present under the tag, such as one kept by the fragment manager
		// after recreation; only when none exists is a new one created.
		painelFragment = (PainelGerenciadorFragment) getSupportFragmentManager().findFragmentByTag("painel_fragment");
		if (painelFragment == null) {
			Bundle b = new Bundle();
			// The flag is passed to the panel as an argument and tells it whether to start a sync
			// when it opens.
			b.putBoolean("iniciaSincro", iniciaSincro);
			painelFragment = new PainelGerenciadorFragment();
			painelFragment.setArguments(b);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.containerPainelFragmentTP, painelFragment, "painel_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Same as the overload above, with the sync flag set to true.
	 */
	public void attachPainelFragment() {
		painelFragment = (PainelGerenciadorFragment) getSupportFragmentManager().findFragmentByTag("painel_fragment");
		if (painelFragment == null) {
			Bundle b = new Bundle();
			b.putBoolean("iniciaSincro", true);
			painelFragment = new PainelGerenciadorFragment();
			painelFragment.setArguments(b);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.containerPainelFragmentTP, painelFragment, "painel_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/** Detach do painel */
	@Override
	public void detachPainelFragment() {
		// Expects painelFragment to be set; the field is cleared right after the removal is
		// committed.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
		fragmentTransaction.remove(painelFragment);
		fragmentTransaction.commit(); 
		painelFragment = null;
		
		// An expired license sends the user to MainActivity. Otherwise the agency is read again
		// from the cache, since the panel may have changed it, and its logo is refreshed.
		if(BeViewCache.getApplication(this).isLicenca_usuario_vencida()){
			/** Tenta retornar a tela principal para validar o usuário */
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}else{
			/** Recarrega logomarca da imobiliária */
			imobiliariaAtual = BeViewCache.getApplication(this).getImobiliaria();
			verificaExistenciaLogomarca(imobiliariaAtual.logomarca_reduzida);
		}
	}

	/** Attach da calculadora normal */
	private void attachCalculadoraNormal() {
		// The calculators and the support form are added on top of the panel container; the null
		// field guards against a second copy.
		if (fragmentCalcNormal == null) {
			fragmentCalcNormal = new CalculadoraNormalFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, fragmentCalcNormal, "calc_normal_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/** Attach da calculadora 12c */
	private void attachCalculadora12C() {
		if (fragmentCalc12C == null) {
			fragmentCalc12C = new CalculadoraFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, fragmentCalc12C, "calc_12c_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Formulário para entrar em contato com o suporte
	 */
	public void attachFragmentRelatorio() {
		if (formularioSuporteFragment == null) {
			formularioSuporteFragment = new FormularioSuporteFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, formularioSuporteFragment, "formulario_suporte");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	public void setActionMenu() {
		// The action ids 0 and 1 select the normal calculator and the financial calculator in the
		// switch below.
		ActionItem item = new ActionItem(0, getResources().getString(R.string.calculadora_normal));
		ActionItem item1 = new ActionItem(1, getResources().getString(R.string.calculadora_fin));

		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(item);
		mQuickAction.addActionItem(item1);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction quickAction, int pos, int actionId) {
					Uri uri = null;
					switch (actionId){
					case 0:
						/** Calculadora normal */
						attachCalculadoraNormal();
						break;
					case 1:
						attachCalculadora12C();
					   break;
					}
					if(actionId > 1){
						startActivity(new Intent(Intent.ACTION_VIEW,uri));
					}
			}

		});

		ImageButton bt_financeiro = (ImageButton) findViewById(R.id.bt_financeiro);
		bt_financeiro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuickAction.show(v,350,larguraTela);
			}
		});
	}

	@Override
	public void avisoSincronizacao(final String alerta) {
		// Resets the static context so the dialog is built on this activity.
		ctx = this;
		// Exibe o aviso de sincronização
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(getResources().getString(R.string.aviso) + "!");
				builder.setMessage(alerta);

				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int wich) {
						dialog.dismiss();
					}
				});

				// Not cancelable, so the warning can only be closed with OK.
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();
			}

		});

	}

	@Override
	public void attachLoginFragment() {
		// Não há implementação
	}
	
	/**
	 * Rotina para verificar a existência do arquivo da logomarca Reduzida Caso
	 * não exista, implementa rotina para salvar o arquivo (download)
	 * */

	private void verificaExistenciaLogomarca(final String nome_arquivo) {
		// Names that are missing, empty or shorter than 4 characters go straight to setLogomarca,
		// which shows the default logo.
		if (nome_arquivo == null || nome_arquivo.equals("") || nome_arquivo.length() <4) {

			setLogomarca();

		} else {
			// Checks the same private-data path that downloadFromUrl writes to.
			File f = new File("/data/data/dorvelio.ind/" + nome_arquivo);

			// Once the file exists, the logo is shown and any pending retry is cancelled.
			if (f.isFile() || f.isDirectory()) {

				setLogomarca();
				if (timer_logomarca != null) {
					timer_logomarca.cancel();
				}
			} else {
				// Only one retry is pending at a time: an earlier timer is cancelled before a new
				// 3-second one is scheduled.
				if (timer_logomarca != null) {
					timer_logomarca.cancel();
				}
				timer_logomarca = new Timer();
				timer_logomarca.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread, so the work is posted to the
						// UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// baixa o arquivo e verifica novamente
								geraArquivoFromName(nome_arquivo, Constants.CATEGORIA_LOGOMARCA_REDUZIDA, "Logomarca Reduzida", imobiliariaAtual.id,
										imobiliariaAtual.usuario);
								setLogomarca();
								// The download is asynchronous, so the file is often still missing
								// at this check; another 3-second retry is then scheduled. This
								// repeats until the file appears or onDestroy cancels the timer.
								verificaExistenciaLogomarca(nome_arquivo);

							}
						});
					}
				}, 3000);
			}

			// Runs in both branches, so the current logo or the default one shows at once while a
			// download is pending.
			setLogomarca();
		}

	}

	/**
	 * Monta o arquivo da logomarca a partir do nome e inicia o download
	 */

	private void geraArquivoFromName(String nome, int categoria, String categoria_titulo, Long imobiliaria_id,
			String usuario_email) {
		// Builds a file record holding only what downloadFromUrl and the category need; both title
		// and file name are the bare logo name.
		Arquivo logo = new Arquivo();
		logo.categoria = categoria; // logomarca
		logo.categoriaTitulo = categoria_titulo;
		logo.imobiliaria_id = imobiliaria_id;
		logo.usuario = usuario_email;
		logo.titulo = nome;
		logo.nome_arquivo = nome;

		try {
			downloadFromUrl(logo);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Baixa o arquivo contendo a logomarca reduzida
	 */

	public void downloadFromUrl(Arquivo arquivo) throws SocketTimeoutException {
		try {

			File file = new File("/data/data/dorvelio.ind/" + arquivo.nome_arquivo);
			// The remote URL is the API files base for this context plus the same file name used
			// for the local path.
			String downloadUrl = Constants.getAPI_FILES_DIR(this) + arquivo.nome_arquivo;

			// The download runs in the background and writes straight to the target file; errors
			// are only printed, and the retry timer checks again later.
			Ion.with(this).load(downloadUrl).write(file).setCallback(new FutureCallback<File>() {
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

	@Override
	public void starSincronizaImobiliariasTask() {

		// Starts the agency update for the user currently stored in the database, then closes the
		// panel, which also runs the license and logo checks.
		Usuario user = rep.buscarUsuarioAtual();
		AtualizaImobiliariasTask loginService = new AtualizaImobiliariasTask(this, user, true);
		loginService.execute();

		detachPainelFragment();
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Every start made through this activity clears the log flag, so the next save_log after
		// coming back only arms the flag and does not write a record.
		super.startActivity(intent);
		BeViewCache.getApplication(this).setSalvar_log(false);
	}

	/** Salva o log do usuário com o ID da imobiliária */
	private void save_log() {
		// On the first run, with no cached date, a record is written at once. After that, a record
		// is written only when more than 10 minutes have passed and the flag is already armed.
		Usuario user = rep.buscarUsuarioAtual();
		Date old_date = BeViewCache.getApplication(this).getDateLog();
		Date new_date = new Date();

		if (old_date != null) {
			// Ten minutes after the last log, on a copy, so the cached date stays as it was.
			old_date = new Date(old_date.getTime() + 10 * 60 * 1000);

			if (new_date.after(old_date)) {
				// For example, with a last log at t and the flag cleared, a resume at t+12 min
				// only arms the flag; a later resume with no activity started in between writes
				// the record and stores the new time.
				if (BeViewCache.getApplication(this).isSalvar_log() && imobiliariaAtual != null && user != null) {
					BeViewCache.getApplication(this).setDateLog(new Date());
					DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), imobiliariaAtual, user);
					daoLogUse.insertLogUse();
					BeViewCache.getApplication(this).setSalvar_log(false);
				} else {
					BeViewCache.getApplication(this).setSalvar_log(true);
				}
			}
		} else {
			// On first use the record is written without checking the agency or the user for null.
			BeViewCache.getApplication(this).setDateLog(new Date());

			DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), imobiliariaAtual, user);
			daoLogUse.insertLogUse();
			BeViewCache.getApplication(this).setSalvar_log(false);
		}

	}
}
