/*
 * Builds the rows of a list where the user picks files of a property to share. Each row's checkbox
 * mirrors the Arquivo's compartilhar flag and the application-wide share list. A checked change
 * updates both, then percorreLista tells CompartilharImovelFragment whether every item is now
 * selected. A long press on a PDF category opens the file in an external viewer, and the listener
 * undoes the checked change that the long press causes. tipo chooses the row layout and whether a
 * thumbnail is loaded.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.fragments.CompartilharImovelFragment;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListViewCompartilharAdapter extends BaseAdapter{

	private List<Arquivo> listaArquivos;
	private Context context;
	private int tipo;	// 1 = imgs/panoramicas/plantas
	private boolean longPressed;
	private double polegadasTela;
	private boolean isPhone;




	/**
	 * longPressed starts false, so the first tap on a box counts. A long press sets it, and the
	 * listener then treats the next checked change as a long-press echo and reverts it.
	 */
	public ListViewCompartilharAdapter(Context ctx, List<Arquivo> arquivos, int tipo, double polegadasTela, boolean isPhone) {
		listaArquivos = new ArrayList<Arquivo>();
		this.longPressed = false;
		this.isPhone = true;
		context = ctx;
		listaArquivos = arquivos;
		this.tipo = tipo;
		this.polegadasTela = polegadasTela;
		this.isPhone = isPhone;
	}


	@Override
	public int getCount() {
		return listaArquivos.size();
	}

	@Override
	public Object getItem(int pos) {
		return listaArquivos.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View adapterLayout;
		// tipo 1 uses the image layout with thumbnails; any other value uses the file layout.
		if(this.tipo == 1){
			adapterLayout = inflater.inflate(R.layout.item_lista_compartilhar_imgs, null);
		}else{
			adapterLayout = inflater.inflate(R.layout.item_lista_compartilhar_arquivos, null);
		}
		// Every row has the same fixed height, read from a dimension resource.
		adapterLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.height_item_lista_compartilhar)));

		Arquivo arquivo = listaArquivos.get(position);
		ImageView img = (ImageView) adapterLayout.findViewById(R.id.imgViewItemCompartilhar);
		// The icon is chosen by category; a category that matches none of these keeps the layout's
		// image.
		if(arquivo.categoria == Constants.CATEGORIA_VIDEOS){
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.icone_play_video2));
		}
		if(arquivo.categoria == Constants.CATEGORIA_VIDEO_YOUTUBE){
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.icone_play_online2));
		}
		if(arquivo.categoria == Constants.CATEGORIA_PDF_FOLDER){
			img.setImageDrawable(context.getResources().getDrawable(R.drawable.icone_pdf));
		}


		// The listener is attached before the box is set from compartilhar below, so that
		// setChecked call runs the listener whenever it changes the box's state.
		final CheckBox chkTitulo = (CheckBox) adapterLayout.findViewById(R.id.chkCompatilhar); 
		chkTitulo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!longPressed){
					// Removing the item first keeps the shared list from holding it twice when it
					// is checked again; the compartilhar flag is kept in step with the list.
					BeViewCache.getApplication(context).getListaArquivosCompartilhar().remove(listaArquivos.get(position));
					if(isChecked){
						listaArquivos.get(position).compartilhar = 1;
						BeViewCache.getApplication(context).getListaArquivosCompartilhar().add(listaArquivos.get(position));
						percorreLista(listaArquivos.get(position).categoria,true);
					}else{
						listaArquivos.get(position).compartilhar = 0;
						percorreLista(listaArquivos.get(position).categoria,false);
					}
				}else{ // longPressed = true
					// The flag is cleared before setChecked, so the reverting call enters this
					// listener again on the normal path: a box that the long press checked is
					// unchecked, dropped from the shared list and reported as not all selected.
					longPressed = false;
					if(isChecked){	// Desfaz a mudança de estado causada pelo long press
						chkTitulo.setChecked(false);
						// The share selection is logged only when the long press would have
						// checked the box.
						saveLog(position);
					}else{
						chkTitulo.setChecked(true);
					}
				}
			}
		});
		chkTitulo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning false leaves the long press unconsumed, so the box still toggles on
				// release; the flag makes the checked listener undo that toggle.
				longPressed = true;
				// Only the five PDF categories listed here open the file in a viewer; other
				// categories only set the flag.
				if(listaArquivos.get(position).categoria == Constants.CATEGORIA_PDF_AREAS || listaArquivos.get(position).categoria == Constants.CATEGORIA_PDF_DISPONIBILIDADE
						|| listaArquivos.get(position).categoria == Constants.CATEGORIA_PDF_DIVERSOS
						|| listaArquivos.get(position).categoria == Constants.CATEGORIA_PDF_MEMORIAL
						|| listaArquivos.get(position).categoria == Constants.CATEGORIA_PDF_PRECOS){
					carregaTabela(listaArquivos.get(position).nome_arquivo);
				}
				return false;
			}
		});
		chkTitulo.setText(arquivo.titulo);

		ImageView img2 = (ImageView) adapterLayout.findViewById(R.id.imgViewItemCompartilhar);
		// PDF folders get the PDF icon; image rows (tipo 1) load a thumbnail, and other rows keep
		// the icon chosen above.
		if(arquivo.categoria == Constants.CATEGORIA_PDF_FOLDER ){
			img2.setImageDrawable(context.getResources().getDrawable(R.drawable.icone_pdf));
		}else if(tipo == 1){	//Para IMAGENS e PANORAMICAS
			if(BeViewCache.getApplication(context).getSincronizando() == false){ // Não está sincronizando

				// Panoramas are read from their own directory and other images from the app's data
				// directory, whether or not a sync is running.
				if(arquivo.categoria == Constants.CATEGORIA_PANORAMICAS){	// Panoramicas 
					ImageLoader.getInstance().displayImage("file://" + Constants.APP_DIR_IMGS_PANORAMICAS + arquivo.nome_arquivo, img2);
				}else{
					ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + arquivo.nome_arquivo, img2);
				}
			}else{
				if(arquivo.categoria == Constants.CATEGORIA_PANORAMICAS){	// Panoramicas 
					ImageLoader.getInstance().displayImage("file://" + Constants.APP_DIR_IMGS_PANORAMICAS + arquivo.nome_arquivo, img2);
				}else{
					ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + arquivo.nome_arquivo, img2);
				}

			}
		}


		// Restores the box from the model, which keeps selections visible when rows are inflated
		// again.
		if(arquivo.compartilhar == 1){
			chkTitulo.setChecked(true);
		}else{

			chkTitulo.setChecked(false);
		}

		adapterLayout.setTag(arquivo);
		return adapterLayout;
	}

	/**
	 * Logs a share selection under a label chosen by category: photos, plans as image or PDF,
	 * panoramas, and anything else as files.
	 */
	private void saveLog(int position){
		CrashLyticsLogs lyticsLogs  = new CrashLyticsLogs(context);
		if(listaArquivos.get(position).categoria == Constants.CATEGORIA_FOTOS){
			lyticsLogs.saveLogSelectShare(context.getResources().getString(R.string.imagens));
		}else if(listaArquivos.get(position).categoria == Constants.CATEGORIA_PLANTAS_IMG || listaArquivos.get(position).categoria == Constants.CATEGORIA_PLANTAS_PDF){
			lyticsLogs.saveLogSelectShare(context.getResources().getString(R.string.plantas));
		}else if(listaArquivos.get(position).categoria == Constants.CATEGORIA_PANORAMICAS){
			lyticsLogs.saveLogSelectShare(context.getResources().getString(R.string.panoramicas));
		}else{
			lyticsLogs.saveLogSelectShare(context.getResources().getString(R.string.arquivos));
		}
	}

	/**
	 * Tells CompartilharImovelFragment whether all items are selected. Mode 1 is sent for photo,
	 * plan-image and panorama categories, or whenever the screen is portrait, and mode 0
	 * otherwise.
	 */
	private void percorreLista(int categoria, boolean isChecked){
		if(isChecked){
			boolean selectedAll = true;
			// Two indexes walk inward from both ends and stop at the first unselected item; with
			// five items the pairs checked are (0,4), (1,3) and (2,2). An empty list skips the
			// loop and counts as all selected.
			for(int i=0, j = listaArquivos.size()-1; j >= i; i++, j--){
				if(!(listaArquivos.get(i).compartilhar == 1 && listaArquivos.get(j).compartilhar == 1)){
					selectedAll = false;
					break;
				}
			}
			if(categoria == Constants.CATEGORIA_FOTOS || categoria == Constants.CATEGORIA_PLANTAS_IMG || 
					categoria == Constants.CATEGORIA_PANORAMICAS || 
					getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT){
				CompartilharImovelFragment.ajustaSelectAll(selectedAll, 1);
			}else{	// Todas as outras categorias
				CompartilharImovelFragment.ajustaSelectAll(selectedAll, 0);
			}
		}else if(!isChecked){
			if(categoria == Constants.CATEGORIA_FOTOS || categoria == Constants.CATEGORIA_PLANTAS_IMG || 
					categoria == Constants.CATEGORIA_PANORAMICAS || 
					getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT){
				CompartilharImovelFragment.ajustaSelectAll(false, 1);
			}else{	// Todas as outras categorias
				CompartilharImovelFragment.ajustaSelectAll(false, 0);
			}
		}
	}

	/**
	 * Reads the orientation from the current resources configuration each time, so it follows
	 * rotation.
	 */
	public int getScreenOrientation(){
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Opens a PDF from the external app directory in an installed app that handles
	 * application/pdf.
	 */
	private void carregaTabela(String nomeArquivo){
		File file= null;
		Uri uri = null;
		file  = new File(Constants.APP_DIR_EXTERNO + nomeArquivo);
		if(file != null){
			uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			PackageManager packageManager = context.getPackageManager();
			// Checks that some activity can handle the intent, because startActivity throws
			// ActivityNotFoundException when none can.
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
			boolean isIntentSafe = list.size() > 0;
			if(isIntentSafe){
				// The application is told that an external intent is starting before the viewer is
				// launched.
				BeViewCache.getApplication(context).setExternalIntent(true);
				context.startActivity(intent);
			}else{	
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.fragment_tabela_sem_leitor), Toast.LENGTH_LONG).show();
			}
		}

	}


}
