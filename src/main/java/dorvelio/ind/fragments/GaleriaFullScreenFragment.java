/*
 * Shows a full-screen, zoomable pager over one of the app-wide file lists, opened at a given page.
 * The "tipo" argument picks the list and "posicao_inicial" gives the first page shown. The screen
 * size in pixels is measured first and passed to GaleriaPageAdapter.
 */
package dorvelio.ind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.adapters.GaleriaPageAdapter;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.ZoomViewPager;

import java.util.List;

public class GaleriaFullScreenFragment extends Fragment{

	private View fragment;
	
	private List<Arquivo> listaArquivos;
	
	private GaleriaPageAdapter pageAdapter;
	private ZoomViewPager viewPager;
	
	private int larguraTela;
	private int alturaTela;
	private double polegadasTela;
	
	
	/**
	 * An empty constructor is needed because Android recreates fragments through it; the data
	 * comes in through arguments.
	 */
	public GaleriaFullScreenFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_galeria_full_screen, container, false);
		// Must run before the adapter is built, since the adapter receives larguraTela and
		// alturaTela.
		getMedididasTela();
		
		// getArguments() must not be null; a missing int key reads as 0.
		int tipo = getArguments().getInt("tipo");
		
		// Any tipo other than plants, photos or folders, including a missing one, falls back to
		// the construction photos.
		if(tipo == Constants.CATEGORIA_PLANTAS_IMG)
			listaArquivos = BeViewCache.getApplication(getActivity()).getPlantas();					
		else if(tipo == Constants.CATEGORIA_FOTOS)
			listaArquivos = BeViewCache.getApplication(getActivity()).getFotos();
		else if(tipo == Constants.CATEGORIA_FOLDER)
			listaArquivos = BeViewCache.getApplication(getActivity()).getFolders();
		else 
			listaArquivos = BeViewCache.getApplication(getActivity()).getFotosObra();
				
		int posicaoGaleria = getArguments().getInt("posicao_inicial");
		viewPager   = (ZoomViewPager) fragment.findViewById(R.id.viewPagerFotos);	
        // Keeps one page on each side of the current one alive, which limits how many images stay
        // loaded.
        viewPager.setOffscreenPageLimit(1);
        
        pageAdapter = new GaleriaPageAdapter(getActivity(), listaArquivos, larguraTela, alturaTela);
    	viewPager.setAdapter(pageAdapter);
        // Set after the adapter, so the pager can jump straight to that page; a missing position
        // opens page 0.
        viewPager.setCurrentItem(posicaoGaleria);
        
		return fragment;
	}
	
	
	private void getMedididasTela() {
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        
        polegadasTela = Math.sqrt(x+y);		
        
        larguraTela = dm.widthPixels;
        alturaTela  = dm.heightPixels;
	}
	
	public int getScreenOrientation() {
		return getActivity().getResources().getConfiguration().orientation;
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		fragment=null;
		// After the view reference is dropped, this asks the VM to collect the released images
		// sooner.
		System.gc();
	}
}
