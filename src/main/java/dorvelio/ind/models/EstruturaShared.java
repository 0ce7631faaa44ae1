/*
 * Mutable bean describing one share: two lists of ArquivoShared entries, four visibility flags, an
 * expiration date string, two Long ids and a destination string. Fields are public and are also
 * reachable through getters and setters that read and assign them directly, with no checks or
 * copying. Both lists start as empty ArrayLists, so they are non-null until a setter replaces them
 * with null.
 */
package dorvelio.ind.models;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Estrutura do compartilhamento dos imoveis</p>
 */
public class EstruturaShared {

	/**
	 * setFiles and setPanoramas store the caller's list reference, so later changes to that list
	 * show up here.
	 */
	public List<ArquivoShared> files = new ArrayList<>();
	public List<ArquivoShared> panoramas = new ArrayList<>();
	public boolean showTechnicalInfo;
	public boolean showAddress;
	public boolean showSellingPrice;
	public boolean showYoutube;
	public String expirationDate;
	/**
	 * These boxed ids stay null until set, unlike the boolean flags, which default to false.
	 */
	public Long udid_id;
	public Long realty_id;
	public String shareDestination;

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isShowSellingPrice() {
		return showSellingPrice;
	}

	public void setShowSellingPrice(boolean showSellingPrice) {
		this.showSellingPrice = showSellingPrice;
	}

	public List<ArquivoShared> getFiles() {
		return files;
	}

	public void setFiles(List<ArquivoShared> files) {
		this.files = files;
	}

	public boolean isShowTechnicalInfo() {
		return showTechnicalInfo;
	}

	public void setShowTechnicalInfo(boolean showTechnicalInfo) {
		this.showTechnicalInfo = showTechnicalInfo;
	}

	public boolean isShowAddress() {
		return showAddress;
	}

	public void setShowAddress(boolean showAddress) {
		this.showAddress = showAddress;
	}

	public Long getUdid_id() {
		return udid_id;
	}

	public void setUdid_id(Long udid_id) {
		this.udid_id = udid_id;
	}

	public Long getRealty_id() {
		return realty_id;
	}

	public void setRealty_id(Long realty_id) {
		this.realty_id = realty_id;
	}

	public boolean isShowYoutube() {
		return showYoutube;
	}

	public void setShowYoutube(boolean showYoutube) {
		this.showYoutube = showYoutube;
	}

    public List<ArquivoShared> getPanoramas() {
        return panoramas;
    }

    public void setPanoramas(List<ArquivoShared> panoramas) {
        this.panoramas = panoramas;
    }

	/**
	 * Accessor pair for shareDestination; the accessor names use share_destination, not the field
	 * name.
	 */
	public String getShare_destination() {
		return shareDestination;
	}

	public void setShare_destination(String share_destination) {
		this.shareDestination = share_destination;
	}


}
