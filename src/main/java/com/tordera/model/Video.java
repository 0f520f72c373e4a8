/*
 * Holds one video, with its id, title, summary, image, video address, date and link. A list entry
 * fills only some of these fields; the rest stay null, or 0 for id, until a detail load sets them.
 */
package com.tordera.model;

/**
 * A video. In the list, only id, title, date and image are filled.
 */
public class Video {

	public Video() {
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

	public String getOzet() {
		return ozet;
	}

	public void setOzet(String ozet) {
		this.ozet = ozet;
	}

	public String getResim() {
		return resim;
	}

	public void setResim(String resim) {
		this.resim = resim;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getTarih() {
		return tarih;
	}

	public void setTarih(String tarih) {
		this.tarih = tarih;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Package-private, so same-package code can read and write them without the accessors.
	 */
	int id;
	String baslik;
	String ozet;
	String resim;
	String video;
	String tarih;
	String url;

}
