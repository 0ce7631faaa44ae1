/*
 * Shows the login panel and sizes its form container from screen measurements with the same rule
 * as the manager panel. The login button builds a LoginTask from the typed credentials. The public
 * completaLogin swaps this fragment for the manager panel once the stored user has at least one
 * Imobiliaria. Long-pressing the logo opens a code prompt that switches the application's base
 * URLs between the normal and homologation constants. It records the choice under "Homologado" in
 * the "Pref" shared preferences, and setTextDeveloper shows or hides a marker label to match. A
 * Repositorio opened in onCreateView serves the lookups and is closed in onDestroyView.
 */
package dorvelio.ind.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.MainActivity;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.LoginTask;
import dorvelio.ind.utility.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PainelLoginFragment extends Fragment{

    private View fragment;

    private float escalaDensidade;
    private int larguraTela, alturaTela;
    private double polegadasTela;

    private Button bt_login;
    private EditText txtLogin, txtSenha;

    private boolean isPhone = false;

    private Repositorio repositorio;
    private Usuario usuario;
    private List<Imobiliaria> listaImobiliarias;

    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_login, container, false);

        this.getMedididasTela();

        isPhone = BeViewCache.getApplication(getActivity()).getIsPhone();

        RelativeLayout containerConteudo = (RelativeLayout) fragment.findViewById(R.id.containerLoginFragment);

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

        ImageView imgViewLogoBeView = (ImageView) fragment.findViewById(R.id.imgViewLogoBeView);
        imgViewLogoBeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                verificaSenha();
                return true;
            }
        });

        // Tablets under 9 inches center-crop the logo instead of using the layout's scale type.
        if(!isPhone && polegadasTela < 9){
            imgViewLogoBeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        setTextDeveloper();

        ctx = getActivity();
        repositorio = new Repositorio(ctx);
        // This initial lookup is overwritten by efetuarLogin and again by completaLogin.
        this.usuario = repositorio.buscarUsuarioAtual();

        setListeners();

        return fragment;
    }

    public void verificaSenha(){
        final EditText input = new EditText(getActivity());
        input.setHint(fragment.getResources().getString(R.string.senha));
        // The password input type together with the transformation method masks the typed code.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(input);

        builder.setTitle(fragment.getResources().getString(R.string.senha) + "!");
        builder.setMessage(fragment.getResources().getString(R.string.informe_sua_senha))
                .setCancelable(false)
                .setPositiveButton(fragment.getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Only an exact match with the fixed code changes anything. Any other text
                        // shows an invalid-password toast.
                        if(input.getText().toString().equals("3329")){
                            SharedPreferences sharedPreference = getActivity().getSharedPreferences("Pref", MainActivity.MODE_PRIVATE);

                            String homologValue = sharedPreference.getString("Homologado", "Nao");
                            String base_url = BeViewCache.getApplication(getActivity()).getBASE_URL();

                            // Switches to the develop endpoints only when the URL is the normal
                            // one and the preference is "Nao". Every other combination, such as an
                            // already-develop URL or a stored "Sim", resets to the normal
                            // endpoints and stores "Nao". Repeated correct entries starting from
                            // the normal state therefore alternate.
                            if(base_url.equals(Constants.BASE_URL_NORMAL) && homologValue.equals("Nao")){
                                BeViewCache.getApplication(getActivity()).setBASE_URL(Constants.BASE_URL_DEVELOP);
                                BeViewCache.getApplication(getActivity()).setBASE_LOG_ACESSO(Constants.API_LOG_ACESSO_HOMOLOGA);
                                BeViewCache.getApplication(getActivity()).setBASE_COMPARTILHAR(Constants.API_COMPARTILHAR_HOMOLOGA);
                                SharedPreferences.Editor editor = sharedPreference.edit();
                                editor.putString("Homologado", "Sim");
                                // commit() writes synchronously, so setTextDeveloper below reads
                                // the new value.
                                editor.commit();
                            }else{
                                BeViewCache.getApplication(getActivity()).setBASE_URL(Constants.BASE_URL_NORMAL);
                                BeViewCache.getApplication(getActivity()).setBASE_LOG_ACESSO(Constants.API_ACESSO);
                                BeViewCache.getApplication(getActivity()).setBASE_COMPARTILHAR(Constants.API_COMPARTILHAR);
                                SharedPreferences.Editor editor = sharedPreference.edit();
                                editor.putString("Homologado", "Nao");
                                editor.commit();
                            }
                        }else{
                            // Dialog callbacks already run on the UI thread, so this simply shows
                            // the toast there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), fragment.getResources().getString(R.string.senha_invalida), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // Runs after either branch, so the label matches the current state even
                        // when the code was wrong and nothing changed.
                        setTextDeveloper();
                    }
                }).setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setTextDeveloper(){
        TextView textHomologado = (TextView) fragment.findViewById(R.id.textHomologado);

        SharedPreferences sharedPreference = getActivity().getSharedPreferences("Pref", MainActivity.MODE_PRIVATE);
        String homologValue = sharedPreference.getString("Homologado", "Nao");

        String base_url = BeViewCache.getApplication(getActivity()).getBASE_URL();

        // Either source alone is enough to show the label: the in-memory URL being the develop
        // one, or the stored preference being "Sim".
        if (base_url.equals(Constants.BASE_URL_DEVELOP) || homologValue.equals("Sim")) {
            textHomologado.setVisibility(View.VISIBLE);
        }else{
            textHomologado.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        txtLogin = (EditText) fragment.findViewById(R.id.txtLogin);
        txtSenha = (EditText) fragment.findViewById(R.id.txtSenha);

        txtLogin.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/beview_bold.otf"));
        txtSenha.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/beview_bold.otf"));

        bt_login = (Button) fragment.findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String login = txtLogin.getText().toString();
                String senha = txtSenha.getText().toString();

                // Both fields need at least two characters; shorter input is ignored with no
                // message.
                if(login.length() > 1 && senha.length() > 1){
                    efetuarLogin(login, senha);
                }
            }
        });

    }

    private void efetuarLogin(String login, String senha) {
        try{
            // A fresh Usuario is built with password saving and automatic sync both set to 1. The
            // login date is today formatted dd/MM/yyyy in the default locale and time zone.
            this.usuario = new Usuario();
            this.usuario.email = login;
            this.usuario.senha = senha;
            this.usuario.salvar_senha = 1;
            this.usuario.sincronia_automatica = 1;

            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            String data_atual = dateFormat.format(c.getTime());

            this.usuario.data_login = data_atual;

            // The task gets this fragment, the activity and isPhone. Exceptions raised while
            // building or starting it are only printed.
            LoginTask loginService = new LoginTask(getActivity(), this.usuario, this, isPhone);
            loginService.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void completaLogin(){
        // Rereads the stored user; if none is stored, the email access below throws
        // NullPointerException.
        this.usuario = repositorio.buscarUsuarioAtual();
        listaImobiliarias = repositorio.listarImobiliarias(this.usuario.email);

        // A null or empty list leaves the login panel in place. Otherwise the login fragment is
        // detached before the manager panel is attached with false.
        if(listaImobiliarias != null && listaImobiliarias.size() > 0){
            ((MainActivity)getActivity()).detachLoginFragment();
            ((FragmentPanelListener)getActivity()).attachPainelFragment(false);
        }
    }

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

    public int getScreenOrientation()
    {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public void onResume() {
        // Refreshes the marker label every time the fragment resumes, so a URL change made
        // elsewhere shows up.
        setTextDeveloper();
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Each cleanup step has its own try, so a failure here does not stop the repository
            // from closing.
            BeViewCache.getApplication(getActivity()).clearPainelSincReference();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{
            // If closing fails, the reference is dropped so the broken Repositorio is not reused.
            repositorio.fechar();
        }catch(Exception ex){
            ex.printStackTrace();
            repositorio = null;
        }
        fragment = null;
    }

}
