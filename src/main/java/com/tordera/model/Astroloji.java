/*
 * Plain holder for one Astroloji entry: an int id, a Bitmap in resim and five strings. Its
 * accessors store and return values unchanged.
 */
package com.tordera.model;

import android.graphics.Bitmap;

public class Astroloji {

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public String getTarihler() {
		return tarihler;
	}

	public void setTarihler(String tarihler) {
		this.tarihler = tarihler;
	}

	public String getYorum() {
		return yorum;
	}

	public void setYorum(String yorum) {
		this.yorum = yorum;
	}

	public String getBurckadini() {
		return burckadini;
	}

	public void setBurckadini(String burckadini) {
		this.burckadini = burckadini;
	}

	public String getBurcerkegi() {
		return burcerkegi;
	}

	public void setBurcerkegi(String burcerkegi) {
		this.burcerkegi = burcerkegi;
	}

	int id;
	String ad;
	String tarihler;
	String yorum;
	String burckadini;
	String burcerkegi;
	/**
	 * Holds a Bitmap object itself, whereas Haber and Yazar keep resim as a String.
	 */
	Bitmap resim;

	public Astroloji(int id, Bitmap resim, String ad, String tarihler, String yorum, String burckadini, String burcerkegi) {
		this.resim = resim;
		this.id = id;
		this.ad = ad;
		this.tarihler = tarihler;
		this.yorum = yorum;
		this.burckadini = burckadini;
		this.burcerkegi = burcerkegi;
	}

	/**
	 * Sets only the image and tarihler. id stays 0 and the other strings stay null, as they do
	 * with the empty constructor below.
	 */
	public Astroloji(Bitmap resim, String tarihler) {
		this.resim = resim;
		this.tarihler = tarihler;
	}
	
	public Astroloji(){		
	}
	
	public Bitmap getResim() {
		return resim;
	}

	public void setResim(Bitmap resim) {
		this.resim = resim;
	}
}
