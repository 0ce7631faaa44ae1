/*
 * Single-method callback that hands a sync message string to the implementer.
 */
package dorvelio.ind.interfaces;

public interface NotificaUsuarioListener {
	public void avisoSincronizacao(String msg);
}
