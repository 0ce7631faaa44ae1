package dorvelio.ind.services;

import dorvelio.ind.DAOs.DAOLogUse;
import dorvelio.ind.models.LogUse;
import dorvelio.ind.utility.Constants;
import dorvelio.ind.utility.LogJSON;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Envia os logs de uso ainda nao enviados, como BeViewSincService e SincronizaTask.sendLogUse, e
 * os apaga depois do envio. As telas chamam sendLogUse na thread principal; o envio roda em uma
 * thread propria.
 */
public class SendUseLogTask {

	public void sendLogUse() {
		new Thread(new Runnable() {
			public void run() {
				// The DAO is built on this thread: a Realm instance is used only on the thread that
				// opened it.
				try {
					DAOLogUse dao = new DAOLogUse();
					List<LogUse> list = dao.findAllLogUse();

					if (list != null && list.size() > 0) {
						String JSON = new LogJSON(list).geraJSONLog();

						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(Constants.API_LOG_USE);
						StringEntity se = new StringEntity(JSON);
						httpPost.setEntity(se);
						httpPost.setHeader("Accept", "application/json");
						httpPost.setHeader("Content-type", "application/json");
						HttpResponse httpResponse = httpclient.execute(httpPost);
						// Same rule as the service: a successful reply with a body counts as sent.
						if (httpResponse.getEntity().getContent() != null && httpResponse.getStatusLine().getStatusCode() < 300) {
							dao.deleteAllLogUse();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
