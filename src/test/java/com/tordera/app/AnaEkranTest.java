/*
 * Robolectric tests of the splash's version check and its update prompt, the main screen's drawer
 * and back navigation, and the offline behaviour. They drive activities, dialogs and menus through
 * shadows and check titles, checked drawer rows, toasts and started intents. Before checking
 * results, each test lets pending work finish with bekle.
 */
package com.tordera.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.tordera.stub.HaberSunucusu;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The splash's version check, the main screen with its drawer, and what happens offline. */
@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest extends UygulamaTesti {
	/**
	 * The drawer's titles in order, so index i is both the drawer position and the Pages ordinal.
	 */
	static final List<String> SAYFALAR = Arrays.asList("Anasayfa", "Gündem", "Ekonomi", "Spor", "Foto Galeri",
			"GECCE TV", "Dizi Galeri", "Yazarlar", "Astroloji");
	/**
	 * A second stub server, started by a single test and stopped after it.
	 */
	HttpServer ikinci;

	@After
	public void durdur() {
		if (ikinci != null) ikinci.stop(0);
	}

	/**
	 * Builds and sets up the splash, then waits so its check has run before assertions.
	 */
	static SplashActivity acilis() {
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		bekle();
		return s;
	}

	/**
	 * With 0, it only returns the latest dialog; otherwise it clicks that button and waits.
	 */
	static AlertDialog diyalog(int dugme) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (dugme != 0) {
			d.getButton(dugme).performClick();
			bekle();
		}
		return d;
	}

	static String baslik(MainActivity a) {
		return a.getSupportActionBar().getTitle().toString();
	}

	/**
	 * Clicks drawer row i, which calls the drawer's click listener as a user tap would.
	 */
	static void cekmeceden(MainActivity a, int i) {
		shadowOf((ListView) a.findViewById(R.id.left_drawer)).performItemClick(i);
		bekle();
	}

	/**
	 * With no active network, NetworkUtil.isOnline returns false; the log is cleared so later
	 * checks only see lines logged offline.
	 */
	static void cevrimdisi() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ShadowLog.clear();
	}

	@Test
	public void surumYuksekDegilseAnaEkranAcilir() {
		SplashActivity s = acilis();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertFalse(istekler("").isEmpty());
	}

	@Test
	public void surumYuksekseGuncellemeSorulur() {
		// Points api.base at a server whose answer makes the splash ask for an update.
		ikinci = HaberSunucusu.baslat("stubs/server/veri.txt", 0, 2);
		System.setProperty("api.base", "http://127.0.0.1:" + ikinci.getAddress().getPort());
		SplashActivity s = acilis();
		assertEquals(View.INVISIBLE, s.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.textView1).getVisibility());
		assertEquals("Güncelleme", shadowOf(diyalog(0)).getTitle().toString());
		// No activity starts while the update dialog waits for an answer.
		assertNull(shadowOf(s).getNextStartedActivity());

		diyalog(AlertDialog.BUTTON_POSITIVE);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.tordera.app", i.getDataString());

		// Nothing handles market links: the store's web page opens.
		String web = "http://play.google.com/store/apps/details?id=com.tordera.app";
		ResolveInfo tarayici = new ResolveInfo();
		tarayici.activityInfo = new android.content.pm.ActivityInfo();
		tarayici.activityInfo.packageName = "tarayici";
		tarayici.activityInfo.name = "Tarayici";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), tarayici);
		// From here on, only intents that resolve start, so the market link fails and the web
		// address registered above is used.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		s = acilis();
		diyalog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(web, shadowOf(s).getNextStartedActivity().getDataString());

		// The negative button skips the update and continues to the main screen.
		s = acilis();
		diyalog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void baglantiYoksaAcilisKapanir() {
		cevrimdisi();
		SplashActivity s = acilis();
		AlertDialog d = diyalog(0);
		assertEquals("Bağlantı Hatası", shadowOf(d).getTitle().toString());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.progressBar).getVisibility());
		assertFalse(s.isFinishing());
		diyalog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity());
		assertTrue(istekler("").isEmpty());
	}

	@Test
	public void cekmeceSayfalariAcar() {
		MainActivity a = anaEkran().get();
		assertEquals("Anasayfa", baslik(a));
		ListView cekmece = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals(0, cekmece.getCheckedItemPosition());
		assertEquals(SAYFALAR.size(), cekmece.getCount());
		// Each row, clicked from last to first, must set its title and checked row and show
		// refresh but not share.
		for (int i = SAYFALAR.size() - 1; i >= 0; i--) {
			assertEquals(SAYFALAR.get(i), cekmece.getItemAtPosition(i));
			cekmeceden(a, i);
			assertEquals(SAYFALAR.get(i), baslik(a));
			assertEquals(i, cekmece.getCheckedItemPosition());
			Menu m = shadowOf(a).getOptionsMenu();
			assertNotNull(m.findItem(R.id.action_refresh));
			assertNull(m.findItem(R.id.action_share));
		}
	}

	@Test
	public void detaydanGeriDonulur() {
		MainActivity a = anaEkran().get();
		cekmeceden(a, 1);
		ListView cekmece = (ListView) a.findViewById(R.id.left_drawer);
		// Both rounds open the first news item; round 0 returns with the back key, round 1 with
		// the home button, and each must restore Gündem with the same first row.
		for (int yol = 0; yol < 2; yol++) {
			ListView liste = (ListView) a.findViewById(R.id.list);
			String ilk = satirlar(liste, R.id.baslik).get(0);
			shadowOf(liste).performItemClick(0);
			bekle();
			assertEquals("Haber", baslik(a));
			assertEquals(ilk, metin(sayfa(a).getView(), R.id.baslik));
			// Detail pages uncheck the drawer row.
			assertEquals(ListView.INVALID_POSITION, cekmece.getCheckedItemPosition());
			assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_share));
			assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.action_refresh));
			if (yol == 0) a.onBackPressed();
			else shadowOf(a).clickMenuItem(android.R.id.home);
			bekle();
			assertEquals("Gündem", baslik(a));
			assertEquals(1, cekmece.getCheckedItemPosition());
			assertEquals(ilk, satirlar((ListView) a.findViewById(R.id.list), R.id.baslik).get(0));
		}
		// One back leaves Gündem for Anasayfa; the next finishes the activity, since the first
		// page is not on the back stack.
		a.onBackPressed();
		bekle();
		assertEquals("Anasayfa", baslik(a));
		assertFalse(a.isFinishing());
		a.onBackPressed();
		bekle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void cevrimdisiSayfaYuklenmez() {
		MainActivity a = anaEkran().get();
		cekmeceden(a, 1);
		ListView liste = (ListView) a.findViewById(R.id.list);
		List<String> satirlar = satirlar(liste, R.id.baslik);
		cevrimdisi();

		// Offline, a refresh shows the connection toast and keeps the rows already shown.
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		bekle();
		assertEquals("İnternet bağlantısı bulunamadı.", ShadowToast.getTextOfLatestToast());
		assertEquals(satirlar, satirlar(liste, R.id.baslik));

		ShadowToast.reset();
		cekmeceden(a, 2);
		assertEquals("Ekonomi", baslik(a));
		// A page opened offline shows no rows, and no request reached the server.
		assertEquals(0, ((ListView) a.findViewById(R.id.list)).getCount());
		assertEquals("İnternet bağlantısı bulunamadı.", ShadowToast.getTextOfLatestToast());
		assertTrue(istekler("").isEmpty());
	}
}
