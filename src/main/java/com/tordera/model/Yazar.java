/*
 * Plain holder for one Yazar entry together with a Yazi reference (YaziId, tarih, baslik). Several
 * getters reshape the stored strings on read, while the setters and the constructor store values
 * unchanged.
 */
package com.tordera.model;

public class Yazar {

	public int getYaziId() {
		return YaziId;
	}

	public void setYaziId(int yaziId) {
		YaziId = yaziId;
	}

	public String getTarih() {
		// Returns the first 16 characters, so a 19-character value loses its last 3. A null or
		// shorter value throws instead of returning.
		return tarih.substring(0, 16);
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}

	public Yazar() {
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

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	public String getKoseadi() {
		// Trims only on read, so the stored koseadi keeps its spaces. A null value throws
		// NullPointerException.
		return koseadi.trim();
	}

	public void setKoseadi(String koseadi) {
		this.koseadi = koseadi;
	}

	public String getYazaradi() {
		// Trims on read like getKoseadi and throws on a null yazaradi.
		return this.yazaradi.trim();
	}

	public void setYazaradi(String yazaradi) {
		this.yazaradi = yazaradi;
	}

	public String getEmail() {
		// Trims on read and throws on a null email.
		return email.trim();
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		return this.baslik;
	}

	public String getKoseVeYazarAdi() {

		// Compares the untrimmed fields. koseadi X with yazaradi Y gives X / Y, and equal names
		// give koseadi alone. X with a trailing space against X still joins both. A null koseadi
		// throws.
		String Ret = koseadi;

		if (!koseadi.equals(yazaradi)) {
			Ret = koseadi + " / " + yazaradi;
		}
		return Ret;
	}

	int id;
	String koseadi;
	String yazaradi;
	String email;
	String tarih;
	String baslik;
	int YaziId;
	String resim;

	public Yazar(int id, String koseadi, String yazaradi, String email,
			int yaziid, String tarih, String baslik, String resim) {

		this.id = id;
		this.koseadi = koseadi;
		this.yazaradi = yazaradi;
		this.email = email;
		this.tarih = tarih;
		this.baslik = baslik;
		this.YaziId = yaziid;
		this.resim = resim;
	}

}
