/*
 * Feeds a list view with one row per filter, showing the filter's title and its chosen value. The
 * adapter holds the caller's list by reference, so the rows follow whatever that list contains.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.models.Filtro;

import java.util.List;

public class FiltrosAdapter extends BaseAdapter {

    private Context context;
    private List<Filtro> listaFiltros;

    public FiltrosAdapter(Context ctx, List<Filtro> filtros) {
        this.context = ctx;
        this.listaFiltros = filtros;
    }

    @Override
    public int getCount() {
        return listaFiltros.size();
    }

    @Override
    public Object getItem(int position) {
        return listaFiltros.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused. The Filtro is set as
        // the row's tag, so code that receives the row can read it back.
        View viewInstance = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lista_filtro, null);
        viewInstance.setTag(listaFiltros.get(position));

        TextView textFiltroNome = (TextView) viewInstance.findViewById(R.id.txtFiltroNome);
        TextView textFiltroSelecionado = (TextView) viewInstance.findViewById(R.id.txtFiltroSelecionado);

        Filtro filtro = listaFiltros.get(position);

        textFiltroNome.setText(filtro.titulo);
        if (filtro.valor == null) {
            textFiltroSelecionado.setText(context.getResources().getString(R.string.todos));
        } else {
            textFiltroSelecionado.setText(filtro.valor);
        }

        return viewInstance;
    }

}
