package dorvelio.ind.utility;

import dorvelio.ind.models.LogUse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serializes a list of LogUse records with Jackson into one string holding a list of JSON objects.
 */
public class LogJSON {
	private List<LogUse> list = new ArrayList<LogUse>();
	
	
	
	public LogJSON(List<LogUse> list){
		this.list = list;
	}
	
	public String geraJSONLog(){
		List<String> lista = new ArrayList<String>(); 
		
		for(LogUse uselog: list){
			lista.add(converterParaJson(uselog));
		}
		
		// List.toString wraps the items in brackets and separates them with ", ", giving "[{...},
		// {...}]". An empty list gives "[]", and a record that fails to serialize appears as null.
		return lista.toString();
	}

	private String converterParaJson(LogUse uselog) {
		String jsonInString = null;

		try{
			ObjectMapper mapper = new ObjectMapper();
			jsonInString = mapper.writeValueAsString(uselog); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return jsonInString;
	}
}
