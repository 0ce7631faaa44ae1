package dorvelio.ind.services;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.Constants;

import java.io.File;

/**
 * Redefine o conteudo: apaga os arquivos baixados nas pastas em que Downloader e SincronizaTask os
 * gravam. A sincronizacao baixa todo arquivo que nao existe na pasta (Downloader.download), entao a
 * proxima sincronizacao baixa tudo de novo.
 */
public class RedefinirConteudoTask extends AsyncTask<Void, Void, Void> {

	/**
	 * None of the arguments is needed: the files of every agency share the same folders, and
	 * the database rows stay as they are.
	 */
	public RedefinirConteudoTask(Context ctx, Fragment painelOrigem, Usuario user, Imobiliaria imobiliaria) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			apagaArquivos("/data/data/dorvelio.ind/");
			apagaArquivos(Constants.APP_DIR_EXTERNO);
			apagaArquivos(Constants.APP_DIR_IMGS_PANORAMICAS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the files directly in the folder. Subfolders are left alone: the data folder holds
	 * the database, the preferences and the Realm files in its subfolders, and Fechou/ holds
	 * images/ (emptied on its own) and Temp/. The .nomedia file of Fechou/ is kept.
	 */
	private void apagaArquivos(String pasta) {
		File[] arquivos = new File(pasta).listFiles();
		// listFiles returns null when the folder does not exist or cannot be read.
		if (arquivos == null) return;
		for (File arquivo : arquivos) {
			if (arquivo.isFile() && !arquivo.getName().equals(".nomedia"))
				arquivo.delete();
		}
	}
}
