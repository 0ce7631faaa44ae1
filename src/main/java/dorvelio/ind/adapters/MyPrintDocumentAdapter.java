/*
 * Builds a printable PDF for one Imovel. It holds a text sheet of fixed header lines plus the
 * wrapped description, with the main photo set into the header, followed by pages of attached
 * images. onLayout stores the attributes, makes a fresh PrintedPdfDocument and reports the page
 * count from computePageCount. onWrite rebuilds the same lines with splitString, draws every page,
 * writes the document to the destination, then closes and drops it. Both methods refill the shared
 * imovel_descricao list, and onWrite resets the cursors newLine and top_margin on each page.
 */
package dorvelio.ind.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

    private PrintedPdfDocument mPdfDocument;
    private PrintAttributes atributos;
    private Context activity;
    private Imovel imovel;
    /**
     * Lines of the text sheet, rebuilt by splitString on each layout and write; each entry is
     * drawn as one text line, except index 2, which is the photo slot.
     */
    private ArrayList<String> imovel_descricao = new ArrayList<>();
    /**
     * Text entries per page; computePageCount divides by the same value, so the count and the
     * drawing stay in step when it changes.
     */
    private int maximo_de_linhas = 60;
    /**
     * Wrap width, in characters, for long description lines.
     */
    private int maximo_de_carecter_por_linha = 150;
    private List<Arquivo> lista_de_imagens;

    /**
     * Size of every page started in onWrite; pages are built from these values, not from the
     * attributes' media size.
     */
    private int pageWidth = 1654;
    private int pageHeight = 2339;
    private int titleBaseLine = 72;
    private int leftMargin = 40;
    /**
     * Vertical offset of the text cursor, added to titleBaseLine and reset to 30 at the start of
     * each page.
     */
    private int newLine = 30;
    private int conteudo_font = 22;
    /**
     * Top of the current row of attachment images, reset to 150 on each attachment page.
     */
    private int top_margin = 150;

    public MyPrintDocumentAdapter(Context activity, Imovel imovel, List<Arquivo> arquivosCompartilhar) {
        this.activity = activity;
        this.imovel = imovel;
        lista_de_imagens = arquivosCompartilhar;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                            PrintAttributes newAttributes,
                            CancellationSignal cancellationSignal,
                            LayoutResultCallback callback,
                            Bundle metadata) {
        // The document is created before the cancel check, so onWrite always finds one after a
        // finished layout. A later write without a new layout makes a new one from the same attributes.
        atributos = newAttributes;
        mPdfDocument = new PrintedPdfDocument(activity, newAttributes);
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // The count is that of the pages onWrite draws. It is 0 when the sheet's text cannot be
        // built, and the layout then fails.
        int pages = computePageCount(newAttributes);

        if (pages > 0) {
            // The print job's name is a string resource with ".pdf" added, and the page count is
            // the one computed above.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(activity.getResources().getString(R.string.adapter_print_nome_arquivo) + ".pdf").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build();
            callback.onLayoutFinished(info, true);
        } else {
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        try{
            if (mPdfDocument == null)
                mPdfDocument = new PrintedPdfDocument(activity, atributos);
            int pageNumber;
            splitString();
            // Counts the attachments used so far across all pages.
            int imagens_imprimidas = 0;

            // One page per pass with no fixed bound; i is the next text entry and pageIndex is the
            // zero-based index of the page being drawn. The loop ends only through the saiu check,
            // once text and images are both used up.
            for (int i = 0, pageIndex = 0; true; pageIndex = pageNumber) {
                newLine = 30;
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIndex + 1).create();
                PdfDocument.Page page = mPdfDocument.startPage(newPage);
                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();

                paint.setTextSize(conteudo_font);

                // The check runs after the page is started; the document is closed and dropped, so
                // the next write builds a new one.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    mPdfDocument.close();
                    mPdfDocument = null;
                    return;
                }

                pageNumber = pageIndex + 1;
                boolean saiu = false;

                // Text pages come first; once every entry is drawn, later pages take the else
                // branch for attachments.
                if(i < imovel_descricao.size()) {

                    // Draws at most maximo_de_linhas entries; i is not reset, so it carries over
                    // to the next page. The first baseline is titleBaseLine plus 60, which is 132,
                    // and each further line moves down 30.
                    for (int inicio = 0; inicio < maximo_de_linhas && i < imovel_descricao.size(); inicio++, i++) {
                        // The third line is replaced by the main photo
                        if (i == 2) {

                            try{
                                DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .build();

                                ImageSize targetSize = new ImageSize(180, 180);
                                // The main photo is loaded from the app's data directory at a 180
                                // by 180 target, without caching. If loading or drawing throws,
                                // the exception is logged, the cursor does not move and the slot
                                // is still used up.
                                Bitmap bt = ImageLoader.getInstance().loadImageSync("file:///data/data/dorvelio.ind/" + imovel.fotoPrincipal, targetSize, cacheOptions);
                                canvas.drawBitmap(bt, 100, 150, paint);
                                // Moves the cursor past the photo, which is drawn from y 150 down
                                // to about 330.
                                newLine += 200;
                            }catch (Exception eee){
                                eee.printStackTrace();
                            }
                        } else {
                            newLine += 30;
                            canvas.drawText(imovel_descricao.get(i), leftMargin, titleBaseLine + newLine, paint);
                        }
                    }

                }else{

                    // Each attachment page restarts the rows at 150, under a heading drawn 15
                    // points larger than the body text.
                    top_margin = 150;
                    paint.setTextSize(conteudo_font + 15);
                    canvas.drawText(activity.getResources().getString(R.string.anexo), 100, 50, paint);

                    // Attachments: two images per row, up to eight per page
                    for (int inicio = 0; inicio < 8 && imagens_imprimidas < lista_de_imagens.size(); imagens_imprimidas++, inicio++) {

                        // Even slots go in the left column at x 100. Odd slots go at x 900 and
                        // then move top_margin down 500, so the four rows of a page sit at 150,
                        // 650, 1150 and 1650.
                        if(inicio % 2 == 0) {
                            try {
                                DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .build();

                                ImageSize targetSize = new ImageSize(280, 280);
                                // Attachment paths are nome_arquivo under the app's data
                                // directory, loaded at a 280 by 280 target without caching.
                                Bitmap bt = ImageLoader.getInstance().loadImageSync("file:///data/data/dorvelio.ind/" + lista_de_imagens.get(imagens_imprimidas).nome_arquivo, targetSize, cacheOptions);
                                canvas.drawBitmap(bt, 100, top_margin, paint);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {

                            try{
                                DisplayImageOptions cacheOptions = new DisplayImageOptions.Builder()
                                        .cacheInMemory(false)
                                        .cacheOnDisk(false)
                                        .considerExifParams(true)
                                        .bitmapConfig(Bitmap.Config.RGB_565)
                                        .imageScaleType(ImageScaleType.EXACTLY)
                                        .build();

                                ImageSize targetSize = new ImageSize(280, 280);
                                Bitmap bt = ImageLoader.getInstance().loadImageSync("file:///data/data/dorvelio.ind/" + lista_de_imagens.get(imagens_imprimidas).nome_arquivo, targetSize, cacheOptions);
                                canvas.drawBitmap(bt, 900, top_margin, paint);
                                // Only a right-column image advances the row, and only when its
                                // load and draw succeed.
                                top_margin+=500;

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // i keeps growing here, which leaves it past the text entries so the text
                        // branch is not taken again.
                        i++;
                    }

                }

                // Stops after the page that used the last image or text entry; with no images, a
                // sheet of exactly 60 entries fits on one page.
                if(imagens_imprimidas >= lista_de_imagens.size() && i >= imovel_descricao.size()){
                    saiu = true;
                }

                // The page is finished before the break, so the final page is kept.
                mPdfDocument.finishPage(page);

                if(saiu)
                    break;
            }

        }catch (Exception e){
            // A failure while drawing reports the message, closes the document and skips the
            // write.
            e.printStackTrace();
            callback.onWriteFailed(e.toString());
            mPdfDocument.close();
            mPdfDocument = null;
            return;
        }

        try {
            mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed and dropped whether or not the write succeeded, so each write
            // starts from a new one.
            if (mPdfDocument != null) {
                mPdfDocument.close();
            }
            mPdfDocument = null;
        }
        // Every page is written, whatever range was asked for.
        callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
    }

    /**
     * Rebuilds imovel_descricao from the 13 header entries of conteudo_inicial, followed by the
     * description split at each newline. Any entry longer than 150 characters is then replaced in
     * place by pieces of maximo_de_carecter_por_linha. A 320-character line becomes entries of
     * 150, 150 and 20 characters. The scan goes on over the new list, and no piece is over 150, so
     * no piece is split again.
     */
    private void splitString() {

            // Clearing first keeps repeated layouts and writes from piling up entries.
            imovel_descricao.clear();
            // A null descricao throws here, outside this method's try, and the caller's handler
            // reports it.
            String[] imovel_descricao_vetor = imovel.descricao.split("\n");
            // String.split drops trailing empty strings, so blank lines at the end of the
            // description are not printed.
            ArrayList<String> imovel_descrica_2 = new ArrayList<>(Arrays.asList(imovel_descricao_vetor));

            conteudo_inicial();

            imovel_descricao.addAll(imovel_descrica_2);

            try{

                for(int i=0; i < imovel_descricao.size(); i++){

                    if(imovel_descricao.get(i).length() > 150){
                        ArrayList<String> incluir = splitByNumber(imovel_descricao.get(i), maximo_de_carecter_por_linha);
                        ArrayList<String> novo_array = new ArrayList<>();

                        // Copies every entry, putting the pieces in place of entry i.
                        for(int j=0; j < imovel_descricao.size(); j++){
                            if(i != j){
                                novo_array.add(imovel_descricao.get(j));
                            }else {
                                novo_array.addAll(incluir);
                            }
                        }

                        imovel_descricao.clear();
                        imovel_descricao.addAll(novo_array);
                    }
                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private ArrayList<String> splitByNumber(String s, int size) {
        // The ceiling of length over size: 320 over 150 gives 2, plus 1 for the remainder, so 3
        // pieces, the last one shorter. An empty s gives an empty list.
        int chunks = s.length() / size + (s.length() % size > 0 ? 1 : 0);
        String[] arr = new String[chunks];
        for(int i = 0, j = 0, l = s.length(); i < l; i += size, j++)
            arr[j] = s.substring(i, Math.min(l, i + size));

        ArrayList<String> retorno = new ArrayList<>(Arrays.asList(arr));
        return retorno;

    }

    private int computePageCount(PrintAttributes printAttributes) {
        // onWrite draws maximo_de_linhas text lines a page, then the attachments eight a page.
        try {
            splitString();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Example: 13 header entries and 50 description lines make 63 entries, which is two text
        // pages; 5 images add one page, so the count is 3. With no images the second term is 0.
        return (int) (Math.ceil((double) imovel_descricao.size() / maximo_de_linhas) + Math.ceil(lista_de_imagens.size() / 8.0));
    }

    /**
     * Adds 13 fixed entries in order. The first is a suggestion line with tipo upper-cased and
     * "SEM" removed, so "casa sem" becomes "CASA ". Two blanks follow, and the second of them
     * becomes the photo slot. Next come the reference, today's date in the default locale's format
     * and a blank. Then titulo, endereco, cidade and uf. The list ends with a blank, the
     * description heading and a final blank.
     */
    private void conteudo_inicial() {
        imovel_descricao.add(activity.getResources().getString(R.string.adapter_print_sugestao) + imovel.tipo.toUpperCase().replace("SEM", ""));
        imovel_descricao.add("");
        imovel_descricao.add("");
        imovel_descricao.add(activity.getResources().getString(R.string.adapter_print_ref) + imovel.referencia);
        String dataAtual = DateFormat.getDateInstance().format(new Date());
        imovel_descricao.add(dataAtual);
        imovel_descricao.add("");
        imovel_descricao.add(imovel.titulo);
        imovel_descricao.add(imovel.endereco);
        imovel_descricao.add(imovel.cidade);
        imovel_descricao.add(imovel.uf);
        imovel_descricao.add("");
        imovel_descricao.add(activity.getResources().getString(R.string.adapter_print_descricao));
        imovel_descricao.add("");
    }

}
