// Stand-in for io.realm.RealmList (Realm for Android): a plain list of Realm objects, kept as a
// field of a model and stored with it by the stand-in Realm.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

	public RealmList() {
		super();
	}
}
