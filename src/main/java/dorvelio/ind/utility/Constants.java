/*
 * Holds the app's shared constants: logging tags, service endpoints, storage paths, filter codes
 * and media category codes. It also has helpers that build endpoint URLs from the base URL the
 * application object returns at runtime. Static URL fields that concatenate BASE_URL capture its
 * value when the class loads, while each get... helper reads the current base URL on every call.
 * So if BASE_URL is reassigned later, only the helpers follow the change. The class has only
 * static members and cannot be instantiated.
 */
package dorvelio.ind.utility;

import android.content.Context;
import android.os.Environment;

import dorvelio.ind.BeViewCache;

import java.text.SimpleDateFormat;

public class Constants {
	
	public static final boolean DEBUG = true;
	
	public static final String LOGCAT_GENERAL = "Rafael";
	public static final String LOGCAT_DATABASE = "Database";
	public static final String LOGCAT_DOWNLOADER = "Downloader";
	
	/**
	 * Not final, unlike the derived endpoints below, which copied its value once during class
	 * initialization.
	 */
	public static String BASE_URL = "http://gerenciador.example/";
	public static String BASE_URL_DEVELOP = "http://homologa-gerenciador.example/";
	public static String BASE_URL_NORMAL = "http://gerenciador.example/";
	public static String API_ACESSO = "http://logacesso.example/?";
	public static String API_BASE_LOG_ACESSO = "http://logacesso.example/?";
	public static String API_LOG_ACESSO_HOMOLOGA = "http://homologa-logacesso.example/?";
	public static String API_COMPARTILHAR = "http://imoveis.example/?content=";
	public static String API_BASE_COMPARTILHAR = "http://imoveis.example/?content=";
	public static String API_COMPARTILHAR_HOMOLOGA = "http://homologa-imoveis.example/?content=";
	/**
	 * Built from BASE_URL at class load, so it keeps the production prefix even if the runtime
	 * base URL differs.
	 */
	public static final String API_IMOBILIARIA_BY_LICENCA_EMAIL = BASE_URL + "api/getImobiliariasIdByEmail/";
	public static final String API_SYNCHRONIZATION = "http://mega.example/log/synchronization";
	public static final String API_LOG_USE = "http://mega.example/user/use-log";
	public static final String API_POST_REALTY_SHARED = "http://mega.example/realty/share";
	public static final String API_POST_REALTY_SHARED_HOMOLOGA = "http://homologa-mega.example/realty/share";
	public static final String API_GET_UDID = BASE_URL + "udids/get?";
	public static final String API_REAL_ESTATE_UDID = "http://mega.example/real-estate-udid?";
	public static final String API_VERSION = "http://version.example";
	public static final String APP_DIR = "/data/data/dorvelio.ind/";
	/**
	 * One formatter instance shared by every caller; the pattern gives 24-hour timestamps with
	 * second precision.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Resolved once when the class loads: the external storage root followed by the "Fechou"
	 * folder, which the two paths below extend.
	 */
	public static final String APP_DIR_EXTERNO = Environment.getExternalStorageDirectory()+"/Fechou/";
	
	public static final String APP_DIR_IMGS_PANORAMICAS = APP_DIR_EXTERNO + "images/";
	public static final String APP_DIR_TEMP = APP_DIR_EXTERNO + "Temp/";

	
	
	public static final String DEFAULT_RETURN = "Erro na Api dados n\u0413\u0408o encontrados";
	public static final String DEFAULT_RETURN_JSON = "[[]]";
	
	public static final String PREFERENCIAS = "Pref";
	
	/**
	 * Filter codes; favorites use 99, outside the 1 to 8 range of the attribute filters.
	 */
	public static final int FILTRO_FAVORITO = 99;
	public static final int FILTRO_CATEGORIA = 1;
	public static final int FILTRO_TIPO = 2;
	public static final int FILTRO_CONSTRUTORA = 3;
	public static final int FILTRO_CIDADE = 4;
	public static final int FILTRO_BAIRRO = 5;
	public static final int FILTRO_QUARTOS = 6;
	public static final int FILTRO_SUITES = 7;
	public static final int FILTRO_MINHA_CASA_MINHA_VIDA = 8;
	
	/**
	 * Also frozen with the class-load value of BASE_URL; the id to query is appended by the
	 * caller.
	 */
	public static final String API_UPDATED_AT = BASE_URL + "imobiliarias/updated_at?id=";
	
	/**
	 * Media category codes. The values 12, 13 and 14 are each shared by two names, so a value
	 * alone cannot tell those pairs apart. A switch also cannot list both names of a pair as case
	 * labels.
	 */
	public static final int CATEGORIA_FOTOS = 1;
	public static final int CATEGORIA_FOTOS_OBRA = 2;
	public static final int CATEGORIA_PANORAMICAS = 3;
	public static final int CATEGORIA_VIDEOS = 4;
	public static final int CATEGORIA_PLANTAS_IMG = 5;
	public static final int CATEGORIA_PLANTAS_PDF = 6;
	public static final int CATEGORIA_PDF_PRECOS = 7;
	public static final int CATEGORIA_PDF_DIVERSOS = 8;
	public static final int CATEGORIA_PDF_MEMORIAL = 9;
	public static final int CATEGORIA_PDF_DISPONIBILIDADE = 10;
	public static final int CATEGORIA_PDF_AREAS = 11;
	public static final int CATEGORIA_VIDEO_YOUTUBE = 12;
	public static final int CATEGORIA_LOGOMARCA = 12;
	public static final int CATEGORIA_LOGOMARCA_REDUZIDA = 13;
	public static final int CATEGORIA_FOLDER = 13;
	public static final int CATEGORIA_PDF_FOLDER = 14;
	public static final int CATEGORIA_LOGOMARCA_COM_FUNDO = 14;
	public static final int CATEGORIA_LOGOMARCA_BACKGROUND = 15;
	
	/**
	 * Reads the base URL from the application object on each call, so the files path follows
	 * whichever server is active.
	 */
	public static String getAPI_FILES_DIR(Context context){
		return BeViewCache.getApplication(context).getBASE_URL() + "files/";
	}
	
	/**
	 * Any base URL other than the exact normal one, including the develop URL, selects the
	 * homologation share endpoint.
	 */
	public static String getApiPostRealtyShare(Context context){
		String baseUrl = BeViewCache.getApplication(context).getBASE_URL();
		if(baseUrl.equals(BASE_URL_NORMAL)){
			return API_POST_REALTY_SHARED;
		}else{
			return API_POST_REALTY_SHARED_HOMOLOGA;
		}
	}
	
	public static String getImobiliarias(Context context){
		return BeViewCache.getApplication(context).getBASE_URL() + "api/getAllImobiliariaWindows/";
	}
	
	public static String getImobiliaria(Context context){
		return BeViewCache.getApplication(context).getBASE_URL() + "api/getImobiliaria/";
	}
	
	public static String getRegistrarse(Context context){
		return BeViewCache.getApplication(context).getBASE_URL() + "api/addClienteContatoApp/chave/";
	}
	
	public static String getImoveis(Context context){
		return BeViewCache.getApplication(context).getBASE_URL() + "api/getallimoveiswindows/";
	}
	
	/**
	 * Asks the package manager for this package's own info; the broad throws clause covers the
	 * lookup failing.
	 */
	public static String getDataDir(Context context) throws Exception {
	    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
	}
	
	
	
	private Constants() {
	}
	
	
}
