/*
 * Callback contract through which filter screens drive the implementer: clearing filters, applying
 * a keyword, adding a Filtro, setting a low/high value range, changing the order and toggling a
 * map view.
 */
package dorvelio.ind.interfaces;

import dorvelio.ind.models.Filtro;

public interface FiltrosListener {

    public void limpaFiltros(boolean simple, boolean reset);

    public void aplicaFiltroMaster(String palavra);

    public void adicionaFiltro(Filtro filtro);

    public void aplicarFiltroDeValores(Double low, Double high);

    public void mudaOrdenacao(Filtro filtro);

    public void alternaExibicaoMapa();
}
