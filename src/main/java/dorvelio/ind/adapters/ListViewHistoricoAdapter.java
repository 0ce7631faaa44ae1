/*
 * Shows Historico entries in a list, inflating one row per entry with its name, date-time text and
 * comment; the entry's id is kept on the title view's tag.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.models.Historico;

import java.util.List;

public class ListViewHistoricoAdapter extends BaseAdapter{

	private List<Historico> historicos;
	private Context context;

	public ListViewHistoricoAdapter(Context ctx, List<Historico> historicos) {
		this.historicos = historicos;	
		context = ctx;
	}


	@Override
	public int getCount() {
		return historicos.size();
	}

	@Override
	public Object getItem(int pos) {
		return historicos.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are list positions; the entry's own id is stored on the title view's tag instead.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Historico historico = historicos.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final long historico_id = historico.id;
		// A new row is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.item_lista_historico, null);
		
		TextView titulo = (TextView) v.findViewById(R.id.txtItemHistorico);
		TextView dataHora = (TextView) v.findViewById(R.id.txtItemDataHora);
		TextView mensagem = (TextView) v.findViewById(R.id.txtItemDescricao);
		
		titulo.setText(historico.nome);
		// The id is stored on the title view so a click handler can read the entry it belongs to.
		titulo.setTag(historico_id);
		dataHora.setText(historico.dataHora);
		mensagem.setText(historico.comentario);
		
		return v;
	}


}
