/*
 * Runs the login as a background task and reports the outcome on the UI thread. Before the work
 * starts, the screen orientation is locked and a progress dialog is shown. getImobiliarias then
 * posts the user's data, reads the status text or JSON array that comes back, saves the user and
 * the parsed Imobiliaria records through Repositorio, and waits for Ion's shared queue to empty.
 * Each failure is sent as a (title, message) pair through publishProgress, and onProgressUpdate
 * shows it as an alert. onPostExecute closes the dialog, releases the orientation, and calls the
 * completion method that matches the originating fragment.
 */
package dorvelio.ind.services;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.PainelLoginFragment;
import dorvelio.ind.fragments.PainelSincroniaFragment;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.JData;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para obter as empresas no servidor.
 * Este é o primeiro processo que é executado ao realizar o login.
 * Responsavel por salvar os dados retornados no servidor e atualiza data de ultimo login
 *
 */
public class LoginTask extends AsyncTask<Void, String, Void> {
    /**
     * User being logged in. On success it gets salvar_senha and data_login set and is saved; its
     * email is also used for the licence request and for every log call.
     */
    private Usuario usuario;
    private Context ctx;
    private boolean isPhone;
    /**
     * Created in the constructor, shown in onPreExecute and dismissed only in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * getActivity() on this fragment is dereferenced without a null check in onPreExecute and
     * onProgressUpdate, so the fragment must stay attached while the task runs. Its concrete type
     * decides which completion method is called.
     */
    Fragment fragmentOrigem;

    /**
     * _isPhone only chooses the licence type sent by verificaLicenca, "smart" when true and
     * "tablet" otherwise.
     */
    public LoginTask(Context ctx, Usuario user, Fragment painelOrigem, boolean _isPhone) {
        this.usuario = user;
        this.ctx = ctx;
        this.progressDialog = new ProgressDialog(ctx);
        this.fragmentOrigem = painelOrigem;
        this.isPhone = _isPhone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Locks the screen to the sensor variant of its current orientation, so the device can
        // flip 180 degrees but cannot switch between portrait and landscape. A switch would
        // recreate the activity while the task still holds this fragment and dialog.
        int currentOrientation = fragmentOrigem.getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragmentOrigem.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            fragmentOrigem.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        progressDialog.setTitle(R.string.login_task_atualizando_empresas);
        progressDialog.setMessage(ctx.getString(R.string.login_task_atualizando_empresas));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so it stays up until onPostExecute runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // If the fragment has been detached, getActivity() returns null. The resulting exception
        // is caught and printed, and no completion method runs.
        try {
            progressDialog.dismiss();
            fragmentOrigem.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // PainelLoginFragment gets completaLogin and PainelSincroniaFragment gets
            // finalizaDownloadImobiliariasNovas. Any other fragment only has its dialog closed and
            // its orientation released.
            if (fragmentOrigem instanceof  PainelLoginFragment)
                ((PainelLoginFragment) fragmentOrigem).completaLogin();
            else if (fragmentOrigem instanceof  PainelSincroniaFragment)
                ((PainelSincroniaFragment) fragmentOrigem).finalizaDownloadImobiliariasNovas();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(final String... values) {

        // Every publishProgress call in this class passes two strings, title first and message
        // second. A call with fewer would throw here.
        final String msg = values[1];
        final String titulo = values[0];

        // onProgressUpdate already runs on the UI thread, so runOnUiThread runs this block at
        // once. Each published pair opens its own alert, so several alerts can stack.
        fragmentOrigem.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(titulo);
                // The alert is not cancelable; only the confirm button closes it.
                builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(R.string.login_task_confirmar,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // fecha a caixa de dialogo
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The return value is always null. Success and failure reach the user only through the
            // alerts and the fragment callback.
            getImobiliarias();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void getImobiliarias() throws JSONException {
        // The repository is opened before the try block and closed in its finally clause, so every
        // path below, including errors, releases it.
        Repositorio rep = new Repositorio(ctx);

        // cria conexao com o servidor
        List<Imobiliaria> Imobiliarias = new ArrayList<Imobiliaria>();
        try {
            if (Network.isConnected(ctx)) {

                // faz o post e aguarda as imobiliarias em json
                String sImobiliarias = JData.readJson("POST", Constants.getImobiliarias(ctx), ctx, usuario);

                // verifica se a senha foi alterada ou nao existe mais
                if (sImobiliarias.equals("401") || sImobiliarias.equals("403")) {

                    //salva log no crashlytics de login error
                    saveLog(false);

                    // The response is compared as plain text. "401" or "403" means wrong
                    // credentials, and only the alert and the failure log follow; nothing is
                    // saved.
                    publishProgress(fragmentOrigem.getResources().getString(R.string.login_task_dados_incorretos_titulo)
                            , fragmentOrigem.getResources().getString
                                    (R.string.login_task_dados_incorretos_mensagem));
                }

                else {
                    // verifica se existe conteudo
                    if (sImobiliarias.equals("204")) {

                        //salva log no crashlytics
                        saveLog(false);

                        // "204" means the server has no Imobiliaria for this user; only an alert
                        // and a failure log follow.
                        publishProgress(fragmentOrigem.getResources().getString(R.string.login_task_sem_conteudo_titulo)
                                , fragmentOrigem.getResources().getString
                                        (R.string.login_task_sem_conteudo_mensagem));
                    }
                    else {
                        // A trimmed empty array "[]" has length 2 and goes to the error branch
                        // below. "[{}]" has length 4 and is parsed.
                        if (sImobiliarias.trim().length() > 3) {// JsonArray eh maior que 2 se vier dados

                            // Set before the insert below, so the stored user keeps the flag.
                            usuario.salvar_senha = 1;

                            // atualiza a data de login para dois dias atras
                            // tambem insere o usuario
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            // Calendar rolls month and year as needed when subtracting the two
                            // days, and the result is stored as dd/MM/yyyy text.
                            calendar.add(Calendar.DAY_OF_MONTH, -2);
                            usuario.data_login = dateFormat.format(calendar.getTime());

                            // The user is saved before the JSON is parsed. If the parse fails
                            // later, the user row stays while the generic error alert is shown.
                            rep.inserir(usuario);
                            rep.atualizarUltimoAcesso(usuario);

                            // Records this email as the current user in the application-wide
                            // cache.
                            BeViewCache.getApplication(ctx).setUsuario(usuario.email);

                            // Every literal null in the raw text becomes 0, so null fields read
                            // back as "0" through getString and as 0 through getInt.
                            JSONArray jArrayImobiliarias = new JSONArray(sImobiliarias.replace("null", "0"));
                            JSONObject jObjImobiliaria;
                            JSONObject jObjImobiliariaDet;

                            String idsImobiliarias = "";

                            Calendar.getInstance().getTime();
                            for (int i = 0; i < jArrayImobiliarias.length(); i++) {
                                jObjImobiliariaDet = jArrayImobiliarias.getJSONObject(i);
                                // Each element wraps its fields in an "Imobiliaria" object. A
                                // missing key throws JSONException, which lands in the generic
                                // catch. Because inserts happen only after this loop, none of the
                                // list is saved in that case.
                                jObjImobiliaria = jObjImobiliariaDet.getJSONObject("Imobiliaria");

                                // bloquear is stored as 1 or 0. The two empty strings fill
                                // constructor positions that the response does not supply.
                                Imobiliaria imobiliaria = new Imobiliaria(jObjImobiliaria.getInt("id"),
                                        jObjImobiliaria.getBoolean("bloquear") ? 1 : 0, usuario.email,
                                        jObjImobiliaria.getString("alternativo"),
                                        jObjImobiliaria
                                                .getString("titulo"),
                                        jObjImobiliaria
                                                .getString("descricao"),
                                        jObjImobiliaria
                                                .getString("legenda"),
                                        jObjImobiliaria
                                                .getString("idioma_padrao"),
                                        jObjImobiliaria
                                                .getString("categoria_padrao"),
                                        jObjImobiliaria
                                                .getString("cidade_padrao"),
                                        jObjImobiliaria
                                                .getString("logomarca"),
                                        jObjImobiliaria
                                                .getString("background"),
                                        jObjImobiliaria.getString("moeda"),
                                        jObjImobiliaria.getString("facebook"),
                                        jObjImobiliaria.getString("twitter"),
                                        jObjImobiliaria.getString("website"),
                                        jObjImobiliaria.getString("modulos"), jObjImobiliaria.getString("youtube"),
                                        jObjImobiliaria.getString("pinterest"), jObjImobiliaria.getString("blog"),
                                        jObjImobiliaria.getString("instagram"),
                                        jObjImobiliaria.getString("logomarca_com_fundo"),
                                        jObjImobiliaria.getString("logomarca_reduzida"),
                                        jObjImobiliaria.getString("senha"),
                                        jObjImobiliaria.getInt("operacao"),
                                        jObjImobiliaria.getString("validade_licenca"), "", "",
                                jObjImobiliaria.getString("email"));

                                // adiciona na lista de imobiliarias
                                Imobiliarias.add(imobiliaria);

                                // Builds a space-separated id list with a leading space; for ids 3
                                // and 7 it reads " 3 7".
                                idsImobiliarias = idsImobiliarias + " " + imobiliaria.id;
                            }

                            // The licence report is sent with "0" as the id list. A
                            // SocketTimeoutException here skips all inserts and leads to the
                            // internet-problem alert.
                            verificaLicenca("0");
                            // INSERE AS IMOBILIARIAS NA TASK E NO BANCO
                            for (int i = 0; i < Imobiliarias.size(); i++) {
                                // Records are inserted in server order, so the first array element
                                // becomes the current one.
                                Imobiliaria imobiliaria = Imobiliarias.get(i);

                                // insere a imobiliaria no banco
                                rep.inserir(imobiliaria);

                                // Only index 0 is marked current with value 1. With an empty list,
                                // nothing is marked.
                                if (i == 0) {
                                    // define a primeira imobiliaria como atual
                                    String whereClause = "id = ? ";
                                    String[] whereArgs = new String[]{
                                            String.valueOf(Imobiliarias.get(0).id)
                                    };

                                    // atualiza a imobiliaria atual no banco
                                    rep.atualizarImobiliariaAtual(whereClause, whereArgs, 1);
                                }
                            }

                            // ao retornar vai para o metodo que finaliza o processo
                            // aguarda o fim do download pra NAO cancelar o TASK antes do fim de todos os processos
                            int count = Ion.getDefault(ctx).getPendingRequestCount(ctx);
                            // Polls every second until Ion's shared default instance has no
                            // pending requests. This keeps the task, and with it the dialog, alive
                            // until downloads queued elsewhere finish.
                            while (count > 0) {
                                Thread.sleep(1000);
                                count = Ion.getDefault(ctx).getPendingRequestCount(ctx);
                            }

                            //salva log no crashlytics de sucesso
                            saveLog(true);

                        } else {
                            // A title of a single space gives the alert a blank heading.
                            publishProgress(" ", fragmentOrigem.getResources().getString(R.string.login_task_retorno_erro));

                            // salva o log no crashlytics
                            saveLog(false);
                        }
                    }
                }
            } else {
                // With no connection, no request is made; only the no-internet alert and a failure
                // log follow.
                publishProgress(fragmentOrigem.getResources().getString(R.string.login_task_sem_internet_titulo)
                        , fragmentOrigem.getResources().getString(R.string.login_task_sem_internet_mensagem));
                saveLog(false);
            }
        } catch (SocketTimeoutException se) {
            // Timeouts from readJson or from verificaLicenca both end here.
            publishProgress(fragmentOrigem.getResources().getString(R.string.login_task_problema_internet_titulo)
                    , fragmentOrigem.getResources().getString(R.string.login_task_problema_internet_mensagem));
            //salva o log no crashlytics
            saveLog(false);
        } catch (Exception ex) {
            // Any other failure, including a JSON parse error, gets the generic error alert.
            ex.printStackTrace();
            publishProgress(" ", fragmentOrigem.getResources().getString(R.string.login_task_erro));

            // salva o log no crashlytics
            saveLog(false);
        } finally {
            // Runs on every path, after whichever alert was published.
            rep.fechar();
        }
    }

    /**
     * Salva logs no Crashlytics
     * @param isLoginSuccess true para salvar login em caso de sucesso ou false para erro
     */
    private void saveLog(boolean isLoginSuccess){
        // Logging errors are swallowed so they never change the login outcome.
        try {
            CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(ctx);
            crashLyticsLogs.saveLogLogin(usuario.email, isLoginSuccess);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Baixa um arquivo através de seu nome e salva no device na pasta
     * privada do app.
     *
     * @param arquivo arquivo a ser baixado
     */
    public void downloadFromUrl(final Arquivo arquivo)
            throws SocketTimeoutException {


        // The download is asynchronous: this method returns before the file is written. Errors in
        // the callback are only printed.
        try {

            // salva na pasta privada do app
            File novoFile = arquivoNaPasta("/data/data/dorvelio.ind/", arquivo.nome_arquivo);

            // faz o download via Ion e se for 200 de callback
            String downloadUrl = Constants.getAPI_FILES_DIR(ctx)
                    + arquivo.nome_arquivo;

            // Ion writes the response body to novoFile.
            Ion.with(ctx).load(downloadUrl).write(novoFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            System.gc();
        }
    }

    /**
     * Monta o arquivo a partir da pasta base e do nome, garantindo que o
     * caminho resultante fique dentro da pasta base.
     */
    private static File arquivoNaPasta(String base, String nome) throws IOException {
        // With base "/data/data/dorvelio.ind/" and name "img/a.png", the canonical path
        // "/data/data/dorvelio.ind/img/a.png" starts with the root plus a separator and is
        // accepted.
        File novo = new File(base + nome);
        // Resolving base plus "x" and taking its parent gives the same folder whether or not base
        // ends in a separator.
        File raiz = new File(base + "x").getCanonicalFile().getParentFile();
        String caminho = novo.getCanonicalPath();
        // A rejected name surfaces as an IOException, so the caller's catch block handles it like
        // any other download failure.
        if (raiz == null || !caminho.startsWith(raiz.getPath() + File.separator))
            throw new IOException("Nome de arquivo invalido: " + nome);
        return novo;
    }

    /**
     * Verifica por imobiliaria a licenca
     *
     * @param idsImobiliarias sequencia de id's separada por espaço
     * @return boolean
     * @throws SocketTimeoutException
     */
    private boolean verificaLicenca(String idsImobiliarias) throws SocketTimeoutException {

        // Combines the build codename with the SDK level; release builds report the codename
        // "REL".
        String versao = Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT;
        String dispositivo = "";
        String deviceName = android.os.Build.MODEL;
        String deviceMan = android.os.Build.MANUFACTURER;
        dispositivo = deviceName + " " + deviceMan;

        try {
            String mac = "";
            String tipo_licenca = "tablet";
            if (isPhone)
                tipo_licenca = "smart";

            try {
                // If the MAC cannot be read, a fixed placeholder text is sent and the request
                // still goes out.
                mac = Network.getMacAdress(ctx);
            }catch (Exception ex){
                mac = "erro ao ler MAC";
            }

            //pega o versionCode do pacote
            int versionNumber = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;

            //Faz o request
            String url = BeViewCache.getApplication(ctx).getBASE_LOG_ACESSO() +
                    "email=" + usuario.email
                    + "&chave=" + mac
                    + "&tipo_licenca=" + tipo_licenca
                    + "&versaoSo=" + versao
                    + "&dispositivo=" + dispositivo
                    + "&versaoApp=" + String.valueOf(versionNumber)
                    + "&linguagem=pt-BR"
                    + "&imobiliaria=" + idsImobiliarias;

            //fix para url
            url = url.replace(" ", "%20");

            // internet request
            HttpClient httpclient = new DefaultHttpClient();
            // This is a blocking request, which is allowed because the method runs inside
            // doInBackground.
            HttpResponse response = httpclient.execute(new HttpGet(url));
            StatusLine statusLine = response.getStatusLine();
            // Only a 200 response is read. The result is true when the body contains the character
            // 1 anywhere.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                String resposta = out.toString();
                return resposta.contains("1");
            } else {
                // The content stream of a non-200 response is closed before throwing. The
                // IOException is caught below and the method returns false.
                response.getEntity().getContent().close();
                throw new IOException(statusLine.getReasonPhrase());
            }

        } catch (SocketTimeoutException e) {
            // Timeouts are rethrown so the caller can show the internet-problem alert; every other
            // failure returns false.
            throw new SocketTimeoutException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
