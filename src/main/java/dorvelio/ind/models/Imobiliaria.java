/*
 * Parcelable record of one imobiliaria: its branding, social links, module list, login
 * credentials, operation code, license expiry and sync dates. The private Parcel constructor and
 * writeToParcel handle all 29 fields in one shared order that must stay aligned for round trips.
 * The public constructor takes the same 29 values in a slightly different order. colunas and the
 * nested Imobiliarias class name the table columns, whose names and order do not map one-to-one
 * onto the fields.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Imobiliaria implements Parcelable {

	/**
	 * 29 names, alphabetical from id through youtube and then the rest. imobiliaria_atual appears
	 * here without any matching field, and cidade_padrao, which does have a field, is not listed.
	 * data_ultima_sincronizacao and data_ultima_alteracao correspond to ultima_sincronizacao and
	 * ultima_atualizacao.
	 */
	public static String[] colunas = {"id", "alternativo", "background", "blog", "bloquear",
			"categoria_padrao", "descricao", "facebook", "idioma_padrao", "instagram",
			"legenda", "logomarca", "logomarca_com_fundo", "logomarca_reduzida", "modulos",
			"moeda", "pinterest", "titulo", "twitter", "website", "youtube", "imobiliaria_atual",
			"usuario", "senha", "operacao", "vencimento_licenca", "ultima_sincronizacao",
			"ultima_atualizacao", "email_cc"};

	public long id;
	public int bloquear;
	/**
	 * Imobiliarias defines OPERACAO_VENDA = 0 and OPERACAO_LOCACAO = 1 as the codes for the
	 * operacao column.
	 */
	public int operacao;
	public String usuario;
	public String alternativo;
	public String titulo;
	public String descricao;
	public String legenda;
	public String idioma_padrao;
	public String categoria_padrao;
	public String cidade_padrao;
	public String background;
	public String moeda;
	public String facebook;
	public String twitter;
	public String website;
	public String modulos;
	public String youtube;
	public String pinterest;
	public String blog;
	public String instagram;
	public String logomarca;
	public String logomarca_com_fundo;
	public String logomarca_reduzida;
	public String senha;
	public String vencimento_licenca;
	public String email_cc;
	/**
	 * Both dates are kept as plain strings and are not parsed anywhere in this class.
	 */
	public String data_ultima_sincronizacao;
	public String data_ultima_alteracao;

	public Imobiliaria() {
	}

	/**
	 * Assigns every argument straight to its field, with no defaults or checks. The argument order
	 * is not the Parcel order: logomarca comes before background here. Because most neighbours are
	 * Strings, swapping two of them still compiles and stores values in the wrong fields.
	 */
	public Imobiliaria(long id, int bloquear, String usuario, String alternativo, String titulo, String descricao,
					   String legenda, String idioma_padrao, String categoria_padrao, String cidade_padrao,
					   String logomarca, String background, String moeda, String facebook, String twitter,
					   String website, String modulos, String youtube, String pinterest, String blog,
					   String instagram, String logomarca_com_fundo, String logomarca_reduzida, String senha,
					   int operacao, String vencimento_licenca, String ultimaSincronizacao, String ultimaAlteracao,
					   String email_cc) {
		this.id = id;
		this.bloquear = bloquear;
		this.usuario = usuario;
		this.alternativo = alternativo;
		this.titulo = titulo;
		this.descricao = descricao;
		this.legenda = legenda;
		this.idioma_padrao = idioma_padrao;
		this.categoria_padrao = categoria_padrao;
		this.cidade_padrao = cidade_padrao;
		this.background = background;
		this.moeda = moeda;
		this.facebook = facebook;
		this.twitter = twitter;
		this.website = website;
		this.modulos = modulos;
		this.youtube = youtube;
		this.pinterest = pinterest;
		this.blog = blog;
		this.instagram = instagram;
		this.logomarca = logomarca;
		this.logomarca_com_fundo = logomarca_com_fundo;
		this.logomarca_reduzida = logomarca_reduzida;
		this.senha = senha;
		this.operacao = operacao;
		this.vencimento_licenca = vencimento_licenca;
		this.data_ultima_sincronizacao= ultimaSincronizacao;
		this.data_ultima_alteracao= ultimaAlteracao;
		this.email_cc = email_cc;
	}

	/**
	 * Private, so only CREATOR builds from a Parcel. It reads 29 values in writeToParcel's order,
	 * and the two ints, bloquear and operacao, sit at positions 2 and 25.
	 */
	private Imobiliaria(Parcel in) {
		this.id = in.readLong();
		this.bloquear = in.readInt();
		this.usuario = in.readString();
		this.alternativo = in.readString();
		this.titulo = in.readString();
		this.descricao = in.readString();
		this.legenda = in.readString();
		this.idioma_padrao = in.readString();
		this.categoria_padrao = in.readString();
		this.cidade_padrao = in.readString();
		this.background = in.readString();
		this.moeda = in.readString();
		this.facebook = in.readString();
		this.twitter = in.readString();
		this.website = in.readString();
		this.modulos = in.readString();
		this.youtube = in.readString();
		this.pinterest = in.readString();
		this.blog = in.readString();
		this.instagram = in.readString();
		this.logomarca = in.readString();
		this.logomarca_com_fundo = in.readString();
		this.logomarca_reduzida = in.readString();
		this.senha = in.readString();
		this.operacao = in.readInt();
		this.vencimento_licenca = in.readString();
		this.data_ultima_sincronizacao = in.readString();
		this.data_ultima_alteracao = in.readString();
		this.email_cc = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added to the class must be written here and read at the same position in the
	 * Parcel constructor; otherwise every value read after it shifts.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.id);
		out.writeInt(this.bloquear);
		out.writeString(this.usuario);
		out.writeString(this.alternativo);
		out.writeString(this.titulo);
		out.writeString(this.descricao);
		out.writeString(this.legenda);
		out.writeString(this.idioma_padrao);
		out.writeString(this.categoria_padrao);
		out.writeString(this.cidade_padrao);
		out.writeString(this.background);
		out.writeString(this.moeda);
		out.writeString(this.facebook);
		out.writeString(this.twitter);
		out.writeString(this.website);
		out.writeString(this.modulos);
		out.writeString(this.youtube);
		out.writeString(this.pinterest);
		out.writeString(this.blog);
		out.writeString(this.instagram);
		out.writeString(this.logomarca);
		out.writeString(this.logomarca_com_fundo);
		out.writeString(this.logomarca_reduzida);
		out.writeString(this.senha);
		out.writeInt(this.operacao);
		out.writeString(this.vencimento_licenca);
		out.writeString(this.data_ultima_sincronizacao);
		out.writeString(this.data_ultima_alteracao);
		out.writeString(this.email_cc);
	}

	/**
	 * Android finds this static CREATOR to rebuild Imobiliaria objects and arrays, and it is the
	 * only caller of the private Parcel constructor.
	 */
	public static final Creator<Imobiliaria> CREATOR = new Creator<Imobiliaria>() {
		@Override
		public Imobiliaria createFromParcel(Parcel in) {
			return new Imobiliaria(in);
		}

		@Override
		public Imobiliaria[] newArray(int size) {
			return new Imobiliaria[size];
		}
	};

	/**
	 * columns from table
	 */
	public static final class Imobiliarias implements BaseColumns {

		/**
		 * Private constructor prevents instantiation; BaseColumns contributes _ID and _COUNT
		 * beside these names.
		 */
		private Imobiliarias() {
		}

		public static final String ID = "id";
		/**
		 * ATUAL names imobiliaria_atual, a column that has no field in Imobiliaria, and CIDADE
		 * names cidade_padrao, which does not appear in colunas.
		 */
		public static final String ATUAL = "imobiliaria_atual";
		public static final String BLOQUEAR = "bloquear";
		public static final String USUARIO = "usuario";
		public static final String ALTERNATIVO = "alternativo";
		public static final String TITULO = "titulo";
		public static final String DESCRICAO = "descricao";
		public static final String LEGENDA = "legenda";
		public static final String IDIOMA_PADRAO = "idioma_padrao";
		public static final String CATEGORIA_PADRAO = "categoria_padrao";
		public static final String CIDADE = "cidade_padrao";
		public static final String BACKGROUND = "background";
		public static final String MOEDA = "moeda";
		public static final String FACEBOOK = "facebook";
		public static final String TWITTER = "twitter";
		public static final String WEBSITE = "website";
		public static final String MODULOS = "modulos";
		public static final String YOUTUBE = "youtube";
		public static final String PINTEREST = "pinterest";
		public static final String BLOG = "blog";
		public static final String INSTAGRAM = "instagram";
		public static final String LOGOMARCA = "logomarca";
		public static final String LOGOMARCA_COM_FUNDO = "logomarca_com_fundo";
		public static final String LOGOMARCA_REDUZIDA = "logomarca_reduzida";
		public static final String SENHA = "senha";
		public static final String VENCIMENTO_LICENCA = "vencimento_licenca";
		public static final String ULTIMA_SINCRONIZACAO = "ultima_sincronizacao";
		public static final String OPERACAO = "operacao";
		/**
		 * Integer codes stored in the int field operacao: 0 for venda, 1 for locacao.
		 */
		public static final int OPERACAO_VENDA = 0;
		public static final int OPERACAO_LOCACAO = 1;
		/**
		 * The constant name says alteracao while the column is ultima_atualizacao; the field
		 * holding it is data_ultima_alteracao.
		 */
		public static final String ULTIMA_ALTERACAO = "ultima_atualizacao";
		public static final String EMAIL_CC = "email_cc";
		/**
		 * Expands to "titulo ASC", so rows are ordered by title in ascending order.
		 */
		public static final String DEFAULT_SORT_ORDER = TITULO + " ASC";
	}
}
