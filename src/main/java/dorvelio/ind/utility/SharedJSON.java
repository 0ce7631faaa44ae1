/*
 * Builds the JSON payloads sent when property files are shared. Each call fills an EstruturaShared
 * with the device id, the property id, visibility flags and lists of file or panorama ids, then
 * serializes it with Jackson. The single-property constructor feeds geraJSONCompartilhamento,
 * which sorts a caller-chosen file list by category in memory. The list constructor feeds
 * geraJSONCompartilhamentoFaavoritos, which queries the Repositorio per property and category
 * according to the flags of an EstruturaCompartilhamentoFavoritos. Both paths set the share
 * destination last and end in converterParaJson.
 */
package dorvelio.ind.utility;

import android.content.Context;

import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.ArquivoShared;
import dorvelio.ind.models.EstruturaCompartilhamentoFavoritos;
import dorvelio.ind.models.EstruturaShared;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Panoramica;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class SharedJSON {

	private Imovel imovel;
	private List<Imovel> listaImoveis = new ArrayList<Imovel>();
	private Context ctx;
	private Repositorio rep;
	private String uduid_id = "";
	private String share_destination = "";
	private static String result;

	/**
	 * Single-property form. uduid_id must hold a decimal number, because every payload passes it
	 * to Long.valueOf, which throws NumberFormatException for non-numeric text.
	 */
	public SharedJSON (Context context, Imovel imv, String uduid_id, String share_destination){

		this.ctx = context;
		this.imovel = imv;
		this.uduid_id = uduid_id;
		this.rep = new Repositorio(ctx);
		this.share_destination = share_destination;

	}

	/**
	 * Favorites form for several properties. The list reference is stored as given, so later
	 * changes the caller makes to it show up in the next geraJSONCompartilhamentoFaavoritos call.
	 */
	public SharedJSON (Context context, List<Imovel> listaImoveis, String uduid_id, String share_destination) {
		this.ctx = context;
		this.listaImoveis = listaImoveis;
		this.uduid_id = uduid_id;
		this.rep = new Repositorio(ctx);
		this.share_destination = share_destination;
	}
	
	/**
	 * Returns one JSON string per property, in list order. An empty list yields an empty result,
	 * and an entry is null when serializing that property failed.
	 */
	public List<String> geraJSONCompartilhamentoFaavoritos(EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos) {
		List<String> listaJsonfavoritos = new ArrayList<String>();
		
		for (Imovel imv: listaImoveis) {
			listaJsonfavoritos.add(carregaListaArquivosJSON(imv,estruturaCompartilhamentoFavoritos));
		}
		
		return listaJsonfavoritos;
		
	}

	/**
	 * Reads the imovel field, so it only has a property to work on after the single-property
	 * constructor. The list constructor leaves that field null.
	 */
	public String geraJSONCompartilhamento (List<Arquivo> arquivos_compartilhar,boolean ficha_tecnica,boolean valor, boolean endereco) {
		
		
			return carregaArquivosJSON(imovel, arquivos_compartilhar, ficha_tecnica, valor, endereco);
		
	}
	
	
	/**
	 * Splits the chosen files into buckets by categoria, then appends their ids in a fixed order:
	 * listaFotos, listaPlantas, panoramas, listaVideos, listaTabelas, listaFolder. The three
	 * booleans map straight to the technical-info, price and address flags, and expirationDate is
	 * always sent empty.
	 */
	public String carregaArquivosJSON(Imovel imv,List<Arquivo> arquivos_compartilhar,boolean ficha_tecnica,boolean valor, boolean endereco) {
		EstruturaShared estruturaShared = new EstruturaShared();
		List<ArquivoShared> lista_id_aux = new ArrayList<>();
		List<Arquivo> listaFotos = new ArrayList<Arquivo>();
		List<Arquivo> listaPlantas = new ArrayList<Arquivo>();
		List<Arquivo> listaTabelas = new ArrayList<Arquivo>();
		List<Arquivo> listaVideos = new ArrayList<Arquivo>();
		List<Arquivo> listaPanoramicas = new ArrayList<Arquivo>();
		List<Arquivo> listaFolder = new ArrayList<Arquivo>();
		estruturaShared.expirationDate = "";
        estruturaShared.udid_id = Long.valueOf(this.uduid_id);
        estruturaShared.realty_id = imv.id;

		
		estruturaShared.showTechnicalInfo = ficha_tecnica;
        
        estruturaShared.showAddress = endereco;
        
        estruturaShared.showSellingPrice = valor;

  	    boolean youtube = false;
  	    
    	// Branch order decides the bucket. Any categoria not matched by the earlier branches and
    	// not one of the two folder categories falls into listaTabelas, so a new category constant
    	// lands among the tables unless it gets its own branch.
    	for (int i = 0; i < arquivos_compartilhar.size();i++) {
    		
    		if (arquivos_compartilhar.get(i).categoria == Constants.CATEGORIA_VIDEOS) {
    			listaFotos.add(arquivos_compartilhar.get(i));
    		} else if (arquivos_compartilhar.get(i).categoria == Constants.CATEGORIA_VIDEO_YOUTUBE) {
		    	// YouTube entries add no id. They only turn on showYoutube below, so several of
		    	// them have the same effect as one.
		    	youtube = true;
			} else if (arquivos_compartilhar.get(i).categoria == Constants.CATEGORIA_FOTOS) {
				listaFotos.add(arquivos_compartilhar.get(i));
		    } else if (arquivos_compartilhar.get(i).categoria == Constants.CATEGORIA_PLANTAS_IMG) {
		    	listaPlantas.add(arquivos_compartilhar.get(i));
		   	} else if (arquivos_compartilhar.get(i).categoria == Constants.CATEGORIA_PANORAMICAS) {
		   		listaPanoramicas.add(arquivos_compartilhar.get(i));
		    } else if (arquivos_compartilhar.get(i).categoria != Constants.CATEGORIA_FOLDER && arquivos_compartilhar.get(i).categoria != Constants.CATEGORIA_PDF_FOLDER) {
		    	listaTabelas.add(arquivos_compartilhar.get(i));
	    	} else {
		    	listaFolder.add(arquivos_compartilhar.get(i));
    		}
    	}
    	/* 
    	 * Incluindo fotos */
    	
    	lista_id_aux = geraListaArquivoID(listaFotos);
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.files.addAll(lista_id_aux);
    	}
    	
    	/*
    	 * Incluindo Plantas 
    	 */
    	
    	lista_id_aux = geraListaArquivoID(listaPlantas);
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.files.addAll(lista_id_aux);
    	}
    	
    	/* 
    	 * Incluindo Panoramas 
    	 */
    	lista_id_aux = geraListIDbyPanoramaFile(listaPanoramicas);
    	// Panoramas go to the separate panoramas list and carry Panoramica ids rather than arquivo
    	// ids.
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.panoramas.addAll(lista_id_aux);
    	}
    	/*
    	 * Incluindo vídeo
    	 */
    	lista_id_aux = geraListaArquivoID(listaVideos);
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.files.addAll(lista_id_aux);
    	}
    	/*
    	 * Incluindo youtube
    	 */
    	if (youtube) {
    		estruturaShared.showYoutube = true;
    	}
    	/*
    	 * Incluindo as tabelas, fichas e outros. 
    	 */
    	lista_id_aux = geraListaArquivoID(listaTabelas);
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.files.addAll(lista_id_aux);
    	}
    	/* 
    	 * Incluindo Pastas
    	 */
    	
    	lista_id_aux = geraListaArquivoID(listaFolder);
    	if (lista_id_aux.size() > 0) {
    		estruturaShared.files.addAll(lista_id_aux);
    	}
    	

        estruturaShared.shareDestination = this.share_destination;
        
        return converterParaJson(estruturaShared);
	
	}
	
	/**
	 * Unlike carregaArquivosJSON, this reads files from the Repositorio with one query per
	 * category, filtered by the property's usuario and id. Address is always shown. Technical info
	 * and price keep whatever EstruturaShared starts them with unless description or price is set.
	 */
	public String carregaListaArquivosJSON(Imovel imv, EstruturaCompartilhamentoFavoritos estruturaCompartilhamentoFavoritos) {
		EstruturaShared estruturaShared = new EstruturaShared();
		List<Arquivo> listaVideos = new ArrayList<Arquivo>();
		List<ArquivoShared> lista_id_aux = new ArrayList<>();
		estruturaShared.expirationDate = "";
        estruturaShared.udid_id = Long.valueOf(this.uduid_id);
        estruturaShared.realty_id = imv.id;

		
		if (estruturaCompartilhamentoFavoritos.description) {
            estruturaShared.showTechnicalInfo = true;
        }
        
        estruturaShared.showAddress = true;
        
        if (estruturaCompartilhamentoFavoritos.price) {
            estruturaShared.showSellingPrice = true;
        }
    	
    	// Three positional parameters: the user, matched with LIKE; the property id; and the
    	// category. All are passed as strings, and every query below reuses this clause with fresh
    	// whereArgs.
    	String where = "usuario LIKE ? AND imovel_id= ? AND categoria = ?";
    	
    	/* 
    	 * Incluindo fotos */
    	if (estruturaCompartilhamentoFavoritos.pictures) {
	    	
	    	// Each flag merges the results of its categories into one list, so the ids reach files
	    	// in query order. For example, CATEGORIA_FOTOS rows come before CATEGORIA_FOTOS_OBRA
	    	// rows.
	    	String [] whereArgs= {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_FOTOS)};
	    	List<Arquivo> listaFotos = this.rep.listarArquivos(where, whereArgs);
	    	/*
	    	 * Carregando outras 
	    	 */
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_FOTOS_OBRA)};
	    	listaFotos.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	
	    	lista_id_aux = geraListaArquivoID(listaFotos);
	    	if (lista_id_aux.size() > 0) {
	    		estruturaShared.files.addAll(lista_id_aux);
	    	}
    	}
    	/*
    	 * Incluindo Plantas 
    	 */
    	if (estruturaCompartilhamentoFavoritos.inf_tech) {
	    	// inf_tech selects the plan categories, image and PDF. It does not set
	    	// showTechnicalInfo, which follows description.
	    	String [] whereArgs= {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PLANTAS_IMG)};
	    	List<Arquivo> listaPlantas = this.rep.listarArquivos(where, whereArgs);
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PLANTAS_PDF)};
	    	listaPlantas.addAll(this.rep.listarArquivos(where, whereArgs));
	    	lista_id_aux = geraListaArquivoID(listaPlantas);
	    	if (lista_id_aux.size() > 0) {
	    		estruturaShared.files.addAll(lista_id_aux);
	    	}
    	}
    	
    	/*
    	 * Incluindo vídeo
    	 */
    	if (estruturaCompartilhamentoFavoritos.video) {
	    	String [] whereArgs= {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_VIDEOS)};
	    	listaVideos = this.rep.listarArquivos(where, whereArgs);
	    	lista_id_aux = geraListaArquivoID(listaVideos);
	    	if (lista_id_aux.size() > 0) {
	    		estruturaShared.files.addAll(lista_id_aux);
	    	}
    	}
    	/*
    	 * Incluindo youtube
    	 */
    	if (estruturaCompartilhamentoFavoritos.youtube) {
    		estruturaShared.showYoutube = true;
    	}
    	/*
    	 * Incluindo as tabelas, fichas e outros. 
    	 */
    	if (estruturaCompartilhamentoFavoritos.files) {
	    	// files merges five categories in this order: CATEGORIA_PDF_AREAS, _DISPONIBILIDADE,
	    	// _DIVERSOS, _MEMORIAL and _PRECOS.
	    	String [] whereArgs= {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_AREAS)};
	    	List<Arquivo> listaTabelas = this.rep.listarArquivos(where, whereArgs);
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_DISPONIBILIDADE)};
	    	listaTabelas.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	/* Organizando as Categorias das Tabelas */
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_DIVERSOS)};
	    	listaTabelas.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_MEMORIAL)};
	    	listaTabelas.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_PRECOS)};
	    	listaTabelas.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	lista_id_aux = geraListaArquivoID(listaTabelas);
	    	if (lista_id_aux.size() > 0) {
	    		estruturaShared.files.addAll(lista_id_aux);
	    	}
    	}
    	/* 
    	 * Incluindo Pastas
    	 */
    	
    	if (estruturaCompartilhamentoFavoritos.folders) {
	    	String [] whereArgs= {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_PDF_FOLDER)};
	    	List<Arquivo> listaFolder = this.rep.listarArquivos(where, whereArgs);
	    	/* 
	    	 * Incluindo pastas
	    	 */
	    	whereArgs = new String[] {imv.usuario,String.valueOf(imv.id),String.valueOf(Constants.CATEGORIA_FOLDER)};
	    	listaFolder.addAll(this.rep.listarArquivos(where, whereArgs));
	    	
	    	
	    	lista_id_aux = geraListaArquivoID(listaFolder);
	    	if (lista_id_aux.size() > 0) {
	    		estruturaShared.files.addAll(lista_id_aux);
	    	}
    	}
        
        estruturaShared.shareDestination = this.share_destination;
        
        return converterParaJson(estruturaShared);
	
	}
	
	/*
	 * Converte a estrutura de compartilhamento em JSON
	 */
	private String converterParaJson(EstruturaShared estruturaShared) {
		// Any Jackson failure is only printed, so callers get null instead of an exception.
		String jsonConvertido = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			jsonConvertido = mapper.writeValueAsString(estruturaShared);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonConvertido;
	}
	/*
	 * Constroi uma lista com os IDs dos arquivos, ignorando os que têm ID zerado
	 */
	
	private List<ArquivoShared> geraListaArquivoID (List<Arquivo> lista) {
		List<ArquivoShared> lista_id = new ArrayList<ArquivoShared>();
		ArquivoShared arquivoShared ;
		for (int i = 0; i < lista.size();i++) {
			// Example: arquivo_id values 12, 0 and 7 yield two entries, "12" and "7", in that
			// order.
			if (lista.get(i).arquivo_id != 0) {
				arquivoShared = new ArquivoShared();
				arquivoShared.id = String.valueOf(lista.get(i).arquivo_id);
				lista_id.add(arquivoShared);
			} 
		}
		return lista_id;
	}
	
	/*
	 * Carrega a lista com os ID's dos arquivos panorama relacionados ao imóvel.
	 */
	private List<ArquivoShared> geraListIDbyPanoramaFile (List<Arquivo> lista) {
		
		// Takes the panoramas of the imovel field, not of a parameter. It matches by name: each
		// Panoramica whose front equals a file's nome_arquivo adds its own id once per matching
		// file, so two files with the same name add that id twice. The outer loop over panoramas
		// sets the output order.
		List<Panoramica> panoramicaList = this.rep.listarPanoramica(imovel.id);
		List<ArquivoShared> lista_id = new ArrayList<ArquivoShared>();
		ArquivoShared arquivoShared ;
		
		for (int i = 0; i < panoramicaList.size(); i++) {
			for (int j = 0 ; j < lista.size(); j ++) {
				/*
				 * Se o nome do arquivo for igual à face frontal da panorâmica,
				 * inclui o ID da panorâmica na lista
				 */
				if (lista.get(j).nome_arquivo.equals(panoramicaList.get(i).front)) {
					arquivoShared = new ArquivoShared();
					arquivoShared.id = String.valueOf(panoramicaList.get(i).id);
					lista_id.add(arquivoShared);
				}
				
				
			}	
		}
		return lista_id;
	}
	
	

	
	
	/*
	 * Constroi uma lista com os IDs das panorâmicas, ignorando os que têm ID zerado
	 */
	private List<ArquivoShared> geraListaPanoramaID (List<Panoramica> lista) {
		List<ArquivoShared> lista_id = new ArrayList<ArquivoShared>();
		ArquivoShared arquivoShared ;
		for (int i = 0; i < lista.size();i++) {
			// Same rule as geraListaArquivoID, but applied to Panoramica.id.
			if (lista.get(i).id != 0) {
				arquivoShared = new ArquivoShared();
				arquivoShared.id = String.valueOf(lista.get(i).id);
				lista_id.add(arquivoShared);
			} 
		}
		return lista_id;
	}
}
