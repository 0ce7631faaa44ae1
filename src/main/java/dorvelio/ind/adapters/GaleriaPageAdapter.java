/*
 * Builds the photo pages of a gallery pager, each with an optional title and a zoomable image
 * loaded from the app's local files. Pages are added to the pager when they are created and
 * removed when the pager destroys them. The adapter saves no state, so the pager has nothing of it
 * to restore.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.ZoomImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class GaleriaPageAdapter extends PagerAdapter {

    private List<Arquivo> imagens;
    private Context context;
    private int larguraTela;
    private int alturaTela;

    public GaleriaPageAdapter(Context ctx, List<Arquivo> imgs, int largura, int altura) {
        this.imagens = imgs;
        this.context = ctx;
        this.alturaTela = altura;
        this.larguraTela = largura;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.item_galeria_imagens, container, false);

        TextView txtViewTitulo = (TextView) itemView.findViewById(R.id.txtViewTituloIMG);
        ZoomImageView imgViewFotoImovel = (ZoomImageView) itemView.findViewById(R.id.imgViewFotoImovel);

        imgViewFotoImovel.setMaxZoom(4f);


        //Seta o titulo da imagem
        if (!imagens.get(position).titulo.equals("Sem")) {
            txtViewTitulo.setText(imagens.get(position).titulo);
        } else {
            // GONE, unlike INVISIBLE, gives the title's space back to the image.
            txtViewTitulo.setVisibility(View.GONE);
        }

        // The page is in the pager at once; a missing or undecodable file leaves the "sem" drawable on it.
        container.addView(itemView);

        // Caching is off both in memory and on disk, so each page decodes its file again whenever
        // it is created. RGB_565 uses 2 bytes per pixel instead of 4.
        try {
            //Busca a imagem no Armazenamento interno do dispositivo
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.sem)
                    .showImageOnFail(R.drawable.sem)
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .delayBeforeLoading(50)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .build();

            // The image path is the fixed data-directory prefix followed by nome_arquivo. The
            // listener callbacks take no action, so the fallback drawable is the only sign of a
            // failure.
            ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + imagens.get(position).nome_arquivo, imgViewFotoImovel, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This returned view is the page's key object, and isViewFromObject compares against it by
        // identity.
        return itemView;
    }

    @Override
    public int getCount() {
        return imagens.size();
    }

    /**
     * The cast requires the root of the page layout to be a RelativeLayout. Any other root type
     * throws ClassCastException here and in isViewFromObject.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((RelativeLayout) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across a restore.
        return null;
    }
}
