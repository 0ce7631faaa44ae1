/*
 * Pages through groups of Imovel, building a PaginaImoveisFragment for each page with its group
 * passed as a parcelable list argument.
 */
package dorvelio.ind.adapters;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import dorvelio.ind.fragments.PaginaImoveisFragment;
import dorvelio.ind.models.Imovel;

import java.util.ArrayList;
import java.util.List;

public class TelaPrincipalPageAdapter extends FragmentStatePagerAdapter {

	private List<List<Imovel>> listaImoveis;

	public TelaPrincipalPageAdapter(FragmentManager fm, List<List<Imovel>> listaImoveis){

		super(fm);
		
		this.listaImoveis=listaImoveis;

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		
		// A page matches a view only when the fragment's root view is that view.
		return ((PaginaImoveisFragment) object).getView() == view;

	}
	
	@Override
	public PaginaImoveisFragment getItem(int position) {

		Bundle args = new Bundle();

		// The cast requires each inner list to be an ArrayList of Parcelable items, or a
		// ClassCastException is thrown here.
		args.putParcelableArrayList("listaImoveis", (ArrayList<? extends Parcelable>) listaImoveis.get(position));

		PaginaImoveisFragment paginaFragment = new PaginaImoveisFragment();

		paginaFragment.setArguments(args);
		
		return paginaFragment;

	}

	@Override
	public int getCount() {

		return listaImoveis.size();

	}
	@Override
	public Parcelable saveState() {

		// Returns null instead of the fragment states the base class would save.
		return null;  

	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
}
