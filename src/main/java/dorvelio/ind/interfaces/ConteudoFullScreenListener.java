/*
 * Callback contract asking the implementer to open content given a position, a category number and
 * a URL.
 */
package dorvelio.ind.interfaces;

public interface ConteudoFullScreenListener {
	public void abreConteudo(int posicao, int categoria, String url);
}
