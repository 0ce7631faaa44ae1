/*
 * Supplies the cards of a horizontal property gallery. Each card has a fixed width from resources,
 * the property title, and its main photo loaded by Universal Image Loader from local storage. A
 * new card is inflated for every position, and the Imovel itself is stored as the card's tag.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.TwoWayView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GaleriaMapaAdapter extends BaseAdapter {

    private Context context;
    private List<Imovel> listaImoveis;

    public GaleriaMapaAdapter(Context ctx, List<Imovel> imoveis) {
        this.context = ctx;
        this.listaImoveis = imoveis;
    }

    @Override
    public int getCount() {
        return listaImoveis.size();
    }

    @Override
    public Object getItem(int position) {
        return listaImoveis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewInstance = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_imovel_mapa, null);

        // The width comes from an integer resource and the height fills the parent. The TwoWayView
        // LayoutParams set here assume the card's parent is a TwoWayView.
        int largura = context.getResources().getInteger(R.integer.largura_item_galeria_mapa);
        TwoWayView.LayoutParams params = new TwoWayView.LayoutParams(largura, ViewGroup.LayoutParams.MATCH_PARENT);
        viewInstance.setLayoutParams(params);

        // Below Honeycomb, the translucent panel's background alpha is set in code to 100 out of
        // 255; any failure is only printed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {//Gingerbread and lower
            try {
                LinearLayout linear = (LinearLayout) viewInstance.findViewById(R.id.linearTransparentMapa);
                linear.getBackground().setAlpha(100);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        TextView textViewNomeImovel = (TextView) viewInstance.findViewById(R.id.txtNome);
        // A titulo of "Sem" hides the name, and the text keeps its space in the layout.
        if (!listaImoveis.get(position).titulo.equals("Sem")) {
            textViewNomeImovel.setText(listaImoveis.get(position).titulo);
        } else {
            textViewNomeImovel.setVisibility(View.INVISIBLE);
        }

        ImageView img = (ImageView) viewInstance.findViewById(R.id.imageImovel);

        // A fotoPrincipal longer than four characters is treated as a file name. For example,
        // "a.jpg" (5 characters) loads from the data directory, while "" or any name of four
        // characters or fewer shows the sem drawable.
        if (listaImoveis.get(position).fotoPrincipal.length() > 4) {
            ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + listaImoveis.get(position).fotoPrincipal, img);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.sem, img);
        }

        viewInstance.setTag(listaImoveis.get(position));

        return viewInstance;
    }


}
