/*
 * Stand-in for every server the app talks to (gerenciador, logacesso, license-api, sync, logs, api/staging-api,
 * mega, updates/version, imoveis, tabelas, each with its homologa- twin). None of them exists here: stubs/hosts maps
 * their names to 127.0.0.1 and this one program answers them all on port 80, telling them apart by the Host header.
 * JDK only (com.sun.net.httpserver). Start:   java stubs/server/StandInServer.java [data folder]
 * (default stubs/server/data). Every reply is computed from the request and the data folder, read again at each
 * request:
 *   usuarios.json      "usuarios": [{email, senha, imobiliarias: [ids in login order], udids: {agencyId: udid}}]
 *   imobiliarias.json  "imobiliarias": [the agency record as the app reads it, plus server-only keys
 *                      _permissoes (licence permissions) and _licenca_expira (licence end, always served in the past)]
 *   imoveis.json       "imoveis": [the property record as the app reads it, with imobiliaria_id, Fotos3d, arquivos]
 *   versao.json        "versao": {app, version}: the published app version
 *   files/             the files served under files/<name> (small plain placeholders)
 * Keys starting with "_" are never sent. A record with "_oculto": true is absent from every reply.
 *
 * Replies. gerenciador.example (and homologa-):
 *   GET  /                                    a short HTML page (the app's reachability probe)
 *   POST api/getAllImobiliariaWindows/        multipart email, senha: 200 [{"Imobiliaria":{..}}, ..] in the user's order,
 *                                             401 wrong password, 403 unknown e-mail, 204 no agency
 *   POST api/getImobiliaria/<id>              200 {"Imobiliaria":{..}}, 401 wrong e-mail/password, 204 not the user's
 *   GET  api/getallimoveiswindows/<email>/<id>/0/page:<n>   POR_PAGINA properties by ascending id, 204 after the
 *                                             last page, 403 not the user's agency
 *   GET  api/getImobiliariasIdByEmail/<email> [ids ascending] ([] for an unknown e-mail)
 *   GET  udids/get?email=&imobiliaria_id=     {"udid_id":"<n>"}, 404 when none
 *   GET  imobiliarias/updated_at?id=          the agency's updated_at as plain text, 404 when none
 *   GET  files/<name> (tabelas.example too)   the file's bytes, 404 when none
 *   GET  clientefinal/panoramas3d/panorama:<id>   an HTML page of the six faces
 * logacesso.example: 200 "negado" or "desconhecido", never "1" (the app's mark of success).
 * license-api, sync, mega: GET real-estate-udid?email= : every agency of the e-mail, expired, with its _permissoes.
 * logs, sync, mega: POST user/use-log (a JSON list) and log/synchronization: 201 with a small JSON, 400 unreadable.
 * api, staging-api, mega: POST realty/share: 201 {"sharedUrl":"http://imoveis.example/?content=<n>","id":<n>}
 *   (homologa-imoveis.example for the twins); 400 unreadable, 403 unknown udid_id, 422 unknown realty or file,
 *   each with "detail". imoveis.example/?content=<n>: a page of kept share n.
 * updates.example, version.example: {"app":"..","version":".."} (the version is the 8th "-separated token).
 *
 * Tests change the data through an overlay file, /tmp/standin-overlay.json, read at each request (write it to a
 * temporary name and move it into place; delete it to return to the data set). Its keys are the collections above;
 * each maps a record key (the id, or the e-mail for usuarios) to fields that replace the record's fields (its key
 * order stays); a key not in the data adds a record (give all its fields, id included). "versao" takes the fields
 * directly. An unreadable overlay is ignored. Examples:
 *   {"imoveis": {"103": {"_oculto": true}}}              the server drops property 103
 *   {"imobiliarias": {"30": {"_oculto": false}}}         agency 30 (shipped hidden) is added to the user's agencies
 *   {"imobiliarias": {"20": {"_oculto": true}}}          agency 20 is removed
 *   {"imoveis": {"105": {"_oculto": false}}}             property 105 (shipped hidden) appears
 *   {"imobiliarias": {"10": {"updated_at": "2031-01-01 00:00:00"}}}   the agency changed later
 *   {"versao": {"version": "2"}}                         a newer app version is published
 *
 * Every POST body (and every access ping's query) is appended as one line to
 * /tmp/standin-posts/<host>/<path with "/" as "_">.log (e.g. logs.example/user_use-log.log; the root path is "_"),
 * so tests can check what arrived.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	static final Path OVERLAY = Paths.get("/tmp/standin-overlay.json");
	static final Path POSTS = Paths.get("/tmp/standin-posts");
	static final int POR_PAGINA = 2;
	static final String[] COLECOES = {"usuarios", "imobiliarias", "imoveis", "versao"};

	static Path dados;
	static final List<Map<String, Object>> compartilhamentos = new ArrayList<>();
	static int logsSincronizacao = 0;

	public static void main(String[] args) throws IOException {
		dados = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
		HttpServer servidor = HttpServer.create(new InetSocketAddress("0.0.0.0", 80), 128);
		servidor.createContext("/", StandInServer::atende);
		servidor.setExecutor(Executors.newCachedThreadPool());
		servidor.start();
		System.out.println("Stand-in server on port 80, data " + dados.toAbsolutePath());
	}

	record Resposta(int status, String tipo, byte[] corpo) {
		static Resposta texto(int status, String tipo, String corpo) {
			return new Resposta(status, tipo, corpo.getBytes(StandardCharsets.UTF_8));
		}
		static Resposta json(int status, Object valor) {
			return texto(status, "application/json; charset=utf-8", Json.escreve(valor));
		}
		static Resposta vazia(int status) {
			return new Resposta(status, "text/plain", new byte[0]);
		}
	}

	static void atende(HttpExchange troca) throws IOException {
		try (troca) {
			String host = String.valueOf(troca.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":.*$", "");
			String metodo = troca.getRequestMethod();
			String caminho = troca.getRequestURI().getPath();
			String consulta = troca.getRequestURI().getRawQuery();
			byte[] corpo = troca.getRequestBody().readAllBytes();
			Resposta r;
			try {
				r = responde(host, metodo, caminho, consulta == null ? "" : consulta,
						corpo, String.valueOf(troca.getRequestHeaders().getFirst("Content-Type")));
			} catch (Exception ex) {
				ex.printStackTrace();
				r = Resposta.json(500, mapa("detail", "Erro no servidor: " + ex));
			}
			System.out.println(metodo + " " + host + caminho + (consulta == null ? "" : "?" + consulta) + " -> " + r.status);
			troca.getResponseHeaders().set("Content-Type", r.tipo);
			troca.sendResponseHeaders(r.status, r.corpo.length == 0 ? -1 : r.corpo.length);
			if (r.corpo.length > 0) {
				try (OutputStream saida = troca.getResponseBody()) {
					saida.write(r.corpo);
				}
			}
		}
	}

	static Resposta responde(String host, String metodo, String caminho, String consulta, byte[] corpo, String tipo) throws IOException {
		String servidor = host.replaceFirst("^(homologa-|staging-)", "");
		boolean homologa = !servidor.equals(host);
		String texto = new String(corpo, StandardCharsets.UTF_8);
		Map<String, String> campos = tipo.startsWith("multipart/form-data") ? multipart(corpo, tipo) : consulta(texto);
		if (metodo.equals("POST"))
			guarda(host, caminho, tipo.startsWith("multipart/form-data") ? Json.escreve(campos) : texto);
		Map<String, String> q = consulta(consulta);
		Map<String, Object> d = dados();

		switch (servidor) {
			case "gerenciador.example":
				return gerenciador(d, metodo, caminho, q, campos);
			case "tabelas.example":
				if (caminho.startsWith("/files/"))
					return arquivo(caminho.substring("/files/".length()));
				break;
			case "logacesso.example":
				// the access and licence ping: kept, and refused (the reply never carries "1", the app's mark of success)
				guarda(host, caminho, URLDecoder.decode(consulta, StandardCharsets.UTF_8));
				return Resposta.texto(200, "text/plain; charset=utf-8", usuario(d, q.get("email")) == null ? "desconhecido" : "negado");
			case "license-api.example":
			case "sync.example":
			case "mega.example":
			case "logs.example":
			case "api.example":
				if (caminho.equals("/real-estate-udid") && !servidor.equals("logs.example") && !servidor.equals("api.example"))
					return licenca(d, q.get("email"));
				if (caminho.equals("/user/use-log") && metodo.equals("POST") && !servidor.equals("api.example"))
					return logUso(texto);
				if (caminho.equals("/log/synchronization") && metodo.equals("POST") && !servidor.equals("api.example"))
					return logSincronizacao(texto);
				if (caminho.equals("/realty/share") && metodo.equals("POST") && (servidor.equals("api.example") || servidor.equals("mega.example")))
					return compartilha(d, texto, homologa);
				break;
			case "updates.example":
			case "version.example":
				if (caminho.equals("/") || caminho.isEmpty()) {
					Map<String, Object> v = colecaoMapa(d, "versao");
					return Resposta.json(200, mapa("app", v.get("app"), "version", String.valueOf(v.get("version"))));
				}
				break;
			case "imoveis.example":
				return paginaCompartilhamento(d, q.get("content"));
		}
		return Resposta.texto(404, "text/plain; charset=utf-8", "Nada em " + host + caminho);
	}

	// ---- gerenciador.example: login, agency, properties, ids, udid, last change, files, panorama page

	static Resposta gerenciador(Map<String, Object> d, String metodo, String caminho, Map<String, String> q, Map<String, String> campos) throws IOException {
		String[] partes = caminho.split("/", -1);
		if (caminho.equals("/") && metodo.equals("GET")) {
			return Resposta.texto(200, "text/html; charset=utf-8", "<html><head><title>Gerenciador</title></head><body><h1>Gerenciador (stand-in)</h1><p>"
					+ visiveis(d, "imobiliarias").size() + " imobiliárias, " + imoveis(d).size() + " imóveis, "
					+ visiveis(d, "usuarios").size() + " usuários.</p></body></html>");
		}
		if (caminho.equals("/api/getAllImobiliariaWindows/") && metodo.equals("POST")) {
			Map<String, Object> u = usuario(d, campos.get("email"));
			if (u == null)
				return Resposta.vazia(403);
			if (!String.valueOf(u.get("senha")).equals(campos.get("senha")))
				return Resposta.vazia(401);
			List<Object> lista = new ArrayList<>();
			for (Map<String, Object> i : imobiliariasDo(d, u))
				lista.add(mapa("Imobiliaria", publico(i)));
			return lista.isEmpty() ? Resposta.vazia(204) : Resposta.json(200, lista);
		}
		if (partes.length == 4 && caminho.startsWith("/api/getImobiliaria/") && metodo.equals("POST")) {
			Map<String, Object> u = usuario(d, campos.get("email"));
			if (u == null || !String.valueOf(u.get("senha")).equals(campos.get("senha")))
				return Resposta.vazia(401);
			Map<String, Object> i = imobiliariaDo(d, u, partes[3]);
			return i == null ? Resposta.vazia(204) : Resposta.json(200, mapa("Imobiliaria", publico(i)));
		}
		if (partes.length == 7 && caminho.startsWith("/api/getallimoveiswindows/") && partes[6].startsWith("page:")) {
			Map<String, Object> u = usuario(d, partes[3]);
			if (u == null || imobiliariaDo(d, u, partes[4]) == null)
				return Resposta.vazia(403);
			List<Map<String, Object>> imoveis = new ArrayList<>();
			for (Map<String, Object> m : imoveis(d))
				if (String.valueOf(m.get("imobiliaria_id")).equals(partes[4]))
					imoveis.add(m);
			imoveis.sort((a, b) -> Long.compare(Long.parseLong(String.valueOf(a.get("id"))), Long.parseLong(String.valueOf(b.get("id")))));
			int pagina = Integer.parseInt(partes[6].substring(5));
			int de = (pagina - 1) * POR_PAGINA;
			if (pagina < 1 || de >= imoveis.size())
				return Resposta.vazia(204);
			List<Object> lista = new ArrayList<>();
			for (Map<String, Object> m : imoveis.subList(de, Math.min(de + POR_PAGINA, imoveis.size())))
				lista.add(publico(m));
			return Resposta.json(200, lista);
		}
		if (partes.length == 4 && caminho.startsWith("/api/getImobiliariasIdByEmail/")) {
			Map<String, Object> u = usuario(d, partes[3]);
			List<Long> ids = new ArrayList<>();
			if (u != null)
				for (Map<String, Object> i : imobiliariasDo(d, u))
					ids.add(Long.parseLong(String.valueOf(i.get("id"))));
			ids.sort(null);
			return Resposta.json(200, ids);
		}
		if (caminho.equals("/udids/get")) {
			Map<String, Object> u = usuario(d, q.get("email"));
			if (u != null && imobiliariaDo(d, u, q.get("imobiliaria_id")) != null) {
				Object udid = ((Map<?, ?>) u.get("udids")).get(q.get("imobiliaria_id"));
				if (udid != null)
					return Resposta.json(200, mapa("udid_id", String.valueOf(udid)));
			}
			return Resposta.vazia(404);
		}
		if (caminho.equals("/imobiliarias/updated_at")) {
			Map<String, Object> i = registro(visiveis(d, "imobiliarias"), q.get("id"));
			return i == null ? Resposta.vazia(404) : Resposta.texto(200, "text/plain; charset=utf-8", String.valueOf(i.get("updated_at")));
		}
		if (caminho.startsWith("/files/") && metodo.equals("GET"))
			return arquivo(caminho.substring("/files/".length()));
		if (partes.length == 4 && caminho.startsWith("/clientefinal/panoramas3d/panorama:"))
			return paginaPanorama(d, partes[3].substring("panorama:".length()));
		return Resposta.texto(404, "text/plain; charset=utf-8", "Nada em gerenciador" + caminho);
	}

	static Resposta arquivo(String nome) throws IOException {
		nome = nome.replaceFirst("^/+", "");
		Path pasta = dados.resolve("files").toRealPath();
		Path f = pasta.resolve(nome).normalize();
		if (nome.isEmpty() || !f.startsWith(pasta) || !Files.isRegularFile(f))
			return Resposta.texto(404, "text/plain; charset=utf-8", "Arquivo inexistente: " + nome);
		String n = nome.toLowerCase();
		String tipo = n.endsWith(".png") ? "image/png" : n.endsWith(".jpeg") || n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		return new Resposta(200, tipo, Files.readAllBytes(f));
	}

	static Resposta paginaPanorama(Map<String, Object> d, String id) {
		for (Map<String, Object> m : imoveis(d))
			if (m.get("Fotos3d") instanceof List<?> fotos)
				for (Object o : fotos)
					if (o instanceof Map<?, ?> p && String.valueOf(p.get("id")).equals(id)) {
						StringBuilder html = new StringBuilder("<html><head><title>" + p.get("titulo") + "</title></head><body><h1>"
								+ p.get("titulo") + "</h1><p>" + m.get("titulo") + "</p>");
						for (String face : new String[]{"front", "right", "back", "left", "top", "down"})
							html.append("<img alt=\"").append(face).append("\" src=\"/files/").append(p.get(face)).append("\">");
						return Resposta.texto(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
					}
		return Resposta.texto(404, "text/plain; charset=utf-8", "Panorama inexistente: " + id);
	}

	// ---- licence server: always refuses, every agency of the e-mail comes back expired

	static Resposta licenca(Map<String, Object> d, String email) {
		Map<String, Object> agencias = new LinkedHashMap<>();
		Map<String, Object> u = usuario(d, email);
		if (u != null)
			for (Map<String, Object> i : imobiliariasDo(d, u))
				agencias.put(String.valueOf(i.get("id")), mapa("permissions", i.get("_permissoes") == null ? new ArrayList<>() : i.get("_permissoes"),
						"udid_expiration_date", vencida(String.valueOf(i.get("_licenca_expira")))));
		return Resposta.json(200, mapa("real_estate_udid", agencias));
	}

	/** The licence end of the data if it is already past, otherwise a day ago: the licence never holds. */
	static String vencida(String data) {
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date agora = new Date();
		try {
			if (formato.parse(data).before(agora))
				return data;
		} catch (Exception ex) {
		}
		return formato.format(new Date(agora.getTime() - 24L * 3600 * 1000));
	}

	// ---- logs: kept (see guarda), answered 201 with a small body

	static Resposta logUso(String texto) {
		Object lista;
		try {
			lista = Json.le(texto);
		} catch (Exception ex) {
			lista = null;
		}
		if (!(lista instanceof List<?> registros))
			return Resposta.json(400, mapa("detail", "O corpo deve ser uma lista de registros de uso."));
		int n = 0;
		for (Object o : registros)
			if (o instanceof Map)
				n++;
		return Resposta.json(201, mapa("recebidos", n));
	}

	static Resposta logSincronizacao(String texto) {
		Object log;
		try {
			log = Json.le(texto);
		} catch (Exception ex) {
			log = null;
		}
		if (!(log instanceof Map<?, ?> m) || m.get("real_estate_id") == null)
			return Resposta.json(400, mapa("detail", "O corpo deve ser um registro de sincronização com real_estate_id."));
		synchronized (StandInServer.class) {
			return Resposta.json(201, mapa("id", ++logsSincronizacao, "real_estate_id", m.get("real_estate_id")));
		}
	}

	// ---- realty/share: kept, with a link under imoveis.example made from the kept share

	static Resposta compartilha(Map<String, Object> d, String texto, boolean homologa) {
		Object pedido;
		try {
			pedido = Json.le(texto);
		} catch (Exception ex) {
			pedido = null;
		}
		if (!(pedido instanceof Map<?, ?> p) || p.get("realty_id") == null || !(p.get("files") instanceof List))
			return Resposta.json(400, mapa("detail", "Pedido de compartilhamento ilegível."));
		String udid = String.valueOf(p.get("udid_id"));
		boolean dispositivo = false;
		for (Map<String, Object> u : visiveis(d, "usuarios"))
			if (u.get("udids") instanceof Map<?, ?> udids)
				for (Object v : udids.values())
					dispositivo |= String.valueOf(v).equals(udid);
		if (!dispositivo)
			return Resposta.json(403, mapa("detail", "Dispositivo não autorizado (udid " + udid + ")."));
		Map<String, Object> imovel = registro(imoveis(d), String.valueOf(p.get("realty_id")));
		if (imovel == null)
			return Resposta.json(422, mapa("detail", "Imóvel " + p.get("realty_id") + " não encontrado."));
		List<String> ids = new ArrayList<>();
		if (imovel.get("arquivos") instanceof Map<?, ?> arquivos)
			for (Object lista : arquivos.values())
				if (lista instanceof List<?> l)
					for (Object a : l)
						if (a instanceof Map<?, ?> am)
							ids.add(String.valueOf(am.get("id")));
		for (Object f : (List<?>) p.get("files"))
			if (!(f instanceof Map<?, ?> fm) || !ids.contains(String.valueOf(fm.get("id"))))
				return Resposta.json(422, mapa("detail", "Arquivo " + Json.escreve(f) + " não pertence ao imóvel " + p.get("realty_id") + "."));
		int n;
		synchronized (compartilhamentos) {
			compartilhamentos.add(new LinkedHashMap<>(Map.of("pedido", p, "homologa", homologa)));
			n = compartilhamentos.size();
		}
		return Resposta.json(201, mapa("sharedUrl", "http://" + (homologa ? "homologa-" : "") + "imoveis.example/?content=" + n, "id", n));
	}

	static Resposta paginaCompartilhamento(Map<String, Object> d, String content) {
		Map<?, ?> pedido = null;
		synchronized (compartilhamentos) {
			try {
				pedido = (Map<?, ?>) compartilhamentos.get(Integer.parseInt(String.valueOf(content)) - 1).get("pedido");
			} catch (Exception ex) {
			}
		}
		if (pedido == null)
			return Resposta.texto(404, "text/plain; charset=utf-8", "Compartilhamento inexistente: " + content);
		Map<String, Object> imovel = registro(imoveis(d), String.valueOf(pedido.get("realty_id")));
		String titulo = imovel == null ? "Imóvel indisponível" : String.valueOf(imovel.get("titulo"));
		return Resposta.texto(200, "text/html; charset=utf-8", "<html><head><title>" + titulo + "</title></head><body><h1>" + titulo
				+ "</h1><p>" + ((List<?>) pedido.get("files")).size() + " arquivos compartilhados por " + pedido.get("shareDestination") + ".</p></body></html>");
	}

	// ---- data folder and overlay

	@SuppressWarnings("unchecked")
	static Map<String, Object> dados() throws IOException {
		Map<String, Object> d = new LinkedHashMap<>();
		for (String nome : COLECOES)
			d.put(nome, ((Map<String, Object>) Json.le(Files.readString(dados.resolve(nome + ".json")))).get(nome));
		if (Files.exists(OVERLAY)) {
			Map<String, Object> overlay;
			try {
				overlay = (Map<String, Object>) Json.le(Files.readString(OVERLAY));
			} catch (Exception ex) {
				System.err.println("Overlay ignored: " + ex);
				return d;
			}
			for (Map.Entry<String, Object> e : overlay.entrySet()) {
				Object atual = d.get(e.getKey());
				if (atual instanceof List && e.getValue() instanceof Map) {
					for (Map.Entry<String, Object> r : ((Map<String, Object>) e.getValue()).entrySet()) {
						Map<String, Object> registro = registro((List<Map<String, Object>>) atual, r.getKey());
						if (registro == null)
							((List<Object>) atual).add(registro = new LinkedHashMap<>());
						registro.putAll((Map<String, Object>) r.getValue());
					}
				} else if (atual instanceof Map && e.getValue() instanceof Map) {
					((Map<String, Object>) atual).putAll((Map<String, Object>) e.getValue());
				} else {
					d.put(e.getKey(), e.getValue());
				}
			}
		}
		return d;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> visiveis(Map<String, Object> d, String colecao) {
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Object o : (List<Object>) d.get(colecao))
			if (o instanceof Map && !Boolean.TRUE.equals(((Map<String, Object>) o).get("_oculto")))
				lista.add((Map<String, Object>) o);
		return lista;
	}

	/** The visible properties of visible agencies. */
	static List<Map<String, Object>> imoveis(Map<String, Object> d) {
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Map<String, Object> m : visiveis(d, "imoveis"))
			if (registro(visiveis(d, "imobiliarias"), String.valueOf(m.get("imobiliaria_id"))) != null)
				lista.add(m);
		return lista;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> colecaoMapa(Map<String, Object> d, String colecao) {
		return (Map<String, Object>) d.get(colecao);
	}

	static Map<String, Object> registro(List<Map<String, Object>> lista, String chave) {
		for (Map<String, Object> r : lista)
			if (String.valueOf(r.containsKey("id") ? r.get("id") : r.get("email")).equals(chave))
				return r;
		return null;
	}

	static Map<String, Object> usuario(Map<String, Object> d, String email) {
		return email == null ? null : registro(visiveis(d, "usuarios"), email);
	}

	static List<Map<String, Object>> imobiliariasDo(Map<String, Object> d, Map<String, Object> usuario) {
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Object id : (List<?>) usuario.get("imobiliarias")) {
			Map<String, Object> i = registro(visiveis(d, "imobiliarias"), String.valueOf(id));
			if (i != null)
				lista.add(i);
		}
		return lista;
	}

	static Map<String, Object> imobiliariaDo(Map<String, Object> d, Map<String, Object> usuario, String id) {
		for (Map<String, Object> i : imobiliariasDo(d, usuario))
			if (String.valueOf(i.get("id")).equals(id))
				return i;
		return null;
	}

	/** The record without its server-only keys (those starting with "_"), in the data's key order. */
	static Map<String, Object> publico(Map<String, Object> registro) {
		Map<String, Object> m = new LinkedHashMap<>();
		registro.forEach((k, v) -> {
			if (!k.startsWith("_"))
				m.put(k, v);
		});
		return m;
	}

	static Map<String, Object> mapa(Object... chavesValores) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < chavesValores.length; i += 2)
			m.put((String) chavesValores[i], chavesValores[i + 1]);
		return m;
	}

	// ---- requests

	static synchronized void guarda(String host, String caminho, String corpo) throws IOException {
		String linha = corpo.replace("\r", " ").replace("\n", " ");
		String nome = caminho.replaceAll("^/+|/+$", "").replace("/", "_");
		Path pasta = POSTS.resolve(host);
		Files.createDirectories(pasta);
		Files.writeString(pasta.resolve((nome.isEmpty() ? "_" : nome) + ".log"), linha + "\n", StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static Map<String, String> consulta(String texto) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String par : texto.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0)
				m.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static Map<String, String> multipart(byte[] corpo, String tipo) {
		Map<String, String> m = new LinkedHashMap<>();
		String limite = "--" + tipo.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String texto = new String(corpo, StandardCharsets.ISO_8859_1);
		for (String parte : texto.split(java.util.regex.Pattern.quote(limite))) {
			int fim = parte.indexOf("\r\n\r\n");
			java.util.regex.Matcher nome = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
			if (fim < 0 || !nome.find() || nome.start() > fim)
				continue;
			String valor = parte.substring(fim + 4).replaceFirst("\r\n$", "");
			m.put(nome.group(1), new String(valor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return m;
	}

	// ---- a small JSON reader and writer (objects keep their key order; numbers keep their text)

	record Num(String texto) {
		public String toString() {
			return texto;
		}
	}

	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object le(String texto) {
			Json j = new Json(texto);
			Object v = j.valor();
			j.espacos();
			if (j.i != texto.length())
				throw new IllegalArgumentException("JSON: sobra texto na posição " + j.i);
			return v;
		}

		private void espacos() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private Object valor() {
			espacos();
			if (i >= s.length())
				throw new IllegalArgumentException("JSON: fim inesperado");
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				espacos();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					espacos();
					String chave = texto();
					espacos();
					espera(':');
					m.put(chave, valor());
					espacos();
					if (s.charAt(i++) == '}')
						return m;
					if (s.charAt(i - 1) != ',')
						throw new IllegalArgumentException("JSON: esperava , ou } na posição " + (i - 1));
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				espacos();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(valor());
					espacos();
					if (s.charAt(i++) == ']')
						return l;
					if (s.charAt(i - 1) != ',')
						throw new IllegalArgumentException("JSON: esperava , ou ] na posição " + (i - 1));
				}
			}
			if (c == '"')
				return texto();
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int inicio = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			if (inicio == i)
				throw new IllegalArgumentException("JSON: valor inválido na posição " + i);
			return new Num(s.substring(inicio, i));
		}

		private void espera(char c) {
			if (i >= s.length() || s.charAt(i) != c)
				throw new IllegalArgumentException("JSON: esperava " + c + " na posição " + i);
			i++;
		}

		private String texto() {
			espera('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"')
					return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					}
					default -> b.append(e);
				}
			}
		}

		static String escreve(Object v) {
			StringBuilder b = new StringBuilder();
			escreve(b, v);
			return b.toString();
		}

		private static void escreve(StringBuilder b, Object v) {
			if (v instanceof Map<?, ?> m) {
				b.append('{');
				boolean primeiro = true;
				for (Map.Entry<?, ?> e : m.entrySet()) {
					if (!primeiro)
						b.append(',');
					primeiro = false;
					escreve(b, String.valueOf(e.getKey()));
					b.append(':');
					escreve(b, e.getValue());
				}
				b.append('}');
			} else if (v instanceof List<?> l) {
				b.append('[');
				for (int i = 0; i < l.size(); i++) {
					if (i > 0)
						b.append(',');
					escreve(b, l.get(i));
				}
				b.append(']');
			} else if (v instanceof String t) {
				b.append('"');
				for (char c : t.toCharArray()) {
					if (c == '"' || c == '\\')
						b.append('\\').append(c);
					else if (c == '\n')
						b.append("\\n");
					else if (c == '\r')
						b.append("\\r");
					else if (c == '\t')
						b.append("\\t");
					else if (c < 0x20)
						b.append(String.format("\\u%04x", (int) c));
					else
						b.append(c);
				}
				b.append('"');
			} else {
				b.append(v);
			}
		}
	}
}
