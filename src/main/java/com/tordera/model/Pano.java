package com.tordera.model;

/**
 * A home page headline. A non-empty url opens in the browser; otherwise sayfaId and refId name
 * the page to open.
 */
public class Pano {

	public Pano() {
	}

	public int getRefId() {
		return refId;
	}

	public void setRefId(int refId) {
		this.refId = refId;
	}

	public int getSayfaId() {
		return sayfaId;
	}

	public void setSayfaId(int sayfaId) {
		this.sayfaId = sayfaId;
	}

	public String getBaslik() {
		return baslik;
	}

	public void setBaslik(String baslik) {
		this.baslik = baslik;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	int refId;
	int sayfaId;
	String baslik;
	String url;
	String resim;

}
