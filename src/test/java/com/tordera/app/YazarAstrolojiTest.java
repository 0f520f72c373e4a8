/*
 * Robolectric tests for MainActivity's columnist and astrology pages, run against the local news
 * server that UygulamaTesti starts. Each test builds a fresh activity and opens a page, either
 * from the drawer (cekmece) or with an "id" argument (ac). It then taps tabs or rows and checks
 * two things: the server paths the app logged, read through sonIstek and istekler, and the texts
 * the views show. The field a holds the activity that the latest cekmece or ac call built.
 */
package com.tordera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YazarAstrolojiTest extends UygulamaTesti {
	MainActivity a;

	/**
	 * The log is cleared after setup, so the home page's requests are dropped and only the
	 * requests from this click onward count. The drawer row at position p.ordinal() must open page
	 * p.
	 */
	View cekmece(MainActivity.Pages p) {
		a = anaEkran().get();
		ShadowLog.clear();
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, p.ordinal(), 0);
		bekle();
		return sayfa(a).getView();
	}

	/**
	 * The log is not cleared here, so sonIstek can still return a request made by the home page.
	 */
	View ac(MainActivity.Pages p, int id) {
		a = anaEkran().get();
		ac(p, "id", id);
		return sayfa(a).getView();
	}

	/**
	 * The tab views are the children of the first child of R.id.tabs. Idling afterwards lets the
	 * load that the tap starts finish.
	 */
	static void sekme(View v, int i) {
		((ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i).performClick();
		bekle();
	}

	/**
	 * istekler("") matches every logged path. If nothing was logged, get(-1) throws.
	 */
	static String sonIstek() {
		List<String> l = istekler("");
		return l.get(l.size() - 1);
	}

	/**
	 * The result is empty when the list has no rows, as on the fourth tab.
	 */
	static String kose(ListView l) {
		return String.join(", ", satirlar(l, R.id.kose));
	}

	@Test
	public void yazarlar() {
		View v = cekmece(MainActivity.Pages.YAZARLAR);
		ListView l = v.findViewById(R.id.list);
		assertEquals("/yazarlistesi", sonIstek());
		assertEquals(6, l.getCount());
		assertEquals("Işıltılı Hayatlar / Ayşe Çelik", satirlar(l, R.id.kose).get(0));
		assertEquals("Magazin dünyasında bu hafta", satirlar(l, R.id.baslik).get(0));
		assertEquals("2024-05-20", satirlar(l, R.id.tarih).get(0));
		// Tabs 1 to 6 map to these slugs in order. Tab 0 asks for /yazarlistesi with no kategori.
		String[] slug = {"magazin", "kultur-sanat", "kadin-moda", "restoran", "yasam", "spor"};
		String[] kose = {"Işıltılı Hayatlar / Ayşe Çelik", "Sahne ve Söz / Mehmet Güneş", "Stil Notları / Zeynep Şahin", "",
				"Gündelik / Ömer Doğan", "Kemal Öztürk, Tribünden / İpek Yıldız"};
		for (int i = 1; i <= 6; i++) {
			sekme(v, i);
			assertEquals("/yazarlistesi?kategori=" + slug[i - 1], sonIstek());
			assertEquals(kose[i - 1], kose(l));
			// Only tab 4 ("restoran") gets no columnists, so only there does the empty view show.
			assertEquals(i == 4, v.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		}
		// On tab 6, row 1 is the second columnist. The click opens that columnist's latest
		// article, id 510.
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 0);
		bekle();
		assertTrue(sayfa(a) instanceof YaziDetayFragment);
		assertEquals("/yazidetay?id=510", sonIstek());
		assertEquals("Tribünlerin sesi", metin(sayfa(a).getView(), R.id.baslik));

		// After back, the list still shows tab 6 and no new request is logged. So the list comes
		// back without reloading.
		a.onBackPressed();
		bekle();
		l = sayfa(a).getView().findViewById(R.id.list);
		assertEquals("Kemal Öztürk, Tribünden / İpek Yıldız", kose(l));
		assertEquals("/yazidetay?id=510", sonIstek());
	}

	@Test
	public void yazi() throws Exception {
		View v = ac(MainActivity.Pages.YAZIDETAY, 501);
		assertEquals("Magazin dünyasında bu hafta", metin(v, R.id.baslik));
		assertEquals("Haftanın özeti.", metin(v, R.id.spot));
		assertEquals("2024-05-20 09:00", metin(v, R.id.tarih));
		String detay = metin(v, R.id.detay);
		// The detail text must keep both ends of the article and must contain no "[" left over
		// from inline markup.
		assertTrue(detay, detay.startsWith("Bu hafta çok şey oldu.") && detay.endsWith("yazın. Ayrıca bütçe haberi.")
				&& !detay.contains("["));
		assertEquals("Işıltılı Hayatlar / Ayşe Çelik", metin(v, R.id.kose));
		assertEquals("ayse@example.com", metin(v, R.id.email));
		assertEquals(View.VISIBLE, v.findViewById(R.id.digeryazilari).getVisibility());
		resimGelir((ImageView) v.findViewById(R.id.resim));

		Intent paylas = paylasilan(a);
		assertEquals("Magazin dünyasında bu hafta", paylas.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://www.example.com/yazi/501", paylas.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void yazarinArsivi() {
		ac(MainActivity.Pages.YAZIDETAY, 501).findViewById(R.id.digeryazilari).performClick();
		bekle();
		assertTrue(sayfa(a) instanceof YaziFragment);
		ListView l = sayfa(a).getView().findViewById(R.id.list);
		// Scrolling to the last row twice makes the list ask for page 2. The five titles show that
		// page 2's rows were added after page 1's.
		for (int i = 0; i < 2; i++) {
			l.setSelection(l.getCount() - 1);
			bekle();
		}
		assertEquals("/yazilistesi?p=2&id=401", sonIstek());
		assertEquals(Arrays.asList("Magazin dünyasında bu hafta", "Yaz tatili rotaları", "Festivalin yıldızları",
				"Ünlü çiftin ayrılık iddiası", "Kırmızı halının perde arkası"), satirlar(l, R.id.baslik));
		assertEquals("2024-05-12 09:00", satirlar(l, R.id.tarih).get(4));

		// The item id comes from the adapter, so the click opens the article stored at row 3.
		l.performItemClick(null, 3, l.getItemIdAtPosition(3));
		bekle();
		assertEquals("Ünlü çiftin ayrılık iddiası", metin(sayfa(a).getView(), R.id.baslik));
	}

	@Test
	public void yaziBulunamaz_cevrimdisiSekmeDegismez() {
		View v = ac(MainActivity.Pages.YAZIDETAY, 999);
		assertEquals(a.getString(R.string.notfound), metin(v, R.id.baslik));

		v = cekmece(MainActivity.Pages.YAZARLAR);
		// With no active network, the tab tap gives only the connection toast. No request is made,
		// the six rows stay, and tab 0 stays selected.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sekme(v, 6);
		assertEquals(a.getString(R.string.connection_err_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("/yazarlistesi", sonIstek());
		assertEquals(6, ((ListView) v.findViewById(R.id.list)).getCount());
		assertTrue(((ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).isSelected());
	}

	@Test
	public void burclar() {
		View v = cekmece(MainActivity.Pages.ASTROLOJI);
		GridView g = v.findViewById(R.id.gridView1);
		// The sign grid is built without any server request. Its 12 images and date ranges come
		// from the app itself.
		assertTrue(istekler("").isEmpty());
		assertEquals(12, g.getCount());
		for (int i = 0; i < 12; i++)
			assertNotNull(((ImageView) g.getAdapter().getView(i, null, g).findViewById(R.id.resim)).getDrawable());
		assertEquals("21 Mar. - 20 Nis.", metin(g.getAdapter().getView(0, null, g), R.id.tarihler));
		assertEquals("20 Şub. - 20 Mar.", metin(g.getAdapter().getView(11, null, g), R.id.tarihler));

		g.performItemClick(null, 11, 11);
		bekle();
		assertEquals("/burc/balik", sonIstek());
		assertEquals("Balık", metin(sayfa(a).getView(), R.id.ad));
	}

	@Test
	public void burcBulunamazSekmelerDegismez() {
		// Nothing listens on loopback port 1, so every load fails. Each tab then shows the
		// not-found name and an empty detail. The order 1, 2, 0 ends back on the first tab.
		System.setProperty("api.base", "http://127.0.0.1:1");
		View v = ac(MainActivity.Pages.ASTROLOJIDETAY, 3);
		for (int i : new int[] { 1, 2, 0 }) {
			sekme(v, i);
			assertEquals(a.getString(R.string.notfound), metin(v, R.id.ad));
			assertEquals("", metin(v, R.id.detay));
		}
	}

	@Test
	public void burc() {
		// Id 3 maps to the path /burc/ikizler. Tab 0 shows the general reading, tab 2 the one for
		// women and tab 1 the one for men.
		View v = ac(MainActivity.Pages.ASTROLOJIDETAY, 3);
		assertEquals("/burc/ikizler", sonIstek());
		assertEquals("İkizler", metin(v, R.id.ad));
		assertEquals("22 Mayıs - 22 Haziran", metin(v, R.id.tarihler));
		assertNotNull(((ImageView) v.findViewById(R.id.resim)).getDrawable());
		assertEquals("Yeni tanışmalar kapıda.", metin(v, R.id.detay));
		sekme(v, 2);
		assertEquals("İkizler kadını meraklıdır.", metin(v, R.id.detay));
		sekme(v, 1);
		assertEquals("İkizler erkeği konuşkandır.", metin(v, R.id.detay));

		((TextView) v.findViewById(R.id.ad)).setText("");
		ShadowLog.clear();
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		bekle();
		assertEquals("/burc/ikizler", sonIstek());
		assertEquals("İkizler", metin(v, R.id.ad));
		assertEquals("İkizler erkeği konuşkandır.", metin(v, R.id.detay));
	}

	@Test
	public void yazarSekmesiEkranYenidenKurulunca() {
		ActivityController<MainActivity> c = anaEkran();
		sekme(sayfa(GaleriVideoTest.cekmece(MainActivity.Pages.YAZARLAR)).getView(), 2);
		// n counts the columnist-list requests made before the activity is recreated.
		int n = istekler("/yazarlistesi").size();
		c.recreate();
		bekle();
		View v = sayfa(c.get()).getView();
		ListView l = v.findViewById(R.id.list);
		assertTrue(HaberTest.sekme(c.get(), 2).isSelected());
		assertEquals("Sahne ve Söz / Mehmet Güneş", kose(l));
		// An unchanged count shows that the recreated page got back tab 2 and its rows without
		// asking the server again.
		assertEquals(n, istekler("/yazarlistesi").size());

		// After pause and resume, tapping another tab still loads its own category.
		c.pause().resume();
		sekme(v, 3);
		assertEquals("/yazarlistesi?kategori=kadin-moda", sonIstek());
		assertEquals("Stil Notları / Zeynep Şahin", kose(l));
	}
}
