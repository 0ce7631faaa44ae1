/*
 * Binds a list of Imovel models to rows of the main property grid. getView inflates a row and sets
 * its height from the screen's diagonal in inches, its orientation and its pixel size, all given
 * to the constructor. It then fills the text fields and loads the main photo from the app's data
 * directory through ImageLoader. If that local load fails while the device is online, the listener
 * downloads the photo with Ion into the same path and asks ImageLoader to show it again, or shows
 * a placeholder drawable when the download fails.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ImoveisTelaPrincipalAdapter extends BaseAdapter{

	private List<Imovel> listaImoveis;
	private Context context;
	/**
	 * Screen width and height in pixels; they are used only to work out the row height in getView.
	 */
	private int largura;
	private int altura;
	/**
	 * Screen diagonal in inches; 9.0 and 8.0 are the limits that choose which height formula
	 * applies.
	 */
	private double polegadasTela;
	private int orientation;

	public ImoveisTelaPrincipalAdapter(Context ctx, List<Imovel> listImoveis, int orientacao, int largura, int altura, double polegadas) {
		listaImoveis = listImoveis;
		context = ctx;
		this.largura = largura;
		this.altura = altura;
		polegadasTela = polegadas;
		orientation = orientacao;
	}

	@Override
	public int getCount() {
		return listaImoveis.size();
	}

	@Override
	public Object getItem(int pos) {
		return listaImoveis.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids are list positions, so an item's id changes if the list is reordered.
		return pos;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default state.
		View adapterLayout = inflater.inflate(R.layout.item_pagina_imoveis, null);
		TextView txtTitulo = (TextView) adapterLayout.findViewById(R.id.txtViewTituloTelaPrincipal);
		TextView txtReferencia = (TextView) adapterLayout.findViewById(R.id.txtViewReferencia);
		TextView txtCategoria = (TextView) adapterLayout.findViewById(R.id.txtViewCategoria);
		TextView txtTipo = (TextView) adapterLayout.findViewById(R.id.txtViewTipo);
		TextView txtValor = (TextView) adapterLayout.findViewById(R.id.txtViewValorImovel);
		ImageView imgPrincipal = (ImageView) adapterLayout.findViewById(R.id.imgAdapterViewTelaPrincipal);
		ImageView imgFavorito = (ImageView) adapterLayout.findViewById(R.id.imgViewFavorito);

		Typeface tfRegular = BeViewCache.getApplication(context).getTypefaceRegular();
		Typeface tfBold = BeViewCache.getApplication(context).getTypefaceBold();

		txtTitulo.setTypeface(tfBold);
		txtReferencia.setTypeface(tfRegular);
		txtCategoria.setTypeface(tfRegular);
		txtValor.setTypeface(tfRegular);

		// Row height in pixels. On screens of 9 inches or more with altura=1200, landscape gives
		// 1200/3-30=370 and portrait gives 1200/5=240.
		int alturaConvertView;
		if(polegadasTela >= 9.0){
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				alturaConvertView = (altura /3) - 30;	// 3 imoveis na tela, descontando o espaçamento
			}else {	// Portrait
				alturaConvertView = 	(altura /5);
			}
		}else{ // Telas menores
			if(orientation == Configuration.ORIENTATION_LANDSCAPE){
				// Matches screens of about 700–849 by 401–499 pixels in either order; for
				// largura=800 and altura=480 the height is 480/2-48=192.
				if(((largura >= 700 && largura < 850)  && ((altura) > 400 && (altura) < 500)) || ((altura >= 700 && altura < 850)  && ((largura) > 400 && (largura) < 500))){
					alturaConvertView = (altura /2) - 48;
				}else{
					// Otherwise two rows share the space below the top bar; with altura=720, a
					// 56px bar and 8px spacing the height is (720-56)/2-(8+10)=314.
					int ALTURA_TOP_ACTIONBAR = context.getResources().getDimensionPixelSize(R.dimen.height_top_bars);
					int ALTURA_ESPACO_ENTRE_GRIDVIEWS = context.getResources().getDimensionPixelSize(R.dimen.grid_vertical_spacing);
					alturaConvertView = ((altura - ALTURA_TOP_ACTIONBAR) /2) - (ALTURA_ESPACO_ENTRE_GRIDVIEWS+ 10);
				}
			}else {	// Portrait
				// Portrait screens between 8 and 9 inches use a fifth of the height plus 20px; at
				// 8 inches or less a third is used, so altura=1920 gives 640.
				if(polegadasTela > 8.0){

					alturaConvertView = 	(altura /5) + 20;

				}else{ // Ate 8 polegadas
					alturaConvertView = 	(altura /3);
				}
			}
		}
		// The row goes straight into an AbsListView, which needs its own LayoutParams type; the
		// width fills the parent and the height is the value worked out above.
		adapterLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alturaConvertView));

		Imovel imovel = listaImoveis.get(position);

		// The literal "Sem" marks an absent value in title, type and category.
		if(!imovel.titulo.equals("Sem")){
			txtTitulo.setText(imovel.titulo);
		}else{ // Para que haja espaco mesmo tirando o titulo
			txtTitulo.setText(" ");
		}
		txtReferencia.setText(String.valueOf(imovel.referencia));

		// Type and category are hidden instead of blanked, so an absent one gives up its space in
		// the row.
		if(!imovel.tipo.equals("Sem")){
			txtTipo.setText(imovel.tipo.toUpperCase());
		}else{
			txtTipo.setVisibility(View.GONE);
		}
		if(!imovel.categoria.equals("Sem")){
			txtCategoria.setText(imovel.categoria.toUpperCase());
		}else{
			txtCategoria.setVisibility(View.GONE);
		}
		// A sale value of zero or less shows as a blank, and a positive value is formatted as
		// pt-BR currency.
		if(imovel.valor_venda > 0){	
			NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt","BR"));
			txtValor.setText(formatter.format(imovel.valor_venda));
		}else{	// Para que haja espaco mesmo tirando o campo valor
			txtValor.setText(" ");
		}
		// Only the value 1 makes the favourite icon or highlight label visible; any other value
		// leaves the layout's default visibility.
		if(imovel.favorito == 1){
			imgFavorito.setVisibility(View.VISIBLE);
		}
		if(imovel.destaque == 1){
			TextView textViewDestaque = (TextView) adapterLayout.findViewById(R.id.textViewDestaque);
			textViewDestaque.setVisibility(View.VISIBLE);
		}

		// Only the failure callback does any work; it treats a failed local load as a cue to fetch
		// the photo from the API.
		ImageLoadingListener listener = new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) { }
			@Override
			public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
				try {
					// When offline, a failed load is not retried.
					if(Network.isConnected(context)){
						// Baixa a foto da API e tenta exibir novamente
						String caminho = Constants.getAPI_FILES_DIR(context) + imovel.fotoPrincipal;
						// Ion writes the download to the same data-directory path the first load
						// read from, so displaying imageUri again on success finds the file; on
						// any download error the placeholder drawable is shown instead.
						Ion.with(context).load(caminho).write(criaFile(imovel.fotoPrincipal)).setCallback(new FutureCallback<File>() {
							@Override
							public void onCompleted(Exception e, File file) {
								if(e == null){
									ImageLoader.getInstance().displayImage(imageUri, imgPrincipal);
								}else{
									ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sem, imgPrincipal);
								}
							}
						});

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
			@Override
			public void onLoadingCancelled(String imageUri, View view) { }
		};
		
		// Carregamos a imagem somente se a view ainda não tem imagem
		if(imgPrincipal.getDrawable() == null){
			String caminho = "/data/data/dorvelio.ind/" + imovel.fotoPrincipal;
			ImageLoader.getInstance().displayImage("file://"+caminho, imgPrincipal, listener);
		}

		// The model is stored as the row's tag so click handlers can get the Imovel back from the
		// view.
		adapterLayout.setTag(imovel);
		return adapterLayout;
	}

	/**
	 * Maps a photo file name to its path in the app's data directory; it returns null only if
	 * building the File throws, after printing the stack trace.
	 */
	private File criaFile(String arquivo){
		File file = null;

		try{
			file = new File("/data/data/dorvelio.ind/" + arquivo);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return file;
	}

}
