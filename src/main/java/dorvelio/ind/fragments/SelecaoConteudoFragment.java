/*
 * Builds a sticky-header grid of content for the "tipo" argument: plants, photos, construction
 * photos, panoramas, folders, or videos for any other value. Items are gathered into one flat
 * list, then consecutive runs with the same category title are split into sections. The adapter
 * receives both the flat and the sectioned lists, and an item tap is forwarded to the host
 * activity through ConteudoFullScreenListener.
 */
package dorvelio.ind.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.adapters.SelecaoConteudoAdapter;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.ConteudoFullScreenListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.utility.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class SelecaoConteudoFragment extends Fragment {
	
	private View fragment;
	private List<Arquivo> listaArquivos;
	/**
	 * Pixel size of the default display, filled by getMedididasTela and passed to the adapter.
	 */
	private int larguraTela, alturaTela;
	private SelecaoConteudoAdapter adapterGrid;
	private StickyGridHeadersGridView gridView;
	private double polegadasTela;
	/**
	 * Each inner list is one grid section, holding a run of adjacent items that share
	 * categoriaTitulo.
	 */
	private List<List<Arquivo>> listaArquivosPorCategoria;
	/**
	 * True only in the fallback branch, which forces a single column.
	 */
	private boolean videos = false;
	private List<Panoramica> listaPanoramicas;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_selecao_conteudo, container, false);

		getMedididasTela();
		
		// tipo must not be null. Any value not matched below falls into the videos branch.
		String tipo = getArguments().getString("tipo");
		listaArquivos = new ArrayList<Arquivo>();
		


		if (tipo.equals("plantas")) {
			// Plant images come first and plant PDFs after them, in a new list.
			listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getPlantas());
			listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getPlantasPDF());
		} else if (tipo.equals("fotos")) {
			// Uses the application's cached list itself rather than a copy.
			listaArquivos = BeViewCache.getApplication(getActivity()).getFotos();
		} else if (tipo.equals("obra")) {
			listaArquivos = BeViewCache.getApplication(getActivity()).getFotosObra();
		} else if (tipo.equals("panoramicas")) {
			
			listaPanoramicas = BeViewCache.getApplication(getActivity()).getPanoramicas();
			listaArquivos = new ArrayList<Arquivo>();
			
			// Each panorama becomes an Arquivo with its front image as the file name. All of them
			// share one category title, so they form a single section.
			for (int i=0;i<listaPanoramicas.size();i++) {
				Arquivo arquivoAux = new Arquivo();
				arquivoAux.titulo = listaPanoramicas.get(i).titulo;
				arquivoAux.categoriaTitulo = getActivity().getResources().getString(R.string.panoramica);
				arquivoAux.categoria = Constants.CATEGORIA_PANORAMICAS;
				arquivoAux.nome_arquivo = listaPanoramicas.get(i).front;
				arquivoAux.imovel_id = listaPanoramicas.get(i).imovel_id;
				listaArquivos.add(arquivoAux);
				
			}	
		} else if (tipo.equals("folders")) {
			listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getFolders());
			listaArquivos.addAll(BeViewCache.getApplication(getActivity()).getFoldersPDF());
		}else {
			
			// Only in landscape does the video screen show the property photo and logo.
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				ajustaImagens();			
			
			listaArquivos = BeViewCache.getApplication(getActivity()).getVideos();
			videos = true;
		}
		
		listaArquivosPorCategoria = new ArrayList<List<Arquivo>>();
		
		// Needs the final listaArquivos, so it runs after the branch above.
		ajustaArquivosPorCategoria();		
		
		// With no items no adapter is set and the grid stays empty.
		if (listaArquivos.size() > 0) {
			
			int orientacao = getScreenOrientation();
			
			adapterGrid = null;
						
			adapterGrid = new SelecaoConteudoAdapter(getActivity(), listaArquivosPorCategoria, listaArquivos, larguraTela, alturaTela,orientacao);
			
			gridView = (StickyGridHeadersGridView) fragment.findViewById(R.id.gridViewConteudo);
			
			// Portrait uses two columns with 20-pixel spacing. Landscape keeps the layout's
			// settings, and videos always override to one column.
			if (orientacao == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(2);       
				gridView.setVerticalSpacing(20);
				gridView.setHorizontalSpacing(20);
			}
			
			if (videos)
				gridView.setNumColumns(1);	
			
			gridView.setAdapter(adapterGrid);
			gridView.smoothScrollToPosition(0);
			
			// Listener de click do item
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					
					// The adapter must tag each item view with an Integer under tag1 and a String
					// under tag2. A missing tag1 fails when it is unboxed.
					int categoria = (Integer) view.getTag(R.string.tag1);
					String arquivo = (String) view.getTag(R.string.tag2);
					handlerConteudo(position,categoria,arquivo);
					
				}});
		}
		
		return fragment;
	}
	
	/**
	 * Shows the image strip with the property's main photo and the agency logo. Any exception,
	 * such as a missing property, hides the strip and its divider again.
	 */
	private void ajustaImagens() {
		
		LinearLayout linear = (LinearLayout) fragment.findViewById(R.id.containerImgs);
		ImageView logo = (ImageView) fragment.findViewById(R.id.imgViewLogomarca);
		ImageView fotoPrincipal = (ImageView) fragment.findViewById(R.id.imgViewFotoPrincipal);
		ImageView divisoria = (ImageView) fragment.findViewById(R.id.imgViewDivisoria);
		divisoria.setVisibility(View.VISIBLE);
		linear.setVisibility(View.VISIBLE);
		
		try {
			Imovel imovel = BeViewCache.getApplication(getActivity()).getImovel();
			
			// Stored paths are relative to the app's data directory and are turned into file URIs
			// for ImageLoader.
			ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+imovel.fotoPrincipal, fotoPrincipal);
			// Carrega logomarca
			Repositorio rep = new Repositorio(getActivity());
			String logomarca = rep.buscarLogomarcas(imovel.imobiliaria_id);
			// The repository is closed right after the single lookup.
			rep.fechar();
			ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/"+logomarca, logo);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
			divisoria.setVisibility(View.GONE);
			linear.setVisibility(View.GONE);
			
		}
	}

	/**
	 * The host activity must implement ConteudoFullScreenListener, otherwise this cast throws
	 * ClassCastException.
	 */
	private void handlerConteudo(int posicao, int categoria, String arquivo) {
		((ConteudoFullScreenListener)getActivity()).abreConteudo(posicao, categoria, arquivo);
	}
	
	
	/**
	 * Starts with one empty section and opens a new one whenever the title changes from the
	 * previous item. Titles A, A, B, A give [[A, A], [B], [A]], so the input must already be
	 * grouped by category. An empty list leaves one empty section.
	 */
	private void ajustaArquivosPorCategoria() {
		String categoriaTitulo = "";
		List<Arquivo> listaTemp = new ArrayList<Arquivo>();
		
		if (listaArquivos.size() > 0)
			categoriaTitulo = listaArquivos.get(0).categoriaTitulo;
		
		listaArquivosPorCategoria.add(new ArrayList<Arquivo>());
		
		int count = 0;
		
		for (int i=0;i<listaArquivos.size();i++) {
			// Every item's categoriaTitulo must be non-null.
			if (!listaArquivos.get(i).categoriaTitulo.equals(categoriaTitulo)) {
				listaArquivosPorCategoria.add(new ArrayList<Arquivo>());
				count++;
			}
			listaArquivosPorCategoria.get(count).add(listaArquivos.get(i));
			categoriaTitulo = listaArquivos.get(i).categoriaTitulo;
		}
		
	}
	
	
	// Metodo para captura o tamanho da tela
	private void getMedididasTela() {
		// get the physical dimensions of the screen
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height in inches are pixels divided by dpi, and the diagonal is their
		// Pythagorean sum. For 1080x1920 at 480 dpi that is sqrt(2.25² + 4²), about 4.59.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		polegadasTela = Math.sqrt(x+y);
		larguraTela = dm.widthPixels;
		alturaTela = dm.heightPixels;

	}
	
	public int getScreenOrientation()
	{
	    // Reflects the current configuration, for example ORIENTATION_PORTRAIT or
	    // ORIENTATION_LANDSCAPE.
	    return getActivity().getResources().getConfiguration().orientation;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		fragment = null;
		// System.gc only suggests a collection to the runtime.
		System.gc();
	}
	
}
