/*
 * Wraps one writable SQLite database, opened when the object is built, and maps Usuario,
 * Imobiliaria, Imovel, Arquivo, Historico and Panoramica objects to and from rows through
 * ContentValues and Cursors. Every inserir overload fills a ContentValues and passes it to
 * inserir(String, ContentValues), and the typed update methods end in atualizar(String,
 * ContentValues, String, String[]); both log the table name. Readers query a fixed column list,
 * look up each column index once per cursor, then copy each row into a new model object. The
 * constructor must run first because it fills the shared db field and adds a column to Arquivos;
 * fechar ends the object's useful life.
 */
package dorvelio.ind.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Historico;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Panoramica;
import dorvelio.ind.models.Usuario;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one helper and one open connection. Every method below works through the same
 * db field, so closing it through fechar affects all of them.
 */
public class Repositorio {

	/**
	 * Table names used by the typed insert and update helpers. Other methods write Arquivos and
	 * Imobiliarias inline in raw SQL, so renaming a constant here does not rename those
	 * statements.
	 */
	public static final String TABELA_USUARIOS = "Usuarios";
	public static final String TABELA_IMOVEIS = "Imoveis";
	public static final String TABELA_ARQUIVOS = "Arquivos";
	public static final String TABELA_IMOBILIARIAS = "Imobiliarias";
	public static final String TABELA_HISTORICO = "Historico";
	public static final String TABELA_PANORAMICAS = "Panoramicas";

	/**
	 * Created in the constructor; fechar closes the database through this helper rather than
	 * through db.
	 */
	protected SQLiteHelper dbHelper;

	/**
	 * Writable handle taken once from dbHelper. It is public, so code outside this class can also
	 * read or write through the same connection.
	 */
	public SQLiteDatabase db;

	public Repositorio(Context ctx) {
		// The helper receives the database name, version and create and delete scripts from
		// DBScript, plus this repository instance.
		dbHelper = new SQLiteHelper(ctx, DBScript.NOME_BANCO, DBScript.VERSAO_BANCO, DBScript.SCRIPT_DATABASE_CREATE, DBScript.SCRIPT_DATABASE_DELETE, this);
		// db must be assigned here, before alterTable, because alterTable runs its statement
		// through db.
		db = dbHelper.getWritableDatabase();
		// Runs on every construction, not only when the database file is first created.
		alterTable();
	}

	/**
	 * Adds url_externo to Arquivos. inserir(Arquivo) writes that column, so it has to exist before
	 * any file row is inserted.
	 */
	private void alterTable() {
		try {			
			// SQLite rejects ADD COLUMN for a column that already exists. From the second
			// construction onward this statement throws, and the catch prints the trace so the
			// constructor still completes.
			db.execSQL("ALTER TABLE Arquivos ADD COLUMN url_externo TEXT");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Reads the sincronizado column from whatever table is named, for rows matching both id and
	 * Usuario. It returns the value from the last row in the cursor, or 0 when no row matches or
	 * the query raises SQLException. For example, two matching rows read back as 0 then 1 give 1.
	 * Without an ORDER BY, "last" means last in the order SQLite returns.
	 */
	public int verificarSeImobiliariaEstaSincronizada(String tabela, String id, String usuario) {
		int status_sincronizacao = 0;
		Cursor c = null;
		// Both values are bound as parameters. SQLite column names are case-insensitive, so
		// "Usuario" matches a column declared as usuario.
		String where = " id = ?" + " AND Usuario = ?";
		String[] whereArgs = new String[] {
			id, usuario
		};
		try {			
					
			c = this.db.query(
				tabela, new String[] {
					"sincronizado"
				}, 
				where, 
				whereArgs, 
				null, 
				null, 
				null
			);
						
			// An empty cursor leaves status_sincronizacao at its starting 0, so "no row" and "not
			// synchronized" look the same to the caller.
			if (c.getCount() > 0) {
				c.moveToLast();
	
				int codigoStatus = c.getColumnIndex("sincronizado");
				status_sincronizacao = c.getInt(codigoStatus);
				
			}
			c.close();
		} catch (SQLException e) {
			// The exception's class name is used as the log tag.
			Log.e(e.getClass().getName(), e.getMessage());
		}
		return status_sincronizacao;
	}

	/**
	 * Writes the nine Panoramica columns, including the caller-supplied id, and returns what
	 * inserir(String, ContentValues) returns.
	 */
	public long inserir(Panoramica panoramica) {
		ContentValues valores = new ContentValues();
		valores.put("imovel_id", panoramica.imovel_id);
		valores.put("id", panoramica.id);
		valores.put("titulo", panoramica.titulo);
		valores.put("front", panoramica.front);
		valores.put("left", panoramica.left);
		valores.put("right", panoramica.right);
		valores.put("back", panoramica.back);
		valores.put("top", panoramica.top);
		valores.put("down", panoramica.down);
		return inserir(TABELA_PANORAMICAS, valores);
	}

	/**
	 * Writes seven user columns. The row is later found again by email: atualizar(Usuario) and
	 * atualizarUltimoAcesso both match on it.
	 */
	public long inserir(Usuario usuario) {
		ContentValues valores = new ContentValues();
		valores.put("email", usuario.email);
		valores.put("senha", usuario.senha);
		valores.put("sincronia_automatica", usuario.sincronia_automatica);
		valores.put("salvar_senha", usuario.salvar_senha);
		valores.put("solicitar_avaliacao", usuario.solicitar_avaliacao);
		valores.put("data_login", usuario.data_login);
		valores.put("udid_id", usuario.udid_id);
		return inserir(TABELA_USUARIOS, valores);
	}

	/**
	 * The stored arquivo_id can later be rewritten by updateArquivo, which matches rows by
	 * nome_arquivo instead of by this id.
	 */
	public long inserir(Arquivo arquivo) {
		ContentValues valores = new ContentValues();
		valores.put("imobiliaria_id", arquivo.imobiliaria_id);
		valores.put("imovel_id", arquivo.imovel_id);
		valores.put("categoria", arquivo.categoria);
		valores.put("nome_arquivo", arquivo.nome_arquivo);
		valores.put("titulo", arquivo.titulo);
		valores.put("usuario", arquivo.usuario);
		// Model field categoriaTitulo maps to column categoria_titulo. listarArquivos sorts by
		// that column.
		valores.put("categoria_titulo", arquivo.categoriaTitulo);
		// This column exists only because alterTable adds it in the constructor.
		valores.put("url_externo", arquivo.url_externo);
		valores.put("arquivo_id", arquivo.arquivo_id);
		return inserir(TABELA_ARQUIVOS, valores);
	}

	/**
	 * No historico_id value is written here, although listarHistorico reads historico_id back into
	 * Historico.id.
	 */
	public long inserir(Historico historico) {
		ContentValues valores = new ContentValues();
		valores.put("login", historico.login);
		// Field names differ from column names: imobiliariaID goes to historico_imobiliaria_id,
		// tipo to tipo_historico and nome to nome_historico. listarHistorico reverses the same
		// mapping.
		valores.put("historico_imobiliaria_id", historico.imobiliariaID);
		valores.put("tipo_historico", historico.tipo);
		valores.put("nome_historico", historico.nome);
		valores.put("empresa", historico.empresa);
		valores.put("data_hora", historico.dataHora);
		valores.put("comentario", historico.comentario);
		return inserir(TABELA_HISTORICO, valores);
	}

	/**
	 * Writes all 36 property columns, including id and imobiliaria_id. atualizar(Imovel) leaves
	 * those two columns out.
	 */
	public long inserir(Imovel imovel) {
		ContentValues valores = new ContentValues();
		valores.put("id", imovel.id);
		valores.put("imobiliaria_id", imovel.imobiliaria_id);
		valores.put("bairro", imovel.bairro);
		valores.put("categoria", imovel.categoria);
		valores.put("cidade", imovel.cidade);
		valores.put("congelado", imovel.congelado);
		valores.put("descricao", imovel.descricao);
		valores.put("destaque", imovel.destaque);
		valores.put("endereco", imovel.endereco);
		valores.put("favorito", imovel.favorito);
		valores.put("fotoPrincipal", imovel.fotoPrincipal);
		valores.put("informacoes_proprietario", imovel.informacoes_proprietario);
		valores.put("latitude", imovel.latitude);
		valores.put("longitude", imovel.longitude);
		valores.put("obraInicioTermino", imovel.obraInicioTermino);
		valores.put("obra_detalhes", imovel.obra_detalhes);
		valores.put("ocultar", imovel.ocultar);
		valores.put("pequena_descricao", imovel.pequena_descricao);
		valores.put("porcentagens", imovel.porcentagens);
		valores.put("quartos", imovel.quartos);
		valores.put("referencia", imovel.referencia);
		valores.put("suites", imovel.suites);
		valores.put("tipo", imovel.tipo);
		valores.put("titulo", imovel.titulo);
		valores.put("uf", imovel.uf);
		valores.put("usuario", imovel.usuario);
		valores.put("valor_venda", imovel.valor_venda);
		valores.put("valor_condominio", imovel.valor_condominio);
		valores.put("valor_iptu", imovel.valor_iptu);
		valores.put("json_imovel", imovel.jsonImovel);
		valores.put("chaves", imovel.chaves);
		valores.put("url_youtube", imovel.url_youtube);
		valores.put("area_total", imovel.area_total);
		valores.put("area_util", imovel.area_util);
		valores.put("construtora", imovel.construtora);
		valores.put("minha_casa_minha_vida", imovel.minha_casa_minha_vida);
		return inserir(TABELA_IMOVEIS, valores);
	}

	/**
	 * Writes the agency row, including its id. The imobiliaria_atual flag is not set here; only
	 * atualizarImobiliariaAtual sets it.
	 */
	public long inserir(Imobiliaria imobiliaria) {
		ContentValues valores = new ContentValues();
		valores.put("id", imobiliaria.id);
		valores.put("usuario", imobiliaria.usuario);
		valores.put("background", imobiliaria.background);
		valores.put("alternativo", imobiliaria.alternativo);
		valores.put("blog", imobiliaria.blog);
		valores.put("bloquear", imobiliaria.bloquear);
		valores.put("categoria_padrao", imobiliaria.categoria_padrao);
		valores.put("descricao", imobiliaria.descricao);
		valores.put("facebook", imobiliaria.facebook);
		valores.put("idioma_padrao", imobiliaria.idioma_padrao);
		valores.put("instagram", imobiliaria.instagram);
		valores.put("legenda", imobiliaria.legenda);
		valores.put("logomarca", imobiliaria.logomarca);
		valores.put("logomarca_com_fundo", imobiliaria.logomarca_com_fundo);
		valores.put("logomarca_reduzida", imobiliaria.logomarca_reduzida);
		valores.put("modulos", imobiliaria.modulos);
		valores.put("moeda", imobiliaria.moeda);
		valores.put("pinterest", imobiliaria.pinterest);
		valores.put("titulo", imobiliaria.titulo);
		valores.put("twitter", imobiliaria.twitter);
		valores.put("youtube", imobiliaria.youtube);
		valores.put("senha", imobiliaria.senha);
		valores.put("operacao", imobiliaria.operacao);
		valores.put("vencimento_licenca", imobiliaria.vencimento_licenca);
		// Model field data_ultima_sincronizacao maps to column ultima_sincronizacao, and
		// data_ultima_alteracao to ultima_atualizacao. The readers and atualizarImobiliaria use
		// the same pairing.
		valores.put("ultima_sincronizacao", imobiliaria.data_ultima_sincronizacao);
		valores.put("ultima_atualizacao", imobiliaria.data_ultima_alteracao);
		valores.put("email_cc", imobiliaria.email_cc);		
		return inserir(TABELA_IMOBILIARIAS, valores);
	}
	
	/**
	 * Shared insert path. SQLiteDatabase.insert returns the new row id, or -1 when the insert
	 * fails. With a null nullColumnHack, an empty ContentValues inserts no row.
	 */
	public long inserir(String table, ContentValues valores) {
		Log.i("Database", "Gravando dados na tabela [" + table + "]");
		return db.insert(table, null, valores);
	}

	/**
	 * Returns the user flagged with salvar_senha = 1, or null when none is flagged. The rows are
	 * sorted by email ascending and the last one is taken. For example, if "a@x" and "b@x" are
	 * both flagged, the result is "b@x". atualizarUltimoAcesso clears the flag on every row before
	 * setting it for one email, which keeps the choice narrow.
	 */
	public Usuario buscarUsuarioAtual() {
		Usuario usuario = null;
		Cursor c = null;
		String where = "salvar_senha = 1";
		c = this.db.query(
			TABELA_USUARIOS, Usuario.colunas, 
			where, null, null, null, "email ASC", null
		);
		if (c.getCount() > 0) {
			c.moveToLast();
			int coluna0 = c.getColumnIndex("email");
			int coluna1 = c.getColumnIndex("senha");
			int coluna2 = c.getColumnIndex("salvar_senha");
			int coluna3 = c.getColumnIndex("sincronia_automatica");
			int coluna4 = c.getColumnIndex("solicitar_avaliacao");
			int coluna5 = c.getColumnIndex("data_login");
			int coluna6 = c.getColumnIndex("udid_id");
			usuario = new Usuario();
			usuario.email = c.getString(coluna0);
			usuario.senha = c.getString(coluna1);
			usuario.salvar_senha = c.getInt(coluna2);
			usuario.sincronia_automatica = c.getInt(coluna3);
			usuario.solicitar_avaliacao = c.getInt(coluna4);
			usuario.data_login = c.getString(coluna5);
			// udid_id is read as a long, matching the type written by inserir(Usuario) and
			// atualizar(Usuario).
			usuario.udid_id = c.getLong(coluna6);
		}
		c.close();
		return usuario;
	}

	/**
	 * Returns only the logomarca column of the agency whose id matches, or null when no row
	 * matches.
	 */
	public String buscarLogomarcas(long imobiliaria_id) {
		String linkLogomarca = null;
		Cursor c = null;
		// The id is a long, so concatenating it yields only digits and an optional minus sign, for
		// example "id = 42".
		String where = "id = " + String.valueOf(imobiliaria_id);
		c = this.db.query(
			TABELA_IMOBILIARIAS, Imobiliaria.colunas, 
			where, null, null, null, "titulo ASC", null
		);
		if (c.getCount() > 0) {
			c.moveToLast();
			
			int coluna0 = c.getColumnIndex("logomarca");
			int coluna1 = c.getColumnIndex("logomarca_com_fundo");
			int coluna2 = c.getColumnIndex("logomarca_reduzida");					
			linkLogomarca = c.getString(coluna0);
		}
		c.close();
		return linkLogomarca;
	}
	
	/**
	 * Selects rows by the imobiliaria_atual = 1 flag. Among those, sorted by titulo ascending, the
	 * last row is taken, so the greatest title wins when more than one row is flagged. Returns
	 * null when no row is flagged or when anything inside the try throws.
	 */
	public Imobiliaria buscarImobiliariaAtual(String usuario) {
		try {
			Imobiliaria imobiliaria = null;
			Cursor c = null;
			String where = "imobiliaria_atual = 1";
			c = this.db.query(
				TABELA_IMOBILIARIAS, Imobiliaria.colunas, 
				where, null, null, null, "titulo ASC", null
			);
			if (c.getCount() > 0) {
				c.moveToLast();
				int coluna0 = c.getColumnIndex("id");
				int coluna2 = c.getColumnIndex("alternativo");
				int coluna3 = c.getColumnIndex("background");
				int coluna4 = c.getColumnIndex("blog");
				int coluna5 = c.getColumnIndex("bloquear");
				int coluna6 = c.getColumnIndex("categoria_padrao");
				int coluna7 = c.getColumnIndex("descricao");
				int coluna8 = c.getColumnIndex("facebook");
				int coluna9 = c.getColumnIndex("idioma_padrao");
				int coluna10 = c.getColumnIndex("instagram");
				int coluna11 = c.getColumnIndex("legenda");
				int coluna12 = c.getColumnIndex("logomarca");
				int coluna13 = c.getColumnIndex("logomarca_com_fundo");
				int coluna14 = c.getColumnIndex("logomarca_reduzida");
				int coluna15 = c.getColumnIndex("modulos");
				int coluna16 = c.getColumnIndex("moeda");
				int coluna17 = c.getColumnIndex("pinterest");
				int coluna18 = c.getColumnIndex("titulo");
				int coluna19 = c.getColumnIndex("twitter");
				// website is read here although inserir(Imobiliaria) and atualizarImobiliaria do
				// not write that column.
				int coluna20 = c.getColumnIndex("website");
				int coluna21 = c.getColumnIndex("youtube");
				int coluna22 = c.getColumnIndex("usuario");
				int coluna23 = c.getColumnIndex("operacao");
				int coluna24 = c.getColumnIndex("senha");
				int coluna25 = c.getColumnIndex("vencimento_licenca");
				int coluna26 = c.getColumnIndex("ultima_sincronizacao");
				int coluna27 = c.getColumnIndex("ultima_atualizacao");
				int coluna28 = c.getColumnIndex("email_cc");
				// The object is created only when a row exists, so the null start value carries
				// through to the return otherwise.
				imobiliaria = new Imobiliaria();
				imobiliaria.id = c.getLong(coluna0);
				imobiliaria.bloquear = c.getInt(coluna5);
				imobiliaria.alternativo = c.getString(coluna2);
				imobiliaria.titulo = c.getString(coluna18);
				imobiliaria.descricao = c.getString(coluna7);
				imobiliaria.legenda = c.getString(coluna11);
				imobiliaria.idioma_padrao = c.getString(coluna9);
				imobiliaria.categoria_padrao = c.getString(coluna6);
				imobiliaria.logomarca = c.getString(coluna12);
				imobiliaria.background = c.getString(coluna3);
				imobiliaria.moeda = c.getString(coluna16);
				imobiliaria.facebook = c.getString(coluna8);
				imobiliaria.twitter = c.getString(coluna19);
				imobiliaria.website = c.getString(coluna20);
				imobiliaria.modulos = c.getString(coluna15);
				imobiliaria.youtube = c.getString(coluna21);
				imobiliaria.pinterest = c.getString(coluna17);
				imobiliaria.blog = c.getString(coluna4);
				imobiliaria.instagram = c.getString(coluna10);
				imobiliaria.logomarca_com_fundo = c.getString(coluna13);
				imobiliaria.logomarca_reduzida = c.getString(coluna14);
				imobiliaria.usuario = c.getString(coluna22);
				imobiliaria.senha = c.getString(coluna24);
				imobiliaria.operacao = c.getInt(coluna23);
				imobiliaria.vencimento_licenca = c.getString(coluna25);
				imobiliaria.data_ultima_sincronizacao = c.getString(coluna26);
				imobiliaria.data_ultima_alteracao = c.getString(coluna27);
				imobiliaria.email_cc = c.getString(coluna28);
			}
			c.close();
			return imobiliaria;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lists the panoramas whose imovel_id equals the argument, in the order SQLite returns them.
	 * The result is an empty list, never null, when none match.
	 */
	public List<Panoramica> listarPanoramica(long imovel_id) {
		Cursor c = null;
		String where = "imovel_id = " + String.valueOf(imovel_id);
		c = this.db.query(TABELA_PANORAMICAS, Panoramica.colunas, where, null, null, null, null, null);
		List<Panoramica> lista = new ArrayList<Panoramica>();
		if (c.moveToFirst()) {
			Panoramica panoramica = null;
			int coluna0 = c.getColumnIndex("imovel_id");
			int coluna1 = c.getColumnIndex("id");
			int coluna2 = c.getColumnIndex("titulo");
			int coluna3 = c.getColumnIndex("front");
			int coluna4 = c.getColumnIndex("left");
			int coluna5 = c.getColumnIndex("right");
			int coluna6 = c.getColumnIndex("back");
			int coluna7 = c.getColumnIndex("top");
			int coluna8 = c.getColumnIndex("down");
			do {
				panoramica = new Panoramica();
				// imovel_id and id are read with getInt, while inserir(Panoramica) writes whatever
				// type the model fields hold.
				panoramica.imovel_id = c.getInt(coluna0);
				panoramica.id = c.getInt(coluna1);
				panoramica.titulo = c.getString(coluna2);
				panoramica.front = c.getString(coluna3);
				panoramica.left = c.getString(coluna4);
				panoramica.right = c.getString(coluna5);
				panoramica.back = c.getString(coluna6);
				panoramica.top = c.getString(coluna7);
				panoramica.down = c.getString(coluna8);
				lista.add(panoramica);
			} while (c.moveToNext());
			c.close();
		}
		return lista;
	}
	
	/**
	 * Lists every Panoramicas row. The null column array asks for all columns, and the names below
	 * are looked up in whatever set comes back.
	 */
	public List<Panoramica> listarPanoramicas() {
		Cursor c = null;
		c = this.db.query(TABELA_PANORAMICAS, null, null, null, null, null, null, null);
		List<Panoramica> lista = new ArrayList<Panoramica>();
		if (c.moveToFirst()) {
			Panoramica panoramica = null;
			int coluna0 = c.getColumnIndex("imovel_id");
			int coluna1 = c.getColumnIndex("id");
			int coluna2 = c.getColumnIndex("titulo");
			int coluna3 = c.getColumnIndex("front");
			int coluna4 = c.getColumnIndex("left");
			int coluna5 = c.getColumnIndex("right");
			int coluna6 = c.getColumnIndex("back");
			int coluna7 = c.getColumnIndex("top");
			int coluna8 = c.getColumnIndex("down");
			do {
				panoramica = new Panoramica();
				panoramica.imovel_id = c.getInt(coluna0);
				panoramica.id = c.getInt(coluna1);
				panoramica.titulo = c.getString(coluna2);
				panoramica.front = c.getString(coluna3);
				panoramica.left = c.getString(coluna4);
				panoramica.right = c.getString(coluna5);
				panoramica.back = c.getString(coluna6);
				panoramica.top = c.getString(coluna7);
				panoramica.down = c.getString(coluna8);
				lista.add(panoramica);
			} while (c.moveToNext());
			c.close();
		}
		return lista;
	}

	
	/**
	 * Lists the agencies stored for one usuario, bound as a parameter. imobiliaria_atual DESC puts
	 * flagged rows (1) before unflagged ones (0), and titulo ASC orders within each group. For
	 * example, rows A(0), B(1), C(0) come back as B, A, C.
	 */
	public List<Imobiliaria> listarImobiliarias(String usuario) {
		String where = "usuario = ? ";
		String[] whereArgs = null;
		whereArgs = new String[] {
			usuario
		};
		Cursor c = null;
		c = db.query(TABELA_IMOBILIARIAS, Imobiliaria.colunas, 
			where, whereArgs, null, null,
			"imobiliaria_atual DESC, titulo ASC", null
		);
		List<Imobiliaria> imobiliarias = new ArrayList<Imobiliaria>();
		// An empty cursor skips the loop and returns an empty list. The cursor is closed below in
		// both cases.
		if (c.moveToFirst()) {
			Imobiliaria imobiliaria = null;
			int coluna0 = c.getColumnIndex("id");
			int coluna2 = c.getColumnIndex("alternativo");
			int coluna3 = c.getColumnIndex("background");
			int coluna4 = c.getColumnIndex("blog");
			int coluna5 = c.getColumnIndex("bloquear");
			int coluna7 = c.getColumnIndex("descricao");
			int coluna8 = c.getColumnIndex("facebook");
			int coluna9 = c.getColumnIndex("idioma_padrao");
			int coluna10 = c.getColumnIndex("instagram");
			int coluna11 = c.getColumnIndex("legenda");
			int coluna12 = c.getColumnIndex("logomarca");
			int coluna13 = c.getColumnIndex("logomarca_com_fundo");
			int coluna14 = c.getColumnIndex("logomarca_reduzida");
			int coluna15 = c.getColumnIndex("modulos");
			int coluna16 = c.getColumnIndex("moeda");
			int coluna17 = c.getColumnIndex("pinterest");
			int coluna18 = c.getColumnIndex("titulo");
			int coluna19 = c.getColumnIndex("twitter");
			int coluna22 = c.getColumnIndex("usuario");
			int coluna20 = c.getColumnIndex("website");
			int coluna21 = c.getColumnIndex("youtube");
			int coluna23 = c.getColumnIndex("operacao");
			int coluna24 = c.getColumnIndex("senha");
			int coluna25 = c.getColumnIndex("vencimento_licenca");
			int coluna26 = c.getColumnIndex("ultima_sincronizacao");
			int coluna27 = c.getColumnIndex("ultima_atualizacao");
			int coluna28 = c.getColumnIndex("email_cc");
			do {
				imobiliaria = new Imobiliaria();
				imobiliaria.id = c.getLong(coluna0);
				imobiliaria.bloquear = c.getInt(coluna5);
				imobiliaria.usuario = c.getString(coluna22);
				imobiliaria.alternativo = c.getString(coluna2);
				imobiliaria.titulo = c.getString(coluna18);
				imobiliaria.descricao = c.getString(coluna7);
				imobiliaria.legenda = c.getString(coluna11);
				imobiliaria.idioma_padrao = c.getString(coluna9);
				imobiliaria.logomarca = c.getString(coluna12);
				imobiliaria.background = c.getString(coluna3);
				imobiliaria.moeda = c.getString(coluna16);
				imobiliaria.facebook = c.getString(coluna8);
				imobiliaria.twitter = c.getString(coluna19);
				imobiliaria.website = c.getString(coluna20);
				imobiliaria.modulos = c.getString(coluna15);
				imobiliaria.youtube = c.getString(coluna21);
				imobiliaria.pinterest = c.getString(coluna17);
				imobiliaria.blog = c.getString(coluna4);
				imobiliaria.instagram = c.getString(coluna10);
				imobiliaria.logomarca_com_fundo = c.getString(coluna13);
				imobiliaria.logomarca_reduzida = c.getString(coluna14);
				imobiliaria.senha = c.getString(coluna24);
				imobiliaria.operacao = c.getInt(coluna23);
				imobiliaria.vencimento_licenca = c.getString(coluna25);
				imobiliaria.data_ultima_sincronizacao = c.getString(coluna26);
				imobiliaria.data_ultima_alteracao = c.getString(coluna27);
				imobiliaria.email_cc = c.getString(coluna28);
				imobiliarias.add(imobiliaria);
			} while (c.moveToNext());
		}
		c.close();
		return imobiliarias;
	}
	
	/**
	 * Returns the distinct bairro values of properties with congelado = 0 for one user and agency,
	 * sorted ascending. When cidade is non-null, only that city's properties count.
	 */
	public List<String> listarFiltroBairro(String cidade, long imobiliaria_id, String usuario) {
		Cursor c = null;
		List<String> listaFiltros = new ArrayList<String>();
		String campoRetorno = "bairro";
		// A null cidade drops the city condition instead of matching NULL cities.
		if (cidade != null) {
			c = db.query( 
				true, 
				TABELA_IMOVEIS, 
				new String[] {
					campoRetorno
				}, 
				"congelado = ? AND usuario = ? AND imobiliaria_id = ? AND cidade = ?",
				new String[] {
					String.valueOf("0"), 
					usuario, 
					String.valueOf(imobiliaria_id), 
					cidade
				}, 
				null, 
				null, campoRetorno + " ASC", null
			);
		} else {
			c = db.query( 
				true, 
				TABELA_IMOVEIS, 
				new String[] {
					campoRetorno
				}, 
				"congelado = ? AND usuario = ? AND imobiliaria_id = ? ",
				new String[] {
					String.valueOf("0"), 
					usuario, 
					String.valueOf(imobiliaria_id)
				}, 
				null, 
				null, 
				campoRetorno + " ASC", null
			);
		}
		if (c.moveToFirst()) {
			int coluna = c.getColumnIndex(campoRetorno);
			String valor = null;
			do {
				valor = c.getString(coluna);
				if (valor == null) {
					valor = "Todos";
				}
				listaFiltros.add(valor);
			} while (c.moveToNext());
		}
		c.close();
		return listaFiltros;
	}

	/**
	 * Makes seven passes, each a DISTINCT query over one column of non-frozen properties for the
	 * user and agency: categoria, tipo, construtora, cidade, bairro, quartos, suites, in that
	 * order. Each pass that returns rows adds one inner list. All seven queries share the same
	 * filter, so either all return rows or none do, and the result holds seven inner lists or
	 * none. An inner list can still be empty after filtering.
	 */
	public List<List<String>> listarFiltros(String usuario, long imobiliaria_id) {
		Cursor c = null;
		List<List<String>> listaFiltros = new ArrayList<List<String>>();
		List<String> listaAux = null;
		String valor = null;
		String campoRetorno = "";
		// i selects both the column to query and the column to read. The two switches below must
		// stay in step, case for case.
		for (int i = 1; i <= 7; i++) {
			switch (i) {
				case 1: 
					campoRetorno = "categoria";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), usuario, String.valueOf(imobiliaria_id) 
						}, 
						null, null, campoRetorno + " ASC", null
					);
					break;
				case 2:
					campoRetorno = "tipo";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), 
							usuario, 
							String.valueOf(imobiliaria_id) 
						}, 
						null, null, 
						campoRetorno + " ASC", null
					);
					break;
				case 3:
					campoRetorno = "construtora";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), usuario, String.valueOf(imobiliaria_id) 
						}, 
						null, null, campoRetorno + " ASC", null
					);
					break;
				case 4:
					campoRetorno = "cidade";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), usuario, String.valueOf(imobiliaria_id) 
						}, 
						null, null, 
						campoRetorno + " ASC", null
					);
					break;
				case 5:
					campoRetorno = "bairro";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), usuario, String.valueOf(imobiliaria_id)
						}, 
						null, null, 
						campoRetorno + " ASC", null
					);
					break;
				case 6:
					campoRetorno = "quartos";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), 
							usuario, 
							String.valueOf(imobiliaria_id) 
						}, 
						null, null, 
						campoRetorno + " ASC", null
					);
					break;
				case 7:
					campoRetorno = "suites";
					c = db.query( 
						true, 
						TABELA_IMOVEIS, 
						new String[] { 
							campoRetorno 
						}, 
						"congelado = ? AND usuario = ? AND imobiliaria_id = ?",
						new String[] { 
							String.valueOf("0"), usuario, String.valueOf(imobiliaria_id) 
						}, 
						null, null, campoRetorno + " ASC", null
					);
					break;
			}
			// A pass with no rows adds no inner list. Because the filter is shared, this happens
			// only when no property matches at all.
			if (c.moveToFirst()) {
				int coluna = 0;
				switch (i) {
					case 1:
						coluna = c.getColumnIndex("categoria");
						break;
					case 2:
						coluna = c.getColumnIndex("tipo");
						break;
					case 3:
						coluna = c.getColumnIndex("construtora");
						break;
					case 4:
						coluna = c.getColumnIndex("cidade");
						break;
					case 5:
						coluna = c.getColumnIndex("bairro");
						break;
					case 6:
						coluna = c.getColumnIndex("quartos");
						break;
					case 7:
						coluna = c.getColumnIndex("suites");
						break;
				}
				listaAux = new ArrayList<String>();
				do {
					valor = "";
					switch (i) {
						// quartos and suites are read as integers and turned into strings, so a
						// stored 0 becomes "0" and is dropped by the test below.
						case 6:
							valor = String.valueOf(c.getInt(coluna));
							break;
						case 7:
							valor = String.valueOf(c.getInt(coluna));
							break;
						default:
							valor = c.getString(coluna);
							break;
					}
					// Null is mapped to "0" so the exclusion test also drops it, instead of adding
					// a null entry.
					if (valor == null) {
						valor = "0";
					}
					// Values equal to "0" or "Sem" after trimming are left out. For example,
					// categoria values [null, "Casa", " Sem "] give ["Casa"], and quartos [0, 2,
					// 3] give ["2", "3"].
					if (!valor.trim().equals("0") && !valor.trim().equals("Sem")) {
						listaAux.add(valor);
					}
				} while (c.moveToNext());
				listaFiltros.add(listaAux);
			}
			// Each pass's cursor is closed here, before the next pass reassigns c.
			c.close();
		}
		return listaFiltros;
	}

	/**
	 * Runs the caller's where clause and arguments over Arquivos, sorted by categoria_titulo. Any
	 * exception returns null, while no matching rows returns an empty list, so callers must handle
	 * both.
	 */
	public List<Arquivo> listarArquivos(String where, String[] whereArgs) {
		try {
			// distinct = true collapses rows that are identical across every column in
			// Arquivo.colunas.
			Cursor c = db.query(true, TABELA_ARQUIVOS, 
				Arquivo.colunas, where, whereArgs, null, null, 
				"categoria_titulo ASC", null
				);
			List<Arquivo> list = new ArrayList<Arquivo>();
			if (c.moveToFirst()) {
				Arquivo arquivo = null;
				int idxCategoria = c.getColumnIndex("categoria");
				int idxImobiliariaID = c.getColumnIndex("imobiliaria_id");
				int idxImovelID = c.getColumnIndex("imovel_id");
				int idxNomeArquivo = c.getColumnIndex("nome_arquivo");
				int idxTitulo = c.getColumnIndex("titulo");
				int idxUsuario = c.getColumnIndex("usuario");
				int idxCategoriaTitulo = c.getColumnIndex("categoria_titulo");
				int idxArquivoID = c.getColumnIndex("arquivo_id");
				do {
					arquivo = new Arquivo();
					arquivo.categoria = c.getInt(idxCategoria);
					arquivo.categoriaTitulo = c.getString(idxCategoriaTitulo);
					arquivo.imobiliaria_id = c.getLong(idxImobiliariaID);
					arquivo.imovel_id = c.getLong(idxImovelID);
					arquivo.nome_arquivo = c.getString(idxNomeArquivo);
					arquivo.titulo = c.getString(idxTitulo);
					arquivo.usuario = c.getString(idxUsuario);
					// url_externo is not read back, so the Arquivo objects built here keep that
					// field's default.
					arquivo.arquivo_id = c.getLong(idxArquivoID);
					list.add(arquivo);
				} while (c.moveToNext());
			}
			c.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null; 
		}
	}
	
	/**
	 * True when at least one Arquivos row has exactly this nome_arquivo. String.valueOf on a null
	 * String returns the text "null", so a null name searches for that literal text.
	 */
	public boolean selectExistArquivo(String nome_arquivo){
		Cursor objC = db.rawQuery("SELECT * FROM Arquivos WHERE nome_arquivo= ?", new String[] { String.valueOf(nome_arquivo) });
		// Moving the cursor does not change getCount; the count alone decides the result.
		objC.moveToNext();
		if (objC.getCount() > 0) {				
			objC.close();
			return true;
		}
		objC.close();
		return false;
	}
	
	/**
	 * Sets arquivo_id on every row whose nome_arquivo matches, with both values bound as text. It
	 * returns true whenever execSQL does not throw, including when no row matched.
	 */
	public boolean updateArquivo(Arquivo arq){						
		try {								
			db.execSQL("UPDATE Arquivos SET arquivo_id=? WHERE nome_arquivo= ?",
				new Object[] { String.valueOf(arq.arquivo_id), String.valueOf(arq.nome_arquivo) });				
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	/**
	 * Deletes agency rows whose id equals imob.id, written into the SQL as quoted text, for
	 * example id='42'. It returns true whenever no exception occurs, even if nothing was deleted.
	 */
	public boolean deleteImobiliaria(Imobiliaria imob){						
			try {				
				db.execSQL("DELETE FROM Imobiliarias WHERE id='"+imob.id +"'");				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
	}
	
	/**
	 * Lists history entries matching the caller's filter; a null where returns all rows. data_hora
	 * DESC puts the largest value first; for text dates that is newest first only when the stored
	 * format sorts chronologically, such as year-month-day hour:minute.
	 */
	public List<Historico> listarHistorico(String where, String[] whereArgs) {
		Cursor c = db.query(
			TABELA_HISTORICO, Historico.colunas, where,
			whereArgs, null, null, "data_hora DESC",
			null
		);
		List<Historico> listaHistorico = new ArrayList<Historico>();
		if (c.moveToFirst()) {
			Historico historico = null;
			int idxHistoricoId = c.getColumnIndex("historico_id");
			int idxHistoricoImobiliariaId = c.getColumnIndex("historico_imobiliaria_id");
			int idxHistoricoLogin = c.getColumnIndex("login");
			int idxHistoricoTipo = c.getColumnIndex("tipo_historico");
			int idxHistoricoNome = c.getColumnIndex("nome_historico");
			int idxHistoricoEmpresa = c.getColumnIndex("empresa");
			int idxHistoricoDataHora = c.getColumnIndex("data_hora");
			int idxHistoricoComentario = c.getColumnIndex("comentario");
			do {
				historico = new Historico();
				historico.id = c.getInt(idxHistoricoId);
				historico.imobiliariaID = c.getInt(idxHistoricoImobiliariaId);
				historico.login = c.getString(idxHistoricoLogin);
				historico.tipo = c.getInt(idxHistoricoTipo);
				historico.nome = c.getString(idxHistoricoNome);
				historico.empresa = c.getString(idxHistoricoEmpresa);
				historico.dataHora = c.getString(idxHistoricoDataHora);
				historico.comentario = c.getString(idxHistoricoComentario);
				listaHistorico.add(historico);
			} while (c.moveToNext());
		}
		c.close();
		return listaHistorico;
	}

	/**
	 * Returns the number of Imoveis rows with favorito = 1 across all users and agencies, not the
	 * rows themselves.
	 */
	public int buscarImoveisFavoritos() {
		Cursor c = null;
		c = this.db.query(TABELA_IMOVEIS, Imovel.colunas, "favorito = 1", null, null, null, null, null);
		int contador = c.getCount();
		c.close();
		return contador;
	}
	
	/**
	 * Builds an Imovel for each row matching a raw where string and ORDER BY text. No arguments
	 * are bound, so the caller must write any literals into where already quoted. null where and
	 * null order return every row in SQLite's order.
	 */
	public List<Imovel> listarImoveis(String where, String order, boolean retornarJsonImovel) {
		List<Imovel> listaImoveis = new ArrayList<Imovel>();
		// listaImoveis lives outside the try, so if a row fails midway the catch prints the error
		// and the caller still gets the properties read before the failure.
		try {
			Imovel imovel = null;
			Cursor c = db.query(TABELA_IMOVEIS, Imovel.colunas, 
				where, null, null, null, order, null
			);
			if (c.moveToFirst()) {
				int idxId = c.getColumnIndex("id");
				int idxBairro = c.getColumnIndex("bairro");
				int idxCategoria = c.getColumnIndex("categoria");
				int idxCidade = c.getColumnIndex("cidade");
				int idxCongelado = c.getColumnIndex("congelado");
				int idxDescricao = c.getColumnIndex("descricao");
				int idxDestaque = c.getColumnIndex("destaque");
				int idxEndereco = c.getColumnIndex("endereco");
				int idxFavorito = c.getColumnIndex("favorito");
				int idxFotoPrincipal = c.getColumnIndex("fotoPrincipal");
				int idxImobiliaria = c.getColumnIndex("imobiliaria_id");
				int idxInfoProprietario = c.getColumnIndex("informacoes_proprietario");
				int idxLatitude = c.getColumnIndex("latitude");
				int idxLongitude = c.getColumnIndex("longitude");
				int idxObra = c.getColumnIndex("obraInicioTermino");
				int idxObraDetalhes = c.getColumnIndex("obra_detalhes");
				int idxOcultar = c.getColumnIndex("ocultar");
				int idxPequena = c.getColumnIndex("pequena_descricao");
				int idxPorcentagens = c.getColumnIndex("porcentagens");
				int idxQuartos = c.getColumnIndex("quartos");
				int idxReferencia = c.getColumnIndex("referencia_texto");
				int idxSuites = c.getColumnIndex("suites");
				int idxTipo = c.getColumnIndex("tipo");
				int idxTitulo = c.getColumnIndex("titulo");
				int idxUF = c.getColumnIndex("uf");
				int idxUsuario = c.getColumnIndex("usuario");
				int idxValor = c.getColumnIndex("valor_venda");
				int idxValorCondominio = c.getColumnIndex("valor_condominio");
				int idxValorIptu = c.getColumnIndex("valor_iptu");
				int idxJson = 0;
				// When retornarJsonImovel is false, json_imovel is not looked up and jsonImovel
				// stays at the Imovel default; idxJson is read only under the same flag.
				if (retornarJsonImovel) {
					idxJson = c.getColumnIndex("json_imovel");
				}
				int idxChaves = c.getColumnIndex("chaves");
				int idxYoutube = c.getColumnIndex("url_youtube");
				
				int idxMinhaCasaMinhaVida = c.getColumnIndex("minha_casa_minha_vida");
				int idxConstrutora = c.getColumnIndex("construtora");
				int idxAreaTotal = c.getColumnIndex("area_total");
				int idxAreaUtil = c.getColumnIndex("area_util");
				do {
					imovel = new Imovel();
					imovel.id = c.getLong(idxId);
					imovel.imobiliaria_id = c.getLong(idxImobiliaria);
					imovel.referencia = c.getLong(idxReferencia);
					imovel.destaque = c.getInt(idxDestaque);
					imovel.valor_venda = c.getDouble(idxValor);
					imovel.valor_condominio = c.getDouble(idxValorCondominio);
					imovel.valor_iptu = c.getDouble(idxValorIptu);
					imovel.latitude = c.getDouble(idxLatitude);
					imovel.longitude = c.getDouble(idxLongitude);
					imovel.usuario = c.getString(idxUsuario);
					imovel.titulo = c.getString(idxTitulo);
					imovel.pequena_descricao = c.getString(idxPequena);
					imovel.descricao = c.getString(idxDescricao);
					imovel.suites = c.getInt(idxSuites);
					imovel.quartos = c.getInt(idxQuartos);
					imovel.uf = c.getString(idxUF);
					imovel.cidade = c.getString(idxCidade);
					imovel.bairro = c.getString(idxBairro);
					imovel.obra_detalhes = c.getString(idxObraDetalhes);
					imovel.congelado = c.getInt(idxCongelado);
					imovel.ocultar = c.getInt(idxOcultar);
					imovel.informacoes_proprietario = c.getString(idxInfoProprietario);
					imovel.categoria = c.getString(idxCategoria);
					imovel.tipo = c.getString(idxTipo);
					imovel.endereco = c.getString(idxEndereco);
					imovel.porcentagens = c.getString(idxPorcentagens);
					imovel.obraInicioTermino = c.getString(idxObra);
					imovel.fotoPrincipal = c.getString(idxFotoPrincipal);
					imovel.favorito = c.getInt(idxFavorito);
					if (retornarJsonImovel) {
						imovel.jsonImovel = c.getString(idxJson);
					}
					imovel.chaves = c.getString(idxChaves);
					imovel.url_youtube = c.getString(idxYoutube);
					
					imovel.minha_casa_minha_vida = c.getInt(idxMinhaCasaMinhaVida);
					imovel.construtora = c.getString(idxConstrutora);
					imovel.area_total = c.getString(idxAreaTotal);
					imovel.area_util = c.getString(idxAreaUtil);
					listaImoveis.add(imovel);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listaImoveis;
	}
	
	/**
	 * Updates the user row matched by email. email and data_login are not changed here, and the
	 * return value is the number of rows updated.
	 */
	public int atualizar(Usuario usuario) {
		ContentValues valores = new ContentValues();
		valores.put("senha", usuario.senha);
		valores.put("salvar_senha", usuario.salvar_senha);
		valores.put("sincronia_automatica", usuario.sincronia_automatica);
		valores.put("solicitar_avaliacao", usuario.solicitar_avaliacao);
		valores.put("udid_id", usuario.udid_id);
		return atualizar(TABELA_USUARIOS, valores, "email = ?", new String[] {
			usuario.email
		});
	}
	
	/**
	 * Marks one user as the remembered one. First it clears salvar_senha on every user row (a null
	 * where matches all), then it writes this user's senha, salvar_senha and sincronia_automatica
	 * by email. The order matters: reversed, the first step would erase the flag just set. For
	 * example, rows a(1), b(0) and a call for b with salvar_senha 1 leave a at 0 and b at 1.
	 */
	public int atualizarUltimoAcesso(Usuario usuario) {
		ContentValues valores = new ContentValues();
		valores.put("salvar_senha", 0);
		atualizar(TABELA_USUARIOS, valores , null, null);
		valores.clear();
		valores.put("senha", usuario.senha);
		valores.put("salvar_senha", usuario.salvar_senha);
		valores.put("sincronia_automatica", usuario.sincronia_automatica);
		// Only the count from this second update is returned; the rows cleared above are not
		// counted.
		return atualizar(TABELA_USUARIOS, valores, "email = ?", new String[] {
			usuario.email
		});
	}

	/**
	 * Writes favorito = atual on the rows matched by the caller's filter. buscarImoveisFavoritos
	 * counts rows where favorito is 1.
	 */
	public int atualizarFavorito(String where, String[] whereArgs, int atual) {
		ContentValues valores = new ContentValues();
		valores.put("favorito", atual);
		return atualizar(TABELA_IMOVEIS, valores, where, whereArgs);
	}

	/**
	 * Writes imobiliaria_atual = atual only on the matched rows. It does not clear the flag
	 * elsewhere, so a single flagged agency depends on how callers combine calls.
	 * buscarImobiliariaAtual and the sort in listarImobiliarias both read this flag.
	 */
	public int atualizarImobiliariaAtual(String where, String[] whereArgs, int atual) {
		ContentValues valores = new ContentValues();
		valores.put("imobiliaria_atual", atual);
		return atualizar(TABELA_IMOBILIARIAS, valores, where, whereArgs);
	}

	/**
	 * Rewrites every property column except id and imobiliaria_id on the rows the caller matches.
	 * jsonImovel is written as well, so an Imovel loaded by listarImoveis with retornarJsonImovel
	 * false overwrites json_imovel with the model's default.
	 */
	public int atualizar(Imovel imovel, String where, String[] whereArgs) {
		ContentValues valores = new ContentValues();
		valores.put("bairro", imovel.bairro);
		valores.put("categoria", imovel.categoria);
		valores.put("cidade", imovel.cidade);
		valores.put("congelado", imovel.congelado);
		valores.put("descricao", imovel.descricao);
		valores.put("destaque", imovel.destaque);
		valores.put("endereco", imovel.endereco);
		valores.put("favorito", imovel.favorito);
		valores.put("fotoPrincipal", imovel.fotoPrincipal);
		valores.put("informacoes_proprietario", imovel.informacoes_proprietario);
		valores.put("latitude", imovel.latitude);
		valores.put("longitude", imovel.longitude);
		valores.put("obraInicioTermino", imovel.obraInicioTermino);
		valores.put("obra_detalhes", imovel.obra_detalhes);
		valores.put("ocultar", imovel.ocultar);
		valores.put("pequena_descricao", imovel.pequena_descricao);
		valores.put("porcentagens", imovel.porcentagens);
		valores.put("quartos", imovel.quartos);
		valores.put("referencia", imovel.referencia);
		valores.put("suites", imovel.suites);
		valores.put("tipo", imovel.tipo);
		valores.put("titulo", imovel.titulo);
		valores.put("uf", imovel.uf);
		valores.put("usuario", imovel.usuario);
		valores.put("valor_venda", imovel.valor_venda);
		
		valores.put("valor_condominio", imovel.valor_condominio);
		valores.put("valor_iptu", imovel.valor_iptu);
		
		valores.put("json_imovel", imovel.jsonImovel);
		valores.put("chaves", imovel.chaves);
		valores.put("url_youtube", imovel.url_youtube);
		valores.put("area_total", imovel.area_total);
		valores.put("area_util", imovel.area_util);
		valores.put("construtora", imovel.construtora);
		valores.put("minha_casa_minha_vida", imovel.minha_casa_minha_vida);
		return atualizar( TABELA_IMOVEIS, valores, where, whereArgs);
	}

	/**
	 * Rewrites the matched agency rows, id included, so a where that finds the row by another
	 * condition can change its id. usuario and imobiliaria_atual are not written and keep their
	 * stored values.
	 */
	public int atualizarImobiliaria(String where, String[] whereArgs, Imobiliaria imobiliaria) {
		ContentValues valores = new ContentValues();
		valores.put("id", imobiliaria.id);
		valores.put("background", imobiliaria.background);
		valores.put("alternativo", imobiliaria.alternativo);
		valores.put("blog", imobiliaria.blog);
		valores.put("bloquear", imobiliaria.bloquear);
		valores.put("categoria_padrao", imobiliaria.categoria_padrao);
		valores.put("descricao", imobiliaria.descricao);
		valores.put("facebook", imobiliaria.facebook);
		valores.put("idioma_padrao", imobiliaria.idioma_padrao);
		valores.put("instagram", imobiliaria.instagram);
		valores.put("legenda", imobiliaria.legenda);
		valores.put("logomarca", imobiliaria.logomarca);
		valores.put("logomarca_com_fundo", imobiliaria.logomarca_com_fundo);
		valores.put("logomarca_reduzida", imobiliaria.logomarca_reduzida);
		valores.put("modulos", imobiliaria.modulos);
		valores.put("moeda", imobiliaria.moeda);
		valores.put("pinterest", imobiliaria.pinterest);
		valores.put("titulo", imobiliaria.titulo);
		valores.put("twitter", imobiliaria.twitter);
		valores.put("youtube", imobiliaria.youtube);
		valores.put("senha", imobiliaria.senha);
		valores.put("operacao", imobiliaria.operacao);
		valores.put("vencimento_licenca", imobiliaria.vencimento_licenca);
		valores.put("ultima_sincronizacao", imobiliaria.data_ultima_sincronizacao);
		valores.put("ultima_atualizacao", imobiliaria.data_ultima_alteracao);
		valores.put("email_cc", imobiliaria.email_cc);			
		return atualizar(TABELA_IMOBILIARIAS, valores, where, whereArgs);
	}

	/**
	 * Sets the sincronizado column on any table, for the rows the filter matches. It pairs with
	 * verificarSeImobiliariaEstaSincronizada, which reads that column back.
	 */
	public int atualizarSincronismo(String tabela, String where, String[] whereArgs, int sincronizado) {
		ContentValues valores = new ContentValues();
		valores.put("sincronizado", sincronizado);
		return atualizar(tabela, valores, where, whereArgs);
	}
	
	/**
	 * Shared update path. A null where updates every row of the table, and the count returned by
	 * update is both logged and returned.
	 */
	public int atualizar(String table, ContentValues valores, String where, String[] whereArgs) {
		int count = db.update(table, valores, where, whereArgs);
		Log.i("Database", "Atualizou [" + count + "] registros na tabela [" + table + "]");
		return count;
	}

	/**
	 * Deletes the matched rows and returns how many were removed. A null where deletes every row
	 * of the table.
	 */
	public int remover(String tabela, String where, String[] whereArgs) {
		return db.delete(tabela, where, whereArgs);
	}

	
	/**
	 * Returns a cursor over every row of the table in the given order, or null if the query raises
	 * SQLException. The caller owns the cursor and must close it.
	 */
	public Cursor getCursor(String tabela, String[] colunas, String order) {
		Cursor cursor = null;
		try {
			cursor = db.query(tabela, colunas, null, null, null, null, order, null);
		} catch (SQLException e) {
			Log.e("Database", e.toString());
		}
		return cursor;
	}

	/**
	 * Closes the database through the helper. db still refers to the closed connection afterwards,
	 * so no other method of this instance should be called after fechar.
	 */
	public void fechar() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
