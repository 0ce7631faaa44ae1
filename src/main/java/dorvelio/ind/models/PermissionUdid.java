package dorvelio.ind.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm record of the permissions the server gives a udid for one agency. Only written: nothing
 * reads it back yet.
 */
public class PermissionUdid extends RealmObject {

	private long udid_id;
	private long real_estate_id;
	private String email;
	private RealmList<Permission> permissions;

	public void setUdid_id(long udid_id) {
		this.udid_id = udid_id;
	}

	public void setReal_estate_id(long real_estate_id) {
		this.real_estate_id = real_estate_id;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPermissions(RealmList<Permission> permissions) {
		this.permissions = permissions;
	}
}
