/*
 * Shows an in-place zoomable pager over either the plans or the photos held in app-wide state. It
 * always starts on the first page. A string "tipo" argument picks the list, and the screen size in
 * pixels is passed to GaleriaPageAdapter.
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
import dorvelio.ind.utility.ZoomViewPager;

import java.util.List;

public class GaleriaImagensFragment extends Fragment{

	private View fragment;
	/**
	 * This fragment does not own the list; it is the shared list returned by BeViewCache.
	 */
	private List<Arquivo> listaArquivos;
	
	private GaleriaPageAdapter pageAdapter;
	private ZoomViewPager viewPager;
	
	private int larguraTela;
	private int alturaTela;
	private double polegadasTela;
	
	public GaleriaImagensFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_galeria_imagens, container, false);
			
		// Needed before the adapter is built, which takes the measured width and height.
		getMedididasTela();
		
		String tipo = getArguments().getString("tipo");
		
		// tipo must not be null; "plantas" selects plans and any other string selects photos.
		if(tipo.equals("plantas"))
			listaArquivos = BeViewCache.getApplication(getActivity()).getPlantas();
		else
			listaArquivos = BeViewCache.getApplication(getActivity()).getFotos();
		
		
		pageAdapter = new GaleriaPageAdapter(getActivity(), listaArquivos, larguraTela, alturaTela);
		viewPager   = (ZoomViewPager) fragment.findViewById(R.id.viewPagerFotos);		
        // One page kept on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pageAdapter);
		// Unlike the full-screen gallery, this one has no start-position argument and always opens
		// page 0.
		viewPager.setCurrentItem(0);
		
		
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
        // Asks the VM to collect soon, after the view holding the images is released.
        System.gc();
    }
}
