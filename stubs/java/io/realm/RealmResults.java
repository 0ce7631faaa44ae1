// Stand-in for io.realm.RealmResults (Realm for Android): the objects a query found. sort() orders
// them in place by a field; clear() deletes them from the Realm (inside a write transaction).
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

	private final Realm realm;
	private final List<E> objetos;

	RealmResults(Realm realm, List<E> objetos) {
		this.realm = realm;
		this.objetos = objetos;
	}

	@Override
	public E get(int location) {
		return objetos.get(location);
	}

	@Override
	public int size() {
		return objetos.size();
	}

	public void sort(final String fieldName, final boolean sortAscending) {
		Collections.sort(objetos, new Comparator<E>() {
			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public int compare(E a, E b) {
				Comparable va = (Comparable) RealmArquivo.valorCampo(a, fieldName);
				Comparable vb = (Comparable) RealmArquivo.valorCampo(b, fieldName);
				int r;
				if (va == null || vb == null) {
					r = (va == null ? 0 : 1) - (vb == null ? 0 : 1);
				} else {
					r = va.compareTo(vb);
				}
				return sortAscending ? r : -r;
			}
		});
	}

	@Override
	public void clear() {
		realm.remover(objetos);
		objetos.clear();
	}
}
