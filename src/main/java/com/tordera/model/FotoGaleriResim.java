package com.tordera.model;

/**
 * One image of a photo gallery with its caption.
 */
public class FotoGaleriResim {

	public FotoGaleriResim() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDetay() {
		return detay;
	}

	public void setDetay(String detay) {
		this.detay = detay;
	}

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	int id;
	String detay;
	String resim;

}
