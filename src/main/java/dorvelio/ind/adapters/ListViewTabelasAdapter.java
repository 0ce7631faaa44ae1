/*
 * Binds a list of Arquivo records to rows that show a title and a category label, and opens the
 * matching file when a row is touched. getView inflates a row and fills both texts. On phones it
 * shortens them with setTextCustom, using the stored screen width. It also stores the file name as
 * the row's tag. A tap passes that name to carregaTabela, which opens the local copy under
 * Constants.APP_DIR_EXTERNO as a PDF. A long press passes it to carregaTabelaOnline, which asks
 * before opening a web copy.
 */
package dorvelio.ind.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Connectivity;
import dorvelio.ind.utility.Constants;

import java.io.File;
import java.util.List;

public class ListViewTabelasAdapter extends BaseAdapter {

    /**
     * The caller's list, read by getCount, getItem and getView; positions index straight into it.
     */
    private List<Arquivo> listaTabelas;
    private Context context;
    private double polegadasTela;
    private int larguraTela;

    public ListViewTabelasAdapter(Context ctx, List<Arquivo> listTabelas, double polegadasTela, int larguraTela){
        this.listaTabelas = listTabelas;
        this.context = ctx;
        this.polegadasTela = polegadasTela;
        this.larguraTela = larguraTela;
    }

    @Override
    public int getCount() {
        return listaTabelas.size();
    }

    @Override
    public Object getItem(int position) {
        return listaTabelas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different item once the list changes order or
        // size.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Arquivo arquivo = listaTabelas.get(position);
        // A new row is inflated on every call and the recycled view passed in is not reused, so
        // each row starts with the layout's own texts, which setTextCustom then measures.
        view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lista_tabelas, null);
        TextView item_tabelas_categoria = (TextView)view.findViewById(R.id.txtTabelaCategoria);
        TextView item_tabelas_titulo = (TextView)view.findViewById(R.id.txtTabelaTitulo);

        // Falls back to the file name when no title is set; on phones the text is cut to one line
        // with a four-character margin, elsewhere it is shown whole.
        if(arquivo.titulo != null){
            if(BeViewCache.getApplication(context).getIsPhone()){
                setTextCustom(item_tabelas_titulo, arquivo.titulo, 1, 4);
            }else{
                item_tabelas_titulo.setText(arquivo.titulo);
            }
        }else{
            if(BeViewCache.getApplication(context).getIsPhone()){
                setTextCustom(item_tabelas_titulo, arquivo.nome_arquivo, 1, 4);
            }else{
                item_tabelas_titulo.setText(arquivo.nome_arquivo);
            }
        }

        // A category that matches none of the constants below keeps this empty label.
        String titulo = "";

        if(arquivo.categoria == Constants.CATEGORIA_PDF_DIVERSOS)
            titulo = view.getResources().getString(R.string.adapter_tabela_diversos);
        else if(arquivo.categoria == Constants.CATEGORIA_PDF_AREAS)
            titulo = view.getResources().getString(R.string.adapter_tabela_areas);
        else if(arquivo.categoria == Constants.CATEGORIA_PDF_PRECOS)
            titulo = view.getResources().getString(R.string.adapter_tabela_precos);
        else if(arquivo.categoria == Constants.CATEGORIA_PDF_DISPONIBILIDADE)
            titulo = view.getResources().getString(R.string.adapter_tabela_disponibilidade);
        else if(arquivo.categoria == Constants.CATEGORIA_PDF_MEMORIAL)
            titulo = view.getResources().getString(R.string.adapter_tabela_descritivo);


        // The label gets two lines on phones, with a one-character margin.
        if(BeViewCache.getApplication(context).getIsPhone()){
            setTextCustom(item_tabelas_categoria, titulo, 2, 1);
        }else{
            item_tabelas_categoria.setText(titulo);
        }

        // The file name travels on the tag; both click handlers read it back with toString on the
        // clicked view's tag.
        view.setTag(arquivo.nome_arquivo);
        RelativeLayout containerItem = (RelativeLayout) view.findViewById(R.id.containerItem);

        containerItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                carregaTabelaOnline(view.getTag().toString());
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });

        containerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carregaTabela(view.getTag().toString());
            }
        });

        return view;
    }

    /**
     * Opens the local file as a PDF. On SDK 23 and up the intent goes only to a reader whose
     * activity info contains "adobe.reader". If no such reader is found, that reader's store page
     * opens instead. Any exception during the attempt ends in the toast below, for example when no
     * handler exists below SDK 23.
     */
    private void carregaTabela(String nomeArquivo) {

        File file = new File(Constants.APP_DIR_EXTERNO + nomeArquivo);
        if (file != null) {
            try {

                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                intent.setDataAndType(uri, "application/pdf");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
                    boolean existe = false;

                    for(int i=0; i<activities.size(); i++){

                        String name = activities.get(i).activityInfo.toString();

                        // The match is made on the lower-cased text of each activity's info; every
                        // match sets the package and starts the intent.
                        if (name.toLowerCase().contains("adobe.reader")) {
                            intent.setPackage("com.adobe.reader");
                            BeViewCache.getApplication(context).setExternalIntent(true);
                            context.startActivity(intent);
                            existe = true;
                        }
                    }

                    // The market scheme is tried first; the web store address is used only when no
                    // app handles that scheme.
                    if(!existe) {
                        try {

                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));

                        } catch (ActivityNotFoundException ex) {

                            // An exception thrown by this launch is caught by the outer handler
                            // and shown as the toast.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
                        }
                    }

                } else {
                    // Below SDK 23 any PDF handler may open the file. If there is none, the catch
                    // below says so.
                    BeViewCache.getApplication(context).setExternalIntent(true);
                    context.startActivity(intent);
                }


            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.fragment_tabela_sem_leitor), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the user before opening the file's online copy; only the positive button does anything,
     * and the neutral one just dismisses the dialog.
     */
    private void carregaTabelaOnline(final String nomeArquivo) {

        File file = new File(Constants.APP_DIR_EXTERNO + nomeArquivo);
        if (file != null) {

            AlertDialog.Builder alertExit = new AlertDialog.Builder(context);
            alertExit.setTitle(context.getResources().getString(R.string.arquivo_externo));
            alertExit.setPositiveButton(context.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int wich) {

                    // Without a connection, a toast replaces the browser launch.
                    if (Connectivity.isConnected(context)) {

                        // The file name is appended as-is to a fixed base address, and the result
                        // is handed to whatever app views that URI.
                        Uri uri = Uri.parse("http://tabelas.example/files/" + nomeArquivo);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }else{
                        Toast.makeText(context, context.getResources().getString(R.string.main_connect_mensagem), Toast.LENGTH_LONG).show();
                    }

                }

            });
            alertExit.setNeutralButton(context.getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int wich) {
                    dialog.dismiss();
                }
            });
            alertExit.create().show();

        }
    }

    /**
     * Cuts texto to fit qtd_de_linhas lines of an estimated width. The estimate takes two-thirds
     * of the screen width in dp and divides it by the dp width of the text the view holds at call
     * time, not of texto. The margin is then subtracted. Example: larguraTela 1080 px at density 3
     * is 360 dp, and two-thirds of that is 240 dp. A measured width of 30 px is 10 dp, which gives
     * 24 characters, or 20 after a margin of 4.
     */
    private void setTextCustom(TextView text_view, String texto, int qtd_de_linhas, int margin_em_caracteres) {

        Rect bounds = new Rect();

        Paint textPaint = text_view.getPaint();
        textPaint.getTextBounds(text_view.getText().toString(), 0, text_view.getText().toString().length(), bounds);

        int width_character = bounds.width();
        float density =  context.getResources().getDisplayMetrics().density;
        float densityWidth_c = width_character / density;
        int qtd_char = (int) (larguraTela / density / 3f * 2f / densityWidth_c);

        qtd_char = qtd_char - margin_em_caracteres;

        // Texts exactly at the limit are also cut, and four characters are dropped before the
        // ellipsis. With a limit of 20 and one line, a 25-character texto becomes 16 characters
        // plus "...", 19 in all, while a 19-character texto is shown whole.
        if (texto.length() >= (qtd_char * qtd_de_linhas)) {
            String titulo = texto.substring(0, (qtd_char * qtd_de_linhas) - 4) + "...";
            text_view.setText(titulo);
        } else {
            text_view.setText(texto);
        }
    }
}
