package dorvelio.ind.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.Network;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Downloads a server file list into local folders, waits on the shared Ion queue, and reports
 * progress and per-category counts to the SincronizaTask.
 */
public class Downloader {
	private Context context;
	private SincronizaTask sincronizaTask;
	private Repositorio repositorio;
	private boolean alteracao = false;
	private List<Arquivo> files;
	/**
	 * Counts files finished in any way: skipped, downloaded or failed. Ion callbacks also
	 * increment it, so it can change while download() is looping.
	 */
	int completos = 0;


	/**
	 * Construtor para o downloader
	 * 
	 * @param referencia
	 *            Referencia para a {@link SincronizaTask} que acompanha o
	 *            progresso
	 * @param c
	 *            Contexto
	 * @param rep
	 *            Referencia para o Repositorio
	 */
	public Downloader(SincronizaTask referencia, Context c, Repositorio rep) {
		this.sincronizaTask = referencia;
		this.context = c;
		this.repositorio = rep;

		// Any network other than Wi-Fi gets 5 sockets and Wi-Fi gets 35. The limit is set on
		// Ion.getDefault, so every request through that instance shares it.
		boolean emuso3g = Network.getNetworkType(c) != ConnectivityManager.TYPE_WIFI;
		if (emuso3g)
			Ion.getDefault(c).getHttpClient().getSocketMiddleware().setMaxConnectionCount(5);
		else
			Ion.getDefault(c).getHttpClient().getSocketMiddleware().setMaxConnectionCount(35);


	}


	/**
	 * Metodo de download. Recebe a lista de arquivos do servidor e baixa os
	 * que ainda nao existem no device
	 * 
	 * @param files
	 *            Lista de arquivos
	 * @throws InterruptedException
	 * @throws SocketTimeoutException
	 */
	public void download(List<Arquivo> files) throws SocketTimeoutException,
			InterruptedException  {
		this.files = files;

		completos = 0;

		try {
			// size() is read on every pass, so an entry that handlerErro appends for a retry is
			// visited by this same loop if it arrives before the last index.
			for (int i = 0; i < this.files.size(); i++) {
				final File novoArquivo = criaFile(this.files.get(i));
				// Null means criaFile failed, for example on a name that leaves its folder. It
				// still counts as finished so progress can reach the end.
				if (novoArquivo == null) {
					completos++;
					Log.e("Downloader", "STATUS: NOME DE ARQUIVO INVALIDO, ARQUIVO: "
							+ this.files.get(i).nome_arquivo);
				} else if (!novoArquivo.exists()) {
					// The request is asynchronous. Its completos increment happens later, in the
					// callback.
					downloadFromUrl(this.files.get(i), novoArquivo);
                    this.alteracao = true;
				} else {
					completos++;
					// LOG STATUS
					Log.i("Downloader", "STATUS: ARQUIVO JA EXISTE, ARQUIVO: "
							+ this.files.get(i).nome_arquivo);
				}

				// aguarda terminar os downloads pendentes para não saturar a fila
				while(Ion.getDefault(context).getPendingRequestCount(context) >=
                        Ion.getDefault(context).getHttpClient().getSocketMiddleware().getMaxConnectionCount()) {
					// This blocks the calling thread, polling once a second, until the number of
					// pending requests drops below the socket limit.
					Thread.sleep(1000);
                }

				// atualiza a % de download ate 99%
				float qtd = (float)completos / (float)this.files.size() * 100f;
				// Shown progress stops at 99. For example, 199 of 200 gives 99.5, which is not
				// sent, so the bar stays at 99.
				if (qtd <= 99f && sincronizaTask != null) {
					sincronizaTask.updateProgress((int)qtd);
				}
			}
			
			// finaliza todos os downloads
			while(Ion.getDefault(context).getPendingRequestCount(context) > 0) {
				// Polls once a second until Ion has no pending request for this context.
				Thread.sleep(1000);
			}
        }
		catch (SocketTimeoutException e) {
			// Only timeouts reach the caller. Any other exception is logged, and download returns
			// normally.
			throw new SocketTimeoutException(e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("Downloader", "EXCEPTION " + ex.getMessage());
		} finally {
			// Runs on every path. download therefore needs a non-null SincronizaTask.
			sincronizaTask.existe_alteracao_imovel = this.alteracao;
		}
	}

	/**
	 * Baixa um arquivo através de seu nome e salva no device no arquivo
	 * informado.
	 * 
	 * @param arquivo
	 *            Arquivo a ser baixado
	 * @param file
	 *            Destino do download
	 */
	public void downloadFromUrl(final Arquivo arquivo, final File file)
			throws IOException, SocketTimeoutException {


		// faz o download via Ion e se for 200 de callback
		String downloadUrl = Constants.getAPI_FILES_DIR(context)
				+ arquivo.nome_arquivo;

		// Counted before the request starts. handlerErro requeues the file only while this count
		// is 3 or less.
		arquivo.tentativasDownload++;


        try {
        Ion.with(context).load(downloadUrl).write(file).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File baixado) {
                // On success the row is marked synchronized (1) and the counter for its category
                // group is incremented.
                if (e == null && baixado != null) {
                    completos++;
                    atualizarSincronismo(arquivo, 1);
                    if (arquivo.categoria == Constants.CATEGORIA_PDF_DISPONIBILIDADE
                            || arquivo.categoria == Constants.CATEGORIA_PDF_AREAS
                            || arquivo.categoria == Constants.CATEGORIA_PDF_DIVERSOS
                            || arquivo.categoria == Constants.CATEGORIA_PDF_MEMORIAL
                            || arquivo.categoria == Constants.CATEGORIA_PDF_PRECOS
                            || arquivo.categoria == Constants.CATEGORIA_VIDEOS
                            || arquivo.categoria == Constants.CATEGORIA_PDF_FOLDER)
                        if (sincronizaTask != null)
                            sincronizaTask.arquivosBaixados++;
                    if (arquivo.categoria == Constants.CATEGORIA_PLANTAS_IMG
                            || arquivo.categoria == Constants.CATEGORIA_PLANTAS_PDF)
                        sincronizaTask.plantasBaixados++;
                    if (arquivo.categoria == Constants.CATEGORIA_FOTOS_OBRA
                            || arquivo.categoria == Constants.CATEGORIA_FOTOS
                            || arquivo.categoria == Constants.CATEGORIA_FOLDER)
                        sincronizaTask.imagensBaixados++;
                    // LOG STATUS
                    Log.i("Downloader", "STATUS: DOWNLOAD COMPLETO, ARQUIVO: "
                            + arquivo.nome_arquivo);
                } else {
                    completos++;
                    // A FileNotFoundException is counted as finished, with no retry and no
                    // database update. Any other IOException is treated as lack of space and
                    // cancels every pending request on the default Ion instance. Non-IO errors go
                    // to handlerErro for a retry.
                    if(!(e instanceof FileNotFoundException)) {
                        if (e instanceof IOException){
                            // the partial file goes, so the next sync downloads it again
                            file.delete();
                            // cancela todos os downloads, pois o device não tem mais espaco
                            Ion.getDefault(context).cancelAll();
                            if (sincronizaTask != null)
                                sincronizaTask.alertaUsuario(context.getResources().getString(R.string.downloader_espaco_disponivel));
                        }
                        else
                            handlerErro(file, arquivo, e);
                    }
                }
            }
        });
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception while starting the request takes the same failure path as a failed
            // callback, but completos is not incremented here.
            handlerErro(file, arquivo, ex);
        }
	}

    /**
     * Método para controle de falhas de download
     * Salva no banco de dados
     * @param file
     * @param arquivo
     * @param e
     */
    private void handlerErro(File file, Arquivo arquivo, Exception e) {
        try {
            // Marks the row as not synchronized and deletes the partial file before deciding on a
            // retry.
            atualizarSincronismo ( arquivo, 0 );
            if (file != null)
                file.delete();
            // se não ultrapassou o nro de tentativas de download, tenta de novo futuramente...
            if (arquivo.tentativasDownload <= 3)
                files.add(arquivo);
            //log falhas
            Log.e("Downloader", "STATUS: DOWNLOAD FALHOU, ARQUIVO: " + arquivo.nome_arquivo + " ERRO:" + e.getLocalizedMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Atualiza o sincronismo do arquivo no banco
     * @param arquivo
     * @param sincronizado valor para atualizar, 1 = sincronzidado, 0 = não sincronizado
     */
    private void atualizarSincronismo(Arquivo arquivo, int sincronizado) {
        // atualiza o sincronismo do arquivo no banco.
        String whereClause = "nome_arquivo = ? AND imovel_id = ?";
        // The row is keyed by file name plus imovel_id.
        String[] whereArgs = new String[] { arquivo.nome_arquivo,
                String.valueOf((arquivo.imovel_id)) };

        try {
            repositorio.atualizarSincronismo("Arquivos", whereClause,
                    whereArgs, sincronizado);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Picks the folder by category: the listed categories go to the external app folder, 3 goes to
	 * the panoramic folder, and everything else goes to the app's private folder. Returns null on
	 * any error, including a rejected name.
	 */
	private File criaFile(Arquivo arquivo) {
		File novoArquivo = null;
		// cria arquivo para o download
		try {
			if (arquivo.categoria == Constants.CATEGORIA_VIDEOS
					|| arquivo.categoria == Constants.CATEGORIA_PDF_AREAS
					|| arquivo.categoria == Constants.CATEGORIA_PDF_DISPONIBILIDADE
					|| arquivo.categoria == Constants.CATEGORIA_PDF_DIVERSOS
					|| arquivo.categoria == Constants.CATEGORIA_PDF_MEMORIAL
					|| arquivo.categoria == Constants.CATEGORIA_PDF_PRECOS
					|| arquivo.categoria == Constants.CATEGORIA_PLANTAS_PDF || arquivo.categoria == Constants.CATEGORIA_PDF_FOLDER) {
				// salva na pasta externa do app
				novoArquivo = arquivoNaPasta(Constants.APP_DIR_EXTERNO, arquivo.nome_arquivo);

			} else {
				if (arquivo.categoria == Constants.CATEGORIA_PANORAMICAS) {
					// salva na pasta das panoramicas
					novoArquivo = arquivoNaPasta(Constants.APP_DIR_IMGS_PANORAMICAS, arquivo.nome_arquivo);
				} else {
					novoArquivo = arquivoNaPasta("/data/data/dorvelio.ind/", arquivo.nome_arquivo);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return novoArquivo;
	}

	/**
	 * Monta o arquivo a partir da pasta base e do nome, garantindo que o
	 * caminho resultante fique dentro da pasta base.
	 */
	private static File arquivoNaPasta(String base, String nome) throws IOException {
		File novo = new File(base + nome);
		// The canonical parent of base+"x" is the folder itself. For this to work, base must end
		// with a separator.
		File raiz = new File(base + "x").getCanonicalFile().getParentFile();
		String caminho = novo.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/data/dorvelio.ind2/f" from matching.
		// With base "/data/data/dorvelio.ind/", the name "../other/f" resolves to
		// "/data/data/other/f" and is rejected. An empty name resolves to the folder itself and is
		// also rejected.
		if (raiz == null || !caminho.startsWith(raiz.getPath() + File.separator))
			throw new IOException("Nome de arquivo invalido: " + nome);
		return novo;
	}

}
