/*
 * Carries a user row between the Usuarios table and Intents. colunas lists the table columns in
 * the same order as the fields, and the Parcel constructor and writeToParcel stream those fields
 * in that order again.
 */
package dorvelio.ind.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable user record, mapped on the table Usuarios. salvar_senha = 1 marks the current user.
 */
public class Usuario implements Parcelable {

	public static String[] colunas = {"email", "senha", "salvar_senha", "sincronia_automatica", "solicitar_avaliacao", "data_login", "udid_id"};

	public String email;
	public String senha;
	public int salvar_senha;
	public int sincronia_automatica;
	public int solicitar_avaliacao;
	/**
	 * dd/MM/yyyy
	 */
	public String data_login;
	/**
	 * Boxed: it stays null until the server gives one.
	 */
	public Long udid_id;

	public Usuario() {
	}

	public Usuario(Parcel in) {
		this.email = in.readString();
		this.senha = in.readString();
		this.salvar_senha = in.readInt();
		this.sincronia_automatica = in.readInt();
		this.solicitar_avaliacao = in.readInt();
		this.data_login = in.readString();
		// udid_id is written with writeValue, which stores a type tag with the value, so a null
		// udid_id survives the round trip; writeLong and readLong could not express null.
		this.udid_id = (Long) in.readValue(Long.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// same order as read in Usuario(Parcel)
		out.writeString(this.email);
		out.writeString(this.senha);
		out.writeInt(this.salvar_senha);
		out.writeInt(this.sincronia_automatica);
		out.writeInt(this.solicitar_avaliacao);
		out.writeString(this.data_login);
		out.writeValue(this.udid_id);
	}

	public static final Creator<Usuario> CREATOR = new Creator<Usuario>() {
		@Override
		public Usuario createFromParcel(Parcel in) {
			return new Usuario(in);
		}

		@Override
		public Usuario[] newArray(int size) {
			return new Usuario[size];
		}
	};
}
