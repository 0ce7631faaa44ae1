/*
 * Robolectric tests of the share tab of property 101: choosing content, sending it by e-mail or a
 * messaging app, listing other files, and printing a sheet. envia drives a send: it taps send,
 * ticks items in the content dialog by position, confirms, then picks the way out by a dialog
 * button. postado then waits for a share post that matches the chosen photo and destination,
 * counting only posts after an index taken before the send. Printing runs with two shadows.
 * SpoolerShadow captures the PrintDocumentAdapter the app passes to PrintManager, and the test
 * then calls onLayout and onWrite itself. PdfShadow keeps each drawn page as a bitmap in static
 * fields, so pixels can be checked after the PDF is written.
 */
package dorvelio.ind;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import dorvelio.ind.fragments.CompartilharArquivosFragment;

import static dorvelio.ind.DetalhesTest.aba;
import static dorvelio.ind.DetalhesTest.abreImovel;
import static dorvelio.ind.DetalhesTest.iniciadaAcao;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: share property 101 (chosen content, e-mail, WhatsApp) and print its sheet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompartilharImovelTest extends AppTestBase {

	/** The share tab of property 101 with the photo "Sala" ticked. */
	private static TelaDetalhesImovelActivity salaEscolhida() throws Exception {
		// Reaches the detail screen through the synced start screen and the catalogue.
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		// Tab 8 is the share tab.
		aba(detalhes, 8);
		ListView fotos = detalhes.findViewById(R.id.listViewCompartilharCel);
		// The list must show both photos before its first row is read.
		waitUntil("the photos to choose", () -> fotos.getChildCount() == 2);
		CheckBox sala = fotos.getChildAt(0).findViewById(R.id.chkCompatilhar);
		assertEquals("Sala", sala.getText().toString());
		sala.performClick();
		// performClick toggles the box, so this confirms the tap ticked it rather than clearing
		// it.
		assertTrue(sala.isChecked());
		return detalhes;
	}

	/** A tap on "send", the content dialog answered with the items at the positions given, then the way out. */
	private static void envia(TelaDetalhesImovelActivity detalhes, int forma, int... itens) throws Exception {
		detalhes.findViewById(R.id.rl_enviar).performClick();
		// The latest alert dialog is the content dialog the send tap just opened.
		AlertDialog conteudo = ShadowAlertDialog.getLatestAlertDialog();
		// Each position is toggled once in the order given. With no positions, the dialog is
		// confirmed as it opens.
		for (int item : itens)
			shadowOf(conteudo).clickOnItem(item);
		conteudo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the main looper", () -> true);
		// The second dialog picks the way out by button. In these tests, positive leads to an
		// e-mail post, negative to a messaging post and neutral to printing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(forma).performClick();
		waitUntil("the main looper", () -> true);
	}

	@Test
	public void chosenContentIsPostedAndSentByEmailAndWhatsAppWithTheLink() throws Exception {
		TelaDetalhesImovelActivity detalhes = salaEscolhida();
		// Posts made before this send are skipped by postado.
		int antes = posts("api.example", "realty_share").size();

		// Offline, "send" only says so.
		ConnectivityManager rede = (ConnectivityManager) detalhes.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ativa = rede.getActiveNetworkInfo();
		// A null active network makes the device look offline. The original info is kept and
		// restored below.
		shadowOf(rede).setActiveNetworkInfo(null);
		AlertDialog ultimo = ShadowAlertDialog.getLatestAlertDialog();
		detalhes.findViewById(R.id.rl_enviar).performClick();
		assertEquals(detalhes.getString(R.string.fragment_compartilhar_problema_conexao_titulo), ShadowToast.getTextOfLatestToast());
		// The same latest dialog means the offline tap opened no content dialog.
		assertSame(ultimo, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(rede).setActiveNetworkInfo(ativa);

		// E-mail, with the price.
		envia(detalhes, DialogInterface.BUTTON_POSITIVE, 1);
		String pedido = postado(antes, "email");
		assertTrue(pedido, pedido.contains("\"showSellingPrice\":true"));
		assertTrue(pedido, pedido.contains("\"showTechnicalInfo\":false"));
		// No Gmail on the device: "later" sends through any mail app.
		String gmail = detalhes.getString(R.string.gmail);
		waitUntil("the Gmail question", () -> gmail.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the main looper", () -> true);
		// iniciadaAcao returns the last chooser started. The mail intent rides inside it as
		// EXTRA_INTENT.
		Intent email = iniciadaAcao(detalhes, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals("Imobiliária Horizonte: Residencial Jardim das Flores", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String texto = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(texto, texto.matches("(?s).*http://imoveis\\.example/\\?content=\\d+.*"));
		ArrayList<Uri> anexos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, anexos.size());
		// The only attachment is the chosen photo, named from reference, title and photo number.
		assertTrue(anexos.get(0).getPath(), anexos.get(0).getPath().endsWith("1001 - Residencial Jardim das Flores - Foto 1.jpeg"));

		// Nothing is ticked this time, and the negative button sends to the messaging app.
		envia(detalhes, DialogInterface.BUTTON_NEGATIVE);
		// The return value is not needed; the call only waits for the matching post.
		postado(antes, "whatsapp");
		Intent whatsapp = iniciadaAcao(detalhes, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		String mensagem = whatsapp.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(mensagem, mensagem.startsWith("Residencial Jardim das Flores\nRef: 1001\n"));
		// The share link must stand on its own line in the message.
		assertTrue(mensagem, mensagem.matches("(?s).*\nhttp://imoveis\\.example/\\?content=\\d+\n.*"));

		// The price ticked in a dialog that was cancelled is not shared by the next one.
		detalhes.findViewById(R.id.rl_enviar).performClick();
		AlertDialog cancelado = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(cancelado).clickOnItem(1);
		// The negative button cancels the content dialog after item 1 (price) was ticked.
		cancelado.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Counted after the cancel, so postado below can match only the post of the next send.
		int depois = posts("api.example", "realty_share").size();
		envia(detalhes, DialogInterface.BUTTON_NEGATIVE);
		String semValor = postado(depois, "whatsapp");
		// An untouched dialog confirmed after the cancel shares no price, so the cancelled tick
		// did not carry over.
		assertTrue(semValor, semValor.contains("\"showSellingPrice\":false"));
	}

	@Test
	public void otherFilesTappedTwiceAreListedOnce() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		aba(detalhes, 8);
		ListView fotos = detalhes.findViewById(R.id.listViewCompartilharCel);
		waitUntil("the photos to choose", () -> fotos.getChildCount() == 2);

		// Two quick taps on the same button, before the looper runs, must still add only one
		// file-list fragment.
		detalhes.findViewById(R.id.bt_visualizar_outros).performClick();
		detalhes.findViewById(R.id.bt_visualizar_outros).performClick();
		waitUntil("the main looper", () -> true);
		// The platform fragment manager is checked, since CompartilharArquivosFragment is counted
		// there.
		assertEquals(1, detalhes.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CompartilharArquivosFragment && f.isAdded()).count());
	}

	/** The share of property 101 with the photo "Sala" alone, posted for destino since the first antes posts (others post too). */
	private static String postado(int antes, String destino) throws Exception {
		// A one-element array lets the lambda hand the matching post out of waitUntil.
		String[] achado = new String[1];
		waitUntil("the " + destino + " share of the chosen photo to be posted", () -> {
			try {
				List<String> todos = posts("api.example", "realty_share");
				// Math.min keeps the start inside the list, so a list shorter than antes gives an
				// empty view instead of an exception.
				for (String p : todos.subList(Math.min(antes, todos.size()), todos.size()))
					if (p.startsWith("{\"files\":[{\"id\":\"5101\"}],\"panoramas\":[],") && p.contains("\"realty_id\":101,")
							&& p.contains("\"shareDestination\":\"" + destino + "\""))
						achado[0] = p;
			} catch (Exception e) {
				// Checked exceptions from posts are rethrown unchecked inside the condition.
				throw new RuntimeException(e);
			}
			return achado[0] != null;
		});
		return achado[0];
	}

	@Test
	@Config(shadows = {CompartilharImovelTest.SpoolerShadow.class, CompartilharImovelTest.PdfShadow.class})
	public void printWritesAPdfSheetOfTheProperty() throws Exception {
		TelaDetalhesImovelActivity detalhes = salaEscolhida();
		int antes = posts("api.example", "realty_share").size();
		// The static field may still hold an adapter from an earlier test, so it is cleared before
		// waiting for a new one.
		SpoolerShadow.documento = null;

		envia(detalhes, DialogInterface.BUTTON_NEUTRAL);
		waitUntil("the print job", () -> SpoolerShadow.documento != null);
		assertEquals(detalhes.getString(R.string.app_name) + " Document", SpoolerShadow.nome);
		// No post made since antes may contain the word imprimir.
		for (String p : posts("api.example", "realty_share").subList(antes, posts("api.example", "realty_share").size()))
			assertFalse(p, p.contains("imprimir"));

		// The spooler's part: lay the document out on A4 and have it written to a file.
		PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		PrintDocumentInfo[] info = new PrintDocumentInfo[1];
		// A null old-attributes argument makes this a first layout. The callback keeps the
		// document info for the checks below.
		SpoolerShadow.documento.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo i, boolean mudou) {
				info[0] = i;
			}
		}, new Bundle());
		assertEquals(detalhes.getString(R.string.adapter_print_nome_arquivo) + ".pdf", info[0].getName());
		File ficha = new File("target/ficha_imovel_101.pdf");
		boolean[] escrito = new boolean[1];
		// Left open: closing a ParcelFileDescriptor here needs java.io opened to Robolectric.
		ParcelFileDescriptor destino = ParcelFileDescriptor.open(ficha,
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
		// The assertion after this call requires the adapter to call onWriteFinished before
		// onWrite returns.
		SpoolerShadow.documento.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destino, new CancellationSignal(),
				new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] paginas) {
						escrito[0] = true;
					}
				});
		assertTrue(escrito[0]);

		// The file: a PDF of two pages, the description with the main photo, then the chosen photo.
		String pdf = new String(Files.readAllBytes(ficha.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-"));
		// PdfShadow numbers page i as object 3 + 3i, so two pages are objects 3 and 6.
		assertTrue(pdf.contains("/Type /Pages /Kids [3 0 R 6 0 R] /Count 2"));
		// PdfShadow takes the MediaBox from the page bitmap, so this pins the page size, in
		// pixels, that the app asked for.
		assertTrue(pdf.contains("/MediaBox [0 0 1654 2339]"));
		// Holds the bitmaps of the document written last, which is this sheet.
		List<Bitmap> paginas = PdfShadow.ultimo;
		assertEquals(2, paginas.size());
		// Page 0 must show the main photo and page 1 the chosen photo at the same spot. The right
		// part of page 1 stays white.
		assertPerto(cor("imovel101_principal.jpeg"), paginas.get(0).getPixel(110, 160));
		assertPerto(cor("imovel101_sala.jpeg"), paginas.get(1).getPixel(110, 160));
		assertEquals(Color.WHITE, paginas.get(1).getPixel(910, 160));
		assertEquals(2, info[0].getPageCount());

		// A preview asks for the first page again, with no new layout: the whole sheet is written, and said so.
		PageRange[][] escritas = new PageRange[1][];
		// The second write asks for page 0 only, through a new descriptor on the same file.
		SpoolerShadow.documento.onWrite(new PageRange[] {new PageRange(0, 0)}, ParcelFileDescriptor.open(ficha,
				ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE),
				new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] paginas) {
						escritas[0] = paginas;
					}
				});
		assertArrayEquals(new PageRange[] {PageRange.ALL_PAGES}, escritas[0]);
		// The write still produced both pages, so ultimo now points at a new two-page document.
		assertEquals(2, PdfShadow.ultimo.size());

		// Laid out in landscape, the sheet has the same two pages.
		SpoolerShadow.documento.onLayout(a4, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape())
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
				new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
					@Override
					public void onLayoutFinished(PrintDocumentInfo i, boolean mudou) {
						info[0] = i;
					}
				}, new Bundle());
		assertEquals(2, info[0].getPageCount());
	}

	/** The same colour, give or take what the app's 16-bit decoding loses. */
	private static void assertPerto(int esperada, int cor) {
		// Each channel may differ by at most 7. For example, red 0x80 against 0x87 passes, but
		// against 0x88 fails.
		assertTrue(Integer.toHexString(cor) + " is not " + Integer.toHexString(esperada),
				Math.abs(Color.red(esperada) - Color.red(cor)) < 8 && Math.abs(Color.green(esperada) - Color.green(cor)) < 8
						&& Math.abs(Color.blue(esperada) - Color.blue(cor)) < 8);
	}

	/** The colour of a synced photo (a plain placeholder of one colour). */
	private static int cor(String foto) throws IOException {
		// Synced photos are read from the app's data directory. Any pixel of a one-colour image
		// will do, and (2, 2) is used.
		try (FileInputStream arquivo = new FileInputStream("/data/data/dorvelio.ind/" + foto)) {
			return BitmapFactory.decodeStream(arquivo).getPixel(2, 2);
		}
	}

	/** The print spooler's part: keeps the document the app hands to PrintManager.print. */
	@Implements(PrintManager.class)
	public static class SpoolerShadow {
		/**
		 * Both statics keep the last print call until a test resets them.
		 */
		static PrintDocumentAdapter documento;
		static String nome;

		@Implementation
		protected PrintJob print(String nomeTrabalho, PrintDocumentAdapter adapter, PrintAttributes atributos) {
			nome = nomeTrabalho;
			documento = adapter;
			// Returns no print job; the test reads only the two fields.
			return null;
		}
	}

	/**
	 * The platform's PDF writer (Skia's, under PdfDocument), which Robolectric's native graphics lack: each page is
	 * drawn on a white bitmap and written as one image page of a plain PDF.
	 */
	@Implements(PdfDocument.class)
	public static class PdfShadow {
		/**
		 * Maps each handle returned by nativeCreateDocument to its page bitmaps, kept in drawing
		 * order.
		 */
		static final Map<Long, List<Bitmap>> documentos = new HashMap<>();
		static List<Bitmap> ultimo;

		@Implementation
		protected long nativeCreateDocument() {
			// Handles start at 1 and grow by one per document, since entries are never removed.
			long id = documentos.size() + 1;
			documentos.put(id, new ArrayList<>());
			return id;
		}

		@Implementation
		protected static long nativeStartPage(long documento, int largura, int altura, int esquerda, int topo, int direita, int baixo) {
			Bitmap pagina = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
			pagina.eraseColor(Color.WHITE);
			documentos.get(documento).add(pagina);
			// Gives the app a native canvas over the page bitmap made by Canvas.nInitRaster, so
			// its drawing lands in that bitmap.
			return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
					ReflectionHelpers.ClassParameter.from(long.class, pagina.getNativeInstance()));
		}

		@Implementation
		protected void nativeFinishPage(long documento) {
		}

		@Implementation
		protected void nativeWriteTo(long documento, OutputStream saida, byte[] bloco) throws IOException {
			// Kept so the test can check the pixels of the document just written.
			ultimo = documentos.get(documento);
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			List<Integer> posicoes = new ArrayList<>();
			pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
			StringBuilder filhos = new StringBuilder();
			for (int i = 0; i < ultimo.size(); i++)
				filhos.append(i == 0 ? "" : " ").append(3 + 3 * i).append(" 0 R");
			// objeto numbers objects in writing order: catalog 1, page tree 2, then three per page
			// (page 3 + 3i, contents 4 + 3i, image 5 + 3i).
			objeto(pdf, posicoes, "<< /Type /Catalog /Pages 2 0 R >>", null);
			objeto(pdf, posicoes, "<< /Type /Pages /Kids [" + filhos + "] /Count " + ultimo.size() + " >>", null);
			for (int i = 0; i < ultimo.size(); i++) {
				Bitmap pagina = ultimo.get(i);
				int w = pagina.getWidth(), h = pagina.getHeight();
				objeto(pdf, posicoes, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
						+ (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>", null);
				// The cm operator scales the unit image square to w by h from the origin, and Do
				// draws Im0 into it.
				byte[] conteudo = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);
				objeto(pdf, posicoes, "<< /Length " + conteudo.length + " >>", conteudo);
				int[] pixels = new int[w * h];
				pagina.getPixels(pixels, 0, w, 0, 0, w, h);
				ByteArrayOutputStream rgb = new ByteArrayOutputStream();
				try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
					// Pixels go row by row. write(int) keeps the low 8 bits, so p >> 16, p >> 8
					// and p give red, green and blue, and alpha is dropped.
					for (int p : pixels) {
						z.write(p >> 16);
						z.write(p >> 8);
						z.write(p);
					}
				}
				// The image is deflated to match FlateDecode, and Length is the compressed size.
				objeto(pdf, posicoes, "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + rgb.size() + " >>", rgb.toByteArray());
			}
			// startxref must point at the byte where the xref table begins.
			int xref = pdf.size();
			// Entry 0 is the free-list head, so Size is the object count plus one. Each entry is a
			// 10-digit offset, padded to fit the fixed-width table.
			StringBuilder fim = new StringBuilder("xref\n0 " + (posicoes.size() + 1) + "\n0000000000 65535 f \n");
			for (int p : posicoes)
				fim.append(String.format("%010d 00000 n \n", p));
			fim.append("trailer\n<< /Size ").append(posicoes.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			pdf.write(fim.toString().getBytes(StandardCharsets.ISO_8859_1));
			pdf.writeTo(saida);
		}

		@Implementation
		protected void nativeClose(long documento) {
		}

		private static void objeto(ByteArrayOutputStream pdf, List<Integer> posicoes, String dicionario, byte[] fluxo) throws IOException {
			// Records the offset before writing the header, for the xref table. The object number
			// is the list size after adding, so numbering starts at 1.
			posicoes.add(pdf.size());
			pdf.write(((posicoes.size()) + " 0 obj\n" + dicionario + "\n").getBytes(StandardCharsets.ISO_8859_1));
			// Stream objects get their bytes between stream and endstream. The caller puts the
			// matching Length in the dictionary.
			if (fluxo != null) {
				pdf.write("stream\n".getBytes(StandardCharsets.ISO_8859_1));
				pdf.write(fluxo);
				pdf.write("\nendstream\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			pdf.write("endobj\n".getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
