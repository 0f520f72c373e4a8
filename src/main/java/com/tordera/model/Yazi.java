/*
 * Holds one Yazi row: id, tarih, baslik, spot, detay and Url, plus the author fields yazarid,
 * yazarresim, yazaremail, yazarkoseadi and yazaryazaradi. YaziFragment fills only id, baslik,
 * tarih and the two name fields, taking the names from its arguments; the other fields stay 0 or
 * null there. Most getters return stored values unchanged, while getTarih and getKoseVeYazarAdi
 * build theirs.
 */
package com.tordera.model;

public class Yazi {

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

	public Yazi() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTarih() {
		// Returns the first 16 characters, so a 19-character value loses its last 3. A null or
		// shorter value throws StringIndexOutOfBoundsException or NullPointerException.
		return tarih.substring(0, 16);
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
		// Removes every exact occurrence of the platform line separator; a null spot throws
		// NullPointerException.
		this.spot = spot.replace(System.getProperty("line.separator"), "");
	}

	public String getKoseVeYazarAdi() {

		// Returns yazarkoseadi alone when it equals yazaryazaradi, otherwise both joined: Y and Z
		// give Y / Z. A null yazarkoseadi throws, while a null yazaryazaradi only makes them
		// unequal and gives Y / null.
		String Ret = yazarkoseadi;

		if (!yazarkoseadi.equals(yazaryazaradi)) {
			Ret = yazarkoseadi + " / " + yazaryazaradi;
		}
		return Ret;
	}

	public int getYazarid() {
		return yazarid;
	}

	public void setYazarid(int yazarid) {
		this.yazarid = yazarid;
	}

	public String getYazarresim() {
		return yazarresim;
	}

	public void setYazarresim(String yazarresim) {
		this.yazarresim = yazarresim;
	}

	public String getYazaremail() {
		return yazaremail;
	}

	public void setYazaremail(String yazaremail) {
		this.yazaremail = yazaremail;
	}

	public String getYazarkoseadi() {
		return yazarkoseadi;
	}

	public void setYazarkoseadi(String yazarkoseadi) {
		this.yazarkoseadi = yazarkoseadi;
	}

	public String getYazaryazaradi() {
		return yazaryazaradi;
	}

	public void setYazaryazaradi(String yazaryazaradi) {
		this.yazaryazaradi = yazaryazaradi;
	}

	@Override
	public String toString() {
		// Returns null when baslik was never set.
		return this.baslik;
	}

	int id;
	String tarih;
	String baslik;
	String spot;
	String detay;
	String Url;
	int yazarid;
	String yazarresim;
	String yazaremail;
	String yazarkoseadi;
	String yazaryazaradi;

	public Yazi(int id, String tarih, String baslik, String spot, String detay,
			String Url, int yazarid, String yazarresim, String yazaremail,
			String yazarkoseadi, String yazaryazaradi) {

		this.id = id;
		this.tarih = tarih;
		this.baslik = baslik;
		// The constructor stores spot as given, without the line-separator removal done by
		// setSpot.
		this.spot = spot;
		this.detay = detay;
		this.Url = Url;
		this.yazarid = yazarid;
		this.yazarresim = yazarresim;
		this.yazaremail = yazaremail;
		this.yazarkoseadi = yazarkoseadi;
		this.yazaryazaradi = yazaryazaradi;
	}

}
