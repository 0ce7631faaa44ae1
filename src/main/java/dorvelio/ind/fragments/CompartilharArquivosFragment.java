/*
 * Lists the files passed in the "lista_arquivos" argument so the user can mark them for sharing,
 * and lets a caller mark or unmark all of them at once. onCreateView measures the screen diagonal
 * and reads the phone flag, then hands both with the list to ListViewCompartilharAdapter.
 * selectAll later changes the compartilhar flag on the listed Arquivo objects and asks the adapter
 * to redraw.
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
import dorvelio.ind.utility.CrashLyticsLogs;

import java.util.ArrayList;
import java.util.List;

public class CompartilharArquivosFragment extends Fragment{
	
	/**
	 * Only ficha_tecnica and compartilhar_valor get the initializer; SELECT_ALL starts false by
	 * Java's default and is not saved across recreation.
	 */
	public boolean SELECT_ALL,ficha_tecnica = false,compartilhar_valor = false;
	private int larguraTela,alturaTela;
	private float escalaDensidade;
	private double polegadasTela;
	private boolean isPhone=false;
	private ListView listViewArquivos;
	private List<Arquivo> listaArquivos;
	public View fragment;
	private ListViewCompartilharAdapter adapterArquivos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.fragment = inflater.inflate(R.layout.fragment_compartilhar_arquivos, container,false);
		
		getMedididasTela();
		
		isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();

		try {
			// With no arguments getArguments() returns null, the call throws, and the list falls
			// back to empty.
			listaArquivos = getArguments().getParcelableArrayList("lista_arquivos");
		} catch (Exception e) {
			e.printStackTrace();
			listaArquivos = new ArrayList<Arquivo>();
		}
		
		adapterArquivos = new ListViewCompartilharAdapter(getActivity(), listaArquivos, 2, polegadasTela, isPhone);
		listViewArquivos = (ListView) fragment.findViewById(R.id.listViewArquivos);
		listViewArquivos.setScrollContainer(false);
		listViewArquivos.setFocusable(false);
		listViewArquivos.setClickable(false);
		listViewArquivos.setAdapter(adapterArquivos);
		
		return fragment;
	} 
	public boolean selectAll(){
		
		int selecionado = 0;
		
		// Toggle: the first call sets SELECT_ALL and every file's compartilhar to 1, the next sets
		// both back to 0; the new state is returned.
		if(SELECT_ALL){
			SELECT_ALL = false;
			selecionado = 0;
		}
		else{
			SELECT_ALL = true;
			selecionado = 1;
		}
		
		for(Arquivo arquivo : listaArquivos){
			arquivo.compartilhar = selecionado;
		}
				
		CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
		lyticsLogs.saveLogSelectShare(fragment.getResources().getString(R.string.arquivos) + " - " + fragment.getResources().getString(R.string.all));
		
		
		adapterArquivos.notifyDataSetChanged();
		
		return SELECT_ALL;
	}
	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	private int getScreenOrientation(){
		return getActivity().getResources().getConfiguration().orientation;
	}
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		System.gc();
	}
	
	private void getMedididasTela() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;
		escalaDensidade = dm.scaledDensity;
		 
		// Width and height in inches, combined by Pythagoras into the diagonal the adapter
		// receives.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		polegadasTela = Math.sqrt(x+y);
	}
}
