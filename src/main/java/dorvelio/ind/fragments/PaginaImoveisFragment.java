/*
 * Shows the property list from the fragment arguments as a grid and opens the detail screen for a
 * tapped item. onCreateView reads the list, measures the display, wires the click handler, picks
 * the column count and then loads the adapter. Grid scroll state goes through the application-wide
 * BeViewCache: onPause stores it and carregaImoveis restores it when the view is rebuilt.
 */
package dorvelio.ind.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.TelaPrincipalActivity;
import dorvelio.ind.adapters.ImoveisTelaPrincipalAdapter;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.CrashLyticsLogs;

import java.util.List;

public class PaginaImoveisFragment extends Fragment {
	private View fragment;
	private GridView gridImoveis;
	private int larguraTela;	
	private int alturaTela;
	private double polegadasTela;
	private ImoveisTelaPrincipalAdapter adapter;
	private List<Imovel> listaImoveis;
	Parcelable state;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		fragment = inflater.inflate(R.layout.fragment_pagina_imoveis, container, false);
		listaImoveis = getArguments().getParcelableArrayList("listaImoveis");
		// Must run before the column check and carregaImoveis, because both read the measured
		// sizes.
		getTamanhoTela();
		gridImoveis = (GridView) fragment.findViewById(R.id.gridViewImoveis);
        gridImoveis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The adapter must tag each cell's root RelativeLayout with its Imovel, and the
				// host activity must be a TelaPrincipalActivity.
				RelativeLayout view = (RelativeLayout) itemView;
				Imovel imovel = (Imovel) view.getTag();
				((TelaPrincipalActivity) getActivity()).carregaTelaDetalhes(imovel);
				
				CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
				lyticsLogs.saveLogContentViewID(imovel.tipo, imovel.categoria);
			}
		});
        // Upright screens over 9 inches get two columns; otherwise the column count from the
        // layout stays.
        if(polegadasTela > 9 && getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT){
			gridImoveis.setNumColumns(2);
		}      
        carregaImoveis();
		return fragment;
	}
	
	private void carregaImoveis(){
    	adapter = new ImoveisTelaPrincipalAdapter(getActivity(), listaImoveis, getScreenOrientation(), larguraTela, alturaTela, polegadasTela);
    	gridImoveis.setAdapter(adapter);
		// Restored after setAdapter so the saved position applies to the items just loaded; null
		// means nothing has been saved yet.
		state = BeViewCache.getApplication(getActivity().getBaseContext()).getState();
		if (state != null){
			gridImoveis.onRestoreInstanceState(state);
		}
    }
	
	private void getTamanhoTela(){
    	//Abaixo, capturando o tamanho da tela
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        larguraTela = dm.widthPixels;
        alturaTela = dm.heightPixels;
        // Pixels divided by dpi give inches per side: 1080x1920 at 480 dpi gives 2.25 and 4, so
        // the diagonal is sqrt(5.06+16), about 4.59.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        polegadasTela = Math.sqrt(x+y);
    }
	
	public int getScreenOrientation(){
        return (getActivity().getResources().getConfiguration().orientation);
    }
	
	@Override
    public void onDestroyView() {
        adapter.notifyDataSetInvalidated();
        adapter = null;
        gridImoveis = null;
        fragment = null;
        System.gc();
        super.onDestroyView();
    }
	
	@Override
	public void onPause(){
		// Saved before the view is torn down so the next onCreateView can return to the same
		// position.
		state = gridImoveis.onSaveInstanceState();
		BeViewCache.getApplication(getActivity().getBaseContext()).setState(state);
		super.onPause();
	}
}
