/*
 * Robolectric tests of property 101's detail tabs, drawn with native graphics so screenshots get
 * real pixels. Photos open in a ViewPager gallery that swipes and zooms. Plan and price-table PDFs
 * go out as ACTION_VIEW intents on files under Constants.APP_DIR_EXTERNO. Videos go to a player,
 * and a YouTube link goes to YouTubeActivity. DetalhesTest's helpers open the property, pick a tab
 * and tap an entry by file name or URL. The private helpers here settle the pager's scroll and
 * build touch streams by hand.
 */
package dorvelio.ind;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.ZoomImageView;

import static dorvelio.ind.DetalhesTest.aba;
import static dorvelio.ind.DetalhesTest.abreImovel;
import static dorvelio.ind.DetalhesTest.iniciada;
import static dorvelio.ind.DetalhesTest.iniciadaAcao;
import static dorvelio.ind.DetalhesTest.tocaConteudo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29, 30 and 33: the gallery, plan PDFs, videos, YouTube and price tables of property 101. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaleriaTest extends AppTestBase {

	@Test
	public void photoOpensFullScreenAndSwipesToTheNextAndAPlanPdfGoesToAPdfViewer() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		aba(detalhes, 1);
		tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), "imovel101_sala.jpeg");

		ViewPager galeria = detalhes.findViewById(R.id.viewPagerFotos);
		// Waits for two pages to exist before the visible page is read.
		waitUntil("the photos", () -> galeria.getChildCount() == 2);
		assertEquals(0, galeria.getCurrentItem());
		assertEquals("Sala", tituloVisivel(galeria));
		screenshot(detalhes, "galeria");

		// A leftward drag of 240 px, from x 280 to x 40, moves to the next page.
		arrasta(galeria, 280, 40);
		assertEquals(1, galeria.getCurrentItem());
		assertEquals("Cozinha", tituloVisivel(galeria));

		// A double tap zooms the photo in; a drag then pans it and the pager stays on its page.
		toca(galeria, 160, 200, 0);
		toca(galeria, 160, 200, 150);
		ZoomImageView foto = paginaVisivel(galeria).findViewById(R.id.imgViewFotoImovel);
		// Zoomed in, the photo can scroll right.
		assertTrue(foto.canScrollHorizontally(1));
		// The same drag now pans the photo instead of turning the page; afterwards it can scroll
		// left as well.
		arrasta(galeria, 280, 40);
		assertEquals(1, galeria.getCurrentItem());
		assertTrue(foto.canScrollHorizontally(-1));

		// Back leaves the full-screen gallery for the tabs.
		detalhes.onBackPressed();
		aba(detalhes, 2);
		tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), "imovel101_planta.pdf");
		Intent pdf = iniciadaAcao(detalhes, Intent.ACTION_VIEW);
		assertEquals("application/pdf", pdf.getType());
		File planta = new File(Constants.APP_DIR_EXTERNO + "imovel101_planta.pdf");
		// The intent must point at the copied file, and the file must have content.
		assertEquals(planta.toURI().getPath(), pdf.getData().getPath());
		assertTrue(planta.length() > 0);
	}

	@Test
	public void aPhotoWhoseFileCannotBeHadStillHasItsPage() throws Exception {
		// Adds to property 102 a photo whose href names a file the server does not serve.
		TelaPrincipalTest.mantemOverlay("{\"imoveis\": {\"102\": {\"arquivos\": {\"foto\": [{\"id\": 5201, \"categoria\": \"Fotos\", "
				+ "\"titulo\": \"Fachada\", \"href\": \"imovel102_ausente.jpeg\"}]}}}}");
		try {
			TelaDetalhesImovelActivity detalhes = abreImovel(102);
			aba(detalhes, 1);
			tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), "imovel102_ausente.jpeg");
			ViewPager galeria = detalhes.findViewById(R.id.viewPagerFotos);
			// The page exists even though its file cannot be had.
			waitUntil("the page of the photo", () -> galeria.getChildCount() == 1);
			assertEquals("Fachada", tituloVisivel(galeria));
		} finally {
			TelaPrincipalTest.tiraOverlay();
		}
	}

	@Test
	public void videoGoesToThePlayerAndTheYouTubeEntryOpensYouTubeActivity() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		aba(detalhes, 3);
		tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), "imovel101_tour.mp4");
		Intent video = iniciadaAcao(detalhes, Intent.ACTION_VIEW);
		assertEquals("http://gerenciador.example/files/imovel101_tour.mp4", video.getDataString());
		assertEquals("video/*", video.getType());

		detalhes.onBackPressed();
		String youtube = "https://www.youtube.com/watch?v=exemplo101";
		tocaConteudo(detalhes.findViewById(android.R.id.tabcontent), youtube);
		Intent intent = iniciada(detalhes, YouTubeActivity.class);
		assertEquals(youtube, intent.getStringExtra("url"));
		// Starts YouTubeActivity with the same intent to check that its WebView loads the URL it
		// was given.
		YouTubeActivity tela = Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
		assertEquals(youtube, shadowOf((WebView) tela.findViewById(R.id.webViewYouTube)).getLastLoadedUrl());
	}

	@Test
	public void priceTableOpensItsPdfInTheReaderOrOffersTheReader() throws Exception {
		TelaDetalhesImovelActivity detalhes = abreImovel(101);
		aba(detalhes, 7);
		ListView tabelas = detalhes.findViewById(R.id.listaTabelas);
		// Each check idles the main looper for 20 ms so the list can fill while waiting.
		waitUntil("the price tables", () -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return tabelas.getChildCount() == 1;
		});
		View linha = tabelas.getChildAt(0);
		assertEquals("Tabela maio", ((TextView) linha.findViewById(R.id.txtTabelaTitulo)).getText().toString());

		// No PDF reader on the device: the store page of the reader.
		linha.findViewById(R.id.containerItem).performClick();
		// With no activity registered for PDFs, the click opens the reader's store page.
		assertEquals("market://details?id=com.adobe.reader", iniciadaAcao(detalhes, Intent.ACTION_VIEW).getDataString());

		ComponentName leitor = new ComponentName("com.adobe.reader", "com.adobe.reader.AdobeReader");
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addDataType("application/pdf");
		// Registers a reader component with an application/pdf intent filter, so the second click
		// resolves to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(leitor);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(leitor, pdfs);
		linha.findViewById(R.id.containerItem).performClick();
		Intent pdf = shadowOf(detalhes).getNextStartedActivity();
		assertEquals("com.adobe.reader", pdf.getPackage());
		assertEquals("application/pdf", pdf.getType());
		File tabela = new File(Constants.APP_DIR_EXTERNO + "imovel101_tabela_precos.pdf");
		assertEquals(tabela.toURI().getPath(), pdf.getData().getPath());
		assertTrue(tabela.length() > 0);
	}

	/** The title of the page the pager shows. */
	private static String tituloVisivel(ViewPager galeria) throws Exception {
		View pagina = paginaVisivel(galeria);
		// Null when no page lines up with the scroll position.
		return pagina == null ? null : ((TextView) pagina.findViewById(R.id.txtViewTituloIMG)).getText().toString();
	}

	/** The page the pager shows, once its scroll has settled (the frames draw it step by step). */
	private static View paginaVisivel(ViewPager galeria) throws Exception {
		// Forty rounds of 50 ms give the scroller 2 s of looper time; computeScroll advances it
		// each round.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			galeria.computeScroll();
		}
		// A page is the visible one when its left edge equals the pager's scrollX, for example the
		// second page's left after one swipe.
		for (int i = 0; i < galeria.getChildCount(); i++)
			if (galeria.getChildAt(i).getLeft() == galeria.getScrollX())
				return galeria.getChildAt(i);
		return null;
	}

	/** A short tap at x, y, depois ms after the current time (the clock does not move between taps). */
	static void toca(View v, float x, float y, long depois) {
		// depois shifts the whole tap, because uptimeMillis does not advance between calls.
		long t = SystemClock.uptimeMillis() + depois;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, so it is short enough to count as a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger dragged across v from deX to ateX at mid-height. */
	static void arrasta(View v, float deX, float ateX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, deX, y, 0));
		// Ten moves, 10 ms apart, each a tenth of the way. From 280 to 40 that is 256, 232 and so
		// on down to 40.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, deX + (ateX - deX) * i / 10, y, 0));
		// The up event comes at 110 ms, 10 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, ateX, y, 0));
	}
}
