package dorvelio.ind.models;

import io.realm.RealmObject;

/**
 * Realm record of the last licence confirmation: when it was made and whether the licence had
 * expired.
 */
public class LicenseValidity extends RealmObject {

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	private String date_time;
	private boolean license_expired;

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public boolean isLicense_expired() {
		return license_expired;
	}

	public void setLicense_expired(boolean license_expired) {
		this.license_expired = license_expired;
	}
}
