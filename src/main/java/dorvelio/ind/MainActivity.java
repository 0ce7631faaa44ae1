/*
 * Serves as the app's start screen. It measures the display to pick phone or tablet mode and
 * orientation, loads the current user and selected agency (Imobiliaria) from the local repository,
 * and shows that agency's background image, polling for a download when the file is missing. A tap
 * on the background opens the login panel, the manager panel, or, once the agency is synchronized
 * and the license check passes, TelaPrincipalActivity. onResume drives the refresh cycle: it
 * reloads user and agency, updates the status text, records a use log throttled to ten minutes and
 * sends pending logs when online. The login, manager-panel and license-notice fragments share one
 * container and are tracked both by field and by fragment tag.
 */
package dorvelio.ind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorvelio.ind.DAOs.DAOLicenseValidity;
import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.AvisoLicencaFragment;
import dorvelio.ind.fragments.PainelGerenciadorFragment;
import dorvelio.ind.fragments.PainelLoginFragment;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.interfaces.NotificaUsuarioListener;
import dorvelio.ind.interfaces.SetImobiliariaAtualListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.LicenseValidity;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.AtualizaImobiliariasTask;
import dorvelio.ind.services.SendUseLogTask;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.Network;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements three listener interfaces so panels and tasks can call back here to change the
 * agency, open or close panels, show sync alerts and start a synchronization.
 */
public class MainActivity extends FragmentActivity implements SetImobiliariaAtualListener, FragmentPanelListener, NotificaUsuarioListener
{

    /**
     * Null until setUsuarioImobiliaria or imobiliariaChanged fills it. setBackground reads its
     * fields without a null check, so it is reached only after one of those has set it.
     */
    private Imobiliaria ImobiliariaSelecionada;
    /**
     * scaledDensity from the display metrics; checkPhoneDevice compares it against 1.
     */
    private float escalaDensidade;
    /**
     * Diagonal size in inches computed in getMedididasTela; checkPhoneDevice compares it against
     * 5.5 and 7.
     */
    private double polegadasTela;
    /**
     * Pixel height and width of the display, also passed to gerarImagem as the target size when
     * decoding the background.
     */
    private int alturaTela;
    private int larguraTela;
    private Usuario usuario;
    private PainelGerenciadorFragment painelFragment;
    private PainelLoginFragment painelLoginFragment;
    private AvisoLicencaFragment avisoLicencaFragment;
    private ProgressBar pb;
    /**
     * Chooses between the phone and tablet default background drawables, and is copied into the
     * application cache.
     */
    private boolean isPhone = false;
    private ImageButton bt_painel;
    private TextView txtViewStatus;
    /**
     * Assigned only inside setBackgroundClick, so setBackground and removeBackgroud need that
     * method to have run first.
     */
    ImageView bgMain;
    /**
     * One-shot timer that re-checks a missing background file every 3 seconds; cancelled before
     * each reschedule and in onDestroy.
     */
    private Timer timer_logomarca;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before any screen work so that failures during the rest of
        // onCreate are reported.
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        // Must run before checkPhoneDevice, which reads the size, density and inches computed
        // here.
        getMedididasTela();

        // Requests the orientation before the layout is inflated by setContentView.
        checkPhoneDevice();

        setContentView(R.layout.activity_main);

        txtViewStatus = (TextView) findViewById(R.id.txtViewStatus);

        bt_painel = (ImageButton) findViewById(R.id.bt_painel);
        bt_painel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // false opens the manager panel without starting a synchronization.
                attachPainelFragment(false);
            }
        });

        try {
            // A failure to start the sync service is only logged, and the screen still loads.
            startService(new Intent(this, BeViewSincService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Cleared so that setUsuarioImobiliaria, called from onResume, attaches the login panel
        // when no user is stored.
        painelLoginFragment = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Reloads the current user and that user's selected agency from a fresh repository and
     * publishes both to the application cache. With an agency it wires the background click and
     * resolves the background image. Without a user it only updates the status text and attaches
     * the login panel unless one is already tracked. The repository is closed in finally, even
     * when a lookup throws. It is called from onResume and from detachPainelFragment.
     */
    public void setUsuarioImobiliaria() {
        Repositorio rep = null;

        try {
            rep = new Repositorio(this);
            usuario = rep.buscarUsuarioAtual();
            if (usuario != null) {
                BeViewCache.getApplication(this).setUsuario(usuario.email);

                ImobiliariaSelecionada = rep.buscarImobiliariaAtual(usuario.email);
                if (ImobiliariaSelecionada != null) {
                    setBackgroundClick(ImobiliariaSelecionada.background);
                    verificaExistenciaBackground(ImobiliariaSelecionada.background);

                    BeViewCache.getApplication(this).setImobiliaria(ImobiliariaSelecionada);
                }

                verificarSeImobiliariaEstaSincronizada();
            } else {
                verificarSeImobiliariaEstaSincronizada();
                if (painelLoginFragment == null)
                    attachLoginFragment();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rep != null)
                rep.fechar();
        }
    }

    /**
     * Resolves the background to show. A stored image is used only when the file exists under the
     * app data directory, is not a directory and its name is longer than 4 characters; for example
     * "logo.png" (8 characters) is decoded scaled to the screen. Any other case, including an
     * exception while decoding, falls back to the phone or tablet default drawable.
     */
    private void setBackground() {
        if (ImobiliariaSelecionada.background == null) {
            if (isPhone) {
                bgMain.setImageResource(R.drawable.background_cel);
            } else {
                bgMain.setImageResource(R.drawable.background);
            }
        } else {
            String caminho = "/data/data/dorvelio.ind/" + ImobiliariaSelecionada.background;

            try {
                File f = new File("/data/data/dorvelio.ind/" + ImobiliariaSelecionada.background);
                if (f.exists() && !f.isDirectory() && ImobiliariaSelecionada.background.length() > 4) {
                    Bitmap bitmap = gerarImagem(caminho, larguraTela, alturaTela);
                    bgMain.setImageBitmap(bitmap);

                } else {
                    if (isPhone) {
                        bgMain.setImageResource(R.drawable.background_cel);
                    } else {
                        bgMain.setImageResource(R.drawable.background);
                    }
                }
            } catch (Exception ex) {
                if (isPhone) {
                    bgMain.setImageResource(R.drawable.background_cel);
                } else {
                    bgMain.setImageResource(R.drawable.background);
                }
            }
        }
    }

    /**
     * Binds bgMain and sets its click behavior, which re-reads the sync status on every tap.
     * Status 0 with both user and agency present opens the manager panel. Status 1 with both
     * present goes to loadTelaPrincipal. A missing user or agency opens the login panel.
     */
    private void setBackgroundClick(String Imagem) {
        bgMain = (ImageView) findViewById(R.id.backgroundImageView);

        bgMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sincronizado = verificarSeImobiliariaEstaSincronizada();

                // se nao tiver usuario selecionado entao exibe o painel de login
                if (sincronizado == 0 && usuario != null && ImobiliariaSelecionada != null) {
                    attachPainelFragment(false);
                } else if ( usuario != null && ImobiliariaSelecionada != null) {
                    if (sincronizado == 1)
                        loadTelaPrincipal();
                } else {
                    attachLoginFragment();
                }
            }
        });
    }

    /**
     * Resets the background to the default drawable for the current device type; errors, such as
     * bgMain not yet bound, are only logged.
     */
    public void removeBackgroud() {
        try {
            if (isPhone)
                bgMain.setImageResource(R.drawable.background_cel);
            else
                bgMain.setImageResource(R.drawable.background);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the status text, shows the progress bar and closes an open manager panel, which also
     * reloads user and agency. It then runs the license check. "liberada" opens the main screen
     * and "bloqueada" shows the license notice. "aguardando" does neither and leaves the progress
     * bar visible until the remote check in getUdidPermission decides.
     */
    private void loadTelaPrincipal() {
        txtViewStatus.setVisibility(View.GONE);

        pb = (ProgressBar) findViewById(R.id.progressBarLoading);
        pb.setVisibility(View.VISIBLE);

        if (painelFragment != null)
            detachPainelFragment();

        String retorno = verificaValidadeLicenca();
        if (retorno.equals("liberada")) {
            iniciaTelaPrincipal();
        } else if (retorno.equals("bloqueada")) {
            attachAvisoLicencaFragmentFragment();
        }
    }

    /**
     * Waits one second on the calling thread, then releases the background bitmap before opening
     * the main screen. CLEAR_TOP with REORDER_TO_FRONT brings an existing TelaPrincipalActivity
     * forward instead of stacking a new one. The startActivity override below clears the log flag
     * on the way.
     */
    private void iniciaTelaPrincipal() {
        try {
            Thread.sleep(1000);
            // runOnUiThread runs the block at once when already on the UI thread; otherwise it is
            // queued.
            runOnUiThread(new Runnable() {
                public void run() {
                    bgMain.setImageBitmap(null);
                    bgMain.destroyDrawingCache();

                    System.gc();
                }
            });

        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        Intent i = new Intent(this, TelaPrincipalActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }

    /**
     * Returns 1 only when both agency and user are set and the repository reports 1 for that
     * agency id and email in the "Imobiliarias" table. Every other case, including an exception,
     * returns 0. It also shows the "tap to start" or "sync needed" status text to match the
     * result.
     */
    private int verificarSeImobiliariaEstaSincronizada(){
        try {
            int sincronizado = 0;
            Repositorio rep;
            try {
                rep = new Repositorio(this);
                if (ImobiliariaSelecionada != null && usuario != null) {
                    if (rep.verificarSeImobiliariaEstaSincronizada("Imobiliarias", String.valueOf(ImobiliariaSelecionada.id), usuario.email) == 1) {
                        sincronizado = 1;
                        txtViewStatus.setText(getResources().getString(R.string.main_toque_iniciar));
                        txtViewStatus.setVisibility(View.VISIBLE);
                    } else {
                        txtViewStatus.setText(getResources().getString(R.string.main_necessario_sincronizar));
                        txtViewStatus.setVisibility(View.VISIBLE);
                    }
                } else {
                    txtViewStatus.setText(getResources().getString(R.string.main_necessario_sincronizar));
                    txtViewStatus.setVisibility(View.VISIBLE);
                }

                rep.fechar();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sincronizado;
        } finally {

        }
    }

    /**
     * Returns "liberada", "bloqueada" or "aguardando". The first stored LicenseValidity record's
     * expired flag is copied into the application cache; with no records, the cached flag is left
     * unchanged. Without an expiry the result is "liberada" at once. With an expiry and a network
     * connection, an asynchronous remote check starts and the result is "aguardando". Offline, or
     * if starting the check throws, it falls back to the seven-day rule in validaDate.
     */
    private String verificaValidadeLicenca() {
        String retorno = "";
        String license;

        DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
        List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();
        if (list.size() > 0)
            BeViewCache.getApplication(this).setLicenca_usuario_vencida(list.get(0).isLicense_expired());

        if (BeViewCache.getApplication(this).isLicenca_usuario_vencida()) {
            try {
                if (Network.isConnected(getBaseContext())) {
                    // verifica licenca vencida e se o usuário tem permissão para utilizar o aplicativo.
                    getUdidPermission(usuario);
                    license = "aguardando";
                } else {
                    license = validaDate();
                }
                retorno = license;
            } catch (Exception e) {
                e.printStackTrace();

                license = validaDate();
                retorno = license;
            }            
        } else {
            return "liberada";
        }

        return retorno;
    }

    /**
     * Blocks only when the first stored record's date_time is more than seven days old. Example: a
     * record from 8 days ago makes "now minus 7 days" later than it, giving "bloqueada"; a record
     * from 6 days ago gives "liberada". No records, or a parse failure, also give "liberada".
     */
    private String validaDate() {
        DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
        List<LicenseValidity> list = daoLicenseValidity.findAllLogUse();
        if (list.size() > 0) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String last = list.get(0).getDate_time();
                Date last_date = formatter.parse(last);
                Date date = new Date();
                // Date normalizes a day-of-month below 1 into the previous month, so subtracting 7
                // on day 3 lands on the correct calendar day.
                date.setDate(date.getDate() - 7);
                // Formatting and reparsing with the same pattern drops the milliseconds, so both
                // dates compare at second precision.
                String now = formatter.format(date);
                Date now_date = formatter.parse(now);

                if (now_date.after(last_date))
                    return "bloqueada";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "liberada";
    }

    @Override
    public void imobiliariaChanged(Imobiliaria imobiliaria) {
        ImobiliariaSelecionada = imobiliaria;
        Repositorio rep = new Repositorio(this);
        usuario = rep.buscarUsuarioAtual();
        rep.fechar();

        // muda o click da imobiliaria.
        setBackgroundClick(ImobiliariaSelecionada.background);
        verificaExistenciaBackground(ImobiliariaSelecionada.background);

        verificarSeImobiliariaEstaSincronizada();
    }

    @Override
    public void attachLoginFragment() {
        painelLoginFragment = (PainelLoginFragment) getSupportFragmentManager().findFragmentByTag("fragment_login");
        if (painelLoginFragment == null) {
            painelLoginFragment = new PainelLoginFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.containerPainelFragmentMainAct, painelLoginFragment, "fragment_login");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    /**
     * Removes the tracked login panel and clears the field, so a later attachLoginFragment can add
     * a new one.
     */
    public void detachLoginFragment() {
        if (painelLoginFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
            fragmentTransaction.remove(painelLoginFragment);
            fragmentTransaction.commit();
            painelLoginFragment = null;
        }
    }

    /**
     * Reads the pb field, which is assigned only in loadTelaPrincipal, so the notice is shown only
     * after that method has run. It uses add rather than replace, so the notice is layered over
     * what the container already holds.
     */
    public void attachAvisoLicencaFragmentFragment() {
        pb.setVisibility(View.GONE);

        txtViewStatus.setVisibility(View.VISIBLE);

        avisoLicencaFragment = (AvisoLicencaFragment) getSupportFragmentManager().findFragmentByTag("fragment_aviso_licenca");
        if (avisoLicencaFragment == null) {
            avisoLicencaFragment = new AvisoLicencaFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.containerPainelFragmentMainAct, avisoLicencaFragment, "fragment_aviso_licenca");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();
        }
    }

    public void detachAvisoLicencaFragmentFragment() {
        if (avisoLicencaFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
            fragmentTransaction.remove(avisoLicencaFragment);
            fragmentTransaction.commit();
            avisoLicencaFragment = null;
        }
    }

    @Override
    public void attachPainelFragment(boolean iniciaSincro) {
        painelFragment = (PainelGerenciadorFragment) getSupportFragmentManager().findFragmentByTag("painel_fragment");
        if (painelFragment == null || iniciaSincro) {
            Bundle b = new Bundle();
            b.putBoolean("iniciaSincro", iniciaSincro);

            painelFragment = new PainelGerenciadorFragment();
            painelFragment.setArguments(b);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.containerPainelFragmentMainAct, painelFragment, "painel_fragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else {
            try {
                getSupportFragmentManager().beginTransaction().show(painelFragment).commit();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void detachPainelFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_EXIT_MASK);
        fragmentTransaction.remove(painelFragment);
        fragmentTransaction.commit();
        setUsuarioImobiliaria();
        painelFragment = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (painelFragment != null)
                getSupportFragmentManager().putFragment(outState, "fragment_painel", painelFragment);

            if (painelLoginFragment != null && painelLoginFragment.isAdded())
                getSupportFragmentManager().putFragment(outState, "fragment_login", painelLoginFragment);

            if (avisoLicencaFragment != null && avisoLicencaFragment.isAdded())
                getSupportFragmentManager().putFragment(outState, "fragment_aviso_licenca", avisoLicencaFragment);

            super.onSaveInstanceState(outState);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        painelFragment = (PainelGerenciadorFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment_painel");
        painelLoginFragment = (PainelLoginFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment_login");
    }

    @Override
    public void onBackPressed() {
        if (painelLoginFragment != null && painelLoginFragment.isVisible()) {
            BeViewCache.getApplication(this).setDisplay_panel("painel_login");
        } else if (painelFragment != null && painelFragment.isVisible()) {
            if (painelFragment.formulario) {
                painelFragment.detachPainelFormularioFragment();
            } else {
                detachPainelFragment();
            }
        } else if(avisoLicencaFragment != null && avisoLicencaFragment.isVisible()) {
            detachAvisoLicencaFragmentFragment();
        } else{
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BeViewCache.getApplication(this).setMainReference(new WeakReference<>(this));

        // This local variable shadows the pb field, which stays unchanged.
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarLoading);
        pb.setVisibility(View.GONE);

        setUsuarioImobiliaria();

        allowsNotifyUpdateImoveis();

        validateInstantiated();

        save_log();

        // verifica usos não enviados
        try {
            if (Network.isConnected(getBaseContext())) {
                SendUseLogTask send = new SendUseLogTask();
                send.sendLogUse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (timer_logomarca != null)
            timer_logomarca.cancel();
        BeViewCache.getApplication(getApplicationContext()).clearMainReference();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void avisoSincronizacao(final String alerta)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                builder.setTitle(MainActivity.this.getResources().getString(R.string.aviso) + "!");
                builder.setMessage(alerta);

                builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int wich) {
                        dialog.dismiss();
                    }
                });

                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Diagonal inches = sqrt((width/xdpi)^2 + (height/ydpi)^2), using float division. Example:
     * 1080x1920 pixels at 480 dpi gives 2.25 and 4.0 inches, so sqrt(5.0625 + 16) ≈ 4.59 inches.
     */
    private void getMedididasTela() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        larguraTela = dm.widthPixels;
        alturaTela = dm.heightPixels;
        escalaDensidade = dm.scaledDensity;

        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        polegadasTela = Math.sqrt(x + y);
    }

    /**
     * Uses three cases. First, a screen larger than 5.5 inches, with density below 1 and about
     * 700–849 by 401–499 pixels in either orientation, counts as a tablet locked to landscape.
     * Second, a device with a telephony radio and under 7 inches counts as a phone locked to
     * portrait; for example, a 4.59-inch phone. Anything else is a tablet whose orientation is
     * left free. The result goes to the application cache.
     */
    public void checkPhoneDevice(){
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int type = telephony.getPhoneType();

        if (polegadasTela > 5.5 && escalaDensidade < 1 && ((larguraTela >= 700 && larguraTela < 850 && alturaTela > 400 && alturaTela < 500) || (alturaTela >= 700 && alturaTela < 850 && larguraTela > 400 && larguraTela < 500))) {
            isPhone = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (type != TelephonyManager.PHONE_TYPE_NONE && !(polegadasTela >= 7)) {
            isPhone = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isPhone = false;
        }

        BeViewCache.getApplication(getApplicationContext()).setIsPhone(isPhone);
    }

    /**
     * First decodes only the bounds to get the image size without allocating pixels. The sample
     * size is then the smaller of the two integer ratios. Example: a 4000x6000 image on 1080x1920
     * gives min(3, 3) = 3; BitmapFactory rounds this down to a power of two, so 2 is used. A
     * 2000x3000 image gives 1, which decodes at full size.
     */
    public Bitmap gerarImagem (String caminho, int largura, int altura) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(caminho, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        int scaleFactor = 1;
        if ((largura > 0) || (altura > 0)) {
            scaleFactor = Math.min(photoW/largura, photoH/altura);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        return BitmapFactory.decodeFile(caminho, bmOptions);
    }

    /**
     * The boolean extra "abre_painel_sincronia" on the launching intent opens the manager panel
     * without starting a sync.
     */
    private void validateInstantiated() {
        Intent i = getIntent();
        boolean chama_painel_sincronia = false;
        try {
            chama_painel_sincronia = i.getBooleanExtra("abre_painel_sincronia", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (chama_painel_sincronia) {
            attachPainelFragment(false);
        }
    }

    /**
     * Both buttons only dismiss the dialog, and no synchronization is started from here.
     */
    private void messageIniciaSinc() {
        AlertDialog.Builder alertExit = new AlertDialog.Builder(this);

        alertExit.setTitle(getResources().getString(R.string.main_atualizacao_titulo));
        alertExit.setMessage(getResources().getString(R.string.main_atualizacao_mensagem));
        alertExit.setPositiveButton(getResources().getString(R.string.sincronizarAgora), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                dialog.dismiss();
            }
        });

        alertExit.setNeutralButton(getResources().getString(R.string.maistarde), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                dialog.dismiss();
            }
        });

        alertExit.create().show();
    }

    /**
     * Informs the user about connectivity; the single OK button only dismisses it.
     */
    private void messageConnect() {
        AlertDialog.Builder alertExit = new AlertDialog.Builder(this);

        alertExit.setTitle(getResources().getString(R.string.main_connect_titulo));
        alertExit.setMessage(getResources().getString(R.string.main_connect_mensagem));
        alertExit.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int wich) {
                dialog.dismiss();
            }
        });

        alertExit.create().show();
    }

    /**
     * Sets the current agency's idioma_padrao to "1" and writes it back by id. With no stored
     * user, the resulting exception is only logged, and the repository is closed in finally either
     * way.
     */
    private void allowsNotifyUpdateImoveis() {
        Repositorio rep = new Repositorio(getApplicationContext());
        try {
            Usuario user = rep.buscarUsuarioAtual();

            Imobiliaria imobiliaria_atual = rep.buscarImobiliariaAtual(user.email);
            // atualiza o idioma padrao.
            imobiliaria_atual.idioma_padrao = "1";
            rep.atualizarImobiliaria("id = ? ", new String[]{String.valueOf(imobiliaria_atual.id)}, imobiliaria_atual);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rep.fechar();
        }
    }

    /**
     * Names that are null, empty or shorter than 4 characters go straight to the default image. A
     * file found locally is shown and any retry timer is stopped. Otherwise one 3-second timer is
     * scheduled, and on the UI thread it queues a download, redraws and calls this method again.
     * This repeats every 3 seconds until the file appears. Cancelling first keeps at most one
     * retry pending.
     */
    private void verificaExistenciaBackground(final String nome_arquivo) {
        if (nome_arquivo == null || nome_arquivo.equals("") || nome_arquivo.length() < 4) {
            setBackground();
            return;
        }

        File f = new File("/data/data/dorvelio.ind/" + nome_arquivo);
        // A directory also counts as found here, which stops the retries, while setBackground
        // rejects directories and shows the default image.
        if (f.isFile() || f.isDirectory()) {
            setBackground(); // encontrou o arquivo local

            if (timer_logomarca != null)
                timer_logomarca.cancel();
        }else{
            if (timer_logomarca != null)
                timer_logomarca.cancel();
            timer_logomarca = new Timer();
            timer_logomarca.schedule(new TimerTask(){

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // gera o arquivo da fila de download
                            geraArquivoFromName(nome_arquivo, 13, "Background", ImobiliariaSelecionada.id, ImobiliariaSelecionada.usuario);
                            setBackground();
                            verificaExistenciaBackground(nome_arquivo);
                        }
                    });
                }
            }, 3000);
        }

        // Past the early return this always runs, so a missing file shows the default image right
        // away while the download is pending.
        setBackground();
    }

    /**
     * Builds an Arquivo record with the given category and title, using the name as both title and
     * file name. It then starts the download, and any failure is only logged.
     */
    private void geraArquivoFromName(String nome, int categoria, String categoria_titulo, Long imobiliaria_id, String usuario_email) {
        Arquivo logo = new Arquivo();

        logo.categoria = categoria;
        logo.categoriaTitulo = categoria_titulo;
        logo.imobiliaria_id = imobiliaria_id;
        logo.usuario = usuario_email;

        logo.titulo = nome;
        logo.nome_arquivo = nome;

        // realiza o download do da imagem
        try {
            downloadFromUrl(logo);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The URL is the files base from Constants plus the file name, and it is written to the same
     * data-directory path that setBackground reads. The download runs asynchronously; its
     * completion only logs errors, and the new file is noticed by the retry timer in
     * verificaExistenciaBackground.
     */
    public void downloadFromUrl(Arquivo arquivo) throws SocketTimeoutException {
        try {
            File file = new File("/data/data/dorvelio.ind/" + arquivo.nome_arquivo);
            final String downloadUrl = Constants.getAPI_FILES_DIR(this) + arquivo.nome_arquivo;

            Ion.with(this).load(downloadUrl).write(file)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            if (e != null)
                                e.printStackTrace();
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            System.gc();
        }
    }

    @Override
    public void starSincronizaImobiliariasTask() {
        try {
            AtualizaImobiliariasTask loginService = new AtualizaImobiliariasTask(MainActivity.this, usuario, true);
            loginService.execute();
            detachPainelFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // se o usuario acessou outras telas considerar o acesso único
    @Override
    public void startActivity(Intent intent) {
        // Every launch from here, including the home intent in onBackPressed and the main screen,
        // clears the flag that save_log checks.
        BeViewCache.getApplication(this).setSalvar_log(false);
        super.startActivity(intent);
    }

    /**
     * The first call, with no stored date, inserts a log at once and records the time. Later calls
     * act only more than 10 minutes (600000 ms) after the stored time. Then a log is inserted only
     * if the flag is set and both agency and user exist; otherwise the flag is set so the next
     * eligible resume logs. Example: logged at t=0; a resume at t=5 min does nothing; at t=12
     * after a startActivity cleared the flag, the flag is set; at t=13 the log is inserted.
     */
    private void save_log() {
        Date old_date = BeViewCache.getApplication(this).getDateLog();
        Date new_date = new Date();

        if (old_date != null) {
            old_date = new Date(old_date.getTime() + 10 * 60 * 1000);
            if (new_date.after(old_date)) {
                if (BeViewCache.getApplication(this).isSalvar_log() && ImobiliariaSelecionada != null && usuario != null) {
                    BeViewCache.getApplication(this).setDateLog(new Date());
                    DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), ImobiliariaSelecionada, usuario);
                    daoLogUse.insertLogUse();
                    BeViewCache.getApplication(this).setSalvar_log(false);
                } else {
                    BeViewCache.getApplication(this).setSalvar_log(true);
                }
            }
        } else {
            BeViewCache.getApplication(this).setDateLog(new Date());
            DAOLogUse daoLogUse = new DAOLogUse(getBaseContext(), ImobiliariaSelecionada, usuario);
            daoLogUse.insertLogUse();
            BeViewCache.getApplication(this).setSalvar_log(false);
        }
    }

    /**
     * Queries the license service by URL-encoded email. In the "real_estate_udid" object, only the
     * entry whose key equals the selected agency id and whose value is an object is used, and the
     * loop stops after it. A past udid_expiration_date marks the license expired and shows the
     * notice. Any other outcome for that entry opens the main screen. With a request error or no
     * matching key, nothing happens and the progress bar stays visible.
     */
    private void getUdidPermission(Usuario user) {
        try {
            String urlVerifica_UDID = "http://license-api.example/real-estate-udid?email=" + URLEncoder.encode(String.valueOf(user.email), "UTF-8");

            Ion.with(getBaseContext())
                    .load("GET", urlVerifica_UDID)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception erro, String resultado) {
                            try {
                                if (erro == null) {
                                    JSONObject jObj = new JSONObject(resultado).getJSONObject("real_estate_udid");
                                    Iterator<?> keys = jObj.keys();

                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        if (jObj.get(key) instanceof JSONObject) {
                                            // getString on an object value returns its JSON text,
                                            // which is parsed again into object2.
                                            String imobiliaria = jObj.getString(key);
                                            JSONObject object2 = new JSONObject(imobiliaria);

                                            if (String.valueOf(ImobiliariaSelecionada.id).equals(key)) {
                                                String dataAtual = Constants.dateFormat.format(new Date());
                                                // Formatting and reparsing today with the same
                                                // format brings it to that format's precision before
                                                // comparing with the expiry date.
                                                Date atual = Constants.dateFormat.parse(dataAtual);

                                                try {
                                                    if (object2.getString("udid_expiration_date") != null) {
                                                        Date vencimento = Constants.dateFormat.parse(object2.getString("udid_expiration_date"));
                                                        if (atual.after(vencimento)) {
                                                            BeViewCache.getApplication(getBaseContext()).setLicenca_usuario_vencida(true);
                                                            attachAvisoLicencaFragmentFragment();
                                                        } else {
                                                            loadThreadTelaPrincipal();
                                                        }
                                                    } else {
                                                        loadThreadTelaPrincipal();
                                                    }
                                                } catch (Exception ee) {
                                                    loadThreadTelaPrincipal();
                                                    ee.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes all stored license-validity records and clears the cached expired flag, so the next
     * verificaValidadeLicenca returns "liberada" without another remote check. It then opens the
     * main screen.
     */
    private void loadThreadTelaPrincipal() {
        DAOLicenseValidity daoLicenseValidity = new DAOLicenseValidity();
        daoLicenseValidity.deleteAllLicenseValidity();
        BeViewCache.getApplication(getBaseContext()).setLicenca_usuario_vencida(false);

        iniciaTelaPrincipal();
    }
}
