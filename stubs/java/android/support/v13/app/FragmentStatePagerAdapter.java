// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, not served): a
// PagerAdapter whose pages are the platform fragments getItem returns. Each page's fragment is
// added to the pager (the container) when the page is made and removed when it is dropped, its
// state being kept to restore the page if it is made again.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager gerenciador;
	private FragmentTransaction transacao;
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private final ArrayList<Fragment.SavedState> estados = new ArrayList<Fragment.SavedState>();

	public FragmentStatePagerAdapter(FragmentManager fm) {
		gerenciador = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < fragments.size() && fragments.get(position) != null) {
			return fragments.get(position);
		}
		if (transacao == null) {
			transacao = gerenciador.beginTransaction();
		}
		Fragment fragment = getItem(position);
		if (position < estados.size() && estados.get(position) != null) {
			fragment.setInitialSavedState(estados.get(position));
		}
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		transacao.add(container.getId(), fragment);
		return fragment;
	}

	/**
	 * Removes the page's fragment itself: the page object is a Fragment, never a View.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (transacao == null) {
			transacao = gerenciador.beginTransaction();
		}
		while (estados.size() <= position) {
			estados.add(null);
		}
		estados.set(position, fragment.isAdded() ? gerenciador.saveFragmentInstanceState(fragment) : null);
		if (position < fragments.size()) {
			fragments.set(position, null);
		}
		transacao.remove(fragment);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transacao != null) {
			transacao.commitNowAllowingStateLoss();
			transacao = null;
		}
	}
}
