/*
 * Serializes a SynchronizationLog describing this device and app to JSON. It carries the real
 * estate id, Build.MODEL, a fixed "android" OS string, the device id, the package version code,
 * and a smartphone or tablet type taken from BeViewCache.
 */
package dorvelio.ind.utility;

import android.content.Context;
import android.os.Build;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.SynchronizationLog;

import com.fasterxml.jackson.databind.ObjectMapper;

public class SynchronizationLogJSON {

	private Context context;
	private Imobiliaria imobiliaria;
	private long udid_id;
	
	public SynchronizationLogJSON (Context context,Imobiliaria imobiliaria,long udid_id) {
		
		this.context = context;
		this.imobiliaria = imobiliaria;
		this.udid_id = udid_id;
	}
	
	public String getSynchronizationLogJSON () {
		
		SynchronizationLog synchronizationLog = new SynchronizationLog();
		
		synchronizationLog.real_estate_id = this.imobiliaria.id;
		synchronizationLog.device_model = Build.MODEL;
		synchronizationLog.device_os = "android";
		synchronizationLog.udid_id = this.udid_id;
		int versionCode;
		try {
			// If the package lookup throws, app_version keeps its default and the log is still
			// built and returned.
			versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
			synchronizationLog.app_version = String.valueOf(versionCode);
			}
		catch(Exception e) {
			e.printStackTrace();
		}
		BeViewCache cache = BeViewCache.getApplication(this.context);
		if (cache.getIsPhone()) {
			synchronizationLog.device_type = "smartphone";
		} else {
			synchronizationLog.device_type = "tablet";
		}
		
		return converterParaJson(synchronizationLog);
		
	}
	
	private String converterParaJson(SynchronizationLog synchronizationLog) {
		// Returns null after printing the stack trace when serialization fails.
		String jsonConvertido = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			jsonConvertido = mapper.writeValueAsString(synchronizationLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonConvertido;
	}
	
}
