/*
 * Lists Imobiliaria entries by title. The row whose id matches the one given to the constructor is
 * shown in bold blue, and every row is disabled while the application reports a sync in progress.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Imobiliaria;

import java.util.List;

public class ListViewImobiliariasAdapter extends BaseAdapter{

	private List<Imobiliaria> imobiliarias;
	private Context context;
	/**
	 * Compared with each row's id to choose the single highlighted row.
	 */
	private long idImobiliariaAtual;

	public ListViewImobiliariasAdapter(Context ctx, List<Imobiliaria> imobiliarias, long idImobiliariaAtual) {
		this.imobiliarias = imobiliarias;	
		context = ctx;
		this.idImobiliariaAtual = idImobiliariaAtual;
	}


	@Override
	public int getCount() {
		return imobiliarias.size();
	}

	@Override
	public Object getItem(int pos) {
		return imobiliarias.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Imobiliaria imobiliaria = imobiliarias.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final long imobiliaria_id = imobiliaria.id;
		View v = inflater.inflate(R.layout.item_lista_imobiliarias, null);

		TextView item = (TextView) v.findViewById(R.id.txtItemImobiliaria);
		item.setText(imobiliaria.titulo);
		// The agency id goes on the text view so a click handler can read which agency was picked.
		item.setTag(imobiliaria_id);
		if(idImobiliariaAtual != -1){ // -1 = nenhuma imobiliaria atual
			// Only the matching row is styled; the other rows are inflated fresh and keep the
			// layout's default style.
			if(idImobiliariaAtual == imobiliaria_id){
				item.setTypeface(null, Typeface.BOLD); // Deixar em negrito
				item.setTextColor(Color.parseColor("#4B8FFF"));
			}
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false makes rows unclickable while a sync runs; the check is made on every
		// call, so rows can be used again once syncing stops.
		return !BeViewCache.getApplication(context).getSincronizando();
	}

}
