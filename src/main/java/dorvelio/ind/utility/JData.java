package dorvelio.ind.utility;

import android.content.Context;

import dorvelio.ind.models.Usuario;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Makes a blocking HTTP request with Ion and turns the response into a string. A 200 returns the
 * body; 401, 204 and 403 return the status code as text; any other status returns an empty string.
 * Failures other than timeouts return "erro". Both Ion and socket timeouts are rethrown as
 * SocketTimeoutException, so callers can handle them apart from other errors.
 */
public final class JData {
	
	public static String readJson(String httpMethod, String baseUrl, Context ctx, Usuario user) throws java.net.SocketTimeoutException
	{
		String jsonLido = "";
		
		try {
				Response<String> retorno = null;
			    if(httpMethod.equals("POST")){
			    	// For POST, user must not be null; its email and password go as multipart
			    	// fields. The get() call blocks the calling thread until the response arrives.
			    	retorno = Ion.with(ctx).load(httpMethod, baseUrl).setMultipartParameter("email",user.email).setMultipartParameter("senha", user.senha).asString().withResponse().get();
			    }else{
			    	retorno = Ion.with(ctx).load(httpMethod, baseUrl).asString().withResponse().get();
			    }

			if(retorno.getHeaders().code() == 200){
				jsonLido = retorno.getResult();				
			}
			else if(retorno.getHeaders().code() == 401){
				jsonLido = "401";
			}
			else if(retorno.getHeaders().code() == 204){
				jsonLido = "204";
			}
			else if(retorno.getHeaders().code() == 403){
				jsonLido = "403";
			}
		} catch (Exception ex) {
			if(ex instanceof SocketTimeoutException){
				throw new SocketTimeoutException(ex.getMessage());
			}else if(ex instanceof TimeoutException){
				throw new SocketTimeoutException(ex.getMessage());
			}
			else{
				ex.printStackTrace();
				return "erro";
			}
		}
		finally
		{	
		    System.gc();
		}		
		return jsonLido;
	}
}
