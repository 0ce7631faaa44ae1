/*
 * Fills the property description screen from the property currently held in the app-wide
 * BeViewCache state. onCreateView measures the screen and inflates a phone or tablet layout, and
 * onResume later re-reads the property and calls carregaDados. That method fills the title,
 * description, category/type, reference and sale price. In landscape it also loads the main photo
 * and the agency logo from the app's data directory. Because carregaDados uses both the inflated
 * view and the property, it has to run after onCreateView and after the property field is set.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imovel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.Locale;

public class DescricaoImovelFragment extends Fragment {
	
	/**
	 * The size fields and the density field are filled by getMedididasTela; of them only
	 * polegadasTela is read in this class.
	 */
	private int larguraTela;
    private int alturaTela;
	private ImageView imgViewFotoPrincipal;
	private ImageView imgViewLogomarca;
	private float escalaDensidade;
	private View fragment;
	private boolean isPhone= false;
	private double polegadasTela;
	private Imovel imovel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);	
		// Reads the display before inflating, so polegadasTela is ready when carregaDados picks
		// the landscape sizing branch.
		getMedididasTela();

		isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();
		
		// Phones get their own layout; both layouts must contain every view id that carregaDados
		// looks up.
		if(isPhone)
			fragment = inflater.inflate(R.layout.fragment_descricao_imovel_cel,null);
		else
			fragment = inflater.inflate(R.layout.fragment_descricao_imovel,null);
		
		
		return fragment;
	}
	
	/**
	 * Needs a non-null fragment view and imovel, so it runs from onResume and not earlier.
	 */
	public void carregaDados(){
		
		//titulo do imovel
		TextView txtViewTitulo = (TextView) fragment.findViewById(R.id.txtTituloImovelCel);
		
		// Text fields equal to "Sem" are treated as empty; here the title view then keeps its
		// layout text and typeface.
		if(!imovel.titulo.equals("Sem")){
			txtViewTitulo.setText(imovel.titulo);
			txtViewTitulo.setTypeface(BeViewCache.getApplication(getActivity()).getTypefaceBold());
		}
		
		TextView txtViewDescricao = (TextView) fragment.findViewById(R.id.txtDescricao);
		// A new scrolling method lets a long description scroll inside the TextView itself.
		txtViewDescricao.setMovementMethod(new ScrollingMovementMethod());
		
		//carrega descrição
		if(imovel.descricao.trim().length() > 3)
			txtViewDescricao.setText(imovel.descricao);
		else
			txtViewDescricao.setText(" ");
	
		txtViewDescricao.setTypeface(BeViewCache.getApplication(getActivity()).getTypefaceRegular());
		
		//carrega valores de categoria e tipo
		TextView txtCategoriaTipo = (TextView) fragment.findViewById(R.id.txtCategoriaTipo);
		
		// Both present gives type first, for example tipo "casa" and categoria "venda" show "CASA
		// | VENDA"; if both are "Sem", a single space is shown.
		if(!imovel.categoria.equals("Sem") && !imovel.tipo.equals("Sem"))
			txtCategoriaTipo.setText(imovel.tipo.toUpperCase() + " | " + imovel.categoria.toUpperCase());
		else if(!imovel.categoria.equals("Sem"))
			txtCategoriaTipo.setText(imovel.categoria.toUpperCase());
		else if(!imovel.tipo.equals("Sem"))
			txtCategoriaTipo.setText(imovel.tipo.toUpperCase());
		else txtCategoriaTipo.setText(" ");
		
		txtCategoriaTipo.setTypeface(BeViewCache.getApplication(getActivity()).getTypefaceLight());
		
		//carrega referencia
		TextView txtReferencia = (TextView) fragment.findViewById(R.id.txtReferencia);
		txtReferencia.setText(String.valueOf(imovel.referencia));	
		txtReferencia.setTypeface(BeViewCache.getApplication(getActivity()).getTypefaceRegular());
	
		//carrega valor de venda
		Locale locale = new Locale("pt", "BR");
		// Formats amounts as Brazilian reais, with a dot for thousands and a comma for decimals.
		NumberFormat moedaFormat = NumberFormat.getCurrencyInstance(locale);
		
		TextView txtValor = (TextView) fragment.findViewById(R.id.txtValor);
		
		// A price of zero or less hides the view with GONE, which also frees its space in the
		// layout.
		if(imovel.valor_venda > 0){
			txtValor.setVisibility(View.VISIBLE);
			txtValor.setText(moedaFormat.format(imovel.valor_venda));
		}
		else{
			txtValor.setVisibility(View.GONE);
		}
		
		txtValor.setTypeface(BeViewCache.getApplication(getActivity()).getTypefaceBold());
			
		// The repository is opened only to look up the agency's logo path and is closed at once.
		Repositorio rep = new Repositorio(getActivity());
		String logomarca = rep.buscarLogomarcas(imovel.imobiliaria_id);
		rep.fechar();
		
		// The images are loaded only in landscape.
		if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
			// Any failure while finding views or loading images is only printed, so the text
			// already shown stays on screen.
			try {
				
				imgViewFotoPrincipal = (ImageView) fragment.findViewById(R.id.imgViewFotoPrincipal);
				imgViewLogomarca     = (ImageView) fragment.findViewById(R.id.imgViewLogomarca);
				
				if(polegadasTela <= 8.0){
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3.8f);
					params2.topMargin=40;
					params2.leftMargin=20;
					params2.rightMargin=20;
	
					// The cast assumes the description's parent is a RelativeLayout; a
					// ClassCastException lands in the catch below.
					RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) txtViewDescricao.getLayoutParams();
					params.topMargin=5;
				}
				
				// The logo is loaded only when its stored path is longer than 4 characters;
				// shorter values leave the logo view as it is.
				if(logomarca.length() > 4){
					// Stored paths are relative to the app's private data directory, so the file
					// URI prefix is prepended.
					ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+logomarca,imgViewLogomarca);
				}
				
				ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+imovel.fotoPrincipal, imgViewFotoPrincipal);				

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public int getScreenOrientation() {
		return getActivity().getResources().getConfiguration().orientation;
	}
	
	private void getMedididasTela() {
		
		DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        larguraTela		 = dm.widthPixels;
        alturaTela 		 = dm.heightPixels;
        escalaDensidade	 = dm.scaledDensity;
        
        // xdpi is a float, so this is a float division; for example 1280 px at 160 dpi gives 8
        // inches wide.
        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        
        // Diagonal by Pythagoras: 8 in by 5 in gives sqrt(64 + 25), about 9.43 inches.
        polegadasTela = Math.sqrt(x+y);		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the shared property on every resume keeps the screen in step with the app's
		// current selection.
		imovel = BeViewCache.getApplication(getActivity()).getImovel();
		carregaDados();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
