/*
 * Callback contract asking the implementer to add a config fragment for a given Usuario and
 * Imobiliaria.
 */
package dorvelio.ind.interfaces;

import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;

public interface ConfigFragmentListener {
	public void addConfigFragment(Usuario usuario, Imobiliaria imobAtual);
}
