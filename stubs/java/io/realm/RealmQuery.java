// Stand-in for io.realm.RealmQuery (Realm for Android): a query over all stored objects of one
// model class.
package io.realm;

public class RealmQuery<E extends RealmObject> {

	private final Realm realm;
	private final Class<E> classe;

	RealmQuery(Realm realm, Class<E> classe) {
		this.realm = realm;
		this.classe = classe;
	}

	public RealmResults<E> findAll() {
		return new RealmResults<E>(realm, realm.listar(classe));
	}
}
