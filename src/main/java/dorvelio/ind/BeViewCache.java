/*
 * Holds the process-wide shared state of the app as an Application subclass, so activities,
 * fragments and services reach one instance through getApplication and read or replace its fields.
 * onCreate runs once per process before any component: it sets up crash reporting, the default
 * Realm configuration, three typefaces and the app's directories, empties the temp directory, and
 * then configures the global ImageLoader. The rest is mostly plain get/set state: the current
 * property and agency, per-category file lists, weak references to live screens, server URLs and
 * UI flags. setArquivos also builds a panoramic list as Arquivo entries. All of it lives only in
 * memory and is lost when the process ends.
 */
package dorvelio.ind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import dorvelio.ind.fragments.PainelGerenciadorFragment;
import dorvelio.ind.fragments.PainelSincroniaFragment;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.EstruturaVersion;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.utility.Constants;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeViewCache extends MultiDexApplication {
    private Typeface tfLight, tfRegular, tfBold;
    /**
     * Each list stays null until a setter assigns it, so getters can return null before the first
     * load.
     */
    private List<Arquivo> listaPlantas, listaFotos, listaTabelas, listaVideos, listaFolders, listaFoldersPDF, listaPlantasPDF, listaFotosObra,
            listaPanoramicasArquivos;
    private List<Panoramica> listaPanoramicas;
    /**
     * Weak references let activities and fragments be collected while this long-lived object still
     * points at them; callers must check both the reference and its get() for null.
     */
    private WeakReference<MainActivity> mainReference;
    private WeakReference<PainelSincroniaFragment> sincroniaFragmentReference;
    private WeakReference<PainelGerenciadorFragment> gerenciadorFragmentReference;
    private WeakReference<TelaDetalhesImovelActivity> telaDetalhesReference;

    /**
     * The only list created eagerly, so its getter never returns null; callers change this live
     * list directly.
     */
    private List<Arquivo> listaArquivosCompartilhar = new ArrayList<Arquivo>();
    private Imovel imovelAtual;
    private Imobiliaria imobiliariaAtual;
    private String usuario;
    /**
     * Start from the Constants values and can be overridden at runtime through the setters;
     * Constants itself is not changed.
     */
    private String BASE_URL = Constants.BASE_URL; // constants file
    private String BASE_LOG_ACESSO = Constants.API_BASE_LOG_ACESSO; // constants file
    private String BASE_COMPARTILHAR = Constants.API_BASE_COMPARTILHAR; // constants file
    private EstruturaVersion estruturaVersion;

    private boolean externalIntent = false, sincronizando = false;
    private int pagerViewPosition = 0;

    /**
     * Name of the panel to show, defaulting to the welcome panel until setDisplay_panel replaces
     * it.
     */
    private String display_panel = "boas_vindas";
    private Parcelable state;
    private ImageLoaderConfiguration cacheConfig;
    private Date dias_sem_acesso, dateLog;
    private boolean salvar_log, ajustar_lista = false;
    private String suporte_descricao, suporte_pergunta;

    /**
     * Public as well as exposed through its getter and setter, so direct writes and setter calls
     * change the same value.
     */
    public boolean licenca_usuario_vencida = false;
    private boolean isPhone = false;

    public boolean isAjustar_lista() {
        return ajustar_lista;
    }
    public void setAjustar_lista(boolean ajustar) {
        ajustar_lista = ajustar;
    }

    public List<Arquivo> getListaPanoramicasArquivos(){ return listaPanoramicasArquivos; };
    public void setListaPanoramicasArquivos(List<Arquivo> panoramicas){
        listaPanoramicasArquivos = panoramicas;
    }

    public Parcelable getState() {
        return state;
    }

    public void setState(Parcelable state) {
        this.state = state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // debuggable(true) turns on Crashlytics debug output for every build that runs this code.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)           // Enables Crashlytics debugger
                .build();

        Fabric.with(fabric);

        MultiDex.install(this);
        // Registers the default configuration, so any later Realm.getDefaultInstance() call in the
        // app uses it.
        RealmConfiguration config = new RealmConfiguration.Builder(this).build();

        Realm.setDefaultConfiguration(config);

        // The three loads share one try, so a failure stops the ones after it. If the bold font
        // fails, all three stay null; the light typeface is read from the Medium font file.
        try {
            tfBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
            tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Directories are created and temp is emptied before the image loader is set up; the
        // return value is ignored.
        filesHandler();

        try {
            // cria config default e especifica para a galeria e demais telas
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.sem)
                    .showImageOnFail(R.drawable.sem)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(50)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
            // Worked numbers: the disk cache is 150*1024*1024 = 157,286,400 bytes, file names are
            // MD5 hashes of the URI, thread priority is 5-2 = 3, and 20% of the app's available
            // memory goes to the memory cache, which holds images decoded to at most 320x190.
            cacheConfig =
                    new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .defaultDisplayImageOptions(defaultOptions)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(150*1024*1024) // 150 Mb disco
                    .memoryCacheSizePercentage(20)
                    .memoryCacheExtraOptions(320,190)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            // Must run before any ImageLoader.getInstance() display call; if building the options
            // throws, the loader is left uninitialised.
            ImageLoader.getInstance().init(cacheConfig);
        }catch (Exception e){ e.printStackTrace(); }
    }

    public Date getDateLog(){
        return dateLog;
    }
    public void setDateLog(Date date){
        dateLog = date;
    }

    public boolean isSalvar_log(){
        return salvar_log;
    }
    public void setSalvar_log(boolean salvar){
        salvar_log = salvar;
    }

    /**
     * The setter only stores the value; it does not re-initialise ImageLoader, which keeps the
     * configuration passed in onCreate.
     */
    public ImageLoaderConfiguration getCacheConfig(){ return cacheConfig; }
    public void setCacheConfig(ImageLoaderConfiguration config){
        cacheConfig = config;
    }

    // Creates the directories required for app usage
    private int filesHandler(){
        try {
            File file = new File(Constants.APP_DIR_EXTERNO);
            if (!file.exists()) {
                file.mkdirs();
                file = new File(Constants.APP_DIR_EXTERNO+".nomedia");
                file.createNewFile();
            }

            // Temp file directory
            file = new File(Constants.APP_DIR_TEMP);
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(Constants.APP_DIR_IMGS_PANORAMICAS);
            if (!file.exists()) {
                file.mkdirs();
            }

            // Limpa a pasta temp toda vez que o aplicativo é iniciado
            clearTempFiles(Constants.APP_DIR_TEMP);
        }catch(Exception e){ e.printStackTrace(); }
        return 1;
    }

    /**
     * Clear arquivos temporarios
     * @param dirName Directory's path name
     */
    private void clearTempFiles(String dirName){
        // Deletes only the direct entries of the directory; File.delete fails on non-empty
        // subdirectories, so those remain. listFiles returns null when the path is not a readable
        // directory, and the method then does nothing.
        File dir = new File(dirName);
        File[] temps = dir.listFiles();
        if (temps == null) return;
        for (File temp: temps){
            temp.delete();
        }
    }

    public boolean getIsPhone(){
        return isPhone;
    }
    public void setIsPhone(boolean valor){
        isPhone = valor;
    }

    public WeakReference<TelaDetalhesImovelActivity> getTelaDetalhesReference(){
        return telaDetalhesReference;
    }

    public void setTelaDetalhesReference(WeakReference<TelaDetalhesImovelActivity> reference){
        telaDetalhesReference = reference;
    }
    /**
     * Must follow setTelaDetalhesReference: a null field raises a NullPointerException here,
     * because nothing catches it.
     */
    public void clearTelaDetalhesReference(){
        telaDetalhesReference.clear();
        telaDetalhesReference = null;

        // Requests garbage collection of unreferenced objects
        System.gc();
    }

    public WeakReference<MainActivity> getMainReference() {
        return mainReference;
    }

    public void setMainReference(WeakReference<MainActivity> reference) {
        mainReference = reference;
    }

    /**
     * Unlike the other clear methods, this one tolerates a null field, because the catch absorbs
     * the NullPointerException before the field is set to null.
     */
    public void clearMainReference() {
        try {
            mainReference.clear();
        }catch(Exception e){ e.printStackTrace(); }

        mainReference = null;

        System.gc();
    }

    /**
     * Returns null, and does not throw, when the context's application is not a BeViewCache or
     * when context is null.
     */
    public static BeViewCache getApplication(Context context) {
        BeViewCache cache = null;
        try {
            cache = (BeViewCache) context.getApplicationContext();
        }catch(Exception e){ e.printStackTrace(); }
        return cache;
    }

    public void setPainelSincReference(WeakReference<PainelSincroniaFragment> Reference){
        sincroniaFragmentReference = Reference;
    }

    public WeakReference<PainelSincroniaFragment> getPainelSincReference(){
        return sincroniaFragmentReference;
    }

    public void setPainelGerenciadorReference(WeakReference<PainelGerenciadorFragment> Reference){
        gerenciadorFragmentReference = Reference;
    }

    public WeakReference<PainelGerenciadorFragment> getPainelGerenciadorReference(){
        return gerenciadorFragmentReference;
    }

    /**
     * Same precondition as clearTelaDetalhesReference: the reference must have been set first, or
     * this throws.
     */
    public void clearPainelSincReference(){
        sincroniaFragmentReference.clear();
        sincroniaFragmentReference = null;

        // Requests garbage collection of unreferenced objects
        System.gc();
    }

    /**
     * Lists are stored by reference, not copied. Panoramic items are mirrored as Arquivo entries
     * with categoria 3, using the front image as the file name. When Panoramicas is null or empty,
     * listaPanoramicasArquivos is left empty.
     */
    public void setArquivos(List<Arquivo> Fotos, List<Arquivo> Plantas, List<Arquivo> Tabelas, List<Arquivo> Videos, List<Arquivo> PlantasPDF, List<Arquivo> FotosObra, List<Panoramica> Panoramicas ) {
        listaFotos = Fotos;
        listaTabelas = Tabelas;
        listaPlantas = Plantas;
        listaVideos = Videos;
        listaPlantasPDF = PlantasPDF;
        listaFotosObra = FotosObra;
        listaPanoramicas = Panoramicas;
        // Always a new list, so a list returned earlier by getListaPanoramicasArquivos keeps its
        // old contents. For example, two Panoramica items give two Arquivo entries in the same
        // order, each carrying its own titulo, imovel_id and front image.
        listaPanoramicasArquivos = new ArrayList<Arquivo>();
        if(listaPanoramicas != null && listaPanoramicas.size() > 0) {
            for( int x = 0; x < listaPanoramicas.size(); x++ ){
                Arquivo arq = new Arquivo();
                arq.titulo = listaPanoramicas.get(x).titulo;
                arq.imovel_id = listaPanoramicas.get(x).imovel_id;
                arq.nome_arquivo = listaPanoramicas.get(x).front;
                arq.categoria = Constants.CATEGORIA_PANORAMICAS;
                listaPanoramicasArquivos.add(arq);
            }
        }
    }

    public void setFolders(List<Arquivo> Folders) {
        try {
            // Empties the old list before replacing it, which also empties any copy a caller got
            // from getFolders, unless Folders is that same instance. On the first call the field
            // is null, and the exception is caught.
            if (listaFolders != Folders)
                listaFolders.clear();
        }catch(Exception e){ e.printStackTrace(); }

        listaFolders = Folders;

    }

    /**
     * Behaves like setFolders for the PDF folder list: it empties the old list unless it is the
     * same instance, and the null field on the first call is absorbed by the catch.
     */
    public void setFoldersPDF(List<Arquivo> Folders) {
        try {
            if (listaFoldersPDF != Folders)
                listaFoldersPDF.clear();
        }catch(Exception e){ e.printStackTrace(); }
        listaFoldersPDF = Folders;

    }

    public List<Arquivo> getFolders() {
        return listaFolders;
    }

    public List<Arquivo> getFoldersPDF() {
        return listaFoldersPDF;
    }

    /**
     * Replaces only this list; the panoramic list that setArquivos built is not touched.
     */
    public void setPlantas(List<Arquivo> Plantas) {
        listaPlantas = Plantas;
    }

    public void setFotos(List<Arquivo> Fotos) {
        listaFotos = Fotos;
    }


    public List<Arquivo> getPlantas() {
        return listaPlantas;
    }

    public List<Arquivo> getPlantasPDF() { return listaPlantasPDF;
    }

    public List<Arquivo> getFotos() {
        return listaFotos;
    }

    public List<Arquivo> getFotosObra() { return listaFotosObra;
    }

    public List<Arquivo> getTabelas() {
        return listaTabelas;
    }

    public List<Arquivo> getVideos() {
        return listaVideos;
    }

    public List<Panoramica> getPanoramicas() {
        return listaPanoramicas;
    }

    /**
     * Returns the live list, so items added here by one screen are visible to every other holder
     * of this object.
     */
    public List<Arquivo> getListaArquivosCompartilhar() {
        return listaArquivosCompartilhar;
    }

    public void setImovel(Imovel imv) {
        imovelAtual = imv;
    }

    public Imovel getImovel() {
        return imovelAtual;
    }

    public void setImobiliaria(Imobiliaria imb) {
        imobiliariaAtual = imb;
    }

    public Imobiliaria getImobiliaria() {
        return imobiliariaAtual;
    }

    public void setExternalIntent(boolean b) {
        externalIntent = b;
    }

    public boolean getExternalIntent() {
        return externalIntent;
    }

    public void setSincronizando(boolean b) {
        sincronizando = b;
    }

    public boolean getSincronizando() {
        return sincronizando;
    }

    public void setUsuario(String user) {
        usuario = user;
    }

    public String getUsuario() {
        return usuario;
    }

    public Typeface getTypefaceLight() {
        return tfLight;
    }

    public Typeface getTypefaceRegular() {
        return tfRegular;
    }

    public Typeface getTypefaceBold() {
        return tfBold;
    }

    public void setPagerViewPosition(int pos) {
        pagerViewPosition = pos;
    }

    public int getPagerViewPosition() {
        return pagerViewPosition;
    }

    public String getBASE_URL() {
        return BASE_URL;
    }

    public String getBASE_LOG_ACESSO() {
        return BASE_LOG_ACESSO;
    }

    /**
     * Changes only this instance's value; a new process starts again from the Constants value.
     */
    public void setBASE_URL(String bASE_URL) {
        this.BASE_URL = bASE_URL;
    }

    public String getBASE_COMPARTILHAR() {
        return BASE_COMPARTILHAR;
    }

    public void setBASE_COMPARTILHAR(String BASE_COMPARTILHAR) {
        this.BASE_COMPARTILHAR = BASE_COMPARTILHAR;
    }

    public void setBASE_LOG_ACESSO(String url){
        this.BASE_LOG_ACESSO = url;
    }

    public EstruturaVersion getEstruturaVersion() {
        return estruturaVersion;
    }

    public void setEstruturaVersion(EstruturaVersion estruturaVersion) {
        this.estruturaVersion = estruturaVersion;
    }

    public String getDisplay_panel(){
        return display_panel;
    }

    public void setDisplay_panel(String panel_name){
        display_panel = panel_name;
    }

    public String getSuporte_descricao(){
        return suporte_descricao;
    }

    public void setSuporte_descricao(String suporte_desc){
        suporte_descricao = suporte_desc;
    }

    public String getSuporte_pergunta(){
        return suporte_pergunta;
    }

    public void setSuporte_pergunta(String suporte_quest){
        suporte_pergunta = suporte_quest;
    }

    /**
     * Also reflects direct writes to the public field.
     */
    public boolean isLicenca_usuario_vencida() {
        return licenca_usuario_vencida;
    }

    public void setLicenca_usuario_vencida(boolean licenca_usuario_vencida) {
        this.licenca_usuario_vencida = licenca_usuario_vencida;
    }
}
