/*
 * Side panel that narrows the host's property list by category and type, free text, price range
 * and favourites, and sets its sort order. Every choice is passed to the host activity through
 * casts to FiltrosListener, TelaPrincipalActivity and CompartilharFavoritosListener, so the host
 * must implement all three. onCreateView measures the screen, inflates a tablet or phone layout
 * and wires the buttons. It then restores the two filter lists from the saved bundle or builds
 * them from Repositorio. Tapping a filter row swaps that list view to the filter's values, and
 * picking a value writes it back into the shared list, restores the summary view and notifies the
 * host.
 */
package dorvelio.ind.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.TelaPrincipalActivity;
import dorvelio.ind.adapters.FiltrosAdapter;
import dorvelio.ind.adapters.FiltrosValoresAdapter;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.CompartilharFavoritosListener;
import dorvelio.ind.interfaces.FiltrosListener;
import dorvelio.ind.models.EstruturaCompartilhamentoFavoritos;
import dorvelio.ind.models.Filtro;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.Network;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PainelFiltrosFragment extends Fragment{
	/**
	 * listaFiltros backs listViewFiltros and listaFiltrosOrdenacao backs listViewOrdenacao. Click
	 * handlers change both in place, and onSaveInstanceState stores both as parcelable ArrayLists.
	 */
	private List<Filtro> listaFiltros, listaFiltrosOrdenacao;
	/**
	 * Filled by rep.listarFiltros. Entry 0 feeds the category filter and entry 1 the type filter
	 * in carregaFiltros.
	 */
	private List<List<String>> listaValoresFiltros;
	private ListView listViewFiltros, listViewOrdenacao;
	/**
	 * Root of the inflated layout. Most view lookups and resource reads in this class go through
	 * it. onDestroyView clears it and onCreateView sets it again.
	 */
	private View fragment;
	private Button bt_filtrar_valor, bt_filtroValores,bt_compartilhar_favoritos, bt_limpar_favoritos, bt_favoritos;
	private EditText txtFiltroMaster, txtValorMinimo, txtValorMaximo;
	private Button bt_limpar_filtros, bt_limpar_filtros_ordenacao;
	private Repositorio rep;
	private Imobiliaria imobiliaria;
	private FiltrosAdapter filtrosAdapter, filtrosOrdenacaoAdapter;
	/**
	 * Pixel sizes of the default display, set by getMedididasTela.
	 */
	private int alturaTela, larguraTela;
	private float escalaDensidade;
	
	/**
	 * Timer from validarValores that disables the price button again. It is separate from the
	 * search field's own timer.
	 */
	private Timer timer;
	/**
	 * visibility_compartilhar_favoritos tracks the favourites button's look and the share and
	 * clear buttons, and favoritos_on tracks the favourites filter. The favourites and
	 * clear-favourites buttons flip both together.
	 */
	private boolean visibility_compartilhar_favoritos = false, favoritos_on = false, isPhone=false;
	/**
	 * Screen diagonal in inches, computed in getMedididasTela.
	 */
	private double polegadasTela;
	/**
	 * Flags chosen in the share dialog. defineConteudoApresentador replaces it each time the
	 * dialog opens.
	 */
	private EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos = new EstruturaCompartilhamentoFavoritos();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Must run before ajustaLayout, which reads larguraTela and polegadasTela.
		getMedididasTela();
		isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();
		
		if(!isPhone){
			
			// The tablet layout gets its width from ajustaLayout. The phone layout keeps the size
			// given in its XML.
			fragment = inflater.inflate(R.layout.fragment_painel_filtros, container, false);
			ajustaLayout();	
		}else{
			
			fragment = inflater.inflate(R.layout.fragment_painel_filtros_cel, container, false);	
			
		}
				
		
		// Looks up the buttons and text fields in the freshly inflated view, so it has to come
		// after inflation.
		setListeners();
		
		// A new repository for each created view, closed again in onDestroyView.
		rep = new Repositorio(getActivity());
		
		// usuario and id of this object scope every repository query in this panel.
		imobiliaria = BeViewCache.getApplication(getActivity()).getImobiliaria();

		// Both list views are looked up before either branch below, since both branches set their
		// adapters.
		listViewFiltros = (ListView) fragment.findViewById(R.id.listViewFiltros);
		listViewOrdenacao = (ListView)fragment.findViewById(R.id.listViewExibicao);
	
		// On recreation the lists come back from the bundle under the keys written by
		// onSaveInstanceState, and the repository is not queried.
		if(savedInstanceState!=null){
			
			listaFiltros = savedInstanceState.getParcelableArrayList("lista_filtros");
				
			filtrosAdapter = new FiltrosAdapter(getActivity(), listaFiltros);
			listViewFiltros.setAdapter(filtrosAdapter);
			
			listaFiltrosOrdenacao =  savedInstanceState.getParcelableArrayList("lista_filtrosExibicao");
			filtrosOrdenacaoAdapter = new FiltrosAdapter(getActivity(), listaFiltrosOrdenacao);
			listViewOrdenacao.setAdapter(filtrosOrdenacaoAdapter);
			
			favoritos_on = savedInstanceState.getBoolean("favoritos_on");
			
			// visibility_compartilhar_favoritos starts false on a new instance, so one call
			// restores the active favourites look. The favourites filter is not sent to the host
			// again here.
			if(favoritos_on){
				
			    inverteVisibilidadeFavoritos();
				
			}
				
			
		}else{
			
			//Filtros
			carregaFiltros();
			//ordenacao
			carregaFiltrosOrdenacao();
			
		}		

		// listener filtros
		setListFiltrosListener();
		// listener filtros de ordenacao
		setListFiltrosExibicaoListener();
		
		// Runs on both paths, so both collapsible sections always start closed after a create or
		// restore.
		controllerExhibition();
		return fragment;
		
	}
	
	/**
	 * Hides the price editor and the sort list and shows the open icon on both headers. Each
	 * header click then toggles its section and switches the icon between the open and close
	 * drawables.
	 */
	private void controllerExhibition() {
		
		RelativeLayout relativeValores = (RelativeLayout) fragment.findViewById(R.id.relativeValores);	
		RelativeLayout relativeOrdenacao = (RelativeLayout) fragment.findViewById(R.id.relativeOredenacao);	
		
		final RelativeLayout relativeEditValores = (RelativeLayout) fragment.findViewById(R.id.relativeEditValores);
		final ImageView imgValor = (ImageView)fragment.findViewById(R.id.imgValor);
		final ImageView imgOrdenacao = (ImageView)fragment.findViewById(R.id.imgOrdenacao);
		
		relativeEditValores.setVisibility(View.GONE); 
		imgValor.setBackgroundResource(R.drawable.bt_open_filter);
		
		listViewOrdenacao.setVisibility(View.GONE);
		imgOrdenacao.setBackgroundResource(R.drawable.bt_open_filter);
		
		relativeValores.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View arg0) {

				// The toggle keys off the section's current visibility, so the icon always matches
				// whether the section is shown.
				if(relativeEditValores.getVisibility() == View.VISIBLE){
					
					relativeEditValores.setVisibility(View.GONE); 
					
					imgValor.setBackgroundResource(R.drawable.bt_open_filter);
				}
					
				else{
					
					relativeEditValores.setVisibility(View.VISIBLE); 
					
					imgValor.setBackgroundResource(R.drawable.bt_close_filter);
				}
				
			}
		});
		
		relativeOrdenacao.setOnClickListener(new OnClickListener() {			
						
			@Override
			public void onClick(View arg0) {

				if(listViewOrdenacao.getVisibility() == View.VISIBLE){
					
					listViewOrdenacao.setVisibility(View.GONE);
					
					imgOrdenacao.setBackgroundResource(R.drawable.bt_open_filter);
				}
					
				else{
					
					listViewOrdenacao.setVisibility(View.VISIBLE);
					
					imgOrdenacao.setBackgroundResource(R.drawable.bt_close_filter);
				}
				
			}
		});
		
	}
	/**
	 * Sizes the close button to fill the screen height left under the filter rows. For example, a
	 * 1200 px tall screen with two filters gives 1200 - 80 - 140 = 980 px. It changes the button's
	 * existing LinearLayout params, so the button's parent must be a LinearLayout.
	 */
	private void ajustaBotaoFechar(){
		
		Button bt_fechar = (Button)fragment.findViewById(R.id.bt_fechar_filtros);
		
		// 40 px per filter row and 140 px of fixed space are raw pixels and are not scaled by
		// density.
		int altura = (listaFiltros.size() * 40);
		altura = (alturaTela - altura) - 140;
				
		LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)bt_fechar.getLayoutParams());

		params.height = altura;
		
		bt_fechar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						fechar();
			        	
					}
				});
		
	}
	
	/**
	 * The tela argument is not read. This always goes straight to the share dialog.
	 */
	public void verificaSenha(String tela){
		
		defineConteudoApresentador();
	
	}

	/**
	 * getCurrentFocus can be null when nothing holds focus. The catch absorbs that, so the price
	 * button's handler still goes on to validarValores.
	 */
	private void escondeTeclado() {
		InputMethodManager inputManager;
		try {

			inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	/**
	 * Builds a multi-choice dialog in which each box sets one flag on
	 * estruturaCompartilhamentoFavoritos. Enviar passes the structure to the host's
	 * carregaFavoritosCompartilha.
	 */
	private void defineConteudoApresentador() {
		// Each dialog starts with nothing to share, as its boxes show.
		estruturaCompartilhamentoFavoritos = new EstruturaCompartilhamentoFavoritos();
		
		// Row positions here are the case labels below: 0 select all, 1 description, 2 price, 3
		// pictures, 4 inf_tech, 5 video, 6 youtube, 7 files, 8 folders. Reordering rows means
		// changing both the switch and the offset passed to saveLog.
		final CharSequence[] items = {
				fragment.getResources().getString(R.string.selecionar_todos),
				fragment.getResources().getString(R.string.compartilhar_ficha_tecnica),
				fragment.getResources().getString(R.string.valor),
				fragment.getResources().getString(R.string.imagens),
				fragment.getResources().getString(R.string.plantas),
				fragment.getResources().getString(R.string.compartilhar_videos),
				fragment.getResources().getString(R.string.compartilhar_video_youtube),
				fragment.getResources().getString(R.string.tabelas),
				fragment.getResources().getString(R.string.folder)
		};

		// All boxes start unchecked, which matches the fresh structure created above.
		boolean[] states = { false, false, false, false, false, false, false, false, false, false };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(fragment.getResources().getString(R.string.compartilhar_conteudo));

		builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int item, boolean state) {
				switch (item) {
				case 1:
						estruturaCompartilhamentoFavoritos.description=state;
						break;
				case 2:
						estruturaCompartilhamentoFavoritos.price=state;
						break;
				case 3:
						estruturaCompartilhamentoFavoritos.pictures=state;
						break;
				case 4:
						estruturaCompartilhamentoFavoritos.inf_tech=state;
						break;
				case 5:
						estruturaCompartilhamentoFavoritos.video=state;
						break;
				case 6:
						estruturaCompartilhamentoFavoritos.youtube=state;
						break;
				case 7:
						estruturaCompartilhamentoFavoritos.files=state;
						break;
				case 8:
						estruturaCompartilhamentoFavoritos.folders=state;
						break;
				// setItemChecked only changes the row's checked state and does not call this
				// listener again. All eight flags are therefore set here directly, and the loop
				// also covers row 0 itself.
				case 0:
						AlertDialog dialog = (AlertDialog) dialogInterface;
						ListView v = dialog.getListView();
						for (int i = 0; i < items.length; i++) {
							v.setItemChecked(i, state);
						}
						estruturaCompartilhamentoFavoritos.description=state;
						estruturaCompartilhamentoFavoritos.price=state;
						estruturaCompartilhamentoFavoritos.pictures=state;
						estruturaCompartilhamentoFavoritos.inf_tech=state;
						estruturaCompartilhamentoFavoritos.video=state;
						estruturaCompartilhamentoFavoritos.youtube=state;
						estruturaCompartilhamentoFavoritos.files=state;
						estruturaCompartilhamentoFavoritos.folders=state;
						break;
				}
				// Every toggle is logged, unchecks included. saveLog also has a label for the
				// address, which this dialog does not offer, so items from valor on are one further.
				saveLog(item > 1 ? item + 1 : item);
			}
		});

		// Sends whatever flags are set at that moment. The host must implement
		// CompartilharFavoritosListener or the cast throws.
		builder.setPositiveButton(fragment.getResources().getString(R.string.enviar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				((AlertDialog) dialog).getListView().getCheckedItemPositions();

				((CompartilharFavoritosListener) getActivity()).carregaFavoritosCompartilha(estruturaCompartilhamentoFavoritos);

			}
		});

		// Cancelling sends nothing. The flags left behind are discarded when the dialog is next
		// opened.
		builder.setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Maps a label index from 0 to 9 to a string resource and logs it through
	 * saveLogSelectShareFav. Any other index logs an empty string. For example, the dialog's valor
	 * row (item 2) arrives here as 3 and logs R.string.valor.
	 */
	private void saveLog(int item){
		String send = "";
		switch (item) {
		case 0:
				send =""+getResources().getString(R.string.all);
				break;
		case 1:
				send =""+getResources().getString(R.string.ficha_tecnica);
				break;
		case 2:
				send =""+getResources().getString(R.string.endereco);
				break;
		case 3:
				send =""+getResources().getString(R.string.valor);
				break;
		case 4:
				send =""+getResources().getString(R.string.imagens);
				break;
		case 5:
				send =""+getResources().getString(R.string.plantas);
				break;
		case 6:
				send =""+getResources().getString(R.string.videos);
				break;
		case 7:
				send =""+getResources().getString(R.string.video_youtube);
				break;
		case 8:
				send =""+getResources().getString(R.string.tabelas);
				break;
		case 9:
				send =""+getResources().getString(R.string.folder);
				break;
		}
		CrashLyticsLogs lyticsLogs;
		lyticsLogs = new CrashLyticsLogs(getActivity());
		lyticsLogs.saveLogSelectShareFav(send);
	}
	
	/**
	 * Flips favoritos_on and notifies the host twice: adicionaFavoritos with the new state, then a
	 * favourite-category Filtro with valor "1" for on or "0" for off. Only turning favourites off
	 * is logged. Both callers run inverteVisibilidadeFavoritos first, which keeps the two flags in
	 * step.
	 */
	private void handlerFavotiros(){
		CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
		if(favoritos_on){
			favoritos_on = false;
			
			((TelaPrincipalActivity) getActivity()).adicionaFavoritos(false);
			
			Filtro favorito = new Filtro();

			favorito.titulo = "favorito";
			favorito.valor = "0";
			favorito.categoria = Constants.FILTRO_FAVORITO;
			// The possible values hold just the one value being sent.
			favorito.valoresPossiveis = new ArrayList<String>();

			favorito.valoresPossiveis.add("0");

			((FiltrosListener) getActivity()).adicionaFiltro(favorito);
			
			lyticsLogs.saveLogSearchFav();
		}else{
			favoritos_on = true;
			
			((TelaPrincipalActivity) getActivity()).adicionaFavoritos(true);
			
			Filtro favorito = new Filtro();

			favorito.titulo = "favorito";
			favorito.valor = "1";
			favorito.categoria = Constants.FILTRO_FAVORITO;
			favorito.valoresPossiveis = new ArrayList<String>();

			favorito.valoresPossiveis.add("1");

			((FiltrosListener) getActivity()).adicionaFiltro(favorito);
		}
		
			
	}

	/**
	 * Rebuilds listaFiltros from the repository. Pass i=1 makes the category filter from entry 0,
	 * and pass i=2 makes the type filter from entry 1. listarFiltros must return at least two
	 * entries, or get(1) throws.
	 */
	private void carregaFiltros() {

		listaFiltros = new ArrayList<Filtro>();

		this.listaValoresFiltros = rep.listarFiltros(imobiliaria.usuario, imobiliaria.id);

		for (int i = 1; i <= 2; i++) {

			Filtro filtro = new Filtro();

			switch (i) {
			case 2:
				filtro.titulo = fragment.getResources().getString(R.string.imovel);
				filtro.categoria = Constants.FILTRO_TIPO;
				break;
			case 1:
				filtro.titulo = fragment.getResources().getString(R.string.categoria);
				filtro.categoria = Constants.FILTRO_CATEGORIA;
				break;
			}

			filtro.valoresPossiveis = new ArrayList<String>();

			filtro.valoresPossiveis.add(0, fragment.getResources().getString(R.string.todos));
			filtro.valoresPossiveis.addAll(listaValoresFiltros.get(i - 1));

			if (filtro.valoresPossiveis.size() > 1) {
				listaFiltros.add(filtro);
			}

		}

		// A new adapter is bound to the new list object, because the old adapter still refers to
		// the replaced list.
		filtrosAdapter = null;
		filtrosAdapter = new FiltrosAdapter(getActivity(), listaFiltros);
		listViewFiltros.setAdapter(filtrosAdapter);

	}

	/**
	 * Builds the two fixed sort filters, which do not come from the repository. They are the
	 * arrangement (reference, title, category, value; default reference) and the direction
	 * (ascending or descending; default ascending).
	 */
	private void carregaFiltrosOrdenacao() {
		listaFiltrosOrdenacao = new ArrayList<Filtro>();
		
		List<String> valoresTipoOrdenacao = new ArrayList<String>();

		valoresTipoOrdenacao.add(fragment.getResources().getString(R.string.referencia));
		valoresTipoOrdenacao.add(fragment.getResources().getString(R.string.titulo));
		valoresTipoOrdenacao.add(fragment.getResources().getString(R.string.categoria));
		valoresTipoOrdenacao.add(fragment.getResources().getString(R.string.valor));

		Filtro tipoOrdenacao = new Filtro();

		tipoOrdenacao.titulo = fragment.getResources().getString(R.string.disposicao);
		tipoOrdenacao.valor = fragment.getResources().getString(R.string.referencia);
		tipoOrdenacao.valoresPossiveis = valoresTipoOrdenacao;

		List<String> valoresOrdem = new ArrayList<String>();

		valoresOrdem.add(fragment.getResources().getString(R.string.ascendente));
		valoresOrdem.add(fragment.getResources().getString(R.string.descendente));

		Filtro ordem = new Filtro();

		ordem.titulo = fragment.getResources().getString(R.string.ordenacao);
		ordem.valor = fragment.getResources().getString(R.string.ascendente);
		ordem.valoresPossiveis = valoresOrdem;

		// Positions in this list are the row positions that aplicaFiltro writes back to.
		listaFiltrosOrdenacao.add(tipoOrdenacao);
		listaFiltrosOrdenacao.add(ordem);
		
		filtrosOrdenacaoAdapter = new FiltrosAdapter(getActivity(), listaFiltrosOrdenacao);
		listViewOrdenacao.setAdapter(filtrosOrdenacaoAdapter);

	}

	/**
	 * tipo 1 handles listaFiltros and any other value handles listaFiltrosOrdenacao. The summary
	 * adapter is replaced by a FiltrosValoresAdapter, so the same list view shows the tapped
	 * filter's values. The listener set here reads the chosen value from the row's tag and writes
	 * it to the filter at the captured summary position.
	 */
	private void aplicaFiltro(final Filtro novoFiltro, final int position, int tipo) {

		if (tipo == 1) {
			
			// filtrosAdapter stays null while values are shown. During that time the clear
			// buttons' null check skips the list reset, and they only clear the text fields.
			this.filtrosAdapter.notifyDataSetInvalidated();
			this.filtrosAdapter = null;
			this.listViewFiltros.setAdapter(new FiltrosValoresAdapter(getActivity(), novoFiltro));
			listViewFiltros.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					String novoValor = (String) view.getTag();

					Filtro filtroSelecionado = listaFiltros.get(position);

					// Runs before valor is updated, with the newly chosen value, so a following
					// neighbourhood filter is refreshed for that city.
					ajustaBairros(position, novoValor);

					filtroSelecionado.valor = novoValor;

					filtrosAdapter = new FiltrosAdapter(getActivity(), listaFiltros);
					listViewFiltros.setAdapter(filtrosAdapter);
					
					// Logs the whole filter state after the change, not only the changed filter.
					validateValuesToLog(listaFiltros);
					
					// Puts the summary click handler back. Without it, the next tap would be
					// treated as a value pick for the old position.
					setListFiltrosListener();

					((FiltrosListener) getActivity()).adicionaFiltro(listaFiltros.get(position));

				}
			});

		} else {

			this.filtrosOrdenacaoAdapter.notifyDataSetInvalidated();
			this.filtrosOrdenacaoAdapter = null;
			// Same swap as above, for the sort list.
			this.listViewOrdenacao.setAdapter(new FiltrosValoresAdapter(getActivity(), novoFiltro));

			listViewOrdenacao.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					listaFiltrosOrdenacao.get(position).valor = (String) view.getTag();
					
					filtrosOrdenacaoAdapter = new FiltrosAdapter(getActivity(), listaFiltrosOrdenacao);
					listViewOrdenacao.setAdapter(filtrosOrdenacaoAdapter);
					
					// Puts the sort summary handler back, including its special case for position
					// 2.
					setListFiltrosExibicaoListener();
					
					((FiltrosListener) getActivity()).mudaOrdenacao(listaFiltrosOrdenacao.get(position));
				}
			});
			
		}

	}

	private void validateValuesToLog(List<Filtro>list) {
		
		String categoria = fragment.getResources().getString(R.string.todos);
		String tipo = fragment.getResources().getString(R.string.todos);
		String construtora = fragment.getResources().getString(R.string.todos);
		String cidade = fragment.getResources().getString(R.string.todos);
		String bairro = fragment.getResources().getString(R.string.todos);
		String dormitorios = fragment.getResources().getString(R.string.todos);
		String suites = fragment.getResources().getString(R.string.todos);
		
		for (int i = 0; i < list.size(); i++) {
			
			switch (list.get(i).categoria) {
			case Constants.FILTRO_CATEGORIA:
				if(list.get(i).valor!=null){
					categoria = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_TIPO:
				if(list.get(i).valor!=null){
					tipo = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_CONSTRUTORA:
				if(list.get(i).valor!=null){
					construtora = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_CIDADE:
				if(list.get(i).valor!=null){
					cidade = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_BAIRRO:
				if(list.get(i).valor!=null){
					bairro = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_QUARTOS:
				if(list.get(i).valor!=null){
					dormitorios = list.get(i).valor;
				}
				break;
			case Constants.FILTRO_SUITES:
				if(list.get(i).valor!=null){
					suites = list.get(i).valor;
				}
				break;
			}
			
		}
		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
		crashLyticsLogs.saveLogSearch(categoria, tipo, construtora, cidade, bairro, dormitorios, suites);
	}


	
	private void ajustaBairros(int position, String cidade) {

		try { // pressupoe que o proximo filtro eh o filtro de bairro

			Filtro filtroBairro = listaFiltros.get(position + 1);

			if (filtroBairro.categoria == Constants.FILTRO_BAIRRO) {
				// verifica se uma cidade especifica foi selecionada
				if (!cidade.toUpperCase().equals(fragment.getResources().getString(R.string.todos))) {

					filtroBairro.valoresPossiveis = rep.listarFiltroBairro(cidade, imobiliaria.id, imobiliaria.usuario);

				} else {//todos
					filtroBairro.valoresPossiveis = rep.listarFiltroBairro(null, imobiliaria.id, imobiliaria.usuario);

				}

				filtroBairro.valoresPossiveis.add(0, fragment.getResources().getString(R.string.todos));

				// verifica se o bairro atualmente selecioando existe na nova
				// lista
				if (filtroBairro.valor != null) {
					boolean reset = true;
					for (String valor : filtroBairro.valoresPossiveis) {

						if (filtroBairro.valor.equals(valor)) {
							reset = false;
							break;
						}

					}
					if (reset) {
						filtroBairro.valor = fragment.getResources().getString(R.string.todos);
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The search field is cleared only on phones, and that clearing starts a search for an empty
	 * string a second later. Clearing the price fields fires their watchers, which enable the
	 * price button again.
	 */
	private void limpaFiltroTexto(){
		
		if(isPhone){
			txtFiltroMaster = (EditText) fragment.findViewById(R.id.txtFiltroMaster);
			txtFiltroMaster.setText("");
		}
		txtValorMinimo.setText("");
		txtValorMaximo.setText("");		

		
	}
	
	/**
	 * Counts favourites in the repository. Turning on shows share and clear only when at least one
	 * favourite exists, while turning off always hides both.
	 */
	private void inverteVisibilidadeFavoritos(){
		
		int quantidade = rep.buscarImoveisFavoritos();
		
		if (!visibility_compartilhar_favoritos) {

            bt_favoritos.setBackgroundResource(R.drawable.bt_favoritos_filtros);

      	    if(quantidade > 0){
      	    	fragment.findViewById(R.id.bt_compartilhar_favoritos).setVisibility(View.VISIBLE);
          	    fragment.findViewById(R.id.bt_limpar_favoritos).setVisibility(View.VISIBLE);
      	    }
          	    
          	visibility_compartilhar_favoritos = true;

        } else {
               
                bt_favoritos.setBackgroundResource(R.drawable.bt_favoritos_filtro);
                fragment.findViewById(R.id.bt_compartilhar_favoritos).setVisibility(View.GONE);
                fragment.findViewById(R.id.bt_limpar_favoritos).setVisibility(View.GONE);
                
                visibility_compartilhar_favoritos = false;
                

        }
		
	}

	private void setListeners() {
		
		// The price button starts disabled and is enabled by the first edit to either price field.
		bt_filtrar_valor = (Button)fragment.findViewById(R.id.btnFiltrarValor);
		setOpacityButtonFiltrarValor();
		bt_filtrar_valor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				escondeTeclado();
				
				validarValores();
				
				removeOpacityButtonFiltrarValor();
			}
		});
		
		bt_limpar_favoritos = (Button) fragment.findViewById(R.id.bt_limpar_favoritos);
        bt_limpar_favoritos.setOnClickListener(new OnClickListener() {
                     
                     @Override
                     public void onClick(View v) {
         
                    	 // Sets the favourite flag to 0 for every property of this object's id and
                    	 // user. The two calls after it then flip the panel and favourites state,
                    	 // sending favourites off if they were on.
                    	 String where = " imobiliaria_id = ? AND usuario = ?";
          		         String[] whereArgs = new String[] { String.valueOf(imobiliaria.id), imobiliaria.usuario };
                        
                         rep.atualizarFavorito(where, whereArgs, 0);

                         inverteVisibilidadeFavoritos();
                         
                         handlerFavotiros();

                     }
       
       });
		
		// Resets the value filters and price text and tells the host, with false meaning value
		// filters rather than sort. The current favourites state is kept.
		bt_filtroValores = (Button)fragment.findViewById(R.id.btnLimparFiltro);
		bt_filtroValores.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (filtrosAdapter != null) {

					listaFiltros.clear();
					filtrosAdapter.notifyDataSetInvalidated();
					((FiltrosListener) getActivity()).limpaFiltros(false,favoritos_on);
					carregaFiltros();

					
				}
				
				// The order matters: clearing the fields enables the button through the watchers,
				// so it is disabled again afterwards.
				limpaFiltroTexto();
				setOpacityButtonFiltrarValor();
			}
		});
		
		// The same reset as above, but the price button is left in whatever state the field
		// watchers put it in.
		bt_limpar_filtros = (Button) fragment.findViewById(R.id.bt_limpar_filtros);
		bt_limpar_filtros.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (filtrosAdapter != null) {

					listaFiltros.clear();
					filtrosAdapter.notifyDataSetInvalidated();
					((FiltrosListener) getActivity()).limpaFiltros(false,favoritos_on);
					carregaFiltros();

				}
				
				limpaFiltroTexto();
				
			}
   
		});
		
		// Restores the two default sort filters and tells the host with true. The price text is
		// cleared too.
		bt_limpar_filtros_ordenacao = (Button) fragment.findViewById(R.id.bt_limpar_filtros_ordenacao);
		bt_limpar_filtros_ordenacao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (filtrosOrdenacaoAdapter != null) {

					listaFiltrosOrdenacao.clear();
					filtrosOrdenacaoAdapter.notifyDataSetInvalidated();
					((FiltrosListener) getActivity()).limpaFiltros(true,favoritos_on);
					carregaFiltrosOrdenacao();

				}
				
				limpaFiltroTexto();
				
			}

		});
		
		// The catch is empty. If either favourites button is missing from the inflated layout, the
		// rest of this block is skipped without any message.
		try{
		
		bt_favoritos = (Button) fragment.findViewById(R.id.bt_favoritos);

        bt_favoritos.setOnClickListener(new OnClickListener() {
                     
                     @Override
                     public void onClick(View v) {
                        
                    	 inverteVisibilidadeFavoritos();
                    	 
                    	 handlerFavotiros();
                                 
                     }
           
		});
        
        
        bt_compartilhar_favoritos = (Button) fragment.findViewById(R.id.bt_compartilhar_favoritos);

        bt_compartilhar_favoritos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try {
					
			        // The share dialog only opens with a connection. Otherwise a long toast
			        // explains the connection problem.
			        if(Network.isConnected(getActivity())){       
			        	verificaSenha("compartilhar");        	
			        }
			        else{
			        	Toast.makeText(getActivity().getApplicationContext(),fragment.getResources().getString(R.string.fragment_compartilhar_problema_conexao_titulo), Toast.LENGTH_LONG).show();
			        }	
					
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
				}
		                        
			}

        });
		
		}catch (Exception e) {
		}
				
		try {
			       
			txtFiltroMaster = (EditText) fragment.findViewById(R.id.txtFiltroMaster);
			txtFiltroMaster.addTextChangedListener(new TextWatcher() {
				
				// Each watcher holds its own Timer, separate from the fragment's timer field.
				private Timer timer = new Timer();
			    
				public void onTextChanged(CharSequence s, int start, int before, int count) {
			           
					
			    }

			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			    	
			    	
			    }

			    @Override
			    public void afterTextChanged(final Editable s) {
			    	
			    	// Every edit cancels the pending search and schedules a new one, so the search
			    	// runs one second after the last keystroke. For example, typing "casa" quickly
			    	// sends one search for "casa". A fresh Timer is needed because a cancelled
			    	// Timer cannot schedule again.
			    	timer.cancel();
	                timer = new Timer();
	                
		            timer.schedule(new TimerTask() {
		                
		            	@Override
		                public void run() {
		                	// the panel may have left its activity meanwhile
		                	if (getActivity() == null)
		                		return;
		                    // The task runs on the Timer's thread, and editing the text and
		                    // calling the host must happen on the UI thread.
		                    getActivity().runOnUiThread(new Runnable() {		                        
		                        @Override
		                        public void run() {
		                        				                        	
		                        	
		                        	try {
		                        		
		                        		// Removes every newline, walking backwards so each
		                        		// deletion leaves the indexes still to be checked
		                        		// unchanged. Each removal fires this watcher again, so
		                        		// text that had newlines is sent once more a second later.
		                        		for (int i = s.length(); i > 0; i--)
		                        	        if (s.subSequence(i - 1, i).toString().equals("\n"))
		                        	            s.replace(i - 1, i, "");
		                        		
		                        		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
		                        		crashLyticsLogs.saveLogFilter(s.toString());
		                        		((FiltrosListener) getActivity()).aplicaFiltroMaster(s.toString());
		                        	} catch (Exception e) {
		                        		e.printStackTrace();
		                        	}
		                        	
		                        }
		                    });
		                }
		            }, 1000 );
			    }
			});

			txtFiltroMaster.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					 if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)){
						 
						 getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						 
						              
				        }
					// Returning false leaves Enter to the field's normal handling.
					return false;
				}
			});	

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			txtValorMinimo = (EditText) fragment.findViewById(R.id.textValorMinimo);

			// Any edit to either price field makes the price button usable again.
			txtValorMinimo.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					removeOpacityButtonFiltrarValor();
				}

			});			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {

			txtValorMaximo = (EditText) fragment.findViewById(R.id.txtValorMaximo);

			txtValorMaximo.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					removeOpacityButtonFiltrarValor();
				}

			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Dims the button to alpha 148 of 255 and disables it. It also cancels any pending timer from
	 * validarValores.
	 */
	@SuppressLint("NewApi")
	private void setOpacityButtonFiltrarValor(){
		
		bt_filtrar_valor.getBackground().setAlpha(148);
    	bt_filtrar_valor.setClickable(false);
		bt_filtrar_valor.setEnabled(false);
		if(timer!=null){
			timer.cancel();
		}
	}
	
	@SuppressLint("NewApi")
	private void removeOpacityButtonFiltrarValor(){
		
		// Full opacity and enabled again.
		bt_filtrar_valor.getBackground().setAlpha(255);
    	bt_filtrar_valor.setClickable(true);
		bt_filtrar_valor.setEnabled(true);
		
	}
	
	/**
	 * Parses both fields, where an empty field gives 0. With no minimum the range is sent as it is
	 * and only a non-zero maximum is reformatted. With a minimum, a non-zero maximum at or below
	 * it turns both fields red and nothing is sent. For example, 1000 and 500 fail, while 1000 and
	 * 0 are sent and shown as "R$ 1.000" and "R$ 0".
	 */
	private void validarValores() {

		Double minimo = getValorMinimo(txtValorMinimo.getText().toString());

		Double maximo = getValorMaximo(txtValorMaximo.getText().toString());

		if (minimo == 0) {// nao validar - tem que ser pelo menos vlr minimo
			((FiltrosListener) getActivity()).aplicarFiltroDeValores(minimo, maximo);
			
			if (maximo != 0) {
				txtValorMaximo.setText("R$ " + getFormatarValor(maximo));
			}
			
		} else {

			if (maximo != 0 && maximo <= minimo) {
				// The red colour stays until a later valid apply sets both fields back to black.
				txtValorMinimo.setTextColor(Color.parseColor("#ff2222"));
				txtValorMaximo.setTextColor(Color.parseColor("#ff2222"));
			} else {
				txtValorMinimo.setTextColor(Color.parseColor("#000000"));
				txtValorMaximo.setTextColor(Color.parseColor("#000000"));
				((FiltrosListener) getActivity()).aplicarFiltroDeValores(minimo, maximo);
				txtValorMinimo.setText("R$ " + getFormatarValor(minimo));
				txtValorMaximo.setText("R$ " + getFormatarValor(maximo));
			}
		}

		// After every press, including an invalid range, the button is disabled again after 500 ms
		// and stays disabled until a price field changes.
		timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	// the panel may have left its activity meanwhile
            	if (getActivity() == null)
            		return;
                getActivity().runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                    	setOpacityButtonFiltrarValor();
                    }
                });
            }
        }, 500);
		
	}

	/**
	 * The default locale's grouping separator, "R" and "$" are stripped and its decimal separator
	 * becomes a dot before parsing. For example, under pt-BR "R$ 1.500,50" becomes " 1500.50",
	 * which parses to 1500.5. Any other non-digit character makes parseDouble throw.
	 */
	private Double getValorMinimo(String valor) {
		String strValorMinimo = valor;
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();

		strValorMinimo = strValorMinimo.replace(String.valueOf(simbolos.getGroupingSeparator()), "").replace(simbolos.getDecimalSeparator(), '.').replace("R", "").replace("$", "");

		return (strValorMinimo.length() > 0) ? Double.parseDouble(strValorMinimo) : 0.0;
	}

	/**
	 * Parses the same way as getValorMinimo. An empty field gives 0.0, and validarValores treats
	 * that as no maximum when it checks the range.
	 */
	private Double getValorMaximo(String valor) {
		String strValorMaximo = valor;
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();

		strValorMaximo = strValorMaximo.replace(String.valueOf(simbolos.getGroupingSeparator()), "").replace(simbolos.getDecimalSeparator(), '.').replace("R", "").replace("$", "");

		return (strValorMaximo.length() > 0) ? Double.parseDouble(strValorMaximo) : 0.0;
	}

	/**
	 * The grouping separator comes from the default locale, and trailing zero decimals are
	 * dropped. For example, 150000.0 is written as "150.000" under pt-BR. getValorMinimo and
	 * getValorMaximo read those separators back on the next read.
	 */
	private String getFormatarValor(Double valor) {
		// DecimalFormat rounds to at most two decimals using its default half-even mode. For
		// example, 1234.5 is written as "1.234,5" under pt-BR.
		DecimalFormat formatter = new DecimalFormat("###,###,###.##");

		return formatter.format(valor);
	}

	/**
	 * The click handler for the filter summary. The tapped row's tag must be a Filtro, which
	 * aplicaFiltro opens at that row's position. aplicaFiltro replaces this handler until a value
	 * is picked.
	 */
	private void setListFiltrosListener() {
		this.listViewFiltros.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Filtro novoFiltro = (Filtro) view.getTag();
				aplicaFiltro(novoFiltro, position, 1);
			}
		});
	}

	/**
	 * Row 2 toggles the map view through the host and flips its valor between "Mapa" and
	 * "Listagem", depending on whether it starts with "List". Other rows open their value list
	 * through aplicaFiltro.
	 */
	private void setListFiltrosExibicaoListener() {
		
		listViewOrdenacao.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				if(position == 2){
					
					((FiltrosListener) getActivity()).alternaExibicaoMapa();
					
					if(listaFiltrosOrdenacao.get(2).valor.startsWith("List")){						
						
						listaFiltrosOrdenacao.get(2).valor = "Mapa";
					}else{											
						
						listaFiltrosOrdenacao.get(2).valor = "Listagem";
					}
					
					// The adapter is rebuilt on the same list so the row shows the new text. The
					// click handler is left as it was.
					filtrosOrdenacaoAdapter.notifyDataSetInvalidated();
					filtrosOrdenacaoAdapter = new FiltrosAdapter(getActivity(), listaFiltrosOrdenacao);
					listViewOrdenacao.setAdapter(filtrosOrdenacaoAdapter);
					
				}else{
					
					Filtro order = (Filtro) view.getTag();
					aplicaFiltro(order, position, 2);
					
				}
			}
		});
	}
	
	/**
	 * At 9 inches or more, the panel takes a quarter of the width in
	 * landscape and 40% in portrait. Smaller screens get a third or a half. For example, 1280 px
	 * in landscape on a large tablet gives 320 px.
	 */
	private void ajustaLayout(){
		
		// polegadasTela and larguraTela are set by getMedididasTela, which onCreateView runs
		// before this method.
		if(polegadasTela >= 9){
			
			//deixa pequeno
			
			if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
				fragment.setLayoutParams(new LinearLayout.LayoutParams(larguraTela / 4, LayoutParams.FILL_PARENT));
			}else{
				fragment.setLayoutParams(new LinearLayout.LayoutParams((int)(larguraTela * 0.4f), LayoutParams.FILL_PARENT));
			}
			
		}else{
			
			if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
				fragment.setLayoutParams(new LinearLayout.LayoutParams(larguraTela/3, LayoutParams.FILL_PARENT));
			}else{
				fragment.setLayoutParams(new LinearLayout.LayoutParams(larguraTela/2, LayoutParams.FILL_PARENT));
			}

		}
		
	}

	private void fechar() {
		((TelaPrincipalActivity)getActivity()).handlerPainelFiltros();
	}

	/**
	 * Stores pixel sizes and works out the diagonal in inches by Pythagoras from the width and
	 * height in inches. For example, 1280 x 800 px at 160 dpi on both axes gives 8 and 5 inches,
	 * about 9.43 inches diagonally, so ajustaLayout uses its large-screen branch.
	 */
	private void getMedididasTela() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		escalaDensidade = dm.scaledDensity;

		// Dividing by the float dpi keeps the fraction, so sizes in inches are not truncated.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// Calcula Tamanho da Tela em Polegadas
		polegadasTela = Math.sqrt(x + y);
		
	}
	/**
	 * Returns Configuration.ORIENTATION_LANDSCAPE or another orientation constant. It needs the
	 * fragment to be attached, because getActivity is used.
	 */
	public int getScreenOrientation() {
		
		return this.getActivity().getResources().getConfiguration().orientation;
		
		}
	
	/**
	 * The keys must match those read in onCreateView. The casts work because both lists are always
	 * created as ArrayList, and Filtro must be Parcelable.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		
		savedInstanceState.putBoolean("favoritos_on", favoritos_on);
		savedInstanceState.putParcelableArrayList("lista_filtros", (ArrayList<? extends Parcelable>) this.listaFiltros);
		savedInstanceState.putParcelableArrayList("lista_filtrosExibicao", (ArrayList<? extends Parcelable>) this.listaFiltrosOrdenacao);
		
		super.onSaveInstanceState(savedInstanceState);		
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		
		super.onViewCreated(view, savedInstanceState);	
		
		// The close button is sized on tablets and on phones over 7 inches. This runs after
		// onCreateView, so listaFiltros is already filled.
		if(!isPhone || polegadasTela > 7){
			
			ajustaBotaoFechar();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Closes the repository opened in onCreateView. The next onCreateView opens a new one.
		rep.fechar();
		
		// Drops the reference to the destroyed view tree. onCreateView assigns a new one.
		fragment = null;
		
		System.gc();
	}

		
	
}
