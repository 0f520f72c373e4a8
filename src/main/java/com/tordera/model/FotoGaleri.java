/*
 * Holds one gallery of the gallery list, with its id, title, date and image address, filled
 * through setters.
 */
package com.tordera.model;

/**
 * A photo gallery in the gallery list.
 */
public class FotoGaleri {

	public FotoGaleri() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBaslik() {
		return baslik;
	}

	public void setBaslik(String baslik) {
		this.baslik = baslik;
	}

	public String getTarih() {
		return tarih;
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	/**
	 * Package-private, so code in this package can also read the fields directly.
	 */
	int id;
	String baslik;
	String tarih;
	String resim;

}
