/*
 * Plain holder for one Haber item: an int id and seven strings. The accessors store values
 * unchanged except setSpot, and toString returns baslik.
 */
package com.tordera.model;

public class Haber {

	public String getKategoriadi() {
		return kategoriadi;
	}

	public void setKategoriadi(String kategoriadi) {
		this.kategoriadi = kategoriadi;
	}

	@Override
	public String toString() {
		// Returns null when baslik was never set.
		return this.baslik;
	}

	public String getDetay() {
		return detay;
	}

	public void setDetay(String detay) {
		this.detay = detay;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public Haber() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTarih() {
		return tarih;
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}

	public String getBaslik() {
		return baslik;
	}

	public void setBaslik(String baslik) {
		this.baslik = baslik;
	}

	public String getSpot() {
		return spot;
	}

	public void setSpot(String spot) {
		// Removes every exact occurrence of the platform line separator. With \n as the separator,
		// a \r\n pair keeps its \r. A null spot throws NullPointerException.
		this.spot = spot.replace(System.getProperty("line.separator"), "");
	}

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	int id;
	String tarih;
	String baslik;
	String spot;
	String resim;
	String kategoriadi;
	String detay;
	String Url;

	public Haber(int id, String tarih, String baslik, String spot, String resim, String kategoriadi, String detay, String Url) {

		this.id = id;
		this.tarih = tarih;
		this.baslik = baslik;
		// Unlike setSpot, the constructor stores spot as given, line separators included.
		this.spot = spot;
		this.resim = resim;
		this.kategoriadi = kategoriadi;
		this.detay = detay;
		this.Url = Url;

	}

}
