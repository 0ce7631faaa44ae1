/*
 * Holds one file record tied to an imovel and an imobiliaria, and carries it between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the same ten fields
 * in the same order, and CREATOR calls that constructor to rebuild instances. The nested Arquivos
 * class names the table columns and the default sort order, while colunas lists the same names in
 * its own order. Two counters, tentativasDownload and compartilhar, live only in memory and never
 * reach the Parcel.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class Arquivo implements Parcelable {

	/**
	 * Column order here differs from both the constructor parameters and the Parcel order
	 * (arquivo_id comes last), so any code that reads columns by index must follow this array, not
	 * the field layout.
	 */
	public static String[] colunas = {"imobiliaria_id", "sincronizado", "imovel_id", "categoria", "categoria_titulo", "nome_arquivo", "titulo", "usuario", "url_externo", "arquivo_id"};

	public long arquivo_id;
	public long imobiliaria_id;
	public long imovel_id;
	public int sincronizado;
	public String usuario;
	public String titulo;
	public String nome_arquivo;
	public int categoria;
	public String categoriaTitulo;
	public String url_externo;

	/**
	 * Both counters start at 0 and are not parceled, so an Arquivo rebuilt from a Parcel has them
	 * back at 0.
	 */
	public int tentativasDownload = 0;
	public int compartilhar = 0;

	public Arquivo() {
	}

	/**
	 * Falls back to fixed labels when a title is null, empty or whitespace-only: categoriaTitulo "
	 * " becomes "Sem Categoria" and titulo null becomes "Sem titulo". A non-blank value is stored
	 * untrimmed. arquivo_id is a boxed Long unboxed into a long field, so passing null throws
	 * NullPointerException; sincronizado is not set and stays 0.
	 */
	public Arquivo(long imovel_id, long imobiliaria_id, int categoria, String categoriaTitulo, String usuario, String titulo, String nome_arquivo, String url_externo, Long arquivo_id) {
		this.arquivo_id = arquivo_id;
		this.imovel_id = imovel_id;
		this.imobiliaria_id = imobiliaria_id;

		this.categoria = categoria;
		if (categoriaTitulo != null && categoriaTitulo.trim().length() > 0) {
			this.categoriaTitulo = categoriaTitulo;
		} else {
			this.categoriaTitulo = "Sem Categoria";
		}
		this.usuario = usuario;
		if (titulo != null && titulo.trim().length() > 0) {
			this.titulo = titulo;
		} else {
			this.titulo = "Sem titulo";
		}
		this.nome_arquivo = nome_arquivo;
		this.url_externo = url_externo;
	}

	/**
	 * Skips the title fallbacks, so a null titulo written from a default-constructed Arquivo comes
	 * back as null.
	 */
	public Arquivo(Parcel in) {
		this.arquivo_id = in.readLong();
		this.imovel_id = in.readLong();
		this.imobiliaria_id = in.readLong();
		this.sincronizado = in.readInt();
		this.usuario = in.readString();
		this.titulo = in.readString();
		this.nome_arquivo = in.readString();
		this.categoria = in.readInt();
		this.categoriaTitulo = in.readString();
		this.url_externo = in.readString();
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// same order as read in Arquivo(Parcel)
		out.writeLong(this.arquivo_id);
		out.writeLong(this.imovel_id);
		out.writeLong(this.imobiliaria_id);
		out.writeInt(this.sincronizado);

		out.writeString(this.usuario);
		out.writeString(this.titulo);
		out.writeString(this.nome_arquivo);
		out.writeInt(this.categoria);
		out.writeString(this.categoriaTitulo);
		out.writeString(this.url_externo);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild Arquivo objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<Arquivo> CREATOR = new Creator<Arquivo>() {
		@Override
		public Arquivo createFromParcel(Parcel in) {
			return new Arquivo(in);
		}

		@Override
		public Arquivo[] newArray(int size) {
			return new Arquivo[size];
		}
	};

	/**
	 * columns from table
	 */
	public static final class Arquivos implements BaseColumns {

		/**
		 * Private constructor keeps this constants holder from being instantiated; through
		 * BaseColumns it also exposes _ID and _COUNT.
		 */
		private Arquivos() {
		}

		public static final String IMOBILIARIA_ID = "imobiliaria_id";
		public static final String SINCRONIZADO = "sincronizado";
		public static final String ARQUIVO_ID = "arquivo_id";
		public static final String IMOVEL_ID = "imovel_id";
		public static final String USUARIO = "usuario";
		public static final String TITULO = "titulo";
		public static final String NOME_ARQUIVO = "nome_arquivo";
		public static final String CATEGORIA = "categoria";
		public static final String CATEGORIA_TITULO = "categoria_titulo";
		public static final String URL_EXTERNO = "url_externo";
		/**
		 * Expands to "imovel_id ASC", so rows for the same imovel come out next to each other.
		 */
		public static final String DEFAULT_SORT_ORDER = IMOVEL_ID + " ASC";
	}
}
