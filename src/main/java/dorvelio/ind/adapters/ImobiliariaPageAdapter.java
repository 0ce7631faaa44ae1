/*
 * Builds the pages of a pager of real-estate agency logos. Each position pairs an image file name
 * from imagens with the Imobiliaria at the same index. A usable name whose file is already stored
 * shows the logo, while a short name or an exception shows the agency title instead. When the file
 * is missing, a retry loop on a shared Timer requests a download through Ion and checks the file
 * again on the main thread, until the file appears or the page leaves the pager.
 */
package dorvelio.ind.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.fragments.PainelSincroniaFragment;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.utility.Constants;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImobiliariaPageAdapter extends PagerAdapter {
    private List<String> imagens;
    private Context context;
    private List<Imobiliaria> imobiliarias;
    private DisplayImageOptions cacheOptions;

    /**
     * The timer is created when the first missing logo is found, and every later retry uses it.
     */
    private Timer timer_logomarca;

    private PainelSincroniaFragment referencia;



    public ImobiliariaPageAdapter(PainelSincroniaFragment referencia, Context ctx, List<String> imgs, List<Imobiliaria> imobiliarias) {

        this.imagens = imgs;
        this.context = ctx;
        this.imobiliarias = imobiliarias;
        this.referencia = referencia;


        // The logo_beview_top drawable covers both an empty URI and a failed decode. These
        // options, with EXACTLY scaling and no caching, apply to every logo this adapter loads.
        cacheOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo_beview_top)
                .showImageOnFail(R.drawable.logo_beview_top)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .delayBeforeLoading(50)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.item_galeria_imobiliaria, container, false);
        final ImageView imgViewImobiliaria = (ImageView) itemView.findViewById(R.id.imgViewLogomarcas);

        try {


            // Names of four characters or fewer get no file lookup. For example, "logo.png" (8
            // characters) goes on to the file check, while "" shows the title at once.
            if (imagens.get(position).length() > 4) {
                verificaExistenciaBackground(imagens.get(position), position, imgViewImobiliaria, itemView);
            } else {
                TextView txt = (TextView) itemView.findViewById(R.id.txtViewGaleriaImobiliaria);
                txt.setVisibility(View.VISIBLE);
                txt.setText(imobiliarias.get(position).titulo);
            }
            ((ViewPager) container).addView(itemView);
        } catch (Exception ex) {
            // If anything above throws, the agency title is shown as a fallback.
            ex.printStackTrace();
            TextView txt = (TextView) itemView.findViewById(R.id.txtViewGaleriaImobiliaria);
            txt.setVisibility(View.VISIBLE);
            txt.setText(imobiliarias.get(position).titulo);
        }

        return itemView;
    }

    @Override
    public int getCount() {
        // The page count follows imagens. Each position also indexes imobiliarias, so that list
        // needs at least as many entries.
        return imagens.size();
    }

    /**
     * Removing the page from the pager clears its parent, which ends that page's retry loop in
     * verificaExistenciaBackground.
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
        return null;
    }

    /**
     * Shows the logo if the file exists. Otherwise it shows the title and, every 3000 ms, requests
     * a download and checks again until the file appears or the page is destroyed.
     */
    private void verificaExistenciaBackground(final String nome_arquivo, final int position, final ImageView imgView, final View itemView) {
        try {

            //Busca a imagem no Armazenamento interno do dispositivo

            final TextView txt = (TextView) itemView.findViewById(R.id.txtViewGaleriaImobiliaria);
            // The path is built from imagens.get(position) rather than from nome_arquivo; every
            // call shown passes that same value anyway.
            File file = new File("/data/data/dorvelio.ind/" + imagens.get(position));
            //Se houver a imagem, ocorrerá a definição dela, se não, exibe o titulo e tenta baixá-la novamente.
            if (!file.isFile() && !file.isDirectory()) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(imobiliarias.get(position).titulo);
                // One timer thread serves the retries of every page.
                if (timer_logomarca == null)
                    timer_logomarca = new Timer();
                // Each schedule runs only once, after 3000 ms. The repetition comes from that run
                // calling this method again, which schedules the next run while the file is still
                // missing.
                timer_logomarca.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A TimerTask runs on the timer thread, so the work is posted to the main
                        // looper to read the view's parent and update views on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A page the pager has destroyed stops retrying.
                                if (itemView.getParent() == null)
                                    return;
                                geraArquivoFromName(imagens.get(position), 13, "Logomarca", imobiliarias.get(position).id, imobiliarias.get(position).usuario);
                                // Ion writes the file asynchronously, so this check, made right
                                // after the request, may not find the file yet. In that case the
                                // next attempt comes 3000 ms later.
                                verificaExistenciaBackground(imagens.get(position), position, imgView, itemView);

                            }
                        });
                    }

                }, 3000);
            } else {
                txt.setVisibility(View.GONE);
                //Carregar a imagem já no dispositivo
                ImageLoader.getInstance().displayImage("file:///data/data/dorvelio.ind/" + imagens.get(position), imgView, cacheOptions);
                // Once the file exists this page schedules no further retry; the timer goes on
                // serving the other pages.
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Método necessário para baixar a logomarca.
    private void geraArquivoFromName(String nome, int categoria, String categoria_titulo, Long imobiliaria_id, String usuario_email) {
        // Builds a bare Arquivo whose title and file name are both the logo name. The category 13
        // and the label "Logomarca" are passed through unchanged.
        Arquivo logo = new Arquivo();
        logo.categoria = categoria;
        logo.categoriaTitulo = categoria_titulo;
        logo.imobiliaria_id = imobiliaria_id;
        logo.usuario = usuario_email;
        logo.titulo = nome;
        logo.nome_arquivo = nome;
        // Both catch branches only print the error, so a failed request ends here and the retry
        // loop tries again on its next run.
        try {
            downloadFromUrl(logo);
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void downloadFromUrl(final Arquivo arquivo) throws SocketTimeoutException {

        try {

            File file = new File("/data/data/dorvelio.ind/" + arquivo.nome_arquivo);
            // The URL is the files base from Constants followed by the file name. The target is
            // the same path verificaExistenciaBackground checks, so a finished download is what
            // ends the retry loop.
            String downloadUrl = Constants.getAPI_FILES_DIR(context) + arquivo.nome_arquivo;
            Ion.with(context)
                    .load(downloadUrl)
                    .write(file)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File download) {
                            // The callback only prints errors. Success is not reported back; the
                            // retry loop learns of it by finding the file.
                            if (e != null) {
                                e.printStackTrace();

                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
        }
    }
}
