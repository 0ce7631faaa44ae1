package dorvelio.ind;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static dorvelio.ind.TelaPrincipalTest.TABLET;
import static dorvelio.ind.TelaPrincipalTest.abreCatalogo;
import static dorvelio.ind.TelaPrincipalTest.esperaGrade;
import static dorvelio.ind.TelaPrincipalTest.referencias;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Jobs 18 to 22 on the catalogue of the synced agency 10 (101 "Residencial Jardim das Flores" Lançamento Apartamento
 * 450000; 102 "Casa Vila Verde" Pronto Casa 780000; 103 "Sala Comercial Centro" Pronto Sala comercial 210000; 104
 * "Residencial Araucária" Lançamento Apartamento 189000): free-text search, category and type filters, price
 * range, sort and clearing, through the filter panel as each screen size opens it.
 */
public class FiltrosTest extends AppTestBase {

	/** The filter panel, as the tablet's filter button or the phone's bottom tab opens it. */
	static void abreFiltros(TelaPrincipalActivity tela) throws Exception {
		tela.findViewById(BeViewCache.getApplication(tela).getIsPhone() ? R.id.bt_filtros_celular : R.id.bt_abre_filtros).performClick();
		waitUntil("the filter panel", () -> tela.findViewById(R.id.listViewFiltros) != null && tela.findViewById(R.id.listViewFiltros).isShown());
	}

	/** A tap on the row, then on the value in the list of values that replaces the rows. */
	static void escolhe(ListView lista, int linha, String valor) {
		lista.performItemClick(lista.getAdapter().getView(linha, null, lista), linha, linha);
		ListAdapter valores = lista.getAdapter();
		for (int i = 0; i < valores.getCount(); i++) {
			if (valor.equals(valores.getItem(i))) {
				lista.performItemClick(valores.getView(i, null, lista), i, i);
				return;
			}
		}
		fail(valor + " is not offered");
	}

	/** Each row of a filter list as "title: chosen value". */
	static List<String> linhas(ListView lista) {
		List<String> linhas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			android.view.View linha = lista.getAdapter().getView(i, null, lista);
			linhas.add(((TextView) linha.findViewById(R.id.txtFiltroNome)).getText() + ": "
					+ ((TextView) linha.findViewById(R.id.txtFiltroSelecionado)).getText());
		}
		return linhas;
	}

	static void digita(TelaPrincipalActivity tela, String texto) {
		((EditText) tela.findViewById(R.id.txtFiltroMaster)).setText(texto);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void searchKeepsTheMatchesOfATitleWordOrAReferenceOnATablet() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		esperaGrade(tela, "1001", "1002", "1003", "1004");

		digita(tela, "Residencial");
		esperaGrade(tela, "1001", "1004");
		assertTrue(tela.findViewById(R.id.bt_limpar_selecao).isShown());

		digita(tela, "1003");
		esperaGrade(tela, "1003");

		tela.findViewById(R.id.bt_limpar_selecao).performClick();
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		assertEquals("", ((EditText) tela.findViewById(R.id.txtFiltroMaster)).getText().toString());
	}

	@Test
	public void searchFromThePhoneFilterPanelMatchesWordsPricesAndQuotes() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);

		digita(tela, "casa");
		esperaGrade(tela, "1002");

		// A number also matches a price exactly.
		digita(tela, "210000");
		esperaGrade(tela, "1003");

		// A quote stays inside the SQL literal: nothing matches, and the toast says so.
		digita(tela, "d'Agua");
		esperaGrade(tela);
		assertEquals(tela.getString(R.string.tela_principal_nenhum_imovel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void categoryAndTypeFilterTheGridOnATablet() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);
		ListView filtros = (ListView) tela.findViewById(R.id.listViewFiltros);
		String todos = tela.getString(R.string.todos);
		assertEquals(Arrays.asList(tela.getString(R.string.categoria) + ": " + todos, tela.getString(R.string.imovel) + ": " + todos),
				linhas(filtros));

		escolhe(filtros, 0, "Pronto");
		esperaGrade(tela, "1002", "1003");
		escolhe(filtros, 1, "Casa");
		esperaGrade(tela, "1002");
		assertEquals(Arrays.asList(tela.getString(R.string.categoria) + ": Pronto", tela.getString(R.string.imovel) + ": Casa"),
				linhas(filtros));

		// "Todos" lifts the category again; the type stays.
		escolhe(filtros, 0, todos);
		escolhe(filtros, 1, "Apartamento");
		esperaGrade(tela, "1001", "1004");
	}

	@Test
	public void categoryAndTypeFilterTheGridOnAPhone() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);
		ListView filtros = (ListView) tela.findViewById(R.id.listViewFiltros);

		escolhe(filtros, 0, "Lançamento");
		escolhe(filtros, 1, "Apartamento");
		esperaGrade(tela, "1001", "1004");

		// The gallery tab closes the panel; the grid keeps the filters.
		tela.findViewById(R.id.bt_galeria_celular).performClick();
		waitUntil("the panel to close", () -> !tela.findViewById(R.id.listViewFiltros).isShown());
		esperaGrade(tela, "1001", "1004");
	}

	@Test
	public void priceRangeKeepsThePropertiesInItAndRejectsAMaximumBelowTheMinimum() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);
		tela.findViewById(R.id.relativeValores).performClick();
		EditText minimo = (EditText) tela.findViewById(R.id.textValorMinimo);
		EditText maximo = (EditText) tela.findViewById(R.id.txtValorMaximo);
		assertTrue(minimo.isShown());
		assertFalse(tela.findViewById(R.id.btnFiltrarValor).isEnabled());

		minimo.setText("200000");
		maximo.setText("500000");
		assertTrue(tela.findViewById(R.id.btnFiltrarValor).isEnabled());
		tela.findViewById(R.id.btnFiltrarValor).performClick();
		esperaGrade(tela, "1001", "1003");
		assertTrue(minimo.getText().toString().startsWith("R$ "));

		// Prices with cents, in the device's own notation.
		char decimal = new DecimalFormatSymbols().getDecimalSeparator();
		minimo.setText("209999" + decimal + "50");
		maximo.setText("210000" + decimal + "50");
		tela.findViewById(R.id.btnFiltrarValor).performClick();
		esperaGrade(tela, "1003");

		// Only a minimum: no upper limit.
		minimo.setText("400000");
		maximo.setText("");
		tela.findViewById(R.id.btnFiltrarValor).performClick();
		esperaGrade(tela, "1001", "1002");

		// A maximum below the minimum marks both fields and filters nothing.
		minimo.setText("500000");
		maximo.setText("300000");
		tela.findViewById(R.id.btnFiltrarValor).performClick();
		waitUntil("the main looper", () -> true);
		assertEquals(Color.parseColor("#ff2222"), minimo.getCurrentTextColor());
		assertEquals(Color.parseColor("#ff2222"), maximo.getCurrentTextColor());
		assertEquals(Arrays.asList("1001", "1002"), referencias(tela));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void eachSortKeyAndDirectionOrdersTheGrid() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);
		tela.findViewById(R.id.relativeOredenacao).performClick();
		ListView ordem = (ListView) tela.findViewById(R.id.listViewExibicao);
		assertTrue(ordem.isShown());

		escolhe(ordem, 0, tela.getString(R.string.valor));
		esperaGrade(tela, "1004", "1003", "1001", "1002");
		escolhe(ordem, 1, tela.getString(R.string.descendente));
		esperaGrade(tela, "1002", "1001", "1003", "1004");
		// The direction stays when the key changes.
		escolhe(ordem, 0, tela.getString(R.string.titulo));
		esperaGrade(tela, "1003", "1001", "1004", "1002");
		escolhe(ordem, 1, tela.getString(R.string.ascendente));
		esperaGrade(tela, "1002", "1004", "1001", "1003");
		escolhe(ordem, 0, tela.getString(R.string.categoria));
		waitUntil("Lançamento first", () -> referencias(tela).size() == 4 && referencias(tela).subList(0, 2).containsAll(Arrays.asList("1001", "1004")));
		escolhe(ordem, 0, tela.getString(R.string.referencia));
		escolhe(ordem, 1, tela.getString(R.string.descendente));
		esperaGrade(tela, "1004", "1003", "1002", "1001");

		// Clearing the sort goes back to the reference, ascending.
		tela.findViewById(R.id.bt_limpar_filtros_ordenacao).performClick();
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		assertEquals(Arrays.asList(tela.getString(R.string.disposicao) + ": " + tela.getString(R.string.referencia),
				tela.getString(R.string.ordenacao) + ": " + tela.getString(R.string.ascendente)), linhas(ordem));
	}

	@Test
	public void clearingFiltersBringsAllPropertiesBack() throws Exception {
		TelaPrincipalActivity tela = abreCatalogo();
		abreFiltros(tela);
		ListView filtros = (ListView) tela.findViewById(R.id.listViewFiltros);
		escolhe(filtros, 0, "Pronto");
		digita(tela, "Sala");
		esperaGrade(tela, "1003");

		tela.findViewById(R.id.bt_limpar_filtros).performClick();
		esperaGrade(tela, "1001", "1002", "1003", "1004");
		String todos = tela.getString(R.string.todos);
		assertEquals(Arrays.asList(tela.getString(R.string.categoria) + ": " + todos, tela.getString(R.string.imovel) + ": " + todos),
				linhas(filtros));
		assertEquals("", ((EditText) tela.findViewById(R.id.txtFiltroMaster)).getText().toString());
		// The search's own delayed run after the field was emptied keeps them all.
		Thread.sleep(1200);
		esperaGrade(tela, "1001", "1002", "1003", "1004");
	}
}
