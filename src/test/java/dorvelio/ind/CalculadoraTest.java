/*
 * Drives the catalogue's two calculators through the UI on the default and the tablet
 * configuration. escolheCalculadora opens the calculators popup and picks an item, tecla presses
 * keypad keys by their labels, and visor reads the normal calculator's display. Each test reaches
 * the catalogue with abreCatalogo, checks the opened fragment, display or loaded page, then closes
 * the calculator and waits until its view has left the layout.
 */
package dorvelio.ind;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static dorvelio.ind.TelaPrincipalTest.TABLET;
import static dorvelio.ind.TelaPrincipalTest.abreCatalogo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: the calculators button of the catalogue opens a popup with the normal and the financial (12C page)
 * calculators; each opens over the catalogue and closes with back or a tap on the backdrop.
 */
public class CalculadoraTest extends AppTestBase {

	/** The calculators button, then the popup's item at this position. */
	static void escolheCalculadora(TelaPrincipalActivity tela, int item) throws Exception {
		tela.findViewById(R.id.bt_financeiro).performClick();
		// The popup just shown by the button; its content view holds one TextView per item, in the
		// order they were added.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup itens = (ViewGroup) popup.getContentView();
		assertEquals(tela.getString(R.string.calculadora_normal), ((TextView) itens.getChildAt(0)).getText().toString());
		assertEquals(tela.getString(R.string.calculadora_fin), ((TextView) itens.getChildAt(1)).getText().toString());
		itens.getChildAt(item).performClick();
		// Picking an item dismisses the popup before the calculator opens.
		assertFalse(popup.isShowing());
		// The always-true condition idles the main looper once, so the work queued by the click
		// runs before the caller looks for the calculator.
		waitUntil("the main looper", () -> true);
	}

	/** Taps the keypad keys with these labels, in order. */
	static void tecla(TelaPrincipalActivity tela, String... teclas) {
		GridView teclado = (GridView) tela.findViewById(R.id.gridViewTecladoCalcNormal);
		ListAdapter adapter = teclado.getAdapter();
		for (String t : teclas) {
			View botao = null;
			// Each label is looked up among the adapter's key views; the first match is clicked,
			// and a label missing from the keypad fails the test.
			for (int i = 0; i < adapter.getCount() && botao == null; i++) {
				View v = adapter.getView(i, null, teclado);
				if (t.equals(((TextView) v).getText().toString()))
					botao = v;
			}
			if (botao == null)
				fail("no key " + t);
			botao.performClick();
		}
	}

	static String visor(TelaPrincipalActivity tela) {
		return ((TextView) tela.findViewById(R.id.txtViewDisplayCalcNormal)).getText().toString();
	}

	@Test
	public void bothCalculatorsOpenFromThePopupAndTheNormalOneComputes() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();

		escolheCalculadora(tela, 0);
		assertNotNull(tela.getSupportFragmentManager().findFragmentByTag("calc_normal_fragment"));
		assertEquals("0", visor(tela));
		// Each operator applies to the result so far: (12 + 3) × 2.
		tecla(tela, "1", "2", "+", "3", "×", "2", "=");
		assertEquals("30", visor(tela));
		tecla(tela, "7", "÷", "2", "=");
		// Division keeps the fraction: 7 ÷ 2 shows 3.5, not 3.
		assertEquals("3.5", visor(tela));
		tecla(tela, "5", "÷", "0", "=");
		// Dividing by zero shows the error text instead of a number.
		assertEquals(tela.getString(R.string.calc_erro), visor(tela));
		tecla(tela, "C");
		// C clears the error and brings the display back to 0.
		assertEquals("0", visor(tela));
		tela.onBackPressed();
		// Back closes the normal calculator, so its keypad leaves the layout.
		waitUntil("the normal calculator to close", () -> tela.findViewById(R.id.gridViewTecladoCalcNormal) == null);

		escolheCalculadora(tela, 1);
		WebView pagina = (WebView) tela.findViewById(R.id.webView_calculadora);
		// The financial calculator is a WebView showing the 12c page bundled in the app's assets.
		assertEquals("file:///android_asset/12c/index.html", shadowOf(pagina).getLastLoadedUrl());
		// The phone layout has no sized content box.
		assertNull(tela.findViewById(R.id.containerCalcFragment));
		// A tap on the transparent backdrop closes it, and its fragment is removed as well.
		tela.findViewById(R.id.containerTransparenciaCalc).performClick();
		waitUntil("the financial calculator to close", () -> tela.findViewById(R.id.webView_calculadora) == null);
		assertNull(tela.getSupportFragmentManager().findFragmentByTag("calc_12c_fragment"));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void theFinancialCalculatorTakesHalfTheTabletScreen() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		escolheCalculadora(tela, 1);
		View caixa = tela.findViewById(R.id.containerCalcFragment);
		// The expected width is half of 1280 plus 90: 640 + 90 = 730 px.
		assertEquals(1280 / 2 + 90, caixa.getLayoutParams().width);
		assertEquals("file:///android_asset/12c/index.html", shadowOf((WebView) tela.findViewById(R.id.webView_calculadora)).getLastLoadedUrl());
		// Back closes the financial calculator here as well.
		tela.onBackPressed();
		waitUntil("the financial calculator to close", () -> tela.findViewById(R.id.webView_calculadora) == null);
	}
}
