/*
 * Lists one group of a property's files, chosen by the "tipo" argument, for marking to share, and
 * keeps the application's shared share list in step when all of them are marked or unmarked.
 * selectAll changes each file's compartilhar flag, updates that list, logs once per call by
 * category and redraws the adapter. SELECT_ALL survives recreation through the saved instance
 * state.
 */
package dorvelio.ind.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.adapters.ListViewCompartilharAdapter;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;

import java.util.ArrayList;
import java.util.List;

public class CompartilharImagensFragment extends Fragment {
	
	public boolean SELECT_ALL = false;
	private ListView listViewConteudo;
	private List<Arquivo> listaArquivos;
	private double polegadasTela;
	private View fragment;
	public String tipo = "";
	private ListViewCompartilharAdapter adapter;
	private Imovel imovel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.fragment = inflater.inflate(R.layout.fragment_compartilhar_imagens, container,false);
		super.onCreateView(inflater, container, savedInstanceState);
		getMedididasTela();
		
		imovel = BeViewCache.getApplication(getActivity()).getImovel();
		
		Bundle bundle = getArguments();
		
		if(bundle!=null){
			try{
				tipo = bundle.getString("tipo");
				listaArquivos = bundle.getParcelableArrayList("lista_arquivos");
			}catch(Exception ex){
				ex.printStackTrace();
				listaArquivos = new ArrayList<Arquivo>();
			}
		}
		// The argument list read above is replaced in every case: "plantas" picks plans, "imagens"
		// photos, and any other value, including the default empty string, folders.
		if(tipo.equals("plantas"))
			listaArquivos = BeViewCache.getApplication(getActivity()).getPlantas();
		else
			if(tipo.equals("imagens"))
				listaArquivos = BeViewCache.getApplication(getActivity()).getFotos();
			else
				listaArquivos = BeViewCache.getApplication(getActivity()).getFolders();
		
		
		if(savedInstanceState != null)
			SELECT_ALL = savedInstanceState.getBoolean("select_all");
		
		listViewConteudo = (ListView)fragment.findViewById(R.id.listViewCompartilharCel);
		listViewConteudo.setFocusable(false);
		listViewConteudo.setClickable(false);
		
		adapter = new ListViewCompartilharAdapter(getActivity(), listaArquivos, 1, polegadasTela, false);
		listViewConteudo.setAdapter(adapter);
		
		return fragment;
	}

	public boolean selectAll(){
		// Removing first keeps the shared list from gaining duplicates when the same files are
		// selected again; unmarking leaves them removed.
		BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar().removeAll(listaArquivos);
		
		int selecionado = 0;
		
		if(SELECT_ALL){
			SELECT_ALL = false;
			selecionado = 0;
		}
		else{
			SELECT_ALL = true;
			selecionado = 1;
			BeViewCache.getApplication(getActivity()).getListaArquivosCompartilhar().addAll(listaArquivos);
		}
				
		
		for(Arquivo arquivo : listaArquivos){
			arquivo.compartilhar = selecionado;
		}
		
		// Example: with three photos and SELECT_ALL false, each gets compartilhar 1, all three
		// join the shared list, and one log entry is written; an empty list writes none.
		if(listaArquivos.size() >= 1){
			saveLog(0);
		}
		
		adapter.notifyDataSetChanged();
		
		return SELECT_ALL;
	}
	/**
	 * Only the first file's category picks the log label; a category other than photos, image or
	 * PDF plans, or folder logs nothing.
	 */
	private void saveLog(int position){
		CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
		
		if(listaArquivos.get(position).categoria == Constants.CATEGORIA_FOTOS){
			lyticsLogs.saveLogSelectShare(fragment.getResources().getString(R.string.imagens) + " - " + fragment.getResources().getString(R.string.all));
			
		}
		else
			if(listaArquivos.get(position).categoria == Constants.CATEGORIA_PLANTAS_IMG || listaArquivos.get(position).categoria == Constants.CATEGORIA_PLANTAS_PDF){
				lyticsLogs.saveLogSelectShare(fragment.getResources().getString(R.string.plantas) + " - " + fragment.getResources().getString(R.string.all));
			}
			else
				if(listaArquivos.get(position).categoria == Constants.CATEGORIA_FOLDER){
					lyticsLogs.saveLogSelectShare(fragment.getResources().getString(R.string.folder) + " - " + fragment.getResources().getString(R.string.all));
				}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Restored in onCreateView, so the toggle direction survives recreation.
		savedInstanceState.putBoolean("select_all", SELECT_ALL);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private void getMedididasTela() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		// Screen diagonal in inches from pixel size over dpi, passed to the adapter.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		polegadasTela = Math.sqrt(x+y);
	}
	
	private int getScreenOrientation(){
		return getActivity().getResources().getConfiguration().orientation;
	}
	
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		System.gc();
	}
}
