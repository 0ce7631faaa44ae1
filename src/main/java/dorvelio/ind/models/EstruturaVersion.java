/*
 * Mutable bean with a version string, the Calendar of the last request and a solicitar flag;
 * getters and setters read and assign the public fields directly, and the Calendar reference is
 * stored, not copied.
 */
package dorvelio.ind.models;

import java.util.Calendar;

public class EstruturaVersion {

	public String version;
	public Calendar ultima_requisicao;
	public boolean solicitar;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Calendar getUltima_requisicao() {
		return ultima_requisicao;
	}

	public void setUltima_requisicao(Calendar ultima_requisicao) {
		this.ultima_requisicao = ultima_requisicao;
	}

	public boolean isSolicitar() {
		return solicitar;
	}

	public void setSolicitar(boolean solicitar) {
		this.solicitar = solicitar;
	}
}
