// Stand-in for io.realm.RealmConfiguration (Realm for Android): names the file in the app's files
// directory where the stand-in Realm keeps its objects.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

	private final File arquivo;

	private RealmConfiguration(File arquivo) {
		this.arquivo = arquivo;
	}

	File getArquivo() {
		return arquivo;
	}

	public static class Builder {

		private final File pasta;

		public Builder(Context context) {
			pasta = context.getFilesDir();
		}

		public RealmConfiguration build() {
			return new RealmConfiguration(new File(pasta, "default.realm.json"));
		}
	}
}
