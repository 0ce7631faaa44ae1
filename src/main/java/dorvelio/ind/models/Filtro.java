/*
 * Parcelable filter entry made of a category number, a selected value, a display title and a list
 * of possible values. The Parcel constructor and writeToParcel follow the same four-field order,
 * and CREATOR rebuilds instances through that constructor.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Filtro implements Parcelable {

	public int categoria;
	public String valor;
	public String titulo; //Nome que aparecerá no tópico de filtro
	public List<String> valoresPossiveis;//Valores possíveis para o filtro

	public Filtro() {
	}

	public Filtro(int categoria, String valor, String titulo, List<String> valoresPossiveis) {
		this.categoria = categoria;
		this.valor = valor;
		this.titulo = titulo;
		this.valoresPossiveis = valoresPossiveis;
	}

	public Filtro(Parcel in) {
		this.categoria = in.readInt();
		this.valor = in.readString();
		this.titulo = in.readString();
		// A null class loader means the default loader is used, which is enough for String
		// elements; a list written as null by writeList comes back as null.
		this.valoresPossiveis = in.readArrayList(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.categoria);
		out.writeString(this.valor);
		out.writeString(this.titulo);
		out.writeList(this.valoresPossiveis);
	}

	public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
		@Override
		public Filtro createFromParcel(Parcel in) {
			return new Filtro(in);
		}

		@Override
		public Filtro[] newArray(int size) {
			return new Filtro[size];
		}
	};
}
