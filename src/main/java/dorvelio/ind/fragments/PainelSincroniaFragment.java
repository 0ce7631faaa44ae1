package dorvelio.ind.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.MainActivity;
import dorvelio.ind.R;
import dorvelio.ind.adapters.ImobiliariaPageAdapter;
import dorvelio.ind.adapters.ListViewImobiliariasAdapter;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.interfaces.SetImobiliariaAtualListener;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.LoginTask;
import dorvelio.ind.services.RedefinirBDTask;
import dorvelio.ind.services.SincronizaTask;
import dorvelio.ind.utility.Connectivity;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PainelSincroniaFragment extends Fragment {

    //region | Declaração de Variáveis

    //Declarações Necessárias
    private Context ctx;
    private Repositorio repositorio;
    private Usuario usuario;
    private View fragment;

    //Configuração Fragment PainelConfiguracoes
    private PainelConfigFragment configFragment;

    //Configuração e inicialização do ListView das imobiliárias
    private List<Imobiliaria> listaImobiliarias = new ArrayList<Imobiliaria>();
    private List<Imobiliaria> listaImobiliariasAlterada = new ArrayList<Imobiliaria>();
    private RelativeLayout containerSincronizarAgora;
    private LinearLayout containerAtualizarStatusSincronizacao;
    private FrameLayout frameBoqueiaClickList;
    private Imobiliaria ImobiliariaSelecionada;
    private ListView listViewImobiliarias;
    private ListViewImobiliariasAdapter listViewImobiliariasAdapter;

    //Configuração da Logomarca que esta no topo do fragment
    private List<String> listaLogomarcas = new ArrayList<String>();
    private ImobiliariaPageAdapter imobiliariaPageAdapter;
    private ViewPager viewPagerLogomarca;

    //Variaveis para informação de sincronização - datas e progresso bar
    private TextView txtViewSincronia;
    private TextView txtUltimaSinc;
    private TextView txtLastMotification;
    /**
     * 1 means the selected agency is already synchronized. That makes the next sync an update
     * rather than a first load.
     */
    private int sincronizado = 0;
    SincronizaTask sincronizaTask;

    //Controle da sincronização
    private boolean isIniciarSincronizacao = false;
    /**
     * Holds the sorted local ids with a trailing comma, for comparison with the server's list.
     */
    private String imobiliarias_ids = "";
    private int etapa = 0;

    //Endregion

    //region | Override do Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_painel_sincronia,
                container, false);

        //Carrega se é necessário iniciar a sincronização ao iniciar o Fragment
        isIniciarSincronizacao = getArguments().getBoolean("iniciaSincro");

        //Inicialização dos elementos do Fragment
        txtViewSincronia = (TextView) fragment.findViewById(R.id.textProgressoSincronizacao);
        containerSincronizarAgora = (RelativeLayout) fragment.findViewById(R.id.relativeLayoutSincronizarAgora);
        containerAtualizarStatusSincronizacao = (LinearLayout) fragment.findViewById(R.id.linearLayoutAtualizarStatusSincronizazao);
        txtUltimaSinc = (TextView) fragment.findViewById(R.id.textUltimaSincronizacao);
        txtLastMotification = (TextView) fragment.findViewById(R.id.textLastMotification);

        // ctx must be assigned before the repository is built and before inicializaPage, which use
        // it throughout.
        ctx = getActivity();
        repositorio = new Repositorio(ctx);

        //Ativa o repositorio e lista o usuario atual
        usuario = repositorio.buscarUsuarioAtual();

        //Inicializa o fragment e inclui o logomarca e o thumbnail da imobiliaria
        inicializaPage();

        //Configura a List View de acordo com a imobiliaria guardada no cache da aplicação
        ajustaListView();

        //Inicializa a classe de log para o crashlytics
        CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
        lyticsLogs.saveLogContentViewType(fragment.getResources().getString(R.string.sincronizacao));

        return fragment;
    }

    //endregion

    //region | Inicializa o Fragment

    /**
     * Configura o ListView de acordo com a imobiliária
     */
    private void ajustaListView() {
        if (BeViewCache.getApplication(ctx).isAjustar_lista()) {
            ImobiliariaSelecionada = BeViewCache.getApplication(ctx).getImobiliaria();
            if (ImobiliariaSelecionada != null) {
                setaImobiliariaAtual(ImobiliariaSelecionada.id);
                // The flag is cleared only after a cached agency was actually applied. If the
                // cache holds none, the adjustment is retried the next time the view is created.
                BeViewCache.getApplication(ctx).setAjustar_lista(false);
            }
        }
    }

    /**
     * Inicializa o Fragment - listener, configuração de usuário, atualizações de dados de sincronizazação,
     * setupa o pager view e ajusta a listview
     */
    private void inicializaPage() {
        //Seta os botões
        setListeners();

        //Seta usuário logado e listas das imobiliárias
        setUsuario();

        //Se estiver logado atualiza a lista
        completaLogin();

        //Atualiza as informações de data e hora da sincronização
        if (ImobiliariaSelecionada != null) {
            // This also sets the sincronizado field, which the start-sync branch below reads. It
            // must run before that branch.
            obterDataEHoraDaUltimaSincronizacaoDaImobiliaria();
        } else if (usuario != null) {
            ImobiliariaSelecionada = repositorio.buscarImobiliariaAtual(usuario.email);
            if (ImobiliariaSelecionada != null) {
                obterDataEHoraDaUltimaSincronizacaoDaImobiliaria();
            }
        }

        //Salva no BeViewCache o ponteiro desta classe
        BeViewCache.getApplication(getActivity()).setPainelSincReference(new WeakReference<>(PainelSincroniaFragment.this));

        //Se necessario sincronizar executa a rotina
        if (isIniciarSincronizacao) {

            //Se uma imobiliária está selecionada e se já foi sincronizada informa para o servidor
            boolean atualizar = (ImobiliariaSelecionada != null && sincronizado == 1);

            //Refaz os botões na tela
            containerSincronizarAgora.setVisibility(View.GONE);
            // listViewImobiliarias was assigned in setListeners at the top of this method, so it
            // is set here.
            listViewImobiliarias.setClickable(false);
            containerAtualizarStatusSincronizacao.setVisibility(View.VISIBLE);
            // The argument starts one sync; later calls of this method start none.
            isIniciarSincronizacao = false;
            iniciaSincronizacao(atualizar);
        }

        //Se o status de homologação for falso verifica por novas imobiliárias
        try {
            // A missing preference counts as "Nao". Only "Sim" skips the server comparison. The
            // comparison is also skipped while a sync is running.
            String homologValue = getActivity().getSharedPreferences("Pref", Context.MODE_PRIVATE).getString("Homologado", "Nao");
            if (!BeViewCache.getApplication(ctx).getSincronizando() && !homologValue.equals("Sim")) {
                validaImobiliariasNovas();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Preenche a List View
        preencheLista();
    }

    /**
     * Compara as imobiliárias locais com as do servidor
     */
    private void validaImobiliariasNovas() {

        //Captura o id das imobiliárias da list
        final int[] imobiliarias_ids_int = new int[listaImobiliarias.size()];
        // Rebuilt on every check. The sorted local ids become a comma-terminated list, for example
        // ids 7, 3 and 12 give "3,7,12,", which is the form the server reply is reduced to below.
        imobiliarias_ids = "";

        for (int i = 0; i < listaImobiliarias.size(); i++) {
            imobiliarias_ids_int[i] = (int) listaImobiliarias.get(i).id;
        }
        Arrays.sort(imobiliarias_ids_int);
        for (int imobiliariaId : imobiliarias_ids_int) {
            imobiliarias_ids = imobiliarias_ids + imobiliariaId + ",";
        }

        //Serviço para comparar os Ids das imobiliáras no servidor
        try {
            Ion.with(ctx).load("GET", Constants.API_IMOBILIARIA_BY_LICENCA_EMAIL + usuario.email)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception erro, String resultado) {
                            // The reply is stripped of quotes, brackets and spaces and gets a
                            // trailing comma, so "[3, 7, 12]" becomes "3,7,12," and can equal the
                            // local string. The lists only match when the server sends its ids in
                            // ascending order. An empty array "[]" reduces to ",", whose length is
                            // 1, and that branch wipes the local agencies instead of resyncing.
                            // Network errors are ignored and change nothing.
                            if (erro == null) {
                                //Converte o JSON em uma lista de ids separados por vírgula
                                String s = resultado.replace("\"", "").replace("[", "").replace(" ", "").replace("]", "") + ",";

                                //Verifica se o servidor retornou algum id
                                if (s.length() > 1) {

                                    //Compara os Ids que foram recebidos do servidor com os Ids existentes no cache
                                    if (!imobiliarias_ids.equals(s)) {
                                        //Inicializa a rotina de sincronização
                                        try {
                                            // This flag makes the later setaImobiliariaAtual call
                                            // take the inicializaPage branch and lets
                                            // ajustaListView reapply the cached selection once the
                                            // download ends.
                                            BeViewCache.getApplication(ctx).setAjustar_lista(true);
                                            ((FragmentPanelListener) getActivity()).starSincronizaImobiliariasTask();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    //Caso o servidor não retorne imobiliárias, redefine o banco de dados
                                    new RedefinirBDTask(getActivity(), PainelSincroniaFragment.this, usuario).execute();
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove todas as imobiliárias do banco de dados
     */
    private void redefinirBD() {
        try {
            repositorio.remover("Imobiliarias", null, null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Método executado após a sincronização de imobiliárias
     */
    public void finalizaDownloadImobiliariasNovas() {
        // The lists are reloaded from the database before inicializaPage so that the pager and
        // list show the newly downloaded agencies.
        listaImobiliarias = repositorio.listarImobiliarias(usuario.email);
        ImobiliariaSelecionada = repositorio.buscarImobiliariaAtual(usuario.email);
        inicializaPage();
        ((FragmentPanelListener) getActivity()).attachPainelFragment(false);
    }

    /**
     * Inicializa a sincronização de Imobiliárias
     */
    private void starSincronizaImobiliariasTask() {
        LoginTask loginService = new LoginTask(getActivity(), usuario, this, true);
        loginService.execute();
    }

    /**
     * Configura os logomarcas
     */
    private void setPager() {
        // Incluir o PagerAdpter de logomarca
        listaLogomarcas.clear();
        // With no stored current agency, the first one in the list becomes the selection for
        // display. It is not written to the database here.
        if (ImobiliariaSelecionada == null && listaImobiliarias.size() > 0) {
            ImobiliariaSelecionada = listaImobiliarias.get(0);
        }
        for (int i = 0; i < listaImobiliarias.size(); i++) {
            listaLogomarcas.add(listaImobiliarias.get(i).logomarca);
        }
        viewPagerLogomarca = (ViewPager) fragment.findViewById(R.id.ViewPagerLogomarcaPainelGerenciador);
        imobiliariaPageAdapter = new ImobiliariaPageAdapter(this, getActivity(), listaLogomarcas, listaImobiliarias);
        viewPagerLogomarca.setAdapter(imobiliariaPageAdapter);
        viewPagerLogomarca.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Every page change persists that agency as current and refreshes or redirects the
                // screen. List clicks reach this through setCurrentItem.
                setaImobiliariaAtual(listaImobiliarias.get(arg0).id);
            }
        });
    }

    //endregion

    //region | Dispara a sincronização

    /**
     * Dispara a sincronização manual
     */
    public void sincronizarAgora() {

        //Verifica se uma imobiliária está selecionada
        boolean atualizar = false;
        if (ImobiliariaSelecionada != null) {
            if (sincronizado == 1) {
                //Indica para o servidor se a sincronização é uma atualizacão ou inserção de conteudo
                atualizar = true;
            }
        }
        if (Connectivity.isConnected(ctx)) {

            //Inicia a sincronização direto se estiver conectado a uma rede WiFi
            if (Connectivity.isConnectedWifi(ctx)) {
                // The shared flag is set before starting so that iniciaSincronizacao hides the
                // button and shows the progress container.
                BeViewCache.getApplication(ctx).setSincronizando(true);
                iniciaSincronizacao(atualizar);

            } else {

                //Pergunta ao usuário se deseja continuar sem rede WiFi
                alertWIFI(ctx.getResources().getString(R.string.fragment_sincronia_deseja_continuar), atualizar);
            }
        } else {

            //Caso não exista conexão com a internet envia uma mensagem de alerta para o usuário
            Toast.makeText(ctx.getApplicationContext(), fragment.getResources().getString(R.string.fragment_sincronia_sem_conexao_titulo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mostra o alerta de falta de rede WiFi
     *
     * @param message      Mensagem exibida no alerta
     * @param atualizacao  Boolean que indica se a sincronização é uma atualização
     */
    private void alertWIFI(String message, final boolean atualizacao) {
        AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
        alertExit.setMessage(message);
        alertExit.setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                dialog.dismiss();
            }
        });
        alertExit.setPositiveButton(fragment.getResources().getString(R.string.atualizar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int wich) {
                // Same order as the WiFi path: set the flag first, then start.
                BeViewCache.getApplication(ctx).setSincronizando(true);
                iniciaSincronizacao(atualizacao);
                dialog.dismiss();
            }
        });
        alertExit.create().show();
    }

    //endregion

    //region | Configuração dos Listeners

    private void setListeners() {

        //Listener do botão Sincronizar Agora
        containerSincronizarAgora.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sincronizarAgora();
            }
        });

        //Listener da Listview para a alternância imobiliária
        listViewImobiliarias = (ListView) fragment.findViewById(R.id.listViewImobiliarias);
        listViewImobiliarias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the configuration panel is attached.
                if (configFragment == null || !configFragment.isAdded()) {
                    TextView item = (TextView) view.findViewById(R.id.txtItemImobiliaria);
                    // The row's tag holds the agency id as a Long. The comparison below unboxes
                    // it, so a row without a tag throws here.
                    Long auxiliar = (Long) item.getTag();
                    //Seleciona no pager a imobiliária clicada
                    for (int i = 0; i < listaImobiliarias.size(); i++) {
                        if (listaImobiliarias.get(i).id == auxiliar) {
                            // Only a change of page fires onPageSelected. Clicking the agency
                            // already shown does nothing.
                            viewPagerLogomarca.setCurrentItem(i);

                        }
                    }
                }
            }
        });
    }

    //endregion

    //region | Seta Usuário

    /**
     * Seta o usuário e carrega suas imobiliárias
     */
    private void setUsuario() {

        //Se um usuário está logado vai buscar no banco de dados a sua listagem de imobiliárias
        try {
            usuario = repositorio.buscarUsuarioAtual();
            if (usuario != null) {
                listaImobiliarias = repositorio.listarImobiliarias(usuario.email);
                ImobiliariaSelecionada = repositorio.buscarImobiliariaAtual(usuario.email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region | Seta a Imobiliária Atual

    /**
     * Define a imobiliária atual no banco e atualiza a tela
     */
    private void setaImobiliariaAtual(long imobiliaria_id) {
        for (int i = 0; i < listaImobiliarias.size(); i++) {
            if (listaImobiliarias.get(i).id == imobiliaria_id) {
                ImobiliariaSelecionada = (listaImobiliarias.get(i));

                //Marca no banco apenas a imobiliária selecionada como atual
                String where = "id > ? ";
                // First clears the current mark on every row with a positive id, then sets it on
                // the chosen one. Running the two updates in the other order would leave no agency
                // marked as current.
                String[] whereArgs = {"0"};
                repositorio.atualizarImobiliariaAtual(where, whereArgs, 0);
                where = "id = ? ";
                String[] whereArgs1 = {String.valueOf(ImobiliariaSelecionada.id)};
                // After both updates, exactly the selected id has the current mark, provided all
                // ids are positive.
                repositorio.atualizarImobiliariaAtual(where, whereArgs1, 1);

                //Atualiza a tela com a imobiliária selecionada
                try {
                    // Drops in-memory image bitmaps before the screen is rebuilt for the newly
                    // selected agency.
                    ImageLoader.getInstance().clearMemoryCache();
                    obterDataEHoraDaUltimaSincronizacaoDaImobiliaria();

                    // Reinicia a MainActivity caso seja necessário
                    if (getActivity() instanceof MainActivity || BeViewCache.getApplication(ctx).isAjustar_lista()) {
                        inicializaPage();
                        ((SetImobiliariaAtualListener) getActivity()).imobiliariaChanged(ImobiliariaSelecionada);
                    } else {
                        ((FragmentPanelListener) getActivity()).detachPainelFragment();
                        // When the host is not MainActivity, the panel is detached and an existing
                        // MainActivity is brought to the front instead of a new one being created.
                        Intent it = new Intent(getActivity(), MainActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(it);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //endregion

    //region | Gerenciador das Imobiliárias

    /**
     * Se existe uma imobiliária selecionada, preenche a lista e marca quando está selecionada ou não
     */
    private void preencheLista() {
        if (ImobiliariaSelecionada != null) {
            listViewImobiliariasAdapter = new ListViewImobiliariasAdapter(getActivity(), listaImobiliarias, ImobiliariaSelecionada.id);

        } else {
            // -1L matches no agency id, so no row is drawn as selected.
            listViewImobiliariasAdapter = new ListViewImobiliariasAdapter(getActivity(), listaImobiliarias, -1L);
        }
        listViewImobiliarias.setAdapter(listViewImobiliariasAdapter);
    }

    //endregion

    //region | Obtem os dados de sincronização

    /**
     * Obtém a data e hora da última alteração para mostrar para o usuário
     */
    private void obterDataEHoraDaUltimaSincronizacaoDaImobiliaria() {

        //Verifica se a imobiliária selecionada já foi sincronizada para obter a data da última alteração
        try {
            sincronizado = repositorio.verificarSeImobiliariaEstaSincronizada("Imobiliarias", String.valueOf(ImobiliariaSelecionada.id), usuario.email);
            // The date is shown only for agencies marked as synchronized (1) that have a non-empty
            // last-change value. Otherwise both labels are blanked.
            if (sincronizado == 1 && ImobiliariaSelecionada.data_ultima_alteracao != null && !ImobiliariaSelecionada.data_ultima_alteracao.equals("")) {
                String data = parseDateToddMMyyyy(ImobiliariaSelecionada.data_ultima_alteracao);
                txtLastMotification.setText(fragment.getResources().getString(R.string.fragment_sincronia_ultima_ateracao));
                txtUltimaSinc.setText(data);

            } else {
                txtUltimaSinc.setText("");
                txtLastMotification.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Método para compor e formatar a data da última alteração
     */
    public String parseDateToddMMyyyy(String time) {
        // The input must match this pattern exactly. The output uses the default locale's short
        // month name and a 12-hour clock with no AM/PM marker.
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy h:mm ";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when the text cannot be parsed, so the label is then set to null.
        return str;
    }

//endregion

    //region | Lógicas para a página ao logar

    /**
     * Carrega o usuário logado e, se houver imobiliárias, atualiza a tela
     */
    public void completaLogin() {
        try {
            // With no logged-in user, usuario.email throws and the catch below skips the whole
            // refresh.
            usuario = repositorio.buscarUsuarioAtual();
            listaImobiliarias = repositorio.listarImobiliarias(usuario.email);


            // The pager is built only when the user has at least one agency. Otherwise it keeps
            // any earlier adapter.
            if (listaImobiliarias != null && listaImobiliarias.size() > 0) {

                //Configura o usuário e atualiza as Imobiliárias
                setUsuario();

                //Atualiza os dados da última sincronização
                obterDataEHoraDaUltimaSincronizacaoDaImobiliaria();

                //Atualiza os logomarcas de acordo com os dados obtidos no banco de dados
                setPager();

                //Esconde o teclado
                escondeTeclado();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region | Esconde o teclado

    private void escondeTeclado() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() can be null when nothing has focus. The resulting exception is
            // swallowed.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region | Exibe status da sincronização

    /**
     * Alterna entre o botão de sincronizar e o status da sincronização
     */
    private void inverterVisibilidadeContainerSinc() {

        // The shared sincronizando flag decides which container shows, so it must be set before
        // this is called to hide the button.
        if (BeViewCache.getApplication(ctx).getSincronizando()) {
            ocultarContainerSincronizarAgora();
        } else {
            ocultarContainerStatusDaSincronizacao();

        }
    }

    /**
     * Esconde o botão de atualizar
     */
    private void ocultarContainerSincronizarAgora() {
        // If the manager fragment's weak reference is cleared, the cast call throws after the
        // views above have already switched. Only the menu blocking is then skipped.
        try {
            containerAtualizarStatusSincronizacao.setVisibility(View.VISIBLE);
            containerSincronizarAgora.setVisibility(View.GONE);
            if (listViewImobiliarias != null) {
                listViewImobiliarias.setClickable(false);
            }
            txtUltimaSinc.setVisibility(View.GONE);
            txtLastMotification.setVisibility(View.GONE);
            //Desabilita os botões do Menu
            BeViewCache.getApplication(ctx).getPainelGerenciadorReference().get().blockButtons(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Esconde o status da Sincronização
     */
    private void ocultarContainerStatusDaSincronizacao() {
        try {
            txtUltimaSinc.setVisibility(View.VISIBLE);
            txtLastMotification.setVisibility(View.VISIBLE);
            containerSincronizarAgora.setVisibility(View.VISIBLE);
            if (listViewImobiliarias != null) {
                listViewImobiliarias.setClickable(true);
            }
            containerAtualizarStatusSincronizacao.setVisibility(View.GONE);

            //Habilita os botões do Menu
            BeViewCache.getApplication(ctx).getPainelGerenciadorReference().get().blockButtons(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region | Inicializa a sincronização

    /**
     * Inicializa a rotina de sincronização
     *
     * @param atualizacao  Boolean que indica se a sincronização é uma atualização
     */
    public void iniciaSincronizacao(boolean atualizacao) {
        //Atualiza a textview que recebe o progresso
        txtViewSincronia.setText(fragment.getResources().getString(R.string.fragment_sincronia_atualizando_imoveis));
        try {
            // Without a connection the alert appears only when no sync is marked as running. The
            // visibility and screen-on flag stay unchanged.
            if (Network.isConnected(ctx)) {
                //Alterna para o status de sincronização
                inverterVisibilidadeContainerSinc();
                //Seta que a tela deve ficar ligada
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                //Inicia a sincronização
                sincronizaTask = new SincronizaTask(null, ctx, usuario, ImobiliariaSelecionada, atualizacao, false);
                // The task gets the current user and selection as they are at this moment.
                // Changing the selection later does not affect a running sync.
                sincronizaTask.execute();

            } else if (!BeViewCache.getApplication(ctx).getSincronizando()) {
                //Se não existir conexão com a internet mostra um alerta
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(fragment.getResources().getString(R.string.fragment_sincronia_sem_conexao_titulo));
                builder.setMessage(fragment.getResources().getString(R.string.fragment_sincronia_sem_conexao_mensagem))
                        .setCancelable(false)
                        .setPositiveButton("Ok", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (SocketTimeoutException e1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(fragment.getResources().getString(R.string.fragment_sincronia_sem_conexao_titulo));
            builder.setMessage(fragment.getResources().getString(R.string.fragment_sincronia_sem_conexao_mensagem))
                    .setCancelable(false)
                    .setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Método para atualizar a progressbar da sincronização
     *
     * @param progresso Inteiro que indica o progresso
     * @param etapaSinc Inteiro que indica a etapa da sincronização
     */
    public void updateProgressBar(int progresso, int etapaSinc) {

        // Stage 0 shows a plain count of saved properties. Stages 1 and 2 show a percentage. Any
        // other stage leaves the text as it was.
        etapa = etapaSinc;
        if (etapa == 0) {
            txtViewSincronia.setText(fragment.getResources().getString(R.string.fragment_sincronia_imoveis_salvos) + String.valueOf(progresso));
        } else if (etapa == 1) {
            txtViewSincronia.setText(fragment.getResources().getString(R.string.fragment_sincronia_atualizando_conteudo) + String.valueOf(progresso) + "%");
        } else if (etapa == 2) {
            txtViewSincronia.setText(fragment.getResources().getString(R.string.fragment_sincronia_verificando_arquivos) + String.valueOf(progresso) + "%");
        }
        if (progresso >= 100) {
            // Reaching 100 finishes only stages 1 and 2. In stage 0 the value is a count, so
            // passing 100 must not close the progress view.
            if (etapa != 0) {
                obterDataEHoraDaUltimaSincronizacaoDaImobiliaria();
                // This switches back to the button only if the sync flag was cleared before this
                // call. Otherwise the progress view stays.
                inverterVisibilidadeContainerSinc(); //Esconde o progresso
            }
        }
    }

    //endregion

    //region | Método ao Resumir o Fragment e Destruir o Fragment

    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delay lets the restored views settle before the sync state is reapplied to
        // them.
        fragment.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BeViewCache.getApplication(ctx).getSincronizando()) {
                    inverterVisibilidadeContainerSinc();
                }
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Clears the cached reference so other code no longer reaches this fragment after its
            // view is gone.
            BeViewCache.getApplication(getActivity()).clearPainelSincReference();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            repositorio.fechar();

        } catch (Exception ex) {
            ex.printStackTrace();
            // The repository is dropped only when closing fails. On success the closed instance is
            // kept.
            repositorio = null;
        }
        // From here on, any delayed callback that touches the view fields fails.
        fragment = null;
    }

    //endregion

}
