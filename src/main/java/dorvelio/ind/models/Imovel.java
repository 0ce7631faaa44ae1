/*
 * Carries one property between the Imoveis table, the screens and Intents. colunas, the full
 * constructor and both Parcel methods list the same fields in the same order. jsonArquivos is
 * outside all of them, so it is null after a Parcel round trip. A new field has to be added to the
 * array, the full constructor, the Parcel reader and the writer together, or every later value
 * shifts.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable property record, mapped on the table Imoveis. Its Parcel layout is the order used in
 * writeToParcel and Imovel(Parcel).
 */
public class Imovel implements Parcelable {

	/**
	 * Columns read by Repositorio.listarImoveis. The table has no referencia_texto: it is the
	 * referencia column as text, which listarImoveis reads and the search filters on.
	 */
	public static String[] colunas = {"id", "imobiliaria_id", "usuario", "CAST(referencia AS TEXT) AS referencia_texto",
			"destaque", "favorito", "valor_venda", "valor_condominio", "valor_iptu", "latitude", "longitude",
			"titulo", "pequena_descricao", "descricao", "suites", "quartos", "uf", "cidade", "bairro",
			"obra_detalhes", "congelado", "ocultar", "informacoes_proprietario", "categoria", "tipo",
			"endereco", "porcentagens", "obraInicioTermino", "fotoPrincipal", "json_imovel", "chaves",
			"url_youtube", "minha_casa_minha_vida", "construtora", "area_total", "area_util"};

	public long id;
	public long imobiliaria_id;
	public String usuario;
	/**
	 * Numeric here, while listarImoveis reads it through the referencia_texto alias in colunas.
	 */
	public long referencia;
	public int destaque;
	public int favorito;
	public double valor_venda;
	public double valor_condominio;
	public double valor_iptu;
	/**
	 * Coordinates are kept as doubles, unlike the text latitude and longitude of LogUse.
	 */
	public double latitude;
	public double longitude;
	public String titulo;
	public String pequena_descricao;
	public String descricao;
	public int suites;
	public int quartos;
	public String uf;
	public String cidade;
	public String bairro;
	public String obra_detalhes;
	public int congelado;
	public int ocultar;
	public String informacoes_proprietario;
	public String categoria;
	public String tipo;
	public String endereco;
	public String porcentagens;
	public String obraInicioTermino;
	public String fotoPrincipal;
	/**
	 * Stored in the column json_imovel.
	 */
	public String jsonImovel;
	public String chaves;
	public String url_youtube;
	public int minha_casa_minha_vida;
	public String construtora;
	/**
	 * Areas are kept as text, not numbers, both in this class and in the Parcel.
	 */
	public String area_total;
	public String area_util;

	/**
	 * The property's file lists, as read from the server during a sync. Never stored nor parcelled.
	 */
	public JSONObject jsonArquivos;

	public Imovel() {
	}

	/**
	 * Parameters come in the same order as colunas. Two neighbours of the same type, such as
	 * valor_condominio and valor_iptu, can be swapped by a caller without a compile error and
	 * would silently mix those fields.
	 */
	public Imovel(long id, long imobiliaria_id, String usuario, long referencia, int destaque, int favorito, double valor_venda, double valor_condominio, double valor_iptu, double latitude, double longitude, String titulo, String pequena_descricao, String descricao, int suites, int quartos, String uf, String cidade, String bairro, String obra_detalhes, int congelado, int ocultar, String informacoes_proprietario, String categoria, String tipo, String endereco, String porcentagens, String obraInicioTermino, String fotoPrincipal, String jsonImovel, String chaves, String url_youtube, int minha_casa_minha_vida, String construtora, String area_total, String area_util) {
		this.id = id;
		this.imobiliaria_id = imobiliaria_id;
		this.usuario = usuario;
		this.referencia = referencia;
		this.destaque = destaque;
		this.favorito = favorito;
		this.valor_venda = valor_venda;
		this.valor_condominio = valor_condominio;
		this.valor_iptu = valor_iptu;
		this.latitude = latitude;
		this.longitude = longitude;
		this.titulo = titulo;
		this.pequena_descricao = pequena_descricao;
		this.descricao = descricao;
		this.suites = suites;
		this.quartos = quartos;
		this.uf = uf;
		this.cidade = cidade;
		this.bairro = bairro;
		this.obra_detalhes = obra_detalhes;
		this.congelado = congelado;
		this.ocultar = ocultar;
		this.informacoes_proprietario = informacoes_proprietario;
		this.categoria = categoria;
		this.tipo = tipo;
		this.endereco = endereco;
		this.porcentagens = porcentagens;
		this.obraInicioTermino = obraInicioTermino;
		this.fotoPrincipal = fotoPrincipal;
		this.jsonImovel = jsonImovel;
		this.chaves = chaves;
		this.url_youtube = url_youtube;
		this.minha_casa_minha_vida = minha_casa_minha_vida;
		this.construtora = construtora;
		this.area_total = area_total;
		this.area_util = area_util;
	}

	/**
	 * A Parcel carries no field names, so the reads must follow writeToParcel one for one; one
	 * mismatch shifts every value after it. Null strings written with writeString come back as
	 * null from readString.
	 */
	public Imovel(Parcel in) {
		this.id = in.readLong();
		this.imobiliaria_id = in.readLong();
		this.usuario = in.readString();
		this.referencia = in.readLong();
		this.destaque = in.readInt();
		this.favorito = in.readInt();
		this.valor_venda = in.readDouble();
		this.valor_condominio = in.readDouble();
		this.valor_iptu = in.readDouble();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.titulo = in.readString();
		this.pequena_descricao = in.readString();
		this.descricao = in.readString();
		this.suites = in.readInt();
		this.quartos = in.readInt();
		this.uf = in.readString();
		this.cidade = in.readString();
		this.bairro = in.readString();
		this.obra_detalhes = in.readString();
		this.congelado = in.readInt();
		this.ocultar = in.readInt();
		this.informacoes_proprietario = in.readString();
		this.categoria = in.readString();
		this.tipo = in.readString();
		this.endereco = in.readString();
		this.porcentagens = in.readString();
		this.obraInicioTermino = in.readString();
		this.fotoPrincipal = in.readString();
		// The last field read from the Parcel in this run of text fields besides chaves and
		// url_youtube; jsonArquivos is never read, so it keeps its default of null.
		this.jsonImovel = in.readString();
		this.chaves = in.readString();
		this.url_youtube = in.readString();
		this.minha_casa_minha_vida = in.readInt();
		this.construtora = in.readString();
		this.area_total = in.readString();
		this.area_util = in.readString();
	}

	/**
	 * 0 because no file descriptors are written to the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// same order as read in Imovel(Parcel)
		out.writeLong(this.id);
		out.writeLong(this.imobiliaria_id);
		out.writeString(this.usuario);
		out.writeLong(this.referencia);
		out.writeInt(this.destaque);
		out.writeInt(this.favorito);
		out.writeDouble(this.valor_venda);
		out.writeDouble(this.valor_condominio);
		out.writeDouble(this.valor_iptu);
		out.writeDouble(this.latitude);
		out.writeDouble(this.longitude);
		out.writeString(this.titulo);
		out.writeString(this.pequena_descricao);
		out.writeString(this.descricao);
		out.writeInt(this.suites);
		out.writeInt(this.quartos);
		out.writeString(this.uf);
		out.writeString(this.cidade);
		out.writeString(this.bairro);
		out.writeString(this.obra_detalhes);
		out.writeInt(this.congelado);
		out.writeInt(this.ocultar);
		out.writeString(this.informacoes_proprietario);
		out.writeString(this.categoria);
		out.writeString(this.tipo);
		out.writeString(this.endereco);
		out.writeString(this.porcentagens);
		out.writeString(this.obraInicioTermino);
		out.writeString(this.fotoPrincipal);
		out.writeString(this.jsonImovel);
		out.writeString(this.chaves);
		out.writeString(this.url_youtube);
		out.writeInt(this.minha_casa_minha_vida);
		out.writeString(this.construtora);
		out.writeString(this.area_total);
		out.writeString(this.area_util);
	}

	/**
	 * Android finds this static field by name when it rebuilds an Imovel from a Parcel, for
	 * example from an Intent extra; newArray serves typed Parcelable arrays.
	 */
	public static final Creator<Imovel> CREATOR = new Creator<Imovel>() {
		@Override
		public Imovel createFromParcel(Parcel in) {
			return new Imovel(in);
		}

		@Override
		public Imovel[] newArray(int size) {
			return new Imovel[size];
		}
	};
}
