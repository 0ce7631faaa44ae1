/*
 * Holds the fixed SQLite schema data for the app's local database: a version number, the database
 * file name, and three arrays of statements or table names. SCRIPT_DATABASE_CREATE builds six
 * tables, each with "if not exists", so running the whole array again leaves existing tables as
 * they are and only adds missing ones. SQLiteHelper.onUpgrade reads SCRIPT_DATABASE_UPDATE
 * directly, while the create and delete arrays reach SQLiteHelper only through its constructor
 * arguments. When VERSAO_BANCO is passed as the helper's version, SQLiteOpenHelper compares it
 * with the version stored in the database file, and a higher value makes it call onUpgrade.
 */
package dorvelio.ind.database;

/**
 * Every member is a static constant, and all but NOME_BANCO are protected, so outside this package
 * only the name is visible. Because CREATE TABLE if not exists never alters a table that already
 * exists, a column added to a create script reaches installed databases only through a matching
 * ALTER TABLE in SCRIPT_DATABASE_UPDATE and a higher VERSAO_BANCO. Each of the four current ALTER
 * statements adds a column the create scripts already contain, so on tables built from those
 * scripts they fail as duplicate columns, which onUpgrade catches per statement. SQLite does not
 * check that a referenced table exists at creation, so Imobiliarias can name Usuarios before it is
 * created.
 */
public final class DBScript{
	
	//versao do comp
	protected static final int VERSAO_BANCO = 24;
	
	//Nome do banco
	public final static String NOME_BANCO = "catalog_imoveis";
	
	//Scripts SQL para criação das tabelas
	protected static final String[] SCRIPT_DATABASE_CREATE = new String[] {					
			"CREATE TABLE if not exists [Imobiliarias]      \t  ([id] INTEGER," +
			"[usuario] TEXT CONSTRAINT [fk_usuario_email] REFERENCES [Usuarios] ([email])," + 
			"[bloquear] INTEGER," +
			"[alternativo] TEXT," +
			"[titulo] TEXT," +
			"[descricao] TEXT," +
			"[legenda] TEXT," +
			"[idioma_padrao] TEXT," +
			"[categoria_padrao] TEXT," +
			"[cidade_padrao] TEXT," +
			"[logomarca] TEXT," +
			"[background] TEXT," +
			"[moeda] TEXT," +
			"[facebook] TEXT," +
			"[twitter] TEXT," +
			"[website] TEXT," +
			"[modulos] TEXT," +
			"[youtube] TEXT," +
			"[pinterest] TEXT," +
			"[blog] TEXT," +
			"[instagram] TEXT," +
			"[logomarca_com_fundo] TEXT," +
			"[logomarca_reduzida] TEXT," +
			"[senha] TEXT," +
			"[operacao] INTEGER," +
			"[vencimento_licenca] TEXT," +
			"[ultima_atualizacao] TEXT," +
			"[ultima_sincronizacao] TEXT," +
			"[email_cc] TEXT," +
			"[imobiliaria_atual] INTEGER DEFAULT 0," +
			"[sincronizado] INTEGER DEFAULT 0," +

			"PRIMARY KEY(id, usuario))",

			"CREATE TABLE if not exists [Imoveis] \t\t      ([id] INTEGER," +
			"[imobiliaria_id] INTEGER CONSTRAINT [fk_imobiliaria_id] REFERENCES [Imobiliarias] ([id])," +
			"[usuario] TEXT CONSTRAINT [fk_usuario_imovel_email] REFERENCES [Usuarios] ([email])," +
			"[referencia] INTEGER," +
			"[titulo] TEXT," +
			"[descricao] TEXT," +
			"[pequena_descricao] TEXT," +
			"[uf] TEXT," +
			"[cidade] TEXT," +
			"[bairro] TEXT," +
			"[obra_detalhes] TEXT," +
			"[informacoes_proprietario] TEXT," +
			"[categoria] TEXT," +
			"[tipo] TEXT," +
			"[endereco] TEXT," +
			"[porcentagens] TEXT," +
			"[obraInicioTermino] TEXT," +
			"[fotoPrincipal] TEXT," +
			"[favorito] INTEGER," +
			"[destaque] INTEGER," +
			"[suites] INTEGER," +
			"[quartos] INTEGER," +
			"[congelado] INTEGER," +
			"[ocultar] INTEGER," +
			"[minha_casa_minha_vida] INTEGER DEFAULT 0," +
			"[area_util] TEXT," +
			"[area_total] TEXT," +
			"[valor_venda] DOUBLE," +
			"[valor_condominio] DOUBLE," +
			"[valor_iptu] DOUBLE," +
			"[latitude] TEXT," +
			"[chaves] TEXT," +
			"[longitude] TEXT," +
			"[json_imovel] TEXT," +
			"[url_youtube] TEXT," +
			"[construtora] TEXT," +
			"[sincronizado] INTEGER DEFAULT 0," +					
			"PRIMARY KEY(id, usuario))",
			
			"CREATE TABLE if not exists [Arquivos]  \t\t      ([imovel_id] INTEGER CONSTRAINT [fk_arq_imovel_id] REFERENCES [Imoveis] ([id])," +
			"[usuario] TEXT," +
			"[imobiliaria_id] INTEGER," +
			"[nome_arquivo] TEXT," +
			"[titulo] TEXT," +
			"[categoria] INTEGER," +
			"[categoria_titulo] TEXT," +
			"[sincronizado] INTEGER DEFAULT 0," +
			"[url_externo] TEXT," +
			"[arquivo_id] INTEGER DEFAULT 0," +
					
			"PRIMARY KEY(nome_arquivo, usuario))",
			
			"CREATE TABLE if not exists [Panoramicas]  \t\t  ([imovel_id] INTEGER CONSTRAINT [fk_panoramica_imovel_id] REFERENCES [Imoveis] ([id])," +
			"[id] INTEGER PRIMARY KEY," +
			"[titulo] TEXT," +
			"[front] TEXT," +
			"[left] TEXT," +
			"[right] TEXT," +
			"[back] TEXT," +
			"[top] TEXT," +
			"[down] TEXT)",

			"CREATE TABLE if not exists [Usuarios]              ([email] TEXT PRIMARY KEY," +
			"[senha] TEXT," +
			"[sincronia_automatica] INTEGER DEFAULT 1," +
			"[salvar_senha] INTEGER DEFAULT 0," +
			"[solicitar_avaliacao] INTEGER DEFAULT 0," +
			"[udid_id] INTEGER DEFAULT 0," +
			"[data_login] TEXT)",
			
			"CREATE TABLE if not exists [Historico]  \t   \t      ([historico_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
			"[historico_imobiliaria_id] INTEGER CONSTRAINT [fk_historico_imobiliaria_id] REFERENCES [Imobiliarias] ([id])," +
			"[login] TEXT," +
			"[tipo_historico] INTEGER," +
			"[nome_historico] TEXT," +
			"[empresa] TEXT," +
			"[data_hora] TEXT," +
			"[comentario] INTEGER)"
	};
	
	//Scripts SQL para exclusão de tabelas
	protected static final String[] SCRIPT_DATABASE_DELETE = new String[] {
			"Arquivos",
			"Panoramicas",
			"Imoveis",
			"Imobiliarias",
			"Usuarios"
	};	
	
	//Scripts SQL para atualizar tabelas
	protected static final String[] SCRIPT_DATABASE_UPDATE = new String[] {
		
		"ALTER TABLE Arquivos ADD COLUMN url_externo TEXT",
		
		"ALTER TABLE Arquivos ADD COLUMN arquivo_id INTEGER DEFAULT 0", 
		
		"ALTER TABLE Usuarios ADD COLUMN udid_id INTEGER DEFAULT 0",
		
		"ALTER TABLE Imobiliarias ADD COLUMN ultima_sincronizacao TEXT"
	};
}
