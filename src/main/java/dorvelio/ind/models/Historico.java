/*
 * Parcelable record of one history entry for an imobiliaria: two ids, a login, a type number, a
 * name, a company, a date-time string and a comment. The Parcel constructor reads the fields in
 * the order writeToParcel writes them, which is also the constructor's argument order. The nested
 * Historicos class names the table columns and sorts newest id first.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Historico implements Parcelable {

	/**
	 * Column names differ from the field names: historico_id feeds id, historico_imobiliaria_id
	 * feeds imobiliariaID, tipo_historico feeds tipo, nome_historico feeds nome and data_hora
	 * feeds dataHora.
	 */
	public static String[] colunas = {"historico_id", "historico_imobiliaria_id", "login", "tipo_historico", "nome_historico", "empresa", "data_hora", "comentario"};

	public int id;
	public int imobiliariaID;
	public int tipo;
	public String login;
	public String nome;
	public String empresa;
	public String dataHora;
	public String comentario;

	public Historico() {
	}

	public Historico(int id, int imobiliariaID, String login, int tipo, String nome, String empresa, String dataHora, String comentario) { // esta lista precisa ser pra ser igual a ordem da array colunas
		this.id = id;
		this.imobiliariaID = imobiliariaID;
		this.login = login;
		this.tipo = tipo;
		this.nome = nome;
		this.empresa = empresa;
		this.dataHora = dataHora;
		this.comentario = comentario;
	}

	/**
	 * Must read in writeToParcel's order; a mismatch would shift every later value into the wrong
	 * field.
	 */
	public Historico(Parcel in) {
		this.id = in.readInt();
		this.imobiliariaID = in.readInt();
		this.login = in.readString();
		this.tipo = in.readInt();
		this.nome = in.readString();
		this.empresa = in.readString();
		this.dataHora = in.readString();
		this.comentario = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeInt(this.imobiliariaID);
		out.writeString(this.login);
		out.writeInt(this.tipo);
		out.writeString(this.nome);
		out.writeString(this.empresa);
		out.writeString(this.dataHora);
		out.writeString(this.comentario);
	}

	public static final Creator<Historico> CREATOR = new Creator<Historico>() {
		@Override
		public Historico createFromParcel(Parcel in) {
			return new Historico(in);
		}

		@Override
		public Historico[] newArray(int size) {
			return new Historico[size];
		}
	};

	/**
	 * columns from table
	 */
	public static final class Historicos implements BaseColumns {

		/**
		 * Private constructor blocks instantiation; BaseColumns adds _ID and _COUNT beside these
		 * names.
		 */
		private Historicos() {
		}

		public static final String HISTORICO_ID = "historico_id";
		public static final String HISTORICO_IMOBILIARIA_ID = "historico_imobiliaria_id";
		/**
		 * login and comentario are not prefixed with historico_, unlike the id, type and name
		 * columns.
		 */
		public static final String HISTORICO_LOGIN = "login";
		public static final String HISTORICO_COMENTARIO = "comentario";
		public static final String HISTORICO_TIPO = "tipo_historico";
		public static final String HISTORICO_NOME = "nome_historico";
		public static final String HISTORICO_EMPRESA = "empresa";
		public static final String HISTORICO_DATAHORA = "data_hora";
		/**
		 * Expands to "historico_id DESC", so ids 2, 7 and 5 come back as 7, 5, 2.
		 */
		public static final String DEFAULT_SORT_ORDER = HISTORICO_ID + " DESC";
	}
}
