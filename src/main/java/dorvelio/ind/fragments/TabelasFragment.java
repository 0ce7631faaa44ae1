/*
 * Shows the application's cached tables in a ListView whose adapter is attached just after the
 * view is returned. In landscape it also loads the property's main photo and the agency logo from
 * the app's data directory.
 */
package dorvelio.ind.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.adapters.ListViewTabelasAdapter;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TabelasFragment extends Fragment {
	
	private View fragment;
	private List<Arquivo> listaArquivos;
	private double polegadasTela;
	private int larguraTela,alturaTela;
	private ListViewTabelasAdapter adapter;
	private ListView listViewTabelas;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				
		fragment = inflater.inflate(R.layout.fragment_tabelas, container, false);
		
		listaArquivos = BeViewCache.getApplication(getActivity()).getTabelas();
		
		getMedididasTela();	
		
		listViewTabelas = (ListView) fragment.findViewById(R.id.listaTabelas);
		// Condicao para demora operacao principal de montagem da listview
		listViewTabelas.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter = new ListViewTabelasAdapter(getActivity(), listaArquivos, polegadasTela,larguraTela);
				listViewTabelas.setAdapter(adapter);
			}}, 10);

		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// Carrega imovel
			Imovel imovel = BeViewCache.getApplication(getActivity()).getImovel();
			// Carrega logomarca
			Repositorio rep = new Repositorio(getActivity());
			// logomarca must not be null. The logo is loaded only when the value is longer than
			// four characters, so an empty or short value leaves the logo view as laid out.
			String logomarca = rep.buscarLogomarcas(imovel.imobiliaria_id);
			rep.fechar();
			// Definindo variaveis
			ImageView imgViewFotoPrincipal = (ImageView) fragment.findViewById(R.id.imgViewFotoPrincipal);
			ImageView imgViewLogomarca = (ImageView) fragment.findViewById(R.id.imgViewLogomarca);
			
			if (polegadasTela <= 8) {
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.8f);
				
				params2.topMargin = 40;
				params2.leftMargin = 20;
				params2.rightMargin = 20;
				
			}			
			
			// Definindo images
			if (logomarca.length() > 4)
				ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+logomarca, imgViewLogomarca);
			
			ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+imovel.fotoPrincipal, imgViewFotoPrincipal);
			
		}		
		
		return fragment;
	}

	
	// Metodo para captura o tamanho da tela
	private void getMedididasTela() {
		// get the physical dimensions of the screen
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		// Unrounded diagonal in inches, given to the adapter.
		polegadasTela = Math.sqrt(x+y);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;

	}
	
	public int getScreenOrientation()
	{
	    return getActivity().getResources().getConfiguration().orientation;
	}
    
	@Override
	public void onDestroyView() {
	 	super.onDestroyView();
	 	fragment = null;
	 	System.gc();
	}
	
}
