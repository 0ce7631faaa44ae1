/*
 * Feeds a sticky-header grid with one cell per Arquivo, grouped under category headers. The
 * constructor turns the given screen size into a cell size based on orientation. getView then
 * picks each cell's look by category: image categories load local files through Universal Image
 * Loader, while PDFs and videos get fixed icons. When a local image fails to load and the device
 * is online, the listener downloads the file with Ion to the path criaFile picks and shows it
 * again. Header views come from the grouped list and item cells from the flat list.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.io.File;
import java.util.List;

public class SelecaoConteudoAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{

	/**
	 * Items grouped by category, one sublist per header; getHeaderView reads each sublist's first
	 * element, so no sublist may be empty.
	 */
	private List<List<Arquivo>> listarArquivosHeader;
	private Context context;
	/**
	 * Flat list indexed by grid position; it must hold the items of listarArquivosHeader in the
	 * same order and count, or headers will not sit above their own items.
	 */
	private List<Arquivo> listaTodosArquivos;
	private int altura;
	private int largura;
	private VideoView videoView;
	private MediaController mediaController;
	private int orientation;
	/**
	 * Height as passed in, before the orientation split, used to size video rows and the
	 * VideoView.
	 */
	private int alturaOriginal;

	public SelecaoConteudoAdapter(Context ctx, List<List<Arquivo>> listarArquivosHeader,List<Arquivo> listaTodosArquivos,int largura, int altura, int orientacao){
		this.listarArquivosHeader=listarArquivosHeader;
		this.context=ctx;
		this.orientation = orientacao;
		alturaOriginal = altura;
		// Landscape divides both sides by 4; any other orientation divides width by 2 and height
		// by 5. Example: 1280x800 in landscape gives 320x200 cells, and 800x1280 in portrait gives
		// 400x256.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			
			this.largura = largura/4;
			this.altura = altura/4;
			
		}else{
		
			this.largura=largura/2;
			this.altura=altura/5;
		
		}
		
		this.listaTodosArquivos=listaTodosArquivos;
	}
	
	@Override
	public int getCount() {
		return listaTodosArquivos.size();
	}

	@Override
	public Object getItem(int position) {
		return listaTodosArquivos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new item view is inflated on each call, and its image is sized to the cell before the
		// category branches below may override that size.
		View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_grid_conteudo, null);

		final ImageView imgView = (ImageView)v.findViewById(R.id.imgViewItemGridConteudo);
		
		((RelativeLayout.LayoutParams)imgView.getLayoutParams()).width = largura;
		((RelativeLayout.LayoutParams)imgView.getLayoutParams()).height = altura;
		
		// Passed only to the image-category load below, so it handles failed local image loads.
		ImageLoadingListener listener = new ImageLoadingListener() {
			
			final ImageView imgViewListener = imgView;
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
				
				try {
					
					// When offline nothing is done, and the cell stays without an image.
					if(Network.isConnected(context)){
					
						String url = Constants.getAPI_FILES_DIR(context);
		  			  		// Keeps the last path segment including its slash, so a URI ending in
		  			  		// /a.jpg appends "/a.jpg" to the files directory URL.
		  			  		String filename = imageUri.substring(imageUri.lastIndexOf('/'));
		  			  		url += filename;
		  			    		// For image categories, criaFile returns the same path the loader
		  			    		// just failed to read, so after a successful download, showing the
		  			    		// same URI again finds the file.
		  			    		Ion.with(context).load(url).write(criaFile(listaTodosArquivos.get(position))).setCallback(new FutureCallback<File>() {
		  			    			
		  			    			@Override
		  			    			public void onCompleted(Exception erro, File arquivoBaixado) {
		  			    				
		  			    				if(erro == null){
		  			    		
		  			    					ImageLoader.getInstance().displayImage(imageUri, imgViewListener);
		  			    		
		  			    				}else{
		  			    		
		  			    					// If the download fails, the drawable placeholder is
		  			    					// shown instead.
		  			    					String uri = "drawable://" + R.drawable.sem;
		  			    					ImageLoader.getInstance().displayImage(uri, imgViewListener);
		  			    					
		  			    				}
		  			    				
		  			    			}
		  			    		});
	  			    			
					}	
  			    	
				} catch (Exception e) {
					// Any exception while building or starting the download is logged and
					// swallowed.
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
			
		};
		
		TextView txtViewVideo = (TextView) v.findViewById(R.id.txtTituloVideo);
		
		// The category alone picks the cell layout; a category matching no branch keeps the plain
		// inflated layout.
		int categoria = listaTodosArquivos.get(position).categoria;

		// categorias exibidas como imagem
		if(categoria == Constants.CATEGORIA_FOTOS || categoria == Constants.CATEGORIA_PLANTAS_IMG || categoria == Constants.CATEGORIA_FOTOS_OBRA || categoria == Constants.CATEGORIA_PANORAMICAS || categoria == Constants.CATEGORIA_FOLDER){

			// While the application reports syncing, no image is requested and the cell stays
			// empty.
			if(!BeViewCache.getApplication(context).getSincronizando()){
			
				// Images are read from the app data directory by file name, except panoramics,
				// which use their own directory, the same split criaFile makes.
				String caminho = "file:///data/data/dorvelio.ind/" + listaTodosArquivos.get(position).nome_arquivo;
				if(categoria == Constants.CATEGORIA_PANORAMICAS){
				
					caminho = "file://" + Constants.APP_DIR_IMGS_PANORAMICAS + listaTodosArquivos.get(position).nome_arquivo;
				
				}
				ImageLoader.getInstance().displayImage(caminho, imgView,listener);
			
			}
		}
		
		else if(categoria == Constants.CATEGORIA_PLANTAS_PDF || categoria == Constants.CATEGORIA_PDF_FOLDER){
			
			imgView.setImageResource(R.drawable.icone_pdf);
			
		}
		
		
		else if(categoria == Constants.CATEGORIA_VIDEOS){
			
			((RelativeLayout.LayoutParams) imgView.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
			// The integer division happens before the conversion to double, so 1000 gives 333, not
			// 333.33.
			double d = alturaOriginal/3;
			int nova_altura = (int) d;
			((RelativeLayout.LayoutParams) imgView.getLayoutParams()).height = nova_altura;
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			imgView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imgView.setImageResource(R.drawable.icone_play_video);
			txtViewVideo.setVisibility(View.VISIBLE);
			txtViewVideo.setText(context.getResources().getString(R.string.video_local));
			txtViewVideo.setTextColor(Color.parseColor("#3B7DF8"));
			 
		}
		
		else if(categoria == Constants.CATEGORIA_VIDEO_YOUTUBE){
			
			((RelativeLayout.LayoutParams) imgView.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
			double d = alturaOriginal/3;
			int nova_altura = (int) d;
			((RelativeLayout.LayoutParams) imgView.getLayoutParams()).height = nova_altura;
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			imgView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			imgView.setImageResource(R.drawable.icone_play_online);
			
		}
		
		// Category and file name are stored on the view, so code holding the cell can tell what it
		// shows without the adapter.
		v.setTag(R.string.tag1, categoria);
		v.setTag(R.string.tag2, listaTodosArquivos.get(position).nome_arquivo);
		
		return v;
	}
	
	/**
	 * Sizes the item's VideoView to full width and alturaOriginal/2.5 in height (1000 gives 400),
	 * then plays the file from the external directory once it is prepared. It overwrites the
	 * shared videoView and mediaController fields.
	 */
	private void setVideo(View v,Arquivo arquivo){
		
		String path = "";
		
		try {
		
			videoView = (VideoView) v.findViewById(R.id.videoViewGrid);
			
			((RelativeLayout.LayoutParams) videoView.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
    		double d = alturaOriginal/2.5;
    		int nova_altura = (int) d;
    		((RelativeLayout.LayoutParams) videoView.getLayoutParams()).height = nova_altura;
			
			videoView.setVisibility(View.VISIBLE);
			
			try {
				
				// A failure here is only logged, and setMediaController then receives whatever the
				// field holds.
				mediaController = new MediaController(context);
				mediaController.setAnchorView(videoView);
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
			}
			
			
			path = Constants.APP_DIR_EXTERNO + arquivo.nome_arquivo;
			
			Uri uri = Uri.parse(path);

			videoView.setMediaController(mediaController);
			
			// The listener reads the field, so it starts whichever VideoView the field refers to
			// when preparation finishes.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        @Override
		        public void onPrepared(MediaPlayer mp) {
		            videoView.start();
		        }
		    });
			
			videoView.setVideoURI(uri);
			
			videoView.requestFocus();
			
			videoView.seekTo(100);
			
		}catch (Exception e) {
			
			e.printStackTrace();
		}

	}
	
	/**
	 * Maps an item to its local File by category without touching disk. Videos and the PDF
	 * categories go to the external directory, panoramics to their own directory, and everything
	 * else to the app data directory. It returns null only if building the path throws.
	 */
	private File criaFile(Arquivo arquivo){
		
		File f = null;
		String path = "";
		
		try {

			// categorias salvas no diretório externo
			if(arquivo.categoria == Constants.CATEGORIA_VIDEOS || arquivo.categoria == Constants.CATEGORIA_PDF_AREAS || arquivo.categoria == Constants.CATEGORIA_PDF_DISPONIBILIDADE || arquivo.categoria == Constants.CATEGORIA_PDF_DIVERSOS ||
				   arquivo.categoria == Constants.CATEGORIA_PDF_MEMORIAL || arquivo.categoria == Constants.CATEGORIA_PDF_PRECOS || arquivo.categoria == Constants.CATEGORIA_PLANTAS_PDF){
				path = Constants.APP_DIR_EXTERNO + arquivo.nome_arquivo;
				f = new File(path);
			    }else if(arquivo.categoria == Constants.CATEGORIA_PANORAMICAS){
			    	path = Constants.APP_DIR_IMGS_PANORAMICAS + arquivo.nome_arquivo;
			    	f = new File(path);
			    }else{
			    	path =  "/data/data/dorvelio.ind/" + arquivo.nome_arquivo;
			    	f = new File(path);
			   }
			
		}  catch (Exception ex) {
		    
			ex.printStackTrace();
			
		}
		
		return f;
	}
	
	@Override
	public int getCountForHeader(int position) {						
		return this.listarArquivosHeader.get(position).size();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header_categoria_conteudo, null);
		TextView txt = (TextView)view.findViewById(R.id.txtCategoriaConteudo);
			
		// A header takes its category from its first item, so each sublist is assumed to hold a
		// single category.
		int categoria = listarArquivosHeader.get(position).get(0).categoria;
		
		// Fotos-obra and both video categories get no header text, and the TextView is removed
		// from the layout.
		if(categoria != Constants.CATEGORIA_FOTOS_OBRA && categoria != Constants.CATEGORIA_VIDEOS && categoria != Constants.CATEGORIA_VIDEO_YOUTUBE){
			
			String title = listarArquivosHeader.get(position).get(0).categoriaTitulo;
			title = title.toUpperCase();
			// The title is uppercased first, so "Sem categoria" or "sem" also match; they give a
			// blank header that still takes up its space.
			if(title.equals("SEM CATEGORIA") || title.equals("SEM")){
				
				txt.setText("");
				
			}else{
			
				txt.setText(title);
				
			}
		}else{
			
			txt.setVisibility(View.GONE);
			
		}
		
		return view;

	}

	@Override
	public int getNumHeaders() {
		return listarArquivosHeader.size();
	}


}
