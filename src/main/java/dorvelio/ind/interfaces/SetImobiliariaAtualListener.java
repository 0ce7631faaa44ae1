/*
 * Single-method callback that tells the implementer which Imobiliaria is now current.
 */
package dorvelio.ind.interfaces;

import dorvelio.ind.models.Imobiliaria;

public interface SetImobiliariaAtualListener {

	public void imobiliariaChanged(Imobiliaria imobiliariaAtual);
}
