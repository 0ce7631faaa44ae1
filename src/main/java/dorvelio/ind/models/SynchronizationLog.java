package dorvelio.ind.models;

/**
 * Sync log sent after a sync. Jackson serialises the public fields as they are, in this order.
 */
public class SynchronizationLog {

	public long real_estate_id;
	public String device_model;
	public String device_os;
	public long udid_id;
	public String app_version;
	public String device_type;
}
