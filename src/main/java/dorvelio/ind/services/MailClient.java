/*
 * Builds property-sharing content and hands it to other apps: HTML e-mail bodies for one or
 * several properties, plain-text WhatsApp messages, a support e-mail and a print job. Each public
 * entry point formats text with a private generator (geraHTMLContext, geraMenssagemWhatsapp*,
 * geraHTMLatendimento) and then builds a send intent. The single-property e-mail path first copies
 * the chosen files into the temp directory under readable names and attaches them up to a size
 * budget. Before sending e-mail, the code checks whether the Gmail package is installed and
 * enabled; if not, it shows a dialog that offers its store page or sends anyway. The constructor
 * used matters: the fragment paths read resources and post dialogs through the fragment, and the
 * favorites path posts through telaPrincipalActivity.
 */
package dorvelio.ind.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.print.PrintManager;
import android.text.Html;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.TelaPrincipalActivity;
import dorvelio.ind.adapters.MyPrintDocumentAdapter;
import dorvelio.ind.fragments.CompartilharImovelFragment;
import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class MailClient {

	/**
	 * Every constructor sets this; it starts activities, reads resources and queries the package
	 * manager.
	 */
	private Context context;
	/**
	 * Only the third constructor sets this. geraEmail, testGmail and geraMenssagemWhatsapp
	 * dereference it, so those paths need that constructor.
	 */
	private CompartilharImovelFragment fragment;
	/**
	 * The favorites e-mail posts its no-Gmail dialog through this activity, so that path needs the
	 * second constructor.
	 */
	private TelaPrincipalActivity telaPrincipalActivity;

	public MailClient(final Context context) {
		this.context = context;
		this.telaPrincipalActivity = telaPrincipalActivity;
	}

	public MailClient(final Context context, TelaPrincipalActivity telaPrincipalActivity) {
		this.context = context;
		this.telaPrincipalActivity = telaPrincipalActivity;
	}


	public MailClient(final Context context,CompartilharImovelFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * Concatenates one HTML block per property, pairing listaImoveis.get(i) with
	 * lista_link_apresentador.get(i), so the link list must be at least as long as the property
	 * list. valor and ficha_tecnica pass through to include price and description. The result goes
	 * out without attachments, with the agency title as subject and the agency's email_cc as BCC.
	 */
	public void geraEmailFavoritos(List<Imovel> listaImoveis,List<String> lista_link_apresentador,final String imobiliaria_titulo,boolean valor ,boolean ficha_tecnica) throws Exception{

		Imovel imovel;

		// Starts with a space, so the body begins with one before the first block.
		String conteudoEmail = " ";

		for(int i =0 ; i < listaImoveis.size() ; i++) {

			imovel = listaImoveis.get(i);

			conteudoEmail = conteudoEmail + geraHTMLContext(imovel, lista_link_apresentador.get(i), false, valor,ficha_tecnica);

		}

		// Copied into a final local because the dialog's anonymous listener below captures it.
		final String finalConteudoEmail = conteudoEmail;

		// The check only decides whether the install prompt appears first; both branches still
		// send through the chooser.
		boolean gmail = isAppInstalled("com.google.android.gm");

		if(gmail){
			final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(conteudoEmail));
			intent.putExtra(Intent.EXTRA_SUBJECT, imobiliaria_titulo);
			Imobiliaria imobiliaria = BeViewCache.getApplication(context).getImobiliaria();
			intent.putExtra(Intent.EXTRA_BCC,  new String[] { imobiliaria.email_cc });
			context.startActivity(Intent.createChooser(intent, "Enviar Email"));
		}
		else{
			// The dialog must be built on the UI thread, so it is posted to the activity given to
			// the second constructor.
			telaPrincipalActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertExit = new AlertDialog.Builder(context);

					alertExit.setTitle(context.getResources().getString(R.string.gmail));

					alertExit.setPositiveButton(context.getResources().getString(R.string.install), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int wich) {
							// Opens the store page only; no e-mail is sent from this button.
							chamaGmail();
						}
					});

					// "Later" builds the same intent as the Gmail branch above and sends it
					// through the chooser.
					alertExit.setNegativeButton(context.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int wich) {
							Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							intent.setType("text/html");
							intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(finalConteudoEmail));
							intent.putExtra(Intent.EXTRA_SUBJECT, imobiliaria_titulo);
							Imobiliaria imobiliaria = BeViewCache.getApplication(context).getImobiliaria();
							intent.putExtra(Intent.EXTRA_BCC,  new String[] { imobiliaria.email_cc });
							context.startActivity(Intent.createChooser(intent, "Enviar Email"));
						}
					});

					alertExit.create().show();
				}
			});
		}

	}


	/**
	 * Joins one text block per property into a single WhatsApp message, pairing links by index as
	 * in geraEmailFavoritos. With more than one property, every block is followed by two newlines,
	 * including the last: two properties give "A\n\nB\n\n". A single property gets no trailing
	 * newlines.
	 */
	public void geraWhatsappFavoritos(List<Imovel> listaImoveis,List<String> lista_link_apresentador) throws Exception{

		Imovel imovel;

		String conteudoEmail = "";

		for(int i =0 ; i < listaImoveis.size() ; i++) {
			if(listaImoveis.size() > 1){
				imovel = listaImoveis.get(i);
				conteudoEmail = conteudoEmail + geraMenssagemWhatsappFavoritos(imovel, lista_link_apresentador.get(i))+"\n\n";
			}
			else {
				imovel = listaImoveis.get(i);
				conteudoEmail = conteudoEmail + geraMenssagemWhatsappFavoritos(imovel, lista_link_apresentador.get(i));
			}

		}

		compartilhaWhatsApp(conteudoEmail);

	}
	/**
	 * Builds a plain-text block: title, reference, an optional category line, city, a "more info"
	 * label, the link and a validity note. Resources come from context, so this works with any
	 * constructor.
	 */
	private String geraMenssagemWhatsappFavoritos(Imovel imovel,String link_apresentador)throws Exception {


		Calendar c = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		// Calendar.add rolls the month and year over, so a call on the 28th of a 30-day month
		// prints the 5th of the next month.
		c.add(Calendar.DATE, 7);
		String dataAtual = dateFormat.format(c.getTime());


		String conteudoEmail = " ";

		String categoria = "";

		// The category line and its newline are added only when this condition holds; otherwise
		// categoria stays empty and the city follows the reference directly.
		if (imovel.categoria.length() > 3 || !imovel.categoria.equals("Sem")) {

			categoria = imovel.categoria + "\n";

		}


		conteudoEmail = imovel.titulo + "\nRef: " + imovel.referencia + "\n" + categoria + imovel.cidade +
				"\n"+context.getResources().getString(R.string.mail_mais_informacoes)+"\n" + link_apresentador+ "\n"+context.getResources().getString(R.string.mail_link_valido)+" " + dataAtual;

		return conteudoEmail;

	}

	/**
	 * Single-property variant. Its text omits category and city and reads resources through
	 * fragment, so it needs the fragment constructor.
	 */
	public void geraMsgWhatsapp(Imovel imovel, String link_apresentador) throws Exception {


		String conteudoEmail = " ";

		conteudoEmail = geraMenssagemWhatsapp(imovel, link_apresentador);

		compartilhaWhatsApp(conteudoEmail);

	}

	/**
	 * doPrint catches its own exceptions, so print setup failures do not reach the caller.
	 */
	public void geraImpressao (Imovel imovel, List<Arquivo> arquivosCompartilhar) throws Exception{


		doPrint( imovel, arquivosCompartilhar);

	}


	/**
	 * Same layout as geraMenssagemWhatsappFavoritos without the category and city lines, also
	 * valid for seven days from today.
	 */
	private String geraMenssagemWhatsapp(Imovel imovel,String link_apresentador){

		String conteudoEmail = " ";

		Calendar c = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		c.add(Calendar.DATE, 7);
		String dataAtual = dateFormat.format(c.getTime());

		conteudoEmail = imovel.titulo + "\nRef: " + imovel.referencia + "\n"
				+fragment.getResources().getString(R.string.mail_mais_informacoes)+"\n" + link_apresentador+
				"\n"+fragment.getResources().getString(R.string.mail_link_valido)+" " + dataAtual;

		return conteudoEmail;

	}


	/**
	 * Builds an HTML e-mail for one property with the subject "agency title: property title"; the
	 * title part is empty when it is "Sem". Each selected file is copied into APP_DIR_TEMP under a
	 * name like "REF - Title - Foto 2.jpg" and attached in list order until the running size
	 * reaches the limit. When the limit is hit, the remaining files are dropped and the user is
	 * warned before sending.
	 */
	public void geraEmail(Imovel imovel, String link_apresentador, String imobiliaria_titulo,boolean valor , boolean ficha_tecnica,boolean endereco,List<Arquivo> arquivosCompartilhar) throws IOException {
		final List<Uri> attatchments = new ArrayList<Uri>();
		// linhas_em_branco is false here, so no separator line follows the block.
		final String conteudoEmail = geraHTMLContext(imovel, link_apresentador, false,valor,ficha_tecnica);

		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(conteudoEmail));
		intent.putExtra(Intent.EXTRA_SUBJECT, imobiliaria_titulo + ": " + validarString(imovel.titulo));

		File f;
		File copia;
		attatchments.clear();
		// Each category numbers its copies from 1 on its own, so the third photo and the first
		// floor plan become "Foto 3" and "Planta 1".
		int acumuladorFotos = 1;
		int acumuladorPlantas = 1;
		int acumuladorDocumentos = 1;
		// Sums the source sizes of files that got a copy, including the file that crosses the
		// limit.
		long size_archives = 0;
		boolean chama_alert = false;

		for (int i = 0; i < arquivosCompartilhar.size(); i++) {

			try {

				// PDFs and videos are read from the external app directory; every other file is
				// read from the app's internal data directory.
				if (arquivosCompartilhar.get(i).nome_arquivo.endsWith(".pdf") || arquivosCompartilhar.get(i).categoria == Constants.CATEGORIA_VIDEOS) {
					f = new File(Constants.APP_DIR_EXTERNO + arquivosCompartilhar.get(i).nome_arquivo);
				} else {
					f = new File("/data/data/dorvelio.ind/" + arquivosCompartilhar.get(i).nome_arquivo);
				}

				// The extension runs from the name's last dot, so ".jpg" and ".jpeg" are kept whole.
				// A name without a dot throws here; the catch below logs it and the file is skipped.
				String extensao = arquivosCompartilhar.get(i).nome_arquivo.substring(arquivosCompartilhar.get(i).nome_arquivo.lastIndexOf("."));

				// Every category other than photos and plan images, PDFs and videos included, is
				// named "Documento".
				if (arquivosCompartilhar.get(i).categoria == Constants.CATEGORIA_FOTOS) {

					copia = new File(Constants.APP_DIR_TEMP + imovel.referencia + " - " + validarString(imovel.titulo) + " - Foto " + acumuladorFotos + extensao);
					acumuladorFotos++;
				} else if (arquivosCompartilhar.get(i).categoria == Constants.CATEGORIA_PLANTAS_IMG) {
					copia = new File(Constants.APP_DIR_TEMP + imovel.referencia + " - " + validarString(imovel.titulo) + " - Planta " + acumuladorPlantas + extensao);
					acumuladorPlantas++;
				} else {
					copia = new File(Constants.APP_DIR_TEMP + imovel.referencia + " - " + validarString(imovel.titulo) + " - Documento " + acumuladorDocumentos + extensao);
					acumuladorDocumentos++;
				}

				// If a copy with this name is left from an earlier share, it is deleted and
				// recreated, so the copy starts from an empty file.
				if (!copia.createNewFile()) {
					copia.delete();
					copia.createNewFile();
				}

				if (copia.exists()) {

					// The size is added before the check, so the check includes the current file.
					// With 15 MB already counted, a 6 MB file makes 21 MB, which fails the
					// 20,971,520-byte test and ends the loop.
					size_archives = size_archives + f.length();

					// Attachments are limited to 20 MB in total
					if (size_archives < 20971520L) {
						copy(f, copia);
						final Uri URI = Uri.fromFile(copia);
						attatchments.add(URI);
						// The copy is marked for removal when the VM terminates; until then the
						// file Uri added above stays readable.
						copia.deleteOnExit();
					} else {
						chama_alert = true;
						// Stops at the first file that would exceed the budget; later, smaller
						// files are not tried.
						break;
					}


				}
			} catch (final Exception e) {
				// A failure on one file (missing source, no extension, copy error) only skips that
				// file. If it fails after naming, its counter value is still used up.
				e.printStackTrace();

			}
		}

		// When the limit was hit, the intent is sent only after the user acknowledges the dialog,
		// and it carries the files attached before the limit.
		if (chama_alert) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertExit = new AlertDialog.Builder(context);

					alertExit.setTitle(context.getResources().getString(R.string.mail_sugestao_tamanho_excedido));

					alertExit.setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int wich) {
							testGmail(attatchments,intent);
						}
					});

					alertExit.create().show();
				}
			});
		}
		else{
			testGmail(attatchments,intent);}

	}

	/**
	 * Sends the prepared intent, first offering the store page when Gmail is missing or disabled;
	 * "later" still sends through the chooser.
	 */
	private void testGmail(final List<Uri> attatchments,final Intent intent) {

		boolean gmail = isAppInstalled("com.google.android.gm");

		if (!gmail) {

			// Posted through the fragment's activity, so this requires the fragment constructor.
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alertExit = new AlertDialog.Builder(context);

					alertExit.setTitle(context.getResources().getString(R.string.gmail));

					alertExit.setPositiveButton(fragment.getResources().getString(R.string.install), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int wich) {
							chamaGmail();
						}
					});

					alertExit.setNegativeButton(fragment.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int wich) {
							chamaIntent(attatchments,intent);
						}
					});

					alertExit.create().show();
				}
			});
		} else {
			chamaIntent(attatchments,intent);
		}

	}

	/**
	 * Opens the Gmail store listing through a market: URI; if no installed app handles that
	 * scheme, startActivity throws ActivityNotFoundException.
	 */
	public  void chamaGmail() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.google.android.gm"));
		context.startActivity(intent);
	}

	/**
	 * Adds EXTRA_STREAM only when there are attachments, sets the agency's email_cc as BCC and
	 * starts the chooser. The cast requires an ArrayList, which every caller in this class passes.
	 */
	public void chamaIntent( List<Uri> attatchments,Intent intent){
		if (attatchments.size() != 0) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) attatchments);
		}
		Imobiliaria imobiliaria = BeViewCache.getApplication(context).getImobiliaria();
		intent.putExtra(Intent.EXTRA_BCC,  new String[] { imobiliaria.email_cc });
		context.startActivity(Intent.createChooser(intent, "Enviar Email"));
	}

	/**
	 * Copies the whole source with FileChannel.transferTo, from offset 0 for the source's size;
	 * FileOutputStream truncates dst when it opens it.
	 */
	public void copy(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		FileOutputStream outStream = new FileOutputStream(dst);
		FileChannel inChannel = inStream.getChannel();
		FileChannel outChannel = outStream.getChannel();
		inChannel.transferTo(0, inChannel.size(), outChannel);
		inStream.close();
		outStream.close();
	}



	/**
	 * Sends a support request to two fixed addresses and attaches a copy of the app's
	 * "catalog_imoveis" database. If the copy fails, the mail is still sent without an attachment.
	 */
	public void enviaEmailAtendimento(String titulo, List<String> conteudo) throws Exception {
		final List<Uri> attatchments = new ArrayList<Uri>();
		File f;
		File copia;
		attatchments.clear();
		try {
			// getDatabasePath returns a path whether or not the file exists; if it is absent, copy
			// throws and the catch skips the attachment.
			final String databasePath = context.getDatabasePath("catalog_imoveis").getPath();
			f = new File(databasePath);
			copia = new File(Constants.APP_DIR_TEMP + "catalog_imoveis");

			// An existing copy is not deleted first here; copy truncates it when opening it for
			// writing.
			copia.createNewFile();
			if (copia.exists()) {
				copy(f, copia);
				final Uri URI = Uri.fromFile(copia);
				attatchments.add(URI);
				copia.deleteOnExit();
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

		// conteudo needs at least four entries: 0 is the name, 1 the phone, and 2 and 3 are
		// printed first as free text.
		final String conteudoEmail = geraHTMLatendimento(conteudo);

		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(conteudoEmail));
		intent.putExtra(Intent.EXTRA_SUBJECT, titulo );
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example", "suporte@vendor.example"});
		if (attatchments.size() != 0) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) attatchments);
		}
		context.startActivity(Intent.createChooser(intent, "Enviar Email"));
	}

	/**
	 * Builds the support report HTML. It holds the two free-text entries, then name, phone, date,
	 * app name, a fixed language "pt", version code and name, device model, Android codename and
	 * SDK level, and user and company when they could be read. The two branches differ only in
	 * whether the labels come from fragment or context resources.
	 */
	private String geraHTMLatendimento(List<String> conteudo) throws Exception {

		StringBuilder HTML = new StringBuilder();
		final String NewLine = "\n";

		// Formatted in the default locale's date style.
		String dataAtual = DateFormat.getDateInstance().format(new Date());
		// On a release build at SDK 30 this gives "REL 30".
		String versaoAndroid = Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT;
		String deviceName = Build.MODEL;
		String usuario = null;
		String imobiliaria = null;
		// Reads the app's own package info; a NameNotFoundException propagates through the
		// declared throws Exception.
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

		try {
			usuario = BeViewCache.getApplication(context).getUsuario();
			imobiliaria = BeViewCache.getApplication(context).getImobiliaria().titulo;
		} catch (Exception e) {
			// user and company are optional in the report
		}

		HTML.append("<HTML>" + NewLine);
		HTML.append("<head>" + NewLine);
		HTML.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" + NewLine);
		HTML.append("</head>" + NewLine);
		HTML.append("<body>" + NewLine);
		HTML.append("<center>" + NewLine);
		HTML.append("<table width='1000' border='0' cellpadding='0' cellspacing='0'>" + NewLine);
		HTML.append("<tr class='bb'>" + NewLine);
		HTML.append("<td>" + NewLine);
		HTML.append("<span class='data'>" + conteudo.get(2) + "</span><br/><br/>" + NewLine);
		HTML.append("<span class='data'>" + conteudo.get(3) + "</span><br/><br/>" + NewLine);
		HTML.append(("<span class='data'> ------------------------------------------ </span><br/><br/>") + NewLine);
		// fragment is null when the first or second constructor was used, so labels then come from
		// context.
		if (fragment != null) {
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.nome) + ": " + conteudo.get(0) + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.telefone) + ": " + conteudo.get(1) + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.data) + ": " + dataAtual + "</span><br/><br/>") + NewLine);
			HTML.append(("<span class='data'> ------------------------------------------ </span><br/><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.aplicativo) + ": BeView </span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.linguagem) + ": pt</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.mail_versao_app) + versionCode + " " + versionName + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.dispositivo) + ": " + deviceName + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.mail_versao_android) + versaoAndroid + "</span><br/>") + NewLine);

			if (usuario != null) {
				HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.usuario) + ": " + usuario + "</span><br/>") + NewLine);
			}
			if (imobiliaria != null) {
				HTML.append(("<span class='data'> " + fragment.getResources().getString(R.string.empresa) + ": " + imobiliaria + "</span><br/>") + NewLine);
			}
		} else {
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.nome) + ": " + conteudo.get(0) + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.telefone) + ": " + conteudo.get(1) + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.data) + ": " + dataAtual + "</span><br/><br/>") + NewLine);
			HTML.append(("<span class='data'> ------------------------------------------ </span><br/><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.aplicativo) + ": BeView </span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.linguagem) + ": pt</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.mail_versao_app) + versionCode + " " + versionName + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.dispositivo) + ": " + deviceName + "</span><br/>") + NewLine);
			HTML.append(("<span class='data'> " + context.getResources().getString(R.string.mail_versao_android) + versaoAndroid + "</span><br/>") + NewLine);

			if (usuario != null) {
				HTML.append(("<span class='data'> " + context.getResources().getString(R.string.usuario) + ": " + usuario + "</span><br/>") + NewLine);
			}
			if (imobiliaria != null) {
				HTML.append(("<span class='data'> " + context.getResources().getString(R.string.empresa) + ": " + imobiliaria + "</span><br/>") + NewLine);
			}
		}
		HTML.append(("<br/><span class='data'> ------------------------------------------ </span><br/><br/>") + NewLine);
		HTML.append("</td>" + NewLine);
		HTML.append("</tr>" + NewLine);
		HTML.append("</table>" + NewLine);
		HTML.append("</center>" + NewLine);
		HTML.append("</body>" + NewLine);
		HTML.append("</html>" + NewLine + NewLine);
		HTML.append("<br/>" + NewLine);
		HTML.append("<br/>" + NewLine);
		return HTML.toString();
	}

	/**
	 * Restricted to the WhatsApp package, so the chooser offers only that app; any exception while
	 * starting is caught and printed.
	 */
	public void compartilhaWhatsApp(String text) {
		try {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");

			waIntent.setPackage("com.whatsapp");

			if (waIntent != null) {
				waIntent.putExtra(Intent.EXTRA_TEXT, text);
				context.startActivity(Intent.createChooser(waIntent, "Share with"));
			} else {
				Toast.makeText(context.getApplicationContext(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PrintManager exists from API 19 (KitKat); older devices get a toast asking for an update
	 * instead. MyPrintDocumentAdapter receives the property and files to build the document.
	 */
	@SuppressLint("NewApi")
	private void doPrint( Imovel imovel, List<Arquivo> arquivosCompartilhar) {

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Get a PrintManager instance
				PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

				// Set job name, which will be displayed in the print queue
				String jobName = context.getString(R.string.app_name) + " Document";

				// Start a print job, passing in a PrintDocumentAdapter
				// implementation to handle the generation of a print document
				printManager.print(jobName, new MyPrintDocumentAdapter( context, imovel ,arquivosCompartilhar), null);

			} else {
				Toast.makeText(context, context.getResources().getString(R.string.mail_atualize_app), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps "Sem" to empty and otherwise appends a separator, so "Casa" becomes "Casa | ".
	 */
	private String validarConcatenarString(String tipo) {
		return (tipo.equals("Sem")) ? "" : tipo + " | ";
	}

	/**
	 * Maps the "Sem" placeholder to an empty string, used for titles and types; a null argument
	 * throws NullPointerException from equals.
	 */
	private String validarString(String tipo) {
		return (tipo.equals("Sem")) ? "" : tipo;
	}

	/**
	 * Builds one property's HTML: a header with the suggestion heading and type, the reference,
	 * today's date and the link, then a title row with optional price and description rows. Each
	 * call yields a complete html document, so the favorites e-mail concatenates several full
	 * documents into one body.
	 */
	private String geraHTMLContext(Imovel imovel, final String link_apresentador, boolean linhas_em_branco,boolean valor,boolean ficha_tecnica) {

		StringBuilder HTML = new StringBuilder();
		final String NewLine = "<br/>";

		String uriHelp = "https://maps.google.com/maps?q=" + String.valueOf(imovel.latitude).replace(",", ".") + "," + String.valueOf(imovel.longitude).replace(",", ".");

		HTML.append("<HTML><head>");

		HTML.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
		HTML.append("</head>");

		HTML.append("<body>");

		HTML.append("<center>");
		HTML.append("<table cellpadding='0' cellspacing='0' width='100%' >");

		// Titulo

		HTML.append("<tr>");
		HTML.append("<td align='center'>");

		String tipo = validarString(imovel.tipo);
		// Empty when the type was "Sem", so the heading then has no " | type" suffix.
		if (tipo.equals("")) {
			HTML.append("<h1>" + context.getResources().getString(R.string.adapter_print_sugestao) + "</h1>");
		} else {
			HTML.append("<h1>" + context.getResources().getString(R.string.adapter_print_sugestao) + " | " + tipo + "</h1>");
		}
		String dataAtual = DateFormat.getDateInstance().format(new Date());
		HTML.append("<span>REF: " + imovel.referencia + "</span>" + NewLine);
		HTML.append("<span>" + dataAtual + "</span>" + NewLine + NewLine + NewLine);
		HTML.append("<span>"+ context.getResources().getString(R.string.mail_mais_informacoes)+": "+ link_apresentador+ "</span>" + NewLine);
		HTML.append("</td>");
		HTML.append("</tr>");

		// Titulo e valor

		HTML.append("<tr>");

		HTML.append("<td>");
		HTML.append("<h2>" + validarString(imovel.titulo) + "</h2>" + NewLine + NewLine);

		// Price appears only when requested and positive, formatted as Brazilian real: 350000
		// becomes R$ 350.000,00, with spacing set by the runtime's locale data.
		if(valor == true){if (imovel.valor_venda > 0) {
			final Locale locale = new Locale("pt", "BR");
			final NumberFormat moedaFormat = NumberFormat.getCurrencyInstance(locale);

			HTML.append("<td >");
			HTML.append("<h2 class='h2'>" + moedaFormat.format(imovel.valor_venda) + "</h2>" + NewLine + NewLine);
			HTML.append("</td>");

			HTML.append("</tr>");
		}}

		// Ficha tecnica

		if (ficha_tecnica == true) {

			HTML.append("<tr>");

			HTML.append("<td>");
		HTML.append("<h3 class='h3'>" +context.getResources().getString(R.string.mail_descricao_carac) + "</h3>" + NewLine + NewLine);

			// Line breaks in the description become HTML breaks so they survive Html.fromHtml.
			HTML.append("<span class='data'>" + imovel.descricao.replace("\n", "<br></br>") + NewLine);
			HTML.append("</span>");
			HTML.append("</td>");

			HTML.append("</tr>");
		}

		HTML.append("</table>");
		HTML.append("</center>");
		HTML.append("</body>");
		HTML.append("</html>");

		// Adds a separator line after the document; every call in this class passes false.
		if (linhas_em_branco) {

			HTML.append(NewLine);
			HTML.append(NewLine);
			HTML.append("<span>__________________________________</span>");
			HTML.append(NewLine);
			HTML.append(NewLine);
		}
		return HTML.toString();
	}


	/**
	 * Returns true only when the package is found and enabled. A missing package throws
	 * NameNotFoundException, which is printed, and the method returns false.
	 */
	private boolean isAppInstalled( String packageName ) {
		boolean installed = false;

		// When context is null, the fragment's activity supplies the package manager instead.
		if(context != null) {
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = pm.getApplicationInfo(packageName, 0).enabled;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else{
			PackageManager pm = fragment.getActivity().getPackageManager();
			try {
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				installed = pm.getApplicationInfo(packageName, 0).enabled;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return installed;
	}

}
