package dorvelio.ind.models;

import io.realm.RealmObject;

/**
 * Realm record of one permission of a udid.
 */
public class Permission extends RealmObject {

	private long id;
	private String alias;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
