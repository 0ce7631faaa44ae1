/*
 * Callback contract that hands the implementer an EstruturaCompartilhamentoFavoritos holding the
 * chosen sharing flags.
 */
package dorvelio.ind.interfaces;

import dorvelio.ind.models.EstruturaCompartilhamentoFavoritos;

public interface CompartilharFavoritosListener {
    public void carregaFavoritosCompartilha(EstruturaCompartilhamentoFavoritos compartilhamentoFavoritos);
}
