package dorvelio.ind.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.TelaDetalhesImovelActivity;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.fragments.CompartilharImovelFragment;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.utility.SharedJSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Compartilha um imovel: envia ao servidor o compartilhamento montado pelo SharedJSON, recebe o
 * link ("sharedUrl") e o entrega ao MailClient para o e-mail ou a mensagem do WhatsApp, como
 * TelaPrincipalActivity faz com os favoritos. A impressao nao usa link e vai direto ao MailClient.
 */
public class CompartilharTask extends AsyncTask<Void, Void, String> {
	private Activity ctx;
	private CompartilharImovelFragment fragment;
	private Imovel imovel;
	private List<Arquivo> arquivos;
	private String destino;
	private boolean ficha_tecnica;
	private boolean valor;
	private boolean endereco;
	// Status of an error reply (400, 403 or 422) and the text to show for it.
	private int erro = 0;
	private String mensagemErro;

	public CompartilharTask(Activity ctx, CompartilharImovelFragment fragment, Imovel imovel, List<Arquivo> arquivos,
							String destino, boolean ficha_tecnica, boolean valor, boolean endereco) {
		this.ctx = ctx;
		this.fragment = fragment;
		this.imovel = imovel;
		this.arquivos = arquivos;
		this.destino = destino;
		this.ficha_tecnica = ficha_tecnica;
		this.valor = valor;
		this.endereco = endereco;
	}

	/**
	 * Returns the link, or null when the server did not answer 201 (or for printing).
	 */
	@Override
	protected String doInBackground(Void... params) {
		if (destino.equals("imprimir"))
			return null;

		try {
			Repositorio rep = new Repositorio(ctx);
			Usuario user = rep.buscarUsuarioAtual();
			rep.fechar();

			String json = new SharedJSON(ctx, imovel, String.valueOf(user.udid_id), destino)
					.geraJSONCompartilhamento(arquivos, ficha_tecnica, valor, endereco);

			// Same endpoint as the favourites share (TelaPrincipalActivity.makeRequestLink).
			SharedPreferences sharedPreference = ctx.getSharedPreferences("Pref", Activity.MODE_PRIVATE);
			String url;
			if (sharedPreference.getString("Homologado", "Nao").equals("Sim")) {
				url = "http://staging-api.example/realty/share";
			} else {
				url = "http://api.example/realty/share";
			}

			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/json");
			con.setRequestMethod("POST");

			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(json);
			wr.flush();

			int HttpResult = con.getResponseCode();

			if (HttpResult == HttpURLConnection.HTTP_CREATED) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();

				// Same reading of the reply as the favourites: the link is the token two places
				// after "sharedUrl", or the whole body when the key is absent.
				String retorno = sb.toString().replace("\\", "").replace(",", "");
				String[] values = retorno.split("\"");
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals("sharedUrl")) {
						retorno = values[i + 2];
						break;
					}
				}
				return retorno;
			} else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
				erro = HttpResult;
				mensagemErro = ctx.getResources().getString(R.string.tela_principal_bad_resquest_mensagem);
			} else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN || HttpResult == 422) {
				erro = HttpResult;
				// The first line of the error body is read as JSON and its "detail" is used,
				// falling back to the packaged forbidden message.
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream(), "UTF-8"));
					String line = br.readLine();
					Log.d("line :", line);
					mensagemErro = new JSONObject(line).getString("detail");
				} catch (Exception e1) {
					e1.printStackTrace();
					mensagemErro = ctx.getResources().getString(R.string.tela_principal_forbidden_mensagem);
				}
			}
			// Any other status ends the share silently, as for the favourites.
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String link) {
		super.onPostExecute(link);
		try {
			if (erro == HttpURLConnection.HTTP_BAD_REQUEST || erro == HttpURLConnection.HTTP_FORBIDDEN) {
				messageBadRequest(mensagemErro);
			} else if (erro == 422) {
				messageUnprocessableEntity(mensagemErro);
			} else if (destino.equals("imprimir")) {
				new MailClient(ctx, fragment).geraImpressao(imovel, arquivos);
			} else if (link != null) {
				MailClient mail = new MailClient(ctx, fragment);
				if (destino.equals("email")) {
					// geraEmail takes valor before ficha_tecnica.
					mail.geraEmail(imovel, link, BeViewCache.getApplication(ctx).getImobiliaria().titulo,
							valor, ficha_tecnica, endereco, arquivos);
				} else {
					mail.geraMsgWhatsapp(imovel, link);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As in TelaPrincipalActivity: "Sim" opens the management panel with synchronisation started.
	 */
	private void messageBadRequest(final String mensagem) {
		AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
		alertExit.setTitle(ctx.getResources().getString(R.string.tela_principal_bad_resquest_titulo));
		alertExit.setMessage(mensagem);

		alertExit.setPositiveButton(ctx.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				((FragmentPanelListener) ctx).attachPainelFragment(true);
				dialog.dismiss();
			}
		});

		alertExit.setNegativeButton(ctx.getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				dialog.dismiss();
			}
		});
		alertExit.create().show();
	}

	/**
	 * As in TelaPrincipalActivity: the report button prefills the support form with "ERRO" and the
	 * server's detail text.
	 */
	private void messageUnprocessableEntity(final String detalhe) {
		AlertDialog.Builder alertExit = new AlertDialog.Builder(ctx);
		alertExit.setTitle(ctx.getResources().getString(R.string.tela_principal_unprocess_titulo));
		alertExit.setMessage(ctx.getResources().getString(R.string.tela_principal_unprocess_mensagem));
		alertExit.setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				dialog.dismiss();
			}
		});

		alertExit.setNegativeButton(ctx.getResources().getString(R.string.EnviarRelatorio), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int wich) {
				BeViewCache.getApplication(ctx).setSuporte_pergunta("ERRO");
				BeViewCache.getApplication(ctx).setSuporte_descricao(detalhe);

				((TelaDetalhesImovelActivity) ctx).attachFragmentRelatorio();
				dialog.dismiss();
			}
		});
		alertExit.create().show();
	}
}
