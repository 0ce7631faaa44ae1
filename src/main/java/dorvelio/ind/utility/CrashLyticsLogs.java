/*
 * Sends usage analytics through the Crashlytics Answers API: content views, searches, filters,
 * logins, sign-ups and shares. Each method builds one event, fills in the attributes it needs and
 * logs it. Any exception raised while logging is printed and not passed on, so the calling screen
 * keeps working. The stored context is only used to read localized attribute labels from
 * resources, in the search and login events.
 */
package dorvelio.ind.utility;

import android.content.Context;

import dorvelio.ind.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;

public class CrashLyticsLogs {

	/**
	 * Needed only for resource lookups; the event calls themselves do not use it.
	 */
	private Context ctx;

	public CrashLyticsLogs(Context c){
		this.ctx = c;
	}

	//Salvar LOG (Contents View)
	public void saveLogContentViewID(String tipo, String categoria){
		try{
			// Category and type are merged into one id, so tipo "Casa" with categoria "Venda" is
			// logged as "Casa - Venda".
			Answers.getInstance().logContentView(new ContentViewEvent()
			.putContentId(tipo  + " - " + categoria));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Contents View)
	public void saveLogContentViewName(String nomeImovel){
		try{
			Answers.getInstance().logContentView(new ContentViewEvent()
			.putContentName(nomeImovel));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Contents View)
	public void saveLogContentViewType(String tipo){
		try{
			Answers.getInstance().logContentView(new ContentViewEvent()
			.putContentType(tipo));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Busca)
	public void saveLogSearch(String categoria, String tipo, String construtora, String cidade, String bairro, String dormitorios, String suites){
		try{
			// Every attribute key is fixed text except the bedrooms key, which comes from a string
			// resource and so follows the device language.
			Answers.getInstance().logSearch(new SearchEvent()
			.putCustomAttribute("Categoria", categoria)
			.putCustomAttribute("Tipo", tipo)
			.putCustomAttribute("Construtora", construtora)
			.putCustomAttribute("Cidade", cidade)
			.putCustomAttribute("Bairro", bairro)
			.putCustomAttribute(ctx.getResources().getString(R.string.dormitorios), dormitorios)
			.putCustomAttribute("Suites", suites));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Busca FAV)
	public void saveLogSearchFav(){
		try{
			// A favorites search carries no filter values, only this single fixed marker
			// attribute.
			Answers.getInstance().logSearch(new SearchEvent()
			.putCustomAttribute("Favoritos", "Favoritos"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Filtro)
	public void saveLogFilter(String nome){
		try{
			// Unlike the full search above, a filter is logged as the query text rather than as
			// custom attributes.
			Answers.getInstance().logSearch(new SearchEvent()
			.putQuery(nome));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Login)
	public void saveLogLogin(String email, boolean sucesso){
		try{
			// The method name is fixed, success comes from the caller, and the email is attached
			// under a localized key.
			Answers.getInstance().logLogin(new LoginEvent()
			.putMethod("Login")
			.putSuccess(sucesso)
			.putCustomAttribute(ctx.getResources().getString(R.string.usuario), email));
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	//Salvar LOG (Singup)
	public void saveLogSingUp(){
		try{
			// Sign-up is always reported as successful; nothing here records a failed attempt.
			Answers.getInstance().logSignUp(new SignUpEvent()
			.putMethod("Sing Up")
			.putSuccess(true));
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

	///////////////////// COMPARTILHAR /////////////////////////
	public void saveLogSelectShare(String tipo){
		try{
			// The "Normal" content id separates ordinary shares from the favorites shares logged
			// below under "Favoritos".
			Answers.getInstance().logShare(new ShareEvent()
			.putContentType(tipo)
			.putContentId("Normal"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//Salvar LOG (Share)
	public void saveLogShare(String metodo){
		try{
			// Records the channel the user shared through, as the method, keeping the same
			// "Normal" id as the selection event.
			Answers.getInstance().logShare(new ShareEvent()
			.putMethod(metodo)
			.putContentId("Normal"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	////////////////////////////////////////////////////////

	///////////////////// COMPARTILHAR FAV /////////////////////////
	public void saveLogShareFav(String content){
		try{
			// Here the content argument goes in as the share method.
			Answers.getInstance().logShare(new ShareEvent()
			.putMethod(content)
			.putContentId("Favoritos"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void saveLogSelectShareFav(String channel){
		try{
			// The channel goes in as the content name, not the method as in the other share
			// events.
			Answers.getInstance().logShare(new ShareEvent()
			.putContentName(channel)
			.putContentId("Favoritos"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	////////////////////////////////////////////////////////
}
