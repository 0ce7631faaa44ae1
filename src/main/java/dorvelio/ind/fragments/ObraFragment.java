/*
 * Builds the construction screen for the property held in app-wide BeViewCache state. Everything
 * loads once, from onCreateView. It fills the construction details and, in landscape, loads the
 * main photo and agency logo from the app's data directory. In portrait, or when the images fail,
 * it hides the logo area and divider. It then places a SelecaoConteudoFragment with tipo "obra"
 * into a child container.
 */
package dorvelio.ind.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imovel;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ObraFragment extends Fragment{
	
	private int larguraTela;
	private int alturaTela;
	private LinearLayout containerPorcentagens;
	private float escalaDensidade;
	private View fragment;
	private boolean isPhone= false;
	private double polegadasTela;
	
	public ObraFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		fragment 	= inflater.inflate(R.layout.fragment_obras, container,false);
			
		//pega tamanho da tela
		getMedididasTela();
		
		isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();
		
		// Any failure while filling the screen is only printed, and the inflated view is still
		// returned.
		try {
			carregaDados();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return fragment;
	}
	
	public void carregaDados(){
		
		// Read once per view creation, so a later change of property is not shown until the view
		// is rebuilt.
		Imovel imovel = BeViewCache.getApplication(getActivity()).getImovel();
		
		// Closed as soon as the logo is read.
		Repositorio rep = new Repositorio(getActivity());
						
		// The logo path is looked up by the agency id and the repository is closed straight after.
		String logomarca = rep.buscarLogomarcas(imovel.imobiliaria_id);
		rep.fechar();
					
		TextView txtObraDescricao = (TextView) fragment.findViewById(R.id.txtViewDescricaoImovelObra);
		
		// Images load only in landscape. In portrait the logo container and divider are hidden
		// instead.
		if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
		
			// A failure here hides the logo area and divider, so the screen looks the same as in
			// portrait.
			try {
				
				ImageView imgViewFotoPrincipal = (ImageView) fragment.findViewById(R.id.imgViewFotoPrincipal);
				ImageView imgViewLogomarca     = (ImageView) fragment.findViewById(R.id.imgViewLogomarca);
				
				if(polegadasTela <= 8.0){
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.8f);
					params2.topMargin=40;
					params2.leftMargin=20;
					params2.rightMargin=20;
				}
				
				// A logo path of 4 characters or fewer is skipped and the logo view keeps its
				// layout content.
				if(logomarca.length() > 4){
					ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+logomarca,imgViewLogomarca);
				}
				
				// The main photo path is relative to the app's private data directory, like the
				// logo.
				ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+imovel.fotoPrincipal, imgViewFotoPrincipal);				

			} catch (Exception ex) {
				//se não conseguir carregar as imagens esconder logos
				ex.printStackTrace();
				((LinearLayout)fragment.findViewById(R.id.containerLogos)).setVisibility(View.GONE);
				((ImageView)fragment.findViewById(R.id.imgViewDivisoria)).setVisibility(View.GONE);

			}
		}else{
			((LinearLayout)fragment.findViewById(R.id.containerLogos)).setVisibility(View.GONE);
			((ImageView)fragment.findViewById(R.id.imgViewDivisoria)).setVisibility(View.GONE);
		}	
		
		// When details are "Sem", the view keeps its layout text.
		if(!imovel.obra_detalhes.equals("Sem"))
			txtObraDescricao.setText(imovel.obra_detalhes);
		
		// Uses the framework's shared scrolling instance so long details scroll inside the
		// TextView.
		txtObraDescricao.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		//carrega fragment de imagens da obra		
		Bundle b = new Bundle();
		// Tells the child fragment to show construction content.
		b.putString("tipo","obra");
		
		SelecaoConteudoFragment s = new SelecaoConteudoFragment();
		s.setArguments(b);		
		// replace swaps out whatever is in the container, and commit runs the change later on the
		// main thread, not at once.
		getFragmentManager().beginTransaction().replace(R.id.fragmentObraImagens,s).commit();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getMedididasTela() {
		
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        larguraTela		 = dm.widthPixels;
        alturaTela 		 = dm.heightPixels;
        escalaDensidade	 = dm.scaledDensity;
               
        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        
        // Diagonal in inches from width and height over their dpi; 8 in by 5 in gives about 9.43.
        polegadasTela = Math.sqrt(x+y);		
	}
	
	
	public int getScreenOrientation() {
		return getActivity().getResources().getConfiguration().orientation;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fragment=null;
		// Requests a collection after the view reference is cleared.
		System.gc();
	}
}
