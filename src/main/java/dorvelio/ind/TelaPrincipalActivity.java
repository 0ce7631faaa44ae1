/*
 * Main gallery screen that loads the selected agency's properties (Imovel) from the local
 * Repositorio into a paged adapter. It narrows them with a SQL where clause built from category
 * filters, a free-text search and an optional price range, and orders them by a column and
 * direction chosen in the filter panel. Filter, sort and search callbacks from the fragments all
 * end in carregaImoveis, which rebuilds the query through montaFiltros and replaces the pager
 * adapter. The activity opens and closes the filter panel, the management panel, two calculators
 * and a support form as fragments, and onBackPressed closes them in a fixed priority before
 * returning to MainActivity. On resume it binds to the sync service for update callbacks, checks
 * the license, a remote version number and the agency logo file, and writes a throttled use log;
 * sharing favourites posts one JSON payload at a time and hands the collected links to MailClient.
 */
package dorvelio.ind;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.adapters.TelaPrincipalPageAdapter;
import dorvelio.ind.api.SincServiceApi;
import dorvelio.ind.api.SincServiceNotify;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.CalculadoraFragment;
import dorvelio.ind.fragments.CalculadoraNormalFragment;
import dorvelio.ind.fragments.FormularioSuporteFragment;
import dorvelio.ind.fragments.PainelFiltrosFragment;
import dorvelio.ind.fragments.PainelGerenciadorFragment;
import dorvelio.ind.interfaces.CompartilharFavoritosListener;
import dorvelio.ind.interfaces.FiltrosListener;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.interfaces.NotificaUsuarioListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.EstruturaCompartilhamentoFavoritos;
import dorvelio.ind.models.EstruturaVersion;
import dorvelio.ind.models.Filtro;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.LicenseValidity;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.AtualizaImobiliariasTask;
import dorvelio.ind.services.MailClient;
import dorvelio.ind.services.SendUseLogTask;
import dorvelio.ind.utility.ActionItem;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.Network;
import dorvelio.ind.utility.QuickAction;
import dorvelio.ind.utility.SharedJSON;
import dorvelio.ind.utility.UninterceptableViewPager;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Serves as the callback target for the panel, filter, favourite-sharing and user-notification
 * interfaces, so the fragments drive the gallery by calling the overridden methods below.
 */
public class TelaPrincipalActivity extends FragmentActivity implements FragmentPanelListener, FiltrosListener, CompartilharFavoritosListener, NotificaUsuarioListener{
	
	private PainelGerenciadorFragment fragmentPainelGerenciador;
	private FormularioSuporteFragment formularioSuporteFragment;
	private CalculadoraNormalFragment fragmentCalcNormal;
	private CalculadoraFragment fragmentCalc12C;
	private PainelFiltrosFragment fragmentFiltros;	
	private UninterceptableViewPager pagerView;
	private TelaPrincipalPageAdapter pageAdapter;
	private SincServiceApi sincServiceAPI;
	/**
	 * Screen size in pixels from getMedididasTela; setLogomarca also overwrites alturaTela with
	 * 120 on phones wider than 700 pixels.
	 */
	private int larguraTela, alturaTela = 0;
	private ImageButton bt_painel, bt_current_position;
	/**
	 * Agency whose properties are listed; onResume compares its id with the cached agency to
	 * detect a switch before replacing it.
	 */
	private Imobiliaria ImobiliariaSelecionada;

	/**
	 * True while the filter panel is shown; it is saved across recreation, and
	 * onRestoreInstanceState uses it to re-widen the main container.
	 */
	private boolean exibindoFiltro = false;
	private List<Imovel> listaImoveis;	
	/**
	 * Holds at most one Filtro per categoria, as adicionaFiltro enforces; montaFiltros turns each
	 * entry into an AND clause.
	 */
	private List<Filtro> listaFiltros;
	/**
	 * where is rebuilt by every montaFiltros call. filtroMasterConteudo holds the search fragment,
	 * either starting with " AND (" or a single space when there is no search, and is appended
	 * verbatim.
	 */
	private String orderAux=" ASC", where, filtroMasterConteudo = "";
	private Repositorio rep;
	private float escalaDensidade;
	private double polegadasTela;

	private Button bt_filtros, bt_limpar_pesquisa;
	
	/**
	 * ORDER BY text handed to Repositorio.listarImoveis, made of column plus direction, for
	 * example "valor_venda DESC".
	 */
	private String order="referencia ASC";
	private EditText txtFiltroMaster;
	/**
	 * Context used by dialogs and background code; avisoSincronizacao reassigns it to this.
	 */
	private Context ctx = this;
	private boolean isPhone = false;
	/**
	 * Pending retry of the logo download; verificaExistenciaLogomarca replaces it and onDestroy
	 * cancels it.
	 */
	private Timer timer_logomarca;
	private Imobiliaria imobiliaria_atual;
	/**
	 * Flipped by each verifyVersionCode call, so only every other call can start a version
	 * request.
	 */
	private boolean NOT_REPAT_MASSAGE = true;
  private boolean favoritos = false;
  /**
   * Column and direction halves of order, kept apart so mudaOrdenacao can change one and keep the
   * other.
   */
  private String disposicao = "referencia";
  private String ordenac = " ASC";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		
    getIntent();
		
    getMedididasTela();

    isPhone = BeViewCache.getApplication(getApplicationContext()).getIsPhone();

    if(isPhone){
        setContentView(R.layout.activity_tela_principal_cel);
		}else{
        setContentView(R.layout.activity_tela_principal);
		}
		
    rep = new Repositorio(this);

    ImobiliariaSelecionada = BeViewCache.getApplication(this).getImobiliaria();
    pagerView = (UninterceptableViewPager) findViewById(R.id.viewPager);
    // Keeps one page on each side of the current one alive in memory.
    pagerView.setOffscreenPageLimit(1);

    // The two layouts carry different button sets, so each gets its own setup; only setListeners
    // assigns txtFiltroMaster and bt_limpar_pesquisa, so on phones those fields stay unassigned.
    if(!isPhone) {
      setListeners();
    }else {
      setListenersCelular();
    }
    //Set menu
    setActionMenu();
		
		try{
			// ImageLoader is a process-wide singleton, so only the first activity that reaches
			// this line configures it with the cache settings.
			if(!ImageLoader.getInstance().isInited()){				
				ImageLoader.getInstance().init(BeViewCache.getApplication(this).getCacheConfig());
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}

		try {
			Network.isConnected(ctx);
		}catch(SocketTimeoutException e){
			e.printStackTrace();
		}

		// Runs last, once the views exist; it may bring MainActivity to the front when the license
		// is expired and stale.
		validaUsuario();
	}


	/**
	 * Copies the expired flag of the first stored LicenseValidity into the application cache. It
	 * then goes to MainActivity only when that flag is set and validaDate finds the record more
	 * than seven days old. With no stored record, the cached flag keeps whatever value it already
	 * had.
	 */
	private void validaUsuario(){
		DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
		List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();
		if(list.size() > 0)
			BeViewCache.getApplication(this).setLicenca_usuario_vencida(list.get(0).isLicense_expired());

		if((BeViewCache.getApplication(this).isLicenca_usuario_vencida()) && validaDate()){
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	}

	/**
	 * Returns true when the first record's date_time is earlier than now minus seven days. A
	 * record written ten days ago gives true; one written three days ago gives false. No record or
	 * unparsable text gives false.
	 */
	private boolean validaDate(){
		DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
		List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();
		if (list.size() > 0) {
			try{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String last = list.get(0).getDate_time();
				Date last_date = formatter.parse(last);
				Date date = new Date();
				// Date.setDate is lenient and rolls over month boundaries, so taking seven from
				// the day of month moves back exactly one week.
				date.setDate(date.getDate() - 7);
				// Formatting and re-parsing drops the milliseconds, so both dates compare at the
				// same one-second precision as the stored text.
				String now = formatter.format(date);
				Date now_date = formatter.parse(now);
				if(now_date.after(last_date)){
					return true;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Shows the staging marker when the app uses the development base URL or the "Homologado"
	 * preference is "Sim"; the same preference chooses the staging share endpoint in
	 * makeRequestLink.
	 */
	private void verificarSeEstaHomologado() {
    TextView textHomologado = (TextView) findViewById(R.id.textHomologadoTelaPrincipal);

    SharedPreferences sharedPreference = getSharedPreferences("Pref", MODE_PRIVATE);
    String homologValue = sharedPreference.getString("Homologado", "Nao");

    String base_url = BeViewCache.getApplication(this).getBASE_URL();
    if (base_url.equals(Constants.BASE_URL_DEVELOP) || homologValue.equals("Sim")) {
      textHomologado.setVisibility(View.VISIBLE);
    }else {
      textHomologado.setVisibility(View.GONE);
    }
  }

	/**
	 * Rebuilds the pager from listaImoveis. With montaFiltros true it first re-queries the
	 * repository; otherwise it shows the list already in memory, which aplicarFiltroDeValores
	 * relies on. It ends with a toast giving the count, or saying that nothing was found.
	 */
	public void carregaImoveis(boolean montaFiltros){
		if(montaFiltros)
			montaFiltros();
		
		// qtdDesejada is the page size and equals the list size, so the tablet branch yields one
		// page holding every property: 30 items give ceil(30/30) = 1 page of 30. For an empty list
		// 0/0 is NaN, the loop runs zero times and the adapter gets no pages.
		double qtdDesejada = listaImoveis.size();		
		List<List<Imovel>> listaImoveisAux = new ArrayList<List<Imovel>>();
		
		if(isPhone){
			// Phones get a single inner list holding the whole result.
			listaImoveisAux.add(listaImoveis);
		}else{
      double tamLista = listaImoveis.size();
			double qtd = Math.ceil(tamLista/qtdDesejada);

			int posicao = 0;
			for(int i = 0; i < qtd; i++){
				List<Imovel> aux = new ArrayList<Imovel>();
				for(int a = 0; a < qtdDesejada; a++, posicao++){
					if(posicao < tamLista)
						aux.add(listaImoveis.get(posicao));
				}
				listaImoveisAux.add(aux);
			}
		}
		
		// A new adapter replaces the old one on every load; onResume sets the saved page right
		// after calling this.
		pageAdapter = new TelaPrincipalPageAdapter(getFragmentManager(), listaImoveisAux);
		try{
			pagerView.setAdapter(pageAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		if(listaImoveis.size() >= 1){
			Toast.makeText(this, getResources().getString(R.string.tela_principal_total_imoveis)+listaImoveis.size(), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, getResources().getString(R.string.tela_principal_nenhum_imovel), Toast.LENGTH_LONG).show();
		}		
	}
		
	@Override
	public void alternaExibicaoMapa(){
		FrameLayout separadorMapaPainel = null;

		try{
			separadorMapaPainel = (FrameLayout)findViewById(R.id.separadorMapaPainel);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		separadorMapaPainel.setVisibility(View.VISIBLE);
	    if (bt_current_position != null)
	    	bt_current_position.setVisibility(View.GONE);
	    pagerView.setVisibility(View.VISIBLE);
	    
	    if(!isPhone){
	    	separadorMapaPainel.setVisibility(View.VISIBLE);
	    }
	    
		carregaImoveis(false);
	}
	
	/**
	 * Rebuilds where from scratch: first the user and agency condition, then one equality clause
	 * per filter, then the search fragment, and finally it loads listaImoveis with the current
	 * order. DatabaseUtils.sqlEscapeString quotes each value and doubles its single quotes.
	 * Example: a type filter "Casa" with no search gives "usuario = 'x' AND imobiliaria_id = 7 AND
	 * tipo = 'Casa' ".
	 */
	private void montaFiltros(){
		if(listaFiltros == null)
			listaFiltros = new ArrayList<Filtro>();
		
		where = "";
		where = "usuario = "+DatabaseUtils.sqlEscapeString(String.valueOf(ImobiliariaSelecionada.usuario)) + " AND imobiliaria_id = "+ String.valueOf(ImobiliariaSelecionada.id);		
		
		for (Filtro filtro : listaFiltros) {
			if(!filtro.valor.toUpperCase().equals("TODOS") && !filtro.valor.toUpperCase().equals("ALL")) {
        String titulo = filtro.titulo;
        String coluna;
        // Any categoria other than type or category is treated as the favourites column.
        if (filtro.categoria == Constants.FILTRO_TIPO) {
          coluna = "tipo";
        } else if (filtro.categoria == Constants.FILTRO_CATEGORIA) {
          coluna = "categoria";
        } else {
          coluna = "favorito";
        }
        where += " AND " + coluna + " = " + DatabaseUtils.sqlEscapeString(filtro.valor);
      }
		}

		where += filtroMasterConteudo.replace("/","").replace("\\","");
		// Slashes and backslashes are stripped from the search fragment before it is appended; the
		// query then runs with the current order.
		listaImoveis = rep.listarImoveis(where, this.order, false);

	}
 
  public void adicionaFavoritos(boolean favoritos) {
    this.favoritos = favoritos;
  }

	/**
	 * Keeps one filter per categoria: a new filter replaces an existing one of the same categoria,
	 * or is appended when none exists. A favourites filter with value "0" removes that entry
	 * instead, and the loop stops at once because the list has just shrunk. In every case the
	 * gallery is re-queried afterwards.
	 */
	@Override
	public void adicionaFiltro(Filtro novoFiltro) {
		boolean adicionado = false;

		for (int i = 0; i < listaFiltros.size(); i++) {
			if(novoFiltro.categoria == listaFiltros.get(i).categoria){
				listaFiltros.set(i, novoFiltro);
				adicionado = true;
				//Remove filtro de Ordenação
				if(novoFiltro.categoria == Constants.FILTRO_FAVORITO && (novoFiltro.valor.equals("0"))){
					listaFiltros.remove(i);
					break;
				}
			}
		}
		
		if(!adicionado)
			listaFiltros.add(novoFiltro);
			
		carregaImoveis(true);
	}

	/**
	 * With ordenacao, only the sort order resets, while filters and search stay. Otherwise the
	 * filters and the search clause are cleared; with favoritos, only the favourites entry
	 * (categoria 99) of listaFiltros is kept. disposicao and ordenac are not reset here, so the
	 * next mudaOrdenacao combines with their previous values.
	 */
	@Override
	public void limpaFiltros(boolean ordenacao, boolean favoritos){
    if(ordenacao == true){
      this.orderAux = "";
      this.order = "referencia ASC";
    }else{
      if(favoritos == true){
        // When no favourites entry exists, a freshly constructed Filtro is put back, so the list
        // still holds one element afterwards.
        Filtro ordemAntes = new Filtro();
        for(int i = 0; i<listaFiltros.size(); i++){
          if(listaFiltros.get(i).categoria == Constants.FILTRO_FAVORITO)
            ordemAntes = listaFiltros.get(i);
        }
        listaFiltros.clear();
        listaFiltros.add(ordemAntes);
      }else{
        listaFiltros.clear();
      }
      // A single space counts as no search, because montaFiltros appends this field verbatim.
      this.filtroMasterConteudo = " ";
    }
		carregaImoveis(true);
	}

  /**
   * Each label sets only one half of the ordering. Portuguese and English column labels map to
   * referencia, titulo, valor_venda or categoria, and direction labels map to ASC or DESC; the
   * other half keeps its last value. Example: "Descendente" then "Valor" gives "valor_venda DESC".
   * An unmatched label leaves both halves alone, so order is rebuilt unchanged before the reload.
   */
  @Override
  public void mudaOrdenacao(Filtro ordenacao) {
    switch (ordenacao.valor) {
      case "Refer\u00eancia":
        disposicao = "referencia";
        break;
      case "T\u00edtulo":
        disposicao = "titulo";
        break;
      case "Valor":
        disposicao = "valor_venda";
        break;
      case "Categoria":
        disposicao = "categoria";
        break;
      case "Ascendante":
        ordenac = " ASC";
        break;
      case "Descendente":
        ordenac = " DESC";
        break;
      case "Reference":
        disposicao = "referencia";
        break;
      case "Title":
        disposicao = "titulo";
        break;
      case "Price":
        disposicao = "valor_venda";
        break;
      case "Category":
        disposicao = "categoria";
        break;
      case "Up":
        ordenac = " ASC";
        break;
      case "Down":
        ordenac = " DESC";
        break;
    }
    this.order = disposicao + ordenac;
    carregaImoveis(true);
  }

	/**
	 * Builds filtroMasterConteudo as " AND (...)" around an OR of LIKE tests over the text
	 * columns, resets it to a space for blank input, and then re-queries.
	 */
	@Override
	public void aplicaFiltroMaster(String valor) {	
		filtroMasterConteudo = " ";
		
		if(valor.trim().length()>0){
			//Escapa aspas simples para o literal SQL
			valor = valor.replace("'", "''");
			try{
				// Numeric input also matches valor_venda exactly and searches referencia_texto;
				// "250000" adds "valor_venda = 250000.0". "NaN" and "Infinity" parse as doubles,
				// so they are rejected here and fall through to the text-only clause.
				double numero = Double.parseDouble(valor);//Verifica se é número
				if(Double.isNaN(numero) || Double.isInfinite(numero))
					throw new NumberFormatException(valor);
				filtroMasterConteudo = " AND (titulo LIKE '%"+valor+"%' OR valor_venda = "+String.valueOf(numero)+" OR pequena_descricao LIKE '%"+valor+"%' OR endereco LIKE '%"+valor+"%' OR referencia_texto LIKE '%"+valor+"%' OR cidade LIKE '%"+valor+"%' OR bairro LIKE '%"+valor+"%' OR uf LIKE '%"+valor+"%' OR categoria LIKE '%"+valor+"%' OR tipo LIKE '%"+valor+"%')";
			}catch(Exception e){
				// Text path: the same LIKE tests, but without the price match and without
				// referencia_texto.
				filtroMasterConteudo = " AND (titulo LIKE '%"+valor+ "%' OR pequena_descricao LIKE '%"+valor+"%' OR endereco LIKE '%"+valor+"%' OR bairro LIKE '%"+valor+"%' OR cidade LIKE '%"+valor+"%' OR uf LIKE '%"+valor+"%' OR categoria LIKE '%"+valor+"%' OR tipo LIKE '%"+valor+"%')";
			}
		
		}
		
		carregaImoveis(true);
	}
  
	/**
	 * Adds a price range to a freshly built where. Two limits above zero give a closed range, one
	 * positive limit gives a one-sided bound, and zero means no bound on that side. Example:
	 * 100000 and 0 append " AND valor_venda >= 100000.0".
	 */
	@Override
	public void aplicarFiltroDeValores(Double minimo, Double maximo){
	   	try{
	   		montaFiltros();
	   		
			if(minimo > 0 && maximo > 0){
				where += " AND valor_venda >= "+minimo+" AND valor_venda <= "+maximo;
			}else if(minimo > 0){
				where += " AND valor_venda >= "+minimo;
			}else if(maximo > 0){
				where += " AND valor_venda <= "+maximo;
			}
			
			listaImoveis = rep.listarImoveis(where, order, false);
			// With a range, the list is shown through carregaImoveis(false) so the range survives.
			// Without one, carregaImoveis(true) rebuilds where from the filters alone. Any later
			// filter or search change also rebuilds where and drops the range.
			if(minimo == 0 && maximo == 0){
				carregaImoveis(true);
			}else{
				carregaImoveis(false);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}						
	}
	
	private void setListeners(){	
		
		bt_filtros = (Button)findViewById(R.id.bt_abre_filtros);
		bt_filtros.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				handlerPainelFiltros();
			}
		});
		
		bt_painel = (ImageButton)findViewById(R.id.bt_painel);		
		bt_painel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				handlerPainelFragment();
			}
		});		
		
		txtFiltroMaster = (EditText)findViewById(R.id.txtFiltroMaster);
		// Debounces the search: each edit cancels the pending Timer and schedules a new one, so
		// the query runs once the text has stayed unchanged for one second.
		txtFiltroMaster.addTextChangedListener(new TextWatcher() {
			private Timer timer=new Timer();
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(final Editable s) {

				timer.cancel();
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on a timer thread, so the search and the view changes
						// are posted back to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//Aplicar Filtro Master aqui
								for(int i = s.length(); i > 0; i--) {
									if(s.subSequence(i-1, i).toString().equals("\n"))
										s.replace(i-1, i, "");
								}
								aplicaFiltroMaster(s.toString());
								if (s.toString().equals("")) {
									bt_limpar_pesquisa.setVisibility(View.GONE);
								}else {
									bt_limpar_pesquisa.setVisibility(View.VISIBLE);
								}

								CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getBaseContext());
								crashLyticsLogs.saveLogFilter(s.toString());
							}
						});					
					}
				}, 1000); 	
			}
		});	
		
		// Returns false, so every key, Enter included, still reaches the EditText.
		txtFiltroMaster.setOnKeyListener(new View.OnKeyListener()
		{
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event)
		    {		    	
		        if (event.getAction() == KeyEvent.ACTION_DOWN)
		        {
		            switch (keyCode)
		            {
		                case KeyEvent.KEYCODE_ENTER:
		                	getSystemService(Context.INPUT_METHOD_SERVICE);
		                    break;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});
		
		bt_limpar_pesquisa = (Button)findViewById(R.id.bt_limpar_selecao);
		// Clearing the text fires the watcher, which runs the empty search one second later and
		// hides this button again.
		bt_limpar_pesquisa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				txtFiltroMaster.getText().clear();
				bt_limpar_pesquisa.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Marks the named phone tab as selected by swapping its icon to the selected drawable and its
	 * label to the highlight colour, and reverts the other tab; any other name changes nothing.
	 */
	private void organizaBotoesCelular(String botao){
		if(botao.equals("bt_galeria")){
			ImageButton bt_aba =(ImageButton)findViewById(R.id.bt_galeria_celular);
			bt_aba.setImageResource(R.drawable.bt_galeria_celular_sel);
			TextView txtAba = (TextView)findViewById(R.id.txtImoveis);
			txtAba.setTextColor(Color.parseColor("#0080F1"));
			bt_aba = (ImageButton)findViewById(R.id.bt_filtros_celular);
			bt_aba.setImageResource(R.drawable.bt_filtro_celular);
			txtAba = (TextView)findViewById(R.id.txtFiltros);
			txtAba.setTextColor(Color.parseColor("#828282"));
		}else if(botao.equals("bt_filtros")){
			ImageButton bt_aba =(ImageButton)findViewById(R.id.bt_galeria_celular);
			bt_aba.setImageResource(R.drawable.bt_galeria_celular);
			TextView txtAba = (TextView)findViewById(R.id.txtImoveis);
			txtAba.setTextColor(Color.parseColor("#828282"));
			bt_aba = (ImageButton)findViewById(R.id.bt_filtros_celular);
			bt_aba.setImageResource(R.drawable.bt_filtro_celular_sel);
			txtAba = (TextView)findViewById(R.id.txtFiltros);
			txtAba.setTextColor(Color.parseColor("#0080F1"));
		}
	}
	
	private void setListenersCelular(){	
		
		ImageButton bt_galeria = (ImageButton)findViewById(R.id.bt_galeria_celular);
		bt_galeria.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// handlerPainelFiltros toggles, so the gallery tab calls it only while the panel
				// is open, which closes it.
				if(exibindoFiltro) {
          handlerPainelFiltros();
        }
				organizaBotoesCelular("bt_galeria");
			}
		});
		
		ImageButton bt_filtros = (ImageButton)findViewById(R.id.bt_filtros_celular);
		bt_filtros.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The filter tab opens the panel only when it is not yet created or is hidden, so
				// a second tap does not close it.
				if(fragmentFiltros == null) {
          handlerPainelFiltros();
          organizaBotoesCelular("bt_filtros");
        }else if(!fragmentFiltros.isVisible()) {
          handlerPainelFiltros();
          organizaBotoesCelular("bt_filtros");
        }
			}
		});
		
		bt_painel = (ImageButton)findViewById(R.id.bt_painel);		
		bt_painel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				handlerPainelFragment();
			}
		});
	}
		
	/**
	 * Shows the agency's reduced logo from the app data directory in the header, or the default
	 * logo when the name is missing or too short, or loading fails. In portrait on a tablet the
	 * view is left as it is and gets no click listener; in other cases tapping the logo acts as
	 * Back.
	 */
	private void setLogomarca(){
		final ImageView imgViewLogoMarca = (ImageView)findViewById(R.id.imgViewLogomarcaTP);
		final Imobiliaria imobiliaria = ImobiliariaSelecionada;
		try{
			if((getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) && !isPhone){
				if (!isPhone && getScreenOrientation() != Configuration.ORIENTATION_PORTRAIT) {
					imgViewLogoMarca.setImageResource(R.drawable.logo_beview_top);
					imgViewLogoMarca.setVisibility(View.VISIBLE);
				}
			}else {
				if ((ImobiliariaSelecionada.logomarca_reduzida != null) && (ImobiliariaSelecionada.logomarca_reduzida.length()> 4 && ImobiliariaSelecionada.logomarca_reduzida != "Sem")) {
					// On phones wider than 700 pixels this also replaces the stored screen height
					// with 120.
					if (isPhone && (larguraTela > 700)) {
						alturaTela = 120;
					}

					try {
						// Options: the default logo for an empty URI or a failed load, memory and
						// disk caching, and RGB_565 with power-of-two downsampling to keep the
						// bitmap small. Loading starts after a 50 ms delay.
						DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.logo_beview_top)
								.showImageOnFail(R.drawable.logo_beview_top)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.resetViewBeforeLoading(true)
								.delayBeforeLoading(50)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
								.build();

						ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + ImobiliariaSelecionada.logomarca_reduzida, imgViewLogoMarca, cacheOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason) {
								imgViewLogoMarca.setImageResource(R.drawable.logo_beview_top);
								imgViewLogoMarca.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								try{
									ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+imobiliaria.logomarca_reduzida, imgViewLogoMarca);
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void onLoadingCancelled(String s, View view) {
							}
						});
						imgViewLogoMarca.setVisibility(View.VISIBLE);
					}catch (Exception ee){
						ee.printStackTrace();
						imgViewLogoMarca.setImageResource(R.drawable.logo_beview_top);
						imgViewLogoMarca.setVisibility(View.VISIBLE);
					}
				} else {
					imgViewLogoMarca.setImageResource(R.drawable.logo_beview_top);
					imgViewLogoMarca.setVisibility(View.VISIBLE);
				}
				if ((getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) && (polegadasTela <= 8) && !isPhone) {
					imgViewLogoMarca.setVisibility(View.GONE);
				}
			imgViewLogoMarca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			}

		}catch(Exception ex){
			imgViewLogoMarca.setImageResource(R.drawable.logo_beview_top);
			imgViewLogoMarca.setVisibility(View.VISIBLE);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Computes the diagonal in inches from pixel size over dpi on each axis. Example: 1200x1920 at
	 * 224 dpi gives sqrt(5.36² + 8.57²) ≈ 10.1, which attachPainelFiltros treats as a ten-inch
	 * screen.
	 */
	private void getMedididasTela(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		
		escalaDensidade = dm.scaledDensity;
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		polegadasTela = Math.sqrt(x+y);
	}
	
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Toggles the filter panel. When it is visible it is hidden; otherwise the soft keyboard is
	 * hidden and the panel shown. getCurrentFocus can be null when nothing has focus, and the try
	 * keeps that from stopping the panel from opening.
	 */
	public void handlerPainelFiltros(){
		if(fragmentFiltros != null && fragmentFiltros.isVisible()){
			if(fragmentFiltros.isVisible()){
				detachPainelFiltros();
			}
		}else{			
			try{
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}catch(Exception e){
				e.printStackTrace();
			}
			attachPainelFiltros();
		}	
	}
	
	/**
	 * The first call creates the fragment into containerFiltrosFragment; later calls show the
	 * hidden instance with its selections. The main container is then widened past the screen so
	 * the panel fits beside it: by a quarter at 10 inches or more (1200 px becomes 1500),
	 * otherwise on tablets or screens over 7 inches by a third with integer division (1200 becomes
	 * 1600). Small phones keep their width.
	 */
	public void attachPainelFiltros() {		
		RelativeLayout principal = (RelativeLayout)findViewById(R.id.containerPrincipal);
	    
	    final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction(); 
	        
	    if(fragmentFiltros == null) {
	    	fragmentFiltros = new PainelFiltrosFragment();
	    	 fragmentTransaction.replace(R.id.containerFiltrosFragment, fragmentFiltros); 
	    	 fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	   	}else{
	   		fragmentTransaction.show(fragmentFiltros);
	   		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	   	}
	    
	    fragmentTransaction.commit();  
	    
	    if(polegadasTela >= 10){
	    	principal.setLayoutParams(new LinearLayout.LayoutParams((larguraTela + (larguraTela/4)), LayoutParams.MATCH_PARENT));
	    }else if(!isPhone || polegadasTela > 7){
	    	principal.setLayoutParams(new LinearLayout.LayoutParams((larguraTela + (larguraTela/3)), LayoutParams.MATCH_PARENT));
	    }	     
	    
	    exibindoFiltro = true;
	}
	
	/**
	 * Hides the fragment rather than removing it, so attachPainelFiltros can show the same
	 * instance again; fragmentFiltros must already exist. The main container goes back to
	 * match_parent.
	 */
	public void detachPainelFiltros() {	    
	    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
		fragmentTransaction.hide(fragmentFiltros);
	    fragmentTransaction.commit();		    
	    
	    RelativeLayout principal = (RelativeLayout)findViewById(R.id.containerPrincipal);
	    principal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    
	    exibindoFiltro = false;	    
	}
		
	/**
	 * Toggles the management panel: a visible panel is removed, otherwise it is attached without
	 * starting a sync.
	 */
	public void handlerPainelFragment(){
		if(fragmentPainelGerenciador != null && fragmentPainelGerenciador.isVisible()){//se o painelFragment já foi criado
			if(fragmentPainelGerenciador.isVisible()){				
				detachPainelFragment();				
			}
		}else{
			attachPainelFragment(false);
		}
	}
  
	@Override
	public void attachPainelFragment(boolean iniciaSincro){
		// Looks the panel up by tag first, so a fragment the FragmentManager restored after
		// recreation is reused rather than duplicated. iniciaSincro reaches only a newly created
		// panel, through its arguments; an existing one is just shown.
		fragmentPainelGerenciador = (PainelGerenciadorFragment) getSupportFragmentManager().findFragmentByTag("painel_fragment");
		
		if(fragmentPainelGerenciador == null){
			Bundle b = new Bundle();
			b.putBoolean("iniciaSincro",iniciaSincro);
			fragmentPainelGerenciador = new PainelGerenciadorFragment();
			fragmentPainelGerenciador.setArguments(b);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			
			fragmentTransaction.add(R.id.containerPainelFragmentTP, fragmentPainelGerenciador, "painel_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}else{
			getSupportFragmentManager().beginTransaction().show(fragmentPainelGerenciador).commit();
		}
	}
	
	@Override
	public void detachPainelFragment(){		
	     FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	     fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
	     
	     fragmentTransaction.remove(fragmentPainelGerenciador);
	     fragmentTransaction.commit();
	     
	     fragmentPainelGerenciador = null;
			boolean b = BeViewCache.getApplication(this).isLicenca_usuario_vencida();
			if(b){
				Intent i = new Intent(this, MainActivity.class);
				BeViewCache.getApplication(this).setSalvar_log(false);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}else {
				ImobiliariaSelecionada = BeViewCache.getApplication(this).getImobiliaria();
				verificaExistenciaLogomarca(ImobiliariaSelecionada.logomarca_reduzida);
			}
	}
	
	/**
	 * Called from the sync service callback on a binder thread, so the dialog is built on the UI
	 * thread. Confirming toggles the management panel and re-queries the gallery.
	 */
	public void notificaImoveisAtualizados(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
				alert.setMessage(getResources().getString(R.string.tela_principal_imoveis_atualizados));
				alert.setPositiveButton(getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						handlerPainelFragment();
						carregaImoveis(true);
					}
				});
				AlertDialog d = alert.create();
				d.show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outInstanceState) {
		try{
			outInstanceState.putBoolean("filtros", exibindoFiltro);
			outInstanceState.putString("filtro_master", filtroMasterConteudo);
			outInstanceState.putParcelableArrayList("lista_filtros", (ArrayList<? extends Parcelable>) listaFiltros);
			if(fragmentPainelGerenciador != null)
				getSupportFragmentManager().putFragment(outInstanceState, "fragment_painel", fragmentPainelGerenciador);
			if(fragmentCalc12C != null)
				getSupportFragmentManager().putFragment(outInstanceState, "fragment_calc_12c", fragmentCalc12C);
			if (fragmentCalcNormal != null)
				getSupportFragmentManager().putFragment(outInstanceState, "fragment_calc_normal", fragmentCalcNormal);
		
			super.onSaveInstanceState(outInstanceState);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
		super.onLowMemory();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		try{
			listaFiltros = new ArrayList<Filtro>();
			exibindoFiltro = savedInstanceState.getBoolean("filtros");
			listaFiltros = savedInstanceState.getParcelableArrayList("lista_filtros");		
			filtroMasterConteudo = savedInstanceState.getString("filtro_master");
			fragmentPainelGerenciador = (PainelGerenciadorFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragment_painel");
			fragmentCalc12C = (CalculadoraFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragment_calc_12c");
			fragmentCalcNormal = (CalculadoraNormalFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragment_calc_normal");
			
			fragmentFiltros = (PainelFiltrosFragment)getSupportFragmentManager().findFragmentById(R.id.containerFiltrosFragment);
			
			if(exibindoFiltro){
				RelativeLayout principal = (RelativeLayout)findViewById(R.id.containerPrincipal);
				if(polegadasTela >= 10){
			    	principal.setLayoutParams(new LinearLayout.LayoutParams((larguraTela + (larguraTela/4)), LayoutParams.MATCH_PARENT));
                }else if(!isPhone || polegadasTela > 7){
			    	principal.setLayoutParams(new LinearLayout.LayoutParams((larguraTela + (larguraTela/3)), LayoutParams.MATCH_PARENT));
                }
			}else{
				try{
					if(fragmentFiltros != null){
						 getSupportFragmentManager().beginTransaction().hide(fragmentFiltros).commit();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Flag 0 does not create the service, so the connection comes up only while the sync
			// service is running; onPause unbinds it.
			bindService(new Intent(this, BeViewSincService.class), serviceConnection, 0);

			if(isPhone){
				// Phones are locked to portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			BeViewCache.getApplication(this).setExternalIntent(false);

			//Limpa os filtros se troca de imobiliaria *
			if(ImobiliariaSelecionada.id != BeViewCache.getApplication(this).getImobiliaria().id){
				exibindoFiltro = false;
				listaFiltros.clear();
				try{
					if(fragmentFiltros != null && fragmentFiltros.isAdded()){
						getSupportFragmentManager().beginTransaction().remove(fragmentFiltros).commit();
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				fragmentFiltros = null;

				BeViewCache.getApplication(this).setPagerViewPosition(0);
			}

			ImobiliariaSelecionada = BeViewCache.getApplication(this).getImobiliaria();

			verificaExistenciaLogomarca(ImobiliariaSelecionada.logomarca_reduzida);

			// Loads with the filters that are current now, then moves to the page saved by
			// carregaTelaDetalhes.
			carregaImoveis(true);

			try {
				int position = BeViewCache.getApplication(this).getPagerViewPosition();
				pagerView.setCurrentItem(position);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			escondeTeclado();
			try {
				// The version check runs only with a connection.
				if(Network.isConnected(ctx)){
					verifyVersionCode();
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}

			allowsNotifyUpdateImoveis();
			verificarSeEstaHomologado();

			save_log();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try{
			if(Network.isConnected(getBaseContext())){
				SendUseLogTask send = new SendUseLogTask();
				send.sendLogUse();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(this);
		crashLyticsLogs.saveLogContentViewType("Galeria");
	}

	/**
	 * Writes at most one use-log row per ten-minute window, and the first call, with no cached
	 * date, writes at once. Once ten minutes have passed, a row is written if salvar_log is true
	 * and both the agency and user exist; otherwise salvar_log is set to true so the next resume
	 * writes. Example: after a write at 10:00, a resume at 10:05 does nothing and one at 10:12
	 * writes if the flag allows.
	 */
	private void save_log(){
		Usuario user = rep.buscarUsuarioAtual();

		Date old_date = BeViewCache.getApplication(this).getDateLog();
		Date new_date = new Date();

		if (old_date != null){
			old_date = new Date(old_date.getTime() + 10 * 60 * 1000);
			if(new_date.after(old_date)) {
				if(BeViewCache.getApplication(this).isSalvar_log() && ImobiliariaSelecionada != null && user != null) {
					BeViewCache.getApplication(this).setDateLog(new Date());
					DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), ImobiliariaSelecionada, user);
					daoLogUse.insertLogUse();
					BeViewCache.getApplication(this).setSalvar_log(false);
				}else{
					BeViewCache.getApplication(ctx).setSalvar_log(true);
				}
			}
		}else{
			BeViewCache.getApplication(this).setDateLog(new Date());
			DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), ImobiliariaSelecionada, user);
			daoLogUse.insertLogUse();

			BeViewCache.getApplication(this).setSalvar_log(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService(serviceConnection);
	}

	@Override
	protected void onDestroy() {
		if(timer_logomarca != null){
			timer_logomarca.cancel();
		}
		listaImoveis.clear();
		rep.fechar();
		
		System.gc();
		
		super.onDestroy();
	}	
	
	@Override
	public void onBackPressed() {		
		if (fragmentCalc12C != null){
			getSupportFragmentManager().beginTransaction().remove(fragmentCalc12C).commit();
			fragmentCalc12C = null;
		} else if (fragmentCalcNormal != null){
			getSupportFragmentManager().beginTransaction().remove(fragmentCalcNormal).commit();
			fragmentCalcNormal = null;
		} else if (formularioSuporteFragment != null){
		  	getSupportFragmentManager().beginTransaction().remove(formularioSuporteFragment).commit();
			formularioSuporteFragment = null;
		} else if(fragmentPainelGerenciador != null){
			if(fragmentPainelGerenciador.formulario){
				fragmentPainelGerenciador.detachPainelFormularioFragment();
			}else {
				detachPainelFragment();
			}
		}else if(fragmentPainelGerenciador == null && (fragmentFiltros == null || !fragmentFiltros.isVisible())){
			Intent i = new Intent(this, MainActivity.class);
			BeViewCache.getApplication(this).setSalvar_log(false);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);

      if(isPhone){
        organizaBotoesCelular("bt_galeria");
      }
		} else {
			handlerPainelFiltros();

      if(isPhone){
        organizaBotoesCelular("bt_galeria");
      }
		}
	}

	/**
	 * Builds the popup under the financial button; action ids 0 and 1 open the normal and the
	 * financial calculator.
	 */
	public void setActionMenu() {

		ActionItem item = new ActionItem(0, getResources().getString(R.string.calculadora_normal));
		ActionItem item1 = new ActionItem(1, getResources().getString(R.string.calculadora_fin));
		final QuickAction mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(item);
		mQuickAction.addActionItem(item1);

		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction quickAction, int pos, int actionId) {
						Uri uri = null;
						switch (actionId) {
							case 0:
								attachCalculadoraNormal();
								break;
							case 1:
								attachCalculadora12C();
								break;
						}
						if (actionId > 1) {
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}

				});

		ImageButton bt_financeiro = (ImageButton)findViewById(R.id.bt_financeiro);
		bt_financeiro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the popup anchored to the button, passing 350 and the screen width to
				// QuickAction.
				mQuickAction.show(v, 350, larguraTela);
			}
		});
	}

	/**
	 * Adds the calculator over the panel container only while the field is null; onBackPressed
	 * removes it and clears the field, so the next menu tap creates a new one.
	 */
	private void attachCalculadoraNormal(){
		if(fragmentCalcNormal == null){
			fragmentCalcNormal = new CalculadoraNormalFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, fragmentCalcNormal, "calc_normal_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Same single-instance rule as the normal calculator, tagged "calc_12c_fragment".
	 */
	private void attachCalculadora12C(){
		if(fragmentCalc12C == null){
			fragmentCalc12C = new CalculadoraFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, fragmentCalc12C,"calc_12c_fragment");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Opens the support form once; messageUnprocessableEntity reaches it after filling the cached
	 * question and description.
	 */
	private void attachFragmentRelatorio(){
		if(formularioSuporteFragment == null){
			formularioSuporteFragment = new FormularioSuporteFragment();
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.containerPainelFragmentTP, formularioSuporteFragment, "formulario_suporte");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
	}



	/**
	 * Shares the list currently on screen, so it covers whatever filters are active; an empty list
	 * only shows a toast.
	 */
	@Override //Recebe a estrutura com os valores digitados pelo usuário para enviar ao servidor
	public void carregaFavoritosCompartilha(EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos) {
    if(listaImoveis.size() > 0) {
      try {
        selecaoDeEnvio(estruturaCompartilhamentoFavoritos);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }else {
      Toast.makeText(this, getResources().getString(R.string.tela_principal_nenhum_favorito), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Set by the dialog button and read when the link chain ends, to choose email or message output.
   */
  private boolean compartilhar_email = true;

  /**
   * Asks which channel to use: the positive button means email and the negative one the other
   * option. Each starts the link requests and records the choice through CrashLyticsLogs.
   */
  private void selecaoDeEnvio(final EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos) {
    if(listaImoveis.size() > 0) {
      final AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
      alertExit.setTitle(getResources().getString(R.string.escolha_forma_compartilhamento));

      final CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(this);

      alertExit.setPositiveButton(getResources().getString(R.string.e_mail), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int wich) {
          try {
            compartilhar_email = true;
            gerenciaConteudoApresentador(estruturaCompartilhamentoFavoritos, "email");
            crashLyticsLogs.saveLogShareFav("E-mail");
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          dialog.dismiss();
        }
      });

      alertExit.setNegativeButton(getResources().getString(R.string.whatsapp), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int wich) {
          try {
            compartilhar_email = false;
            gerenciaConteudoApresentador(estruturaCompartilhamentoFavoritos, "whatsapp");
            crashLyticsLogs.saveLogShareFav("Whatsapp");
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          dialog.dismiss();
        }
      });
      AlertDialog alert = alertExit.create();
      alert.show();
    }
  }

  /**
   * Resets the shared link state and starts the request chain at index 0. lista_JSON, lista_links
   * and estruturaCompartilhamentoFavoritos are fields because makeRequestLink reads them from
   * background threads across its recursive calls; a new share replaces them.
   */
  private void gerenciaConteudoApresentador(EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos, String share_destination) {

    Usuario user = rep.buscarUsuarioAtual();

    SharedJSON sharedJSON = new SharedJSON(ctx, listaImoveis, user.udid_id.toString(), share_destination);

    this.lista_JSON = sharedJSON.geraJSONCompartilhamentoFaavoritos(estruturaCompartilhamentoFavoritos);
    this.lista_links = new ArrayList<String>();
    this.estruturaCompartilhamentoFavoritos = estruturaCompartilhamentoFavoritos;
    makeRequestLink(0);
  }

  private List<String> lista_JSON = new ArrayList<String>();
  private List<String> lista_links = new ArrayList<String>();
  private EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos = new EstruturaCompartilhamentoFavoritos();
  /**
   * Posts lista_JSON[contador] from a new thread. On 201 Created it stores the returned link and
   * calls itself with contador+1 from that thread, so requests run one after another and
   * lista_links stays in payload order. Once contador passes the last index, MailClient builds the
   * email or message from listaImoveis and all the links, on the last request's thread, or on the
   * caller's thread when there were no payloads.
   */
  public void makeRequestLink(final int contador) {
    if(contador <= (lista_JSON.size()-1)) {
      new Thread(new Runnable() {
        public void run() {

          SharedPreferences sharedPreference = getSharedPreferences("Pref", MODE_PRIVATE);

          String url;
          String homologValue = sharedPreference.getString("Homologado", "Nao");

          // The "Homologado" preference set to "Sim" selects the staging endpoint, matching the
          // marker in verificarSeEstaHomologado.
          if(homologValue.equals("Sim")) {
            url = "http://staging-api.example/realty/share";
          }else{
            url = "http://api.example/realty/share";
          }

          URL object = null;
          HttpURLConnection con = null;
          try {
            object = new URL(url);

            con = (HttpURLConnection) object.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(lista_JSON.get(contador).toString());
            wr.flush();

            StringBuilder sb = new StringBuilder();
            int HttpResult = con.getResponseCode();

            if (HttpResult == HttpURLConnection.HTTP_CREATED) {
              BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
              String line = null;
              while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
              }

              br.close();
              String retorno = sb.toString();
              // Parses without a JSON parser: after backslashes and commas are removed and the
              // text is split on double quotes, the value sits two pieces after the key. Example:
              // {"sharedUrl":"abc"} splits into {, sharedUrl, :, abc, }, so values[i+2] is abc.
              // Without the key, the whole cleaned body is stored.
              retorno = retorno.replace("\\","").replace(",","");
              String[] values = retorno.split("\"");

              for(int i = 0; i < values.length; i++){

                if(values[i].equals("sharedUrl")){
                  retorno = values[i+2];
                  break;
                }
              }
              lista_links.add(retorno);
              makeRequestLink(contador+1);
            } else if(HttpResult == HttpURLConnection.HTTP_BAD_REQUEST){
              String retorno = getResources().getString(R.string.tela_principal_bad_resquest_mensagem);

              messageBadRequest(retorno);
            }else if(HttpResult == HttpURLConnection.HTTP_FORBIDDEN){
              // Reads only the first line of the error body as JSON and shows its detail field; an
              // unreadable body falls back to the forbidden message.
              String retorno = "";
              try {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
                String line = br.readLine();
                Log.d("line :", line);
                JSONObject obj = new JSONObject(line);
                retorno = obj.getString("detail");

              }catch (Exception e1){
                e1.printStackTrace();
                retorno = ctx.getResources().getString(R.string.tela_principal_forbidden_mensagem);
              }

              messageBadRequest(retorno);
            }else if(HttpResult == 422){

              String retorno = "";
              try {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
                String line = br.readLine();
                Log.d("line :", line);
                JSONObject obj = new JSONObject(line);
                retorno = obj.getString("detail");

              }catch (Exception e1){
                e1.printStackTrace();
                retorno = ctx.getResources().getString(R.string.tela_principal_forbidden_mensagem);
              }

              messageUnprocessableEntity(retorno);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).start();
    }else{
      try{
        if(compartilhar_email) {
          MailClient mail = new MailClient(ctx, this);
          mail.geraEmailFavoritos(listaImoveis, lista_links, imobiliaria_atual.titulo, estruturaCompartilhamentoFavoritos.price, estruturaCompartilhamentoFavoritos.description);
        }else{
          MailClient mail = new MailClient(ctx, this);
          mail.geraWhatsappFavoritos(listaImoveis, lista_links);
        }
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Built on the UI thread because it is called from the request thread; "yes" opens the
   * management panel with iniciaSincro true.
   */
  private void messageBadRequest(final String mensagem) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
        alertExit.setTitle(getResources().getString(R.string.tela_principal_bad_resquest_titulo));
        alertExit.setMessage(mensagem);

        alertExit.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int wich) {
            attachPainelFragment(true);
            dialog.dismiss();
          }
        });

        alertExit.setNegativeButton(getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int wich) {
            dialog.dismiss();
          }
        });
        AlertDialog alert = alertExit.create();
        alert.show();
      }
    });
  }

  /**
   * The dialog shows a fixed message. The error detail reaches only the support form: the report
   * button stores it in the application cache under question "ERRO" before opening
   * FormularioSuporteFragment.
   */
  private void messageUnprocessableEntity(final String erro) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
        alertExit.setTitle(ctx.getResources().getString(R.string.tela_principal_unprocess_titulo));
        alertExit.setMessage(ctx.getResources().getString(R.string.tela_principal_unprocess_mensagem));
        alertExit.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int wich) {
            dialog.dismiss();
          }
        });

        alertExit.setNegativeButton(ctx.getResources().getString(R.string.EnviarRelatorio), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int wich) {
            BeViewCache.getApplication(ctx).setSuporte_pergunta("ERRO");
            BeViewCache.getApplication(ctx).setSuporte_descricao(erro);

            attachFragmentRelatorio();
            dialog.dismiss();
          }
        });
        AlertDialog alert = alertExit.create();
        alert.show();
      }
    });
  }

	/**
	 * The window mode is set first, so it takes effect even if reading txtFiltroMaster's token
	 * fails; that field is assigned only by the tablet setup.
	 */
	private void escondeTeclado(){		
		try{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(txtFiltroMaster.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception ex){
			ex.printStackTrace();				
		}
	}

	@Override
	public void avisoSincronizacao(final String alerta) {
		ctx = this;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(getResources().getString(R.string.aviso)+"!");
				builder.setMessage(alerta);
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int wich) {
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.show();	
			}
		});
	}
  // Binding this Client to the sync Service
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Wraps the binder in the AIDL proxy and registers sincServiceListener, so the service can
		// call back into this activity.
		public void onServiceConnected(ComponentName className, IBinder service) {
			sincServiceAPI = SincServiceApi.Stub.asInterface(service);						
			try{
				sincServiceAPI.setServiceCommunicationInterface(sincServiceListener);
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// Drops the proxy when the service process goes away; onResume binds again.
			sincServiceAPI = null;
		}
	};
	
	// Service Communication Interface
	private final SincServiceNotify.Stub sincServiceListener = new SincServiceNotify.Stub() {
		@Override
		public void callbackFromService(long imovel_id) throws RemoteException {			
			// Runs on a binder thread; imovel_id is not used, so any update shows the same dialog.
			notificaImoveisAtualizados();
		}
	};

   /**
    * Prepares the detail screen through the application cache rather than intent extras. It saves
    * the pager page for the return, the chosen property, and its files, loaded per category with a
    * parameterised query. Area, availability, miscellaneous, memorial and price PDFs go into one
    * table list, folders are cached separately, and then TelaDetalhesImovelActivity is started.
    */
   public void carregaTelaDetalhes(Imovel imovel){
  	 	int pagina = pagerView.getCurrentItem();  	 		
  	 	BeViewCache.getApplication(getApplicationContext()).setPagerViewPosition(pagina);
  	 	BeViewCache.getApplication(getApplicationContext()).setImovel(imovel);
	 	// Empties the list of files picked for sharing, so the new property starts with none
	 	// selected.
	 	BeViewCache.getApplication(getApplicationContext()).getListaArquivosCompartilhar().clear();					
		List<Arquivo> listaTabelas;
		List<Arquivo> listaVideos;
		List<Panoramica> listaPanoramicas;
		
		String where = "usuario LIKE ? AND imovel_id= ? AND categoria = ?";
		String[] whereArgs = { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_FOTOS) };
		List<Arquivo> listaFotos = rep.listarArquivos(where, whereArgs);
			
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_FOTOS_OBRA) };
		List<Arquivo> listaFotosObra = rep.listarArquivos(where, whereArgs);
		
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PLANTAS_IMG) };		
		List<Arquivo> listaPlantas = rep.listarArquivos(where, whereArgs);
		
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PLANTAS_PDF) };
		List<Arquivo> listaPlantasPDF = rep.listarArquivos(where, whereArgs);
		
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_AREAS) };
		listaTabelas = rep.listarArquivos(where, whereArgs);

		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_FOLDER) };
		BeViewCache.getApplication(getApplicationContext()).setFolders( rep.listarArquivos(where, whereArgs));
		
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_FOLDER) };
		BeViewCache.getApplication(getApplicationContext()).setFoldersPDF( rep.listarArquivos(where, whereArgs));
    // If one of these extra PDF queries throws, the categories already added stay and the
    // remaining ones are skipped.
    try {

      whereArgs = new String[]{imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_DISPONIBILIDADE)};
      listaTabelas.addAll(rep.listarArquivos(where, whereArgs));

      whereArgs = new String[]{imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_DIVERSOS)};
      listaTabelas.addAll(rep.listarArquivos(where, whereArgs));

      whereArgs = new String[]{imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_MEMORIAL)};
      listaTabelas.addAll(rep.listarArquivos(where, whereArgs));

      whereArgs = new String[]{imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_PDF_PRECOS)};
      listaTabelas.addAll(rep.listarArquivos(where, whereArgs));
    } catch (Exception e) {
      e.printStackTrace();
    }
		whereArgs = new String[] { imovel.usuario, String.valueOf(imovel.id), String.valueOf(Constants.CATEGORIA_VIDEOS) };
		listaVideos = rep.listarArquivos(where, whereArgs);

		listaPanoramicas = rep.listarPanoramica(imovel.id);

		Arquivo arquivo = new Arquivo();
		// A url_youtube longer than six characters is appended as a pseudo video file. It takes
		// the category title of the first stored video, or "Sem Categoria" when there is none.
		if(imovel.url_youtube != null && imovel.url_youtube.length() > 6) {

			arquivo.titulo = "Youtube";
			arquivo.nome_arquivo = imovel.url_youtube;
			arquivo.categoria = Constants.CATEGORIA_VIDEO_YOUTUBE;
			if (listaVideos.size() > 0) {
				arquivo.categoriaTitulo = listaVideos.get(0).categoriaTitulo;
			}else{
				arquivo.categoriaTitulo = "Sem Categoria";
			}
			listaVideos.add(arquivo);
		}

	 	BeViewCache.getApplication(getApplicationContext()).setArquivos(listaFotos, listaPlantas, listaTabelas, listaVideos, listaPlantasPDF, listaFotosObra, listaPanoramicas);
		
		final Intent i = new Intent(this, TelaDetalhesImovelActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        startActivity(i);
    }	

	/**
	 * Allows a version request only on alternate calls: a call that finds NOT_REPAT_MASSAGE false
	 * just sets it back. When allowed, it requests if no version info is cached, if the cached
	 * request fell on another day of the month, or, on the same day, only when the current hour is
	 * more than twelve past the cached one. Example: a cache at hour 9 returns early up to hour
	 * 21, and hour 22 or 23 triggers a request.
	 */
	private void verifyVersionCode(){
		try{
			final EstruturaVersion estrutura_version = BeViewCache.getApplication(ctx).getEstruturaVersion();
			if(NOT_REPAT_MASSAGE==false){//Se não precisa repetir mensagem
				NOT_REPAT_MASSAGE=true;
			}else {
				if (estrutura_version == null) {
					NOT_REPAT_MASSAGE = false;
					try {
						new VerificaVersionTask().execute("http://updates.example");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					NOT_REPAT_MASSAGE = false;
					Calendar current_time = Calendar.getInstance();
					if (estrutura_version.ultima_requisicao.get(Calendar.DAY_OF_MONTH) != current_time.get(Calendar.DATE)) {
						try {
							new VerificaVersionTask().execute("http://updates.example");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// HOUR runs from 0 to 11, so adding 12 for PM gives a 0 to 23 hour: 3
							// PM becomes 15.
							int am_pm = estrutura_version.ultima_requisicao.get(Calendar.AM_PM);
							int last_hour = estrutura_version.ultima_requisicao.get(Calendar.HOUR);
							if (am_pm == Calendar.PM) {
								last_hour = last_hour + 12;
							}
							am_pm = current_time.get(Calendar.AM_PM);
							int current_hour = current_time.get(Calendar.HOUR);
							if (am_pm == Calendar.PM) {
								current_hour = current_hour + 12;
							}

							if ((last_hour + 12) >= current_hour) {
								return;
							}
							try {
								new VerificaVersionTask().execute("http://updates.example");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the version document with a plain GET in the background, then compares it with the
	 * installed versionCode on the UI thread.
	 */
	private class VerificaVersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls){
			String resposta = "";
			String urlString = urls[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlString);

			try{
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					resposta = toString(instream);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			return resposta;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try{
				if(result != null && !result.equals("")) {
					// The remote version is the eighth piece of the body split on double quotes; a
					// body with fewer pieces throws and is caught.
					String current_version = result.split("\"")[7];
					String app_version = "";
					try {
						app_version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode + "";
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// Only a mismatch caches an EstruturaVersion with the request time and shows
					// the update dialog. When the versions match nothing is cached, so the next
					// allowed call asks again.
					if (!app_version.equals(current_version)) {
						EstruturaVersion estrutura_version = new EstruturaVersion();
						Calendar current_time = Calendar.getInstance();
						estrutura_version.solicitar = false;
						estrutura_version.version = current_version;
						estrutura_version.ultima_requisicao = current_time;
						BeViewCache.getApplication(ctx).setEstruturaVersion(estrutura_version);

						messageVersionOutdated();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns 0 or -1, then decodes with the
		 * platform default charset.
		 */
		private String toString(InputStream is) throws IOException {
			byte[] bytes = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int lidos;

			while((lidos = is.read(bytes)) > 0){
				baos.write(bytes, 0, lidos);
			}
			return new String(baos.toByteArray());
		}
	}

	/**
	 * "Update" opens the store page for this package through a market URI, and falls back to the
	 * web store address when no app handles that URI; "later" just closes.
	 */
	private void messageVersionOutdated() {
		AlertDialog.Builder alertExit = new AlertDialog.Builder(this);
		alertExit.setTitle(getResources().getString(R.string.tela_principal_nova_versao_titulo));
		alertExit.setMessage(getResources().getString(R.string.tela_principal_nova_versao_mensagem));
		alertExit.setPositiveButton(getResources().getString(R.string.atualizar_beview), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {

				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}

				dialog.dismiss();
			}
		});

		alertExit.setNeutralButton(getResources().getString(R.string.depois), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertExit.create();
		alert.show();
	}

	/**
	 * Uses its own Repositorio, closed here, to load the current user's agency into
	 * imobiliaria_atual, whose titulo the email share uses. It saves the agency back with
	 * idioma_padrao set to "1". A missing user or agency throws and is only printed, leaving
	 * imobiliaria_atual as it was.
	 */
	private void allowsNotifyUpdateImoveis(){
		try{
			Repositorio rep = new Repositorio(getApplicationContext());
			Usuario user = rep.buscarUsuarioAtual();
			imobiliaria_atual = rep.buscarImobiliariaAtual(user.email);
			imobiliaria_atual.idioma_padrao = "1";
			rep.atualizarImobiliaria("id = ? ", new String[]{String.valueOf(imobiliaria_atual.id)}, imobiliaria_atual);
			rep.fechar();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private Handler handlerAux = new Handler();

  @Override
  public void attachLoginFragment() {
  }

	/**
	 * Names shorter than four characters get only the default logo. If the file is absent, a
	 * three-second timer on the UI thread starts a download, redraws the logo and calls this
	 * method again, so it retries every three seconds until the file exists. Each call cancels the
	 * previous timer, so only one retry is pending, and finding the file cancels it.
	 */
	private void verificaExistenciaLogomarca(final String nome_arquivo){
		//Verificar existência
		if(nome_arquivo != null && !nome_arquivo.equals("") && nome_arquivo.length() >= 4){
			String uri = "/data/data/dorvelio.ind/"+nome_arquivo;

			File f = new File(uri);
			if(!f.isFile() && !f.isDirectory()) {
				if(timer_logomarca != null){
					timer_logomarca.cancel();
				}
				timer_logomarca = new Timer();
				timer_logomarca.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								geraArquivoFromName(nome_arquivo, Constants.CATEGORIA_LOGOMARCA_REDUZIDA, "Logomarca Reduzida", ImobiliariaSelecionada.id, ImobiliariaSelecionada.usuario);
								setLogomarca();
								verificaExistenciaLogomarca(nome_arquivo);
							}
						});
					}
				}, 3000);
			}else{
				setLogomarca();
				if(timer_logomarca != null){
					timer_logomarca.cancel();
				}
			}
			// Draws the logo right away in every case, so the default shows while a download is
			// pending.
			setLogomarca();
		}else{
			setLogomarca();
		}
	}

	/**
	 * Builds an Arquivo for the logo, using its name as both title and file name, then downloads
	 * it; errors are only printed.
	 */
	private void geraArquivoFromName(String nome, int categoria, String categoria_titulo, Long imobiliaria_id, String usuario_email){
		Arquivo logo = new Arquivo();
		logo.categoria = categoria;//categoria
		logo.categoriaTitulo = categoria_titulo;
		logo.imobiliaria_id = imobiliaria_id;
		logo.usuario = usuario_email;
		logo.titulo = nome;
		logo.nome_arquivo = nome;
		try {
			downloadFromUrl(logo);
		}catch (SocketTimeoutException e){
			e.printStackTrace();
		}catch (Exception ee){
			ee.printStackTrace();
		}
	}

	/**
	 * Ion downloads asynchronously from the files API directory into the app data path named after
	 * the file, which verificaExistenciaLogomarca checks; the method returns before the write
	 * completes.
	 */
	public void downloadFromUrl(Arquivo arquivo) throws SocketTimeoutException {
		try {
			File file = new File("/data/data/dorvelio.ind/"+arquivo.nome_arquivo);
			String downloadUrl = Constants.getAPI_FILES_DIR(this) + arquivo.nome_arquivo;
			Ion.with(this).
					load(downloadUrl).
					write(file).
					setCallback(new FutureCallback<File>() {
						@Override
						public void onCompleted(Exception e, File file) {
							if(e != null)
								e.printStackTrace();
						}
					});

		} catch (Exception ex) {
			ex.printStackTrace();
			System.gc();
		}
	}

	@Override
	public void starSincronizaImobiliariasTask() {
    Usuario user = rep.buscarUsuarioAtual();
    AtualizaImobiliariasTask loginService = new AtualizaImobiliariasTask(this, user, true);
    loginService.execute();
		detachPainelFragment();
	}

  /**
   * Every activity started from here turns off the use log saving.
   */
  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    BeViewCache.getApplication(this).setSalvar_log(false);
  }
}
