/*
 * Callback contract the implementer fulfils to attach or detach login and panel fragments and to
 * start a sync task.
 */
package dorvelio.ind.interfaces;

public interface FragmentPanelListener {
	public void attachLoginFragment();

	public void detachPainelFragment();

	public void attachPainelFragment(boolean isResume);

	public void starSincronizaImobiliariasTask();
}
