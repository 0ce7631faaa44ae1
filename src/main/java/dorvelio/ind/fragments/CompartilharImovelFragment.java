/*
 * Runs the share screen for the property held in the app cache. It fills one container with a
 * fragment for photos, plans or folder files, and a second list of other files (plan PDFs, videos
 * and tables). The send area checks the network first. It then asks which extras to include and
 * whether to send by e-mail, WhatsApp or print, and starts a CompartilharTask with the chosen
 * files. The current property, the file lists and the list of files to share all come from the
 * BeViewCache application object. onCreateView must measure the screen and bind the buttons before
 * it builds the fragments and shows one, because later steps use those fields.
 */
package dorvelio.ind.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.services.CompartilharTask;
import dorvelio.ind.services.MailClient;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.Network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance is retained across configuration changes, so fields such as imovel and
 * fragmentAtual keep their values when the view is created again.
 */
public class CompartilharImovelFragment extends Fragment{

	/**
	 * Its window token is the one escondeTeclado uses to hide the keyboard, so setActionMenu must
	 * have run first.
	 */
	private RelativeLayout rl_enviar;				// relativelayout auxiliar do botão de ações
	private View fragment;							// view do fragment
	private CompartilharArquivosFragment fragmentArquivos;		// fragment arquivos
	private Imovel imovel;							// imovel
	private CompartilharImagensFragment fragmentImagens;		// fragment imagens
	private CompartilharImagensFragment fragmentPlantas;		// fragment plantas
	private CompartilharImagensFragment fragmentFolder;		// fragment folder
	/**
	 * Read from the application in onCreateView; checkPhoneDevice can overwrite it with its own
	 * screen and telephony test.
	 */
	private boolean isPhone=false;					// se o dispositivo é telefone ou tablet
	/**
	 * Pixel width, pixel height, scaled density and diagonal in inches are all filled by
	 * getMedididasTela; the diagonal picks the tablet-landscape and phone-portrait branches.
	 */
	private int larguraTela;
	private int	alturaTela;
	private float escalaDensidade;
	private double polegadasTela;
	private List<Arquivo> listaPlantas;					// lista de arquivos da categoria plantas
	private List<Arquivo> listaFotos;					// lista de arquivos da categoria imagens
	private List<Arquivo> listaFolder;					// lista de arquivos da categoria panoramas
	/**
	 * Image-type fragment last placed in containerImgsCompartilhar; null on the first creation,
	 * which makes handlerFragment fall back to fragmentImagens.
	 */
	private CompartilharImagensFragment fragmentAtual;			// fragment atual do tipo de arquivo
	private MailClient mailClient;
	private String user;							// string com usuario
	private Bundle bundleArquivos;						// bundle arquivos
	/**
	 * Static so that the static ajustaSelectAll can reach the buttons without an instance;
	 * bt_select_all_arquivos is assigned only on tablets over 7 inches in landscape.
	 */
	private static Button bt_select_all;					// botao de select_all das imagens
	private static Button bt_select_all_arquivos;				// botao de select_all dos arquivos
	private Button bt_plantas;						// botao de plantas
	private Button bt_imagens;						// botao de imagens
	private Button bt_panoramas;						// botao de panoramas
	private Button bt_arquivos;						// botao de arquivos
	private boolean selectAllpanoramas;					// item: se tem select_all panoramas
	private boolean selectAllplantas;					// item: se tem select_all plantas
	/**
	 * Rebuilt in every onCreateView; valida_botoes hides bt_arquivos when it ends up empty.
	 */
	private List<Arquivo> listaArquivos = new ArrayList<Arquivo>();		// lista com todos os itens de arquivos --> plantas pdf, tabelas e videos
	/**
	 * Index 0 is the technical sheet, 1 the value and 2 the address, matching saveLog; the dialogs
	 * here list at most two items, so index 2 reaches selecaoDeEnvio as false.
	 */
	private boolean[] conteudo_apresentador = new boolean[3];		// checkboxes para o conteudo do apresentador, ficha e valor


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Retaining the instance keeps the previous imovel, which the property comparison below
		// depends on.
		setRetainInstance(true);
		fragment=inflater.inflate(R.layout.fragment_compartilhar_imovel, container, false);

		// Must run before setListeners, which reads polegadasTela to decide whether the files
		// select-all button exists.
		getMedididasTela();
		isPhone=BeViewCache.getApplication(getActivity()).getIsPhone();
		// Starts each showing of the screen with an empty app-wide share list, which is what the
		// send buttons later pass to CompartilharTask.
		BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar().clear();
		// Binds every bt_* field; each later step here that touches a button depends on this.
		setListeners();
		setActionMenu();
		final ProgressBar pb = (ProgressBar) fragment.findViewById(R.id.progressBarCompartilhar);
		pb.setVisibility(View.VISIBLE);

		// se o imovel aberto for diferente do imovel anterior, volta para o primeiro modulo disponivel
		if(imovel!=null && imovel.id != BeViewCache.getApplication(getActivity()).getImovel().id){ // comparar o imovel armazenado e o imovel da cache
			// performClick runs the tab listener, which sets fragmentAtual, so the handlerFragment
			// call below shows that tab; photos win over plans, e.g. a new property with no photos
			// but two plans opens on plans.
			if (BeViewCache.getApplication(getActivity()).getFotos().size()>0)
				bt_imagens.performClick();
			else if (BeViewCache.getApplication(getActivity()).getPlantas().size()>0)
				bt_plantas.performClick(); 	
		}

		// Updated only after the comparison above, so that comparison still sees the previously
		// shown property.
		imovel=BeViewCache.getApplication(getActivity()).getImovel();
		listaArquivos.clear();
		// Other files are PDF plans, videos and every table except the price PDFs; e.g. 2 PDFs, 1
		// video and 3 tables of which one is CATEGORIA_PDF_PRECOS give 5 entries.
		listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getPlantasPDF());
		listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getVideos());
		List<Arquivo> aux_list = new ArrayList<Arquivo>();
		aux_list = new ArrayList<Arquivo>();
		aux_list.addAll(BeViewCache.getApplication(getActivity()).getTabelas());
		for (int i = 0; i < aux_list.size(); i++) 
			if (aux_list.get(i).categoria != Constants.CATEGORIA_PDF_PRECOS)
				listaArquivos.add(aux_list.get(i));
		// Creates the three image fragments and the files bundle, which handlerFragment and
		// handlerFragmentArquivos need.
		carregaBundles();
		pb.setVisibility(View.GONE);
		// On first creation fragmentAtual is null, so the photos fragment is shown and no tab is
		// recoloured.
		handlerFragment(fragmentAtual);

		// In landscape the other files have their own container beside the images, so they are
		// shown at once.
		if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
			handlerFragmentArquivos();
		// Runs after listaArquivos is built, because it hides bt_arquivos by that list's size.
		valida_botoes();
		user=BeViewCache.getApplication(getActivity()).getUsuario();

		return fragment;
	}

	//
	// verifica quais botoes serao disponibilizados para seleção
	//
	private void valida_botoes() {
		// Hides each tab whose category has no files, so the user cannot open an empty list.
		if (BeViewCache.getApplication(getActivity()).getFolders().size()==0)
			bt_panoramas.setVisibility(View.GONE);
		if (BeViewCache.getApplication(getActivity()).getPlantas().size()==0)
			bt_plantas.setVisibility(View.GONE);
		if (BeViewCache.getApplication(getActivity()).getFotos().size()==0)
			bt_imagens.setVisibility(View.GONE);
		// bt_arquivos is assigned only in portrait, so it may still be null here.
		if (bt_arquivos!=null && listaArquivos.size()==0)
			bt_arquivos.setVisibility(View.GONE);
	}

	private void handlerFragmentArquivos(){

		try{
			// A new files fragment is built on each call from the shared bundleArquivos, so its
			// selection starts from whatever that fragment sets up.
			fragmentArquivos=null;
			fragmentArquivos=new CompartilharArquivosFragment();
			fragmentArquivos.setArguments(bundleArquivos);
			// Landscape uses the dedicated files container, tagged "fragment_arquivos"; portrait
			// takes the images container below.
			if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE)
				getFragmentManager().beginTransaction().replace(R.id.containerFragmentCompartilharArquivos, fragmentArquivos, "fragment_arquivos").commit();
			else{
				// In portrait the files fragment takes the images container, in place of any files
				// fragment shown there before. fragmentAtual is removed but still referenced, which
				// is why the select-all handler checks isAdded().
				getFragmentManager().beginTransaction().remove(fragmentAtual).commit();
				getFragmentManager().beginTransaction().replace(R.id.containerImgsCompartilhar, fragmentArquivos).commit();
				// Makes the shared select-all button match the new files fragment's SELECT_ALL
				// flag.
				if (fragmentArquivos.SELECT_ALL)
					bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);				
				else
					bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void handlerFragment(CompartilharImagensFragment novoFragment){

		try{

			// Null picks the photos fragment without recolouring; otherwise the tab matching tipo
			// is highlighted, and any tipo other than "imagens" or "plantas", such as "folder",
			// highlights the panoramas tab.
			if (novoFragment==null)
				novoFragment=fragmentImagens;
			else if (novoFragment.tipo.equals("imagens"))
				handlerBtColor(bt_imagens);
			else if (novoFragment.tipo.equals("plantas"))
				handlerBtColor(bt_plantas);
			else
				handlerBtColor(bt_panoramas);


			getFragmentManager().beginTransaction().replace(R.id.containerImgsCompartilhar, novoFragment).commit();
			// Stored after the replace so the select-all handler and onDestroyView act on the
			// fragment now shown.
			fragmentAtual=novoFragment;
			// Keeps the select-all background in step with the shown fragment's own flag.
			if (fragmentAtual.SELECT_ALL)
				bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);				
			else
				bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);	

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void escondeTeclado(){
		try{
			// Sets the window to keep the keyboard hidden and also closes any keyboard open now.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(rl_enviar.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//
	// cria caixa de dialogo para selecionar o conteudo dos apresentadores
	//
	private void defineConteudoApresentador(){
		try{
			// Each dialog starts with nothing ticked, whatever an earlier one left.
			conteudo_apresentador = new boolean[3];

			// Four cases by price and description: both shown, only the sheet, only the value, or
			// neither, which goes straight to the delivery choice with no extras.
			if ((imovel.valor_venda != 0) && !imovel.descricao.equals("Sem")) {

				// setup the alert builder
				CharSequence[] items={	
						fragment.getResources().getString(R.string.compartilhar_ficha_tecnica),	// item 0
						fragment.getResources().getString(R.string.valor)};				// item 1
				boolean[] states={false,false,false};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.incluir));
				builder.setMultiChoiceItems(items, states, new OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int item, boolean is_selected) {
						// Stores each tick by list position, so the positions of items decide
						// which flag is set.
						conteudo_apresentador[item] = is_selected;
						if (is_selected) saveLog(item);
					}
				});
				builder.setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// OK button
				builder.setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ListView lw = ((AlertDialog)dialog).getListView();
						SparseBooleanArray checked = lw.getCheckedItemPositions();
						// Passes the flags in the order sheet, value, address expected by
						// selecaoDeEnvio.
						selecaoDeEnvio(conteudo_apresentador[0], conteudo_apresentador[1], conteudo_apresentador[2]);
						// The selections are cleared on OK, and when the dialog opens
						// again after a cancel.
						conteudo_apresentador = new boolean[3];
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}

			else if((imovel.valor_venda == 0 ) && !imovel.descricao.equals("Sem")){
				// setup the alert builder
				CharSequence[] items={	
						fragment.getResources().getString(R.string.compartilhar_ficha_tecnica)};// item 0
				boolean[] states={false,false,false};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.incluir));
				builder.setMultiChoiceItems(items, states, new OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int item, boolean is_selected) {
						conteudo_apresentador[item] = is_selected;
						if (is_selected) saveLog(item);
					}
				});
				builder.setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// OK button
				builder.setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ListView lw = ((AlertDialog)dialog).getListView();
						SparseBooleanArray checked = lw.getCheckedItemPositions();
						selecaoDeEnvio(conteudo_apresentador[0], conteudo_apresentador[1], conteudo_apresentador[2]);
						conteudo_apresentador = new boolean[3];
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			else if ((imovel.valor_venda != 0) && imovel.descricao.equals("Sem")) {

				// setup the alert builder
				CharSequence[] items={	
						fragment.getResources().getString(R.string.valor)};				// item 1
				boolean[] states={false,false,false};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.incluir));
				builder.setMultiChoiceItems(items, states, new OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int item, boolean is_selected) {
						conteudo_apresentador[item] = is_selected;
						if (is_selected) saveLog(item);
					}
				});
				builder.setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				// OK button
				builder.setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ListView lw = ((AlertDialog)dialog).getListView();
						SparseBooleanArray checked = lw.getCheckedItemPositions();
						// E.g. ticking the value gives conteudo_apresentador[0]=true and calls
						// selecaoDeEnvio(false, true, false).
						selecaoDeEnvio(conteudo_apresentador[1], conteudo_apresentador[0], conteudo_apresentador[2]);
						conteudo_apresentador = new boolean[3];
					}

				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}

			else 
				selecaoDeEnvio(false, false, false);

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private void saveLog(int item){

		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
		// Item 0 is logged through saveLogSelectShare; 1 and any other position go through
		// saveLogShare with the value or address label.
		if (item==0)
			crashLyticsLogs.saveLogSelectShare(fragment.getResources().getString(R.string.ficha_tecnica));
		else if (item==1)
			crashLyticsLogs.saveLogShare(fragment.getResources().getString(R.string.valor));
		else
			crashLyticsLogs.saveLogShare(fragment.getResources().getString(R.string.endereco));
	}

	//
	// seleção do tipo de envio: e-mail, whatsapp ou impressão
	//
	private void selecaoDeEnvio(final boolean ficha_tecnica, final boolean compartilhar_valor, final boolean compartilhar_endereco) {
		// Positive button sends by e-mail, negative by WhatsApp, and neutral prints; the print
		// button is added only on KitKat (API 19) or later.
		AlertDialog.Builder alertExit = new AlertDialog.Builder(getActivity());
		alertExit.setTitle(fragment.getResources().getString(R.string.escolha_forma_compartilhamento));

		// define o botão positivo que compartilha por e-mail
		alertExit.setPositiveButton(fragment.getResources().getString(R.string.e_mail), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int wich) {
				try {
					// Flags the application that an external intent is being opened before the
					// task starts.
					BeViewCache.getApplication(getActivity()).setExternalIntent(true);
					// Passes the app-wide share list itself, so the task sees whatever the child
					// fragments hold in it at this moment.
					new CompartilharTask(getActivity(),CompartilharImovelFragment.this,imovel,BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar(),"email", ficha_tecnica, compartilhar_valor, compartilhar_endereco).execute();

					CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
					crashLyticsLogs.saveLogShare(fragment.getResources().getString(R.string.e_mail));
				} catch (Exception ex){
					ex.printStackTrace();
				}
				// Runs after the try, so the dialog closes even when starting the task throws.
				dialog.dismiss();
			}
		});

		// define o botão negativo que vai compartilhar pelo whatsapp
		alertExit.setNegativeButton(fragment.getResources().getString(R.string.whatsapp),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int wich) {
				try {
					BeViewCache.getApplication(getActivity()).setExternalIntent(true);
					new CompartilharTask(getActivity(),CompartilharImovelFragment.this,imovel,BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar(),"whatsapp", ficha_tecnica, compartilhar_valor, compartilhar_endereco).execute();
					
					CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
					crashLyticsLogs.saveLogShare(fragment.getResources().getString(R.string.whatsapp));
				} catch (Exception ex){
					ex.printStackTrace();
				}
				dialog.dismiss();
			}
		});

		// define o botão neutro que vai compartilhar pela impressora
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			alertExit.setNeutralButton(fragment.getResources().getString(R.string.imprimir),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int wich) {
					try {
						new MailClient(getActivity());

						List<Arquivo> list = BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar();
						List<Arquivo> list_imprimr = new ArrayList<Arquivo>();
						// Printing keeps only photo entries whose file exists under the app data
						// directory; e.g. two photos, one missing, plus a PDF give one file to
						// print.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).categoria == Constants.CATEGORIA_FOTOS) {
								File f = new File("/data/data/dorvelio.ind/" + list.get(i).nome_arquivo);
								if (f.exists())
									list_imprimr.add(list.get(i));
							}
						}

						BeViewCache.getApplication(getActivity()).setExternalIntent(true);
						new CompartilharTask(getActivity(), CompartilharImovelFragment.this,imovel,list_imprimr,"imprimir", ficha_tecnica, compartilhar_valor, compartilhar_endereco).execute();
						CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
						crashLyticsLogs.saveLogShare(fragment.getResources().getString(R.string.impressao));
					} catch (Exception ex){
						ex.printStackTrace();
					}
					dialog.dismiss();
				}
			});
		alertExit.create().show();

	}

	private void carregaBundles(){
		// New fragments are made on every call, so each onCreateView starts from the current cache
		// lists.
		fragmentImagens=new CompartilharImagensFragment();
		fragmentPlantas=new CompartilharImagensFragment();
		fragmentFolder=new CompartilharImagensFragment();		

		listaFotos=BeViewCache.getApplication(getActivity()).getFotos();
		listaPlantas=BeViewCache.getApplication(getActivity()).getPlantas();
		listaFolder=BeViewCache.getApplication(getActivity()).getFolders();
		// The folder PDFs are appended to the list obtained from the cache for folders.
		listaFolder.addAll(BeViewCache.getApplication(getActivity()).getFoldersPDF());

		// conteudo imagens
		Bundle bundleImagens=new Bundle();
		bundleImagens.putString("tipo", "imagens");
		// The cast needs each list to be an ArrayList at run time; any other List type throws
		// ClassCastException here.
		bundleImagens.putParcelableArrayList("lista_arquivos", (ArrayList<? extends Parcelable>) listaFotos);
		fragmentImagens.setArguments(bundleImagens);

		// conteudo plantas
		Bundle bundlePlantas=new Bundle();
		bundlePlantas.putString("tipo", "plantas");
		bundlePlantas.putParcelableArrayList("lista_arquivos", (ArrayList<? extends Parcelable>) listaPlantas);
		fragmentPlantas.setArguments(bundlePlantas);

		// conteudo folder
		Bundle bundleFolder=new Bundle();
		// "folder" is the tipo that handlerFragment's last branch maps to the panoramas tab.
		bundleFolder.putString("tipo", "folder");
		bundleFolder.putParcelableArrayList("lista_arquivos", (ArrayList<? extends Parcelable>) listaFolder);
		fragmentFolder.setArguments(bundleFolder);

		// The files bundle carries only the list, with no tipo key.
		bundleArquivos = new Bundle();
		bundleArquivos.putParcelableArrayList("lista_arquivos", (ArrayList<? extends Parcelable>) listaArquivos);
	}

	//
	// funcao para dispor o menu com as acoes de enviar
	//
	public void setActionMenu(){

		rl_enviar=(RelativeLayout)fragment.findViewById(R.id.rl_enviar);

		// With no connection only a toast is shown; otherwise the extras dialog, and after it the
		// delivery dialog, follow.
		rl_enviar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// verifica se a conexao de rede esta disponivel
					if (Network.isConnected(getActivity()))
						defineConteudoApresentador();
					else
						Toast.makeText(getActivity().getApplicationContext(), fragment.getResources().getString(R.string.fragment_compartilhar_problema_conexao_titulo), Toast.LENGTH_LONG).show();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	private void setListeners(){

		bt_imagens = (Button)fragment.findViewById(R.id.bt_visualizar_imagens);
		bt_imagens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab acts only when its cache list has entries, so a click leaves the
				// current fragment in place when its list is empty.
				if (BeViewCache.getApplication(getActivity()).getFotos().size()>0){
					handlerFragment(fragmentImagens);
					handlerBtColor(bt_imagens);
				}
			}
		});

		bt_plantas = (Button)fragment.findViewById(R.id.bt_visualizar_plantas);
		bt_plantas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BeViewCache.getApplication(getActivity()).getPlantas().size()>0){
					handlerFragment(fragmentPlantas);
					handlerBtColor(bt_plantas);
				}
			}
		});

		bt_panoramas = (Button)fragment.findViewById(R.id.bt_visualizar_panoramas);
		bt_panoramas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BeViewCache.getApplication(getActivity()).getFolders().size()>0){
					handlerFragment(fragmentFolder);
					handlerBtColor(bt_panoramas);
				}
			}
		});


		bt_select_all = (Button)fragment.findViewById(R.id.bt_select_all_imagens);
		bt_select_all.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Acts on the image-type fragment when it is attached; in portrait, once the files
				// fragment has removed it, the files fragment is toggled instead.
				if (fragmentAtual != null && fragmentAtual.isAdded()){
					if (fragmentAtual.selectAll())
						bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
					else
						bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
				}
				else if(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT && fragmentArquivos!=null && fragmentArquivos.isAdded()){
					if (fragmentArquivos.selectAll())
						bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
					else
						bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
				}

			}
		});
		// handler do botao select_all_arquivos
		if (!isPhone && getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE && (polegadasTela>7)){
			bt_select_all_arquivos = (Button)fragment.findViewById(R.id.bt_select_all_arquivos);
			bt_select_all_arquivos.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragmentArquivos.selectAll())
						bt_select_all_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
					else
						bt_select_all_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);

				}
			});
		}

		// bt outros arquivos (videos, tabelas, plantas pdf) no modo retrato
		if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
			bt_arquivos = (Button)fragment.findViewById(R.id.bt_visualizar_outros);
			bt_arquivos.setVisibility(View.VISIBLE);

			bt_arquivos.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					handlerBtColor(bt_arquivos);
					handlerFragmentArquivos();					
				}
			});
		}
	}

	/**
	 * Only the "bt_arquivos" key gives the selected background; any other key resets it.
	 */
	public void handlerCheckBtsSelectAll(String bt) {
		if (bt.equals("bt_arquivos") && bt_select_all!=null){
			bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
		}
		else
			bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
	}

	private void  handlerBtColor(Button bt){

		// The chosen tab gets white text and the selected shape, and the rest get grey;
		// bt_arquivos is touched only in portrait, where it is assigned.
		if (bt==bt_panoramas){
			bt_panoramas.setTextColor(Color.parseColor("#ffffff"));
			bt_panoramas.setBackgroundResource(R.drawable.bt_compartilhar_centro_sel);

			bt_imagens.setTextColor(Color.parseColor("#aaaaaa"));
			bt_imagens.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			ajusta_botao_arquivos_cel(false);

			bt_plantas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_plantas.setBackgroundResource(R.drawable.bt_compartilhar_centro);

			if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
				bt_arquivos.setTextColor(Color.parseColor("#aaaaaa"));
				bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			}
		}
		else if (bt==bt_imagens){
			bt_panoramas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_panoramas.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			ajusta_botao_arquivos_cel(false);
			bt_imagens.setTextColor(Color.parseColor("#ffffff"));
			bt_imagens.setBackgroundResource(R.drawable.bt_compartilhar_centro_sel);

			bt_plantas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_plantas.setBackgroundResource(R.drawable.bt_compartilhar_centro);

			if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
				bt_arquivos.setTextColor(Color.parseColor("#aaaaaa"));
				bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			}
		}
		else if (bt==bt_arquivos){
			bt_panoramas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_panoramas.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			ajusta_botao_arquivos_cel(true);
			bt_imagens.setTextColor(Color.parseColor("#aaaaaa"));
			bt_imagens.setBackgroundResource(R.drawable.bt_compartilhar_centro);

			bt_plantas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_plantas.setBackgroundResource(R.drawable.bt_compartilhar_centro);

			if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
				bt_arquivos.setTextColor(Color.parseColor("#ffffff"));
				bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro_sel);
			}
		}
		else {
			bt_panoramas.setTextColor(Color.parseColor("#aaaaaa"));
			bt_panoramas.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			ajusta_botao_arquivos_cel(false);
			bt_imagens.setTextColor(Color.parseColor("#aaaaaa"));
			bt_imagens.setBackgroundResource(R.drawable.bt_compartilhar_centro);

			bt_plantas.setTextColor(Color.parseColor("#ffffff"));
			bt_plantas.setBackgroundResource(R.drawable.bt_compartilhar_centro_sel);

			if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT){
				bt_arquivos.setTextColor(Color.parseColor("#aaaaaa"));
				bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro);
			}
		}
	}
	/* ajusta pra selecionado ou deselecionado o botão de arquivos para celulares
	 */
	public void ajusta_botao_arquivos_cel(boolean selOrdisel){
			// Applies only in portrait on screens up to 9 inches; otherwise the files button is
			// left as it is.
			if (getScreenOrientation()==Configuration.ORIENTATION_PORTRAIT && polegadasTela<=9){
				if (selOrdisel) {
					bt_arquivos.setTextColor(Color.parseColor("#ffffff"));
					bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro_sel);
				} else {
					bt_arquivos.setTextColor(Color.parseColor("#aaaaaa"));
					bt_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_centro);
				}
			}
	}

	private void getMedididasTela(){
		DisplayMetrics dm = new DisplayMetrics ();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics (dm);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		escalaDensidade = dm.scaledDensity;
		// Diagonal in inches from pixels over dpi per axis; e.g. 1080x1920 at 480 dpi gives 2.25
		// and 4 inches, so sqrt(5.0625+16) is about 4.59.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		polegadasTela = Math.sqrt(x+y);
	}

	public void checkPhoneDevice(){

		TelephonyManager telephony = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
		int type = telephony.getPhoneType();

		// A screen over 5.5 inches with density below 1.0 and about 700–849 by 401–499 pixels in
		// either orientation counts as a tablet; e.g. 800x480 at 0.75.
		if (polegadasTela>5.5 && escalaDensidade<1.0f && ((larguraTela>=700 && larguraTela<850 && alturaTela>400 && alturaTela<500) || (alturaTela>=700 && alturaTela<850 && larguraTela>400 && larguraTela<500)))
			isPhone=false;
		else if (type == TelephonyManager.PHONE_TYPE_NONE || (polegadasTela>=7.0))
			isPhone=false;
		else
			isPhone=true;	
	}


	@Override
	public void onDestroyView (){
		try{
			// Detaches the shown image-type fragment with the view; any exception is printed and
			// the view is still destroyed below.
			getFragmentManager().beginTransaction().remove(fragmentAtual).commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		super.onDestroyView();
	}


	@Override
	public void onSaveInstanceState (Bundle savedInstanceState){
		// Nothing extra is saved, since state is kept by the retained instance.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public int getScreenOrientation(){
		// Returns the orientation constant of the current configuration, read fresh on each call.
		return getResources().getConfiguration().orientation;
	}

	public static void ajustaSelectAll(boolean selectedAll, int tipo) {
		// Type 1 updates the images select-all button; any other value updates the files one,
		// which is assigned only in tablet landscape.
		if (tipo==1){
			if (selectedAll)
				bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
			else
				bt_select_all.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
		}
		else{
			if (selectedAll)
				bt_select_all_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_ellipse_sel);
			else
				bt_select_all_arquivos.setBackgroundResource(R.drawable.bt_compartilhar_ellipse);
		}
	}

}
