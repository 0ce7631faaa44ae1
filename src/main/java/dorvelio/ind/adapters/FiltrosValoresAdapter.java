/*
 * Lists the possible values of one filter, one text row per value, with the value string set as
 * the row's tag. The adapter reads the filter's valoresPossiveis list directly, so that list
 * decides both the row count and each row's text.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.models.Filtro;

import java.util.List;

public class FiltrosValoresAdapter extends BaseAdapter {

    private Context context;
    private List<String> valoresFiltro;
    private Filtro filtro;

    public FiltrosValoresAdapter(Context ctx, Filtro filtro) {
        this.context = ctx;
        this.filtro = filtro;
        this.valoresFiltro = filtro.valoresPossiveis;
    }

    @Override
    public int getCount() {
        return valoresFiltro.size();
    }

    @Override
    public Object getItem(int position) {
        return valoresFiltro.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String s = valoresFiltro.get(position);
        View v;

        // A row is inflated only when the list offers no view to recycle.
        if (convertView == null) {
            LinearLayout li = (LinearLayout) LinearLayout.inflate(context, R.layout.item_lista_filtro_valor, null);
            v = li;

            TextView txt = (TextView) li.findViewById(R.id.txtFiltroValor);
            txt.setText(s);

            li.setTag(s);


        } else {
            // Both branches set the text and the tag, so a recycled row never shows or carries the
            // value it held before.
            v = convertView;

            TextView txt = (TextView) v.findViewById(R.id.txtFiltroValor);
            txt.setText(s);

            v.setTag(s);
        }


        return v;
    }

}
