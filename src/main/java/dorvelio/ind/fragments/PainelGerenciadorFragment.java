/*
 * Builds a side panel that holds a two-tab FragmentTabHost (synchronization first, configuration
 * second) inside a container whose width comes from screen measurements, and closes itself when
 * the transparent backdrop is tapped. onCreateView measures the screen, reads the "iniciaSincro"
 * argument and opens a Repositorio; carregaTabHost uses it to look up the current user, and
 * onDestroyView closes it. While the application reports a sync in progress, an overlay covers the
 * buttons and the tab listener forces the first tab back. blockButtons changes that overlay later,
 * reached through the weak reference this panel registers with the application. Public attach
 * methods layer a support form or a license notice on top as child fragments.
 */
package dorvelio.ind.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.ConfigFragmentListener;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;

import java.lang.ref.WeakReference;

public class PainelGerenciadorFragment extends Fragment implements ConfigFragmentListener{

    /**
     * Static, so every instance shares one root view: onCreateView sets it and onDestroyView nulls
     * it, and code that reaches it after destruction sees null.
     */
    private static View fragment;

    private float escalaDensidade;
    private int larguraTela, alturaTela;
    private double polegadasTela;
    private PainelConfigFragment configFragment;

    private TextView textViewConfig, textViewSinc;

    private boolean isPhone = false;
    private boolean iniciaSincro = false;

    public FragmentTabHost tabHost;
    private AvisoLicencaFragment avisoLicencaFragment;
    private FormularioSuporteFragment painelFormularioFragment;
    /**
     * True only between attachPainelFormularioFragment and detachPainelFormularioFragment; callers
     * can read it to know the form is showing.
     */
    public boolean formulario = false;

    public static String TAG = "painel_gerenciador";
    private Context ctx;
    private Repositorio repositorio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_painel_gerenciador, container, false);

        // Must run before the width rule below, which reads larguraTela and polegadasTela filled
        // in here.
        this.getMedididasTela();

        isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();

        // getArguments() returns null when no Bundle was set, so this line needs a caller-supplied
        // Bundle; a missing key reads as false.
        iniciaSincro = this.getArguments().getBoolean("iniciaSincro");

        RelativeLayout containerConteudo = (RelativeLayout) fragment.findViewById(R.id.containerConfigFragment);

        // Tablets only; phones keep the layout's width. Devices over 5.5 inches in landscape get
        // half the width plus 90 px, and every other tablet case gets half plus 280 px. For
        // example, 1280 px landscape at 10 inches gives 640 + 90 = 730 px, and 800 px portrait
        // gives 400 + 280 = 680 px.
        if(!isPhone){
            if(polegadasTela > 5.5){
                if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
                    ((RelativeLayout.LayoutParams) containerConteudo.getLayoutParams()).width = (larguraTela / 2) + 90;
                }else{
                    ((RelativeLayout.LayoutParams) containerConteudo.getLayoutParams()).width = (larguraTela / 2) + 280;
                }
            }else{
                ((RelativeLayout.LayoutParams) containerConteudo.getLayoutParams()).width = (larguraTela / 2) + 280;
            }
        }

        textViewConfig = (TextView) fragment.findViewById(R.id.textViewConfig);
        textViewSinc = (TextView) fragment.findViewById(R.id.textViewSinc);

        ctx = getActivity();
        repositorio = new Repositorio(ctx);
        // ctx and repositorio must be assigned first because carregaTabHost uses both.
        carregaTabHost();

        FrameLayout transparentContainer = (FrameLayout) fragment.findViewById(R.id.containerTransparenciaPainelGerenciador);
        transparentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the panel asks the activity to remove the whole panel.
                finalizar();
            }
        });

        FrameLayout block = (FrameLayout) fragment.findViewById(R.id.block_buttons);
        // Shows the overlay if a sync is already running when the view is built; blockButtons
        // keeps it current afterwards.
        if(BeViewCache.getApplication(getActivity()).getSincronizando()){
            block.setVisibility(View.VISIBLE);
        }

        // A WeakReference lets the application reach this panel without keeping the fragment alive
        // after it is gone.
        BeViewCache.getApplication(getActivity()).setPainelGerenciadorReference(new WeakReference<>(this));

        return fragment;
    }

    @Override
    public void addConfigFragment(Usuario usuario, Imobiliaria imobiliaria) {
        // Goes through the activity's fragment manager rather than the child manager, so the added
        // PainelConfigFragment is not owned by this panel. Each call adds another instance into
        // containerConfigFragment and replaces the configFragment field.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        Bundle b = new Bundle();
        b.putParcelable("usuario", usuario);
        b.putParcelable("imobiliaria", imobiliaria);

        configFragment = new PainelConfigFragment();
        configFragment.setArguments(b);

        ft.add(R.id.containerConfigFragment, configFragment);
        ft.commit();
    }

    private void carregaTabHost() {
        try{
            Usuario usuario = repositorio.buscarUsuarioAtual();
            Imobiliaria ImobiliariaSelecionada = null;

            tabHost = (FragmentTabHost) this.fragment.findViewById(R.id.tabHost);
            // setup must precede any addTab. The child fragment manager makes the tab fragments
            // belong to this panel.
            tabHost.setup(ctx, this.getChildFragmentManager(), android.R.id.tabcontent);

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                @SuppressLint("NewApi")
                public void onTabChanged(String tabId) {
                    try{
                        // Index 0 is the sync tab. Leaving it during a sync snaps back to it and
                        // shows a wait message.
                        if(tabHost.getCurrentTab() != 0){
                            if(BeViewCache.getApplication(ctx).getSincronizando()){
                                tabHost.setCurrentTab(0);
                                Toast.makeText(getActivity().getApplicationContext(), fragment.getResources().getString(R.string.fragment_gerenciador_aguarde), Toast.LENGTH_LONG).show();
                            }
                        }

                        // The configuration tab id highlights textViewConfig and greys
                        // textViewSinc. Any other id does the reverse.
                        if(tabId.equals(ctx.getResources().getString(R.string.configuracao))){
                            textViewConfig.setTextColor(Color.parseColor("#4B8FFF"));
                            textViewSinc.setTextColor(Color.parseColor("#D1D1D1"));
                        }else{
                            textViewConfig.setTextColor(Color.parseColor("#D1D1D1"));
                            textViewSinc.setTextColor(Color.parseColor("#4B8FFF"));
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });


            Bundle sinc = new Bundle();
            sinc.putBoolean("iniciaSincro", iniciaSincro);
            // Adding the sync tab first puts it at index 0, which the listener's index check and
            // the getChildAt(0) calls rely on. Weight 2 with width 0 makes both indicators split
            // the widget width equally.
            tabHost.addTab(setupTab(ctx.getResources().getString(R.string.sincronizacao)), PainelSincroniaFragment.class, sinc);
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(0).getLayoutParams()).weight = 2;
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(0).getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(0).getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#ffffff"));

            Bundle b = new Bundle();
            b.putParcelable("usuario", usuario);
            // ImobiliariaSelecionada is always null here, so the configuration tab receives only
            // the user.
            b.putParcelable("imobiliaria", ImobiliariaSelecionada);
            tabHost.addTab(setupTab(ctx.getResources().getString(R.string.configuracao)), PainelConfigFragment.class, b);
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(1).getLayoutParams()).weight = 2;
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(1).getLayoutParams()).width = 0;
            ((LinearLayout.LayoutParams)tabHost.getTabWidget().getChildAt(1).getLayoutParams()).height = LinearLayout.LayoutParams.MATCH_PARENT;
            tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#ffffff"));

            // With no stored user, the tab strip is hidden and only the current tab's content
            // shows.
            if(usuario == null){
                tabHost.getTabWidget().setVisibility(View.GONE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void blockButtons(boolean sincronizando){
        try{
            // If called after onDestroyView, the static view is null; the catch below prints the
            // error instead of crashing.
            FrameLayout block = (FrameLayout) fragment.findViewById(R.id.block_buttons);

            if(sincronizando){
                block.setVisibility(View.VISIBLE);
            }else{
                block.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private TabHost.TabSpec setupTab(final String tag) {
        // The same string serves as the tab id and as the key createTabView uses to pick an icon.
        View tabview = createTabView(tabHost.getContext(), tag);
        return tabHost.newTabSpec(tag).setIndicator(tabview);
    }

    private View createTabView(final Context context, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_header_painel, null);
        ImageView imgViewHeaderAba = (ImageView) view.findViewById(R.id.tabHeaderImgView);

        // Matches the text against resource strings and one literal. Unmatched text leaves the
        // ImageView without an image.
        if(text.equals(ctx.getResources().getString(R.string.sincronizacao))){
            imgViewHeaderAba.setImageResource(R.drawable.tab_selector_sinc_painel);
        }else if (text.equals(ctx.getResources().getString(R.string.configuracao))){
            imgViewHeaderAba.setImageResource(R.drawable.tab_selector_config_painel);
        }else if (text.equals("Msg")){
            imgViewHeaderAba.setImageResource(R.drawable.ic_aba_msg);
        }else if (text.equals(ctx.getResources().getString(R.string.suporte))){
            imgViewHeaderAba.setImageResource(R.drawable.tab_selector_suporte_painel);
        }

        return view;
    }

    public void attachPainelFormularioFragment(){
        try{
            // Each call creates a new form and overwrites the field, so a previously added form
            // can no longer be removed through detachPainelFormularioFragment.
            painelFormularioFragment = new FormularioSuporteFragment();
            this.getChildFragmentManager().beginTransaction().add(R.id.containerConteudoConfig, painelFormularioFragment).commit();
            formulario = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void detachPainelFormularioFragment(){
        // Expects attachPainelFormularioFragment to have run. The field and the flag are cleared
        // right after the commit.
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        fragmentTransaction.remove(painelFormularioFragment);
        fragmentTransaction.commit();
        painelFormularioFragment = null;
        formulario = false;
    }

    public void attachAvisoLicencaFragment(){
        try{
            avisoLicencaFragment = new AvisoLicencaFragment();
            // The notice goes into containerConteudoPainel through the child manager; the field
            // keeps its reference.
            this.getChildFragmentManager().beginTransaction().add(R.id.containerConteudoPainel, avisoLicencaFragment).commit();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getScreenOrientation()
    {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Fills screen size fields. Diagonal inches are sqrt((widthPixels/xdpi)² +
     * (heightPixels/ydpi)²): 1280×800 px at 160 dpi gives sqrt(8² + 5²) = sqrt(89) ≈ 9.43 inches.
     */
    private void getMedididasTela(){
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        larguraTela = dm.widthPixels;
        alturaTela = dm.heightPixels;
        escalaDensidade = dm.scaledDensity;

        double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
        polegadasTela = Math.sqrt(x+y);
    }

    /**
     * The hosting activity must implement FragmentPanelListener; otherwise this cast throws
     * ClassCastException.
     */
    private void finalizar(){
        ((FragmentPanelListener)getActivity()).detachPainelFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Repositorio opened in onCreateView and drops the shared static view.
        repositorio.fechar();
        fragment = null;
    }

}
