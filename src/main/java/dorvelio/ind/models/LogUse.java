/*
 * Realm model of one app-use event, with eleven private fields, each paired with one getter and
 * one setter that only copy the value. real_estate_id is the only numeric field; coordinates,
 * versions and the date are kept as strings.
 */
package dorvelio.ind.models;

import io.realm.RealmObject;

/**
 * Realm record of one use of the app. Jackson serialises it through the getters, so their names
 * are the keys of the use-log upload.
 */
public class LogUse extends RealmObject {

	private String email;
	/**
	 * Primitive long, so it is 0 until setReal_estate_id is called.
	 */
	private long real_estate_id;
	private String key;
	private String device_model;
	private String language;
	private String os_version;
	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	private String date_time;
	private String latitude;
	private String longitude;
	private String app_version;
	private String device_type;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The underscore in the getter name is part of the upload key, so renaming a getter renames
	 * that key.
	 */
	public long getReal_estate_id() {
		return real_estate_id;
	}

	public void setReal_estate_id(long real_estate_id) {
		this.real_estate_id = real_estate_id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
}
