/*
 * Runs the news pages as a user would: the headline list, a category with tabs, a news detail and
 * the way back to a list. The static helpers are shared with the other test classes. liste finds
 * the current page's EndlessListView, idler collects row ids, sonaKaydir makes the list act as if
 * it reached its end, and sekme returns a tab view by index. Request paths from istekler show
 * which pages were fetched and in what order. Fragment identity checks show that going back reuses
 * the same list page.
 */
package com.tordera.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tordera.ui.EndlessListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Headlines, a news category, a news detail and coming back to a list, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HaberTest extends UygulamaTesti {

	static EndlessListView liste(MainActivity a) {
		return (EndlessListView) sayfa(a).getView().findViewById(R.id.list);
	}

	static List<Long> idler(ListView l) {
		List<Long> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(l.getItemIdAtPosition(i));
		return r;
	}

	static void sonaKaydir(EndlessListView l) {
		// Passes first 0 and visible equal to total, which the list treats as reaching its end. It
		// does not move the view.
		l.onScroll(l, 0, l.getCount(), l.getCount());
	}

	static View sekme(MainActivity a, int i) {
		// Returns null past the last tab, because ViewGroup.getChildAt gives null for an index out
		// of range.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void mansetler() throws Exception {
		MainActivity a = anaEkran().get();
		EndlessListView l = liste(a);
		assertEquals(asList("Meclis'te bütçe görüşmeleri başladı", "Yaz festivalinden renkli kareler",
				"Özel röportaj: Genç yönetmen anlatıyor", "Hafta sonu hava nasıl olacak?", "Derbide gülen taraf çıkmadı",
				"Seçim sonuçları canlı yayında"), satirlar(l, R.id.baslik));
		// getView is called with a null convertView, so each of the six rows is built fresh and
		// its image checked, even rows not on screen.
		for (int i = 0; i < 6; i++) resimGelir((ImageView) l.getAdapter().getView(i, null, l).findViewById(R.id.resim));
		// The first end scroll adds the loading footer at once, before bekle lets page 2 arrive.
		sonaKaydir(l);
		assertEquals(1, l.getFooterViewsCount());
		bekle();
		sonaKaydir(l);
		bekle();
		assertEquals(0, l.getFooterViewsCount());
		// The count stays at 6 after pages 2 and 3 were requested, so those pages added nothing to
		// the list.
		assertEquals(6, l.getAdapter().getCount());
		assertEquals(asList("/mansetfeed?format=xml&p=1", "/mansetfeed?format=xml&p=2", "/mansetfeed?format=xml&p=3"), istekler("/m"));

		// Row 3 links outside the app: clicking it starts an ACTION_VIEW intent for its address
		// instead of opening a detail page.
		l.performItemClick(null, 3, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.example.com/hava-durumu", i.getDataString());
		// Row 1, with id 201, opens a gallery detail, and the id is passed in the fragment's
		// arguments.
		l.performItemClick(null, 1, 201);
		bekle();
		assertTrue(sayfa(a) instanceof FotoGaleriDetayFragment);
		assertEquals(201, sayfa(a).getArguments().getInt("id"));
	}

	@Test
	public void haberKategorisi() {
		MainActivity a = anaEkran().get();
		ListView cekmece = (ListView) a.findViewById(R.id.left_drawer);
		cekmece.performItemClick(null, 1, 1);
		bekle();
		assertEquals("Politika", ((TextView) sekme(a, 1)).getText().toString());
		// There is no tab at index 3, so this category has at most three tabs.
		assertNull(sekme(a, 3));
		EndlessListView l = liste(a);
		for (int i = 0; i < 3; i++) {
			sonaKaydir(l);
			bekle();
		}
		assertEquals(asList(101L, 102L, 103L, 104L, 105L, 106L, 107L), idler(l));
		// The end is reached three times, but only pages 1 and 2 are requested, so the list stops
		// asking after page 2.
		assertEquals("[/haberlistesi?p=1&id=1, /haberlistesi?p=2&id=1]", istekler("/haberl").toString());

		// Tab 1 reloads from page 1 with its own id, 11, and replaces the seven rows with four. A
		// further end scroll requests nothing more.
		sekme(a, 1).performClick();
		bekle();
		sonaKaydir(l);
		bekle();
		assertEquals(asList(101L, 102L, 103L, 104L), idler(l));
		assertEquals("[/haberlistesi?p=1&id=1, /haberlistesi?p=2&id=1, /haberlistesi?p=1&id=11]", istekler("/haberl").toString());

		l.performItemClick(null, 2, l.getItemIdAtPosition(2));
		bekle();
		assertTrue(sayfa(a) instanceof HaberDetayFragment);
		assertEquals("Seçim takvimi netleşiyor", metin(sayfa(a).getView(), R.id.baslik));

		cekmece.performItemClick(null, 2, 2);
		bekle();
		sekme(a, 2).performClick();
		bekle();
		// Tab 2 of drawer row 2 has no news, so the adapter is empty and the empty view shows.
		assertEquals(0, liste(a).getAdapter().getCount());
		assertEquals(View.VISIBLE, sayfa(a).getView().findViewById(R.id.empty).getVisibility());
	}

	/**
	 * Finds the clickable span whose covered text equals metin exactly. It returns null when none
	 * matches, so a wrong label makes the later onClick throw.
	 */
	static ClickableSpan bag(Spanned s, String metin) {
		for (ClickableSpan k : s.getSpans(0, s.length(), ClickableSpan.class))
			if (s.subSequence(s.getSpanStart(k), s.getSpanEnd(k)).toString().equals(metin)) return k;
		return null;
	}

	@Test
	public void haberDetayi() throws Exception {
		MainActivity a = anaEkran().get();
		ac(MainActivity.Pages.HABERDETAY, "id", 101);
		View v = sayfa(a).getView();
		assertEquals("Meclis'te bütçe görüşmeleri başladı", metin(v, R.id.baslik));
		assertEquals("Genel Kurul'da ilk gün çetin geçti.", metin(v, R.id.spot));
		assertEquals("Politika - 2024-05-20 10:30:00", metin(v, R.id.kategoriadiveTarih));
		resimGelir((ImageView) v.findViewById(R.id.resim));
		TextView detay = (TextView) v.findViewById(R.id.detay);
		Spanned s = (Spanned) detay.getText();
		assertTrue(s.toString().startsWith("Bütçe görüşmeleri bugün başladı.\n"));
		// The body is a Spanned built from the article markup, with one inline image.
		assertEquals(1, s.getSpans(0, s.length(), ImageSpan.class).length);
		assertTrue(v.findViewById(R.id.adView) instanceof AdView);

		// Share starts a chooser, and the intent it wraps carries the title and the web address.
		shadowOf(a).clickMenuItem(R.id.action_share);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent p = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Meclis'te bütçe görüşmeleri başladı", p.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://www.example.com/haber/101", p.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(a).clickMenuItem(R.id.action_refresh);
		bekle();
		// Refresh fetches the detail again, which makes two requests for id 101 in all.
		assertEquals(2, istekler("/haberdetay?id=101").size());

		bag(s, "Meclis sitesi").onClick(detay);
		assertEquals("https://www.example.com/meclis", shadowOf(a).getNextStartedActivity().getDataString());
		// Each inner link replaces the page with a detail fragment of the matching type, with the
		// linked id in its arguments. The outside link above starts a view intent instead.
		Object[][] baglar = { { "ilgili habere", HaberDetayFragment.class, 102 },
				{ "fotoğraflara", FotoGaleriDetayFragment.class, 201 }, { "videoya", VideoDetayFragment.class, 301 } };
		for (Object[] b : baglar) {
			bag(s, (String) b[0]).onClick(detay);
			bekle();
			assertEquals(b[1], sayfa(a).getClass());
			assertEquals(b[2], sayfa(a).getArguments().getInt("id"));
		}

		ac(MainActivity.Pages.HABERDETAY, "id", 999);
		assertEquals(a.getString(R.string.notfound), metin(sayfa(a).getView(), R.id.baslik));
	}

	@Test
	public void listeyeDonus() {
		ActivityController<MainActivity> c = anaEkran();
		MainActivity a = c.get();
		Fragment ana = sayfa(a);
		List<String> satir = satirlar(liste(a), R.id.baslik);
		// After opening a detail and pressing back, the same fragment object must return with the
		// same rows, and two /m requests are recorded in all.
		liste(a).performItemClick(null, 0, 101);
		bekle();
		a.onBackPressed();
		bekle();
		assertSame(ana, sayfa(a));
		assertEquals(satir, satirlar(liste(a), R.id.baslik));
		assertEquals(2, istekler("/m").size());

		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		bekle();
		HaberFragment f = (HaberFragment) sayfa(a);
		EndlessListView l = liste(a);
		sonaKaydir(l);
		bekle();
		// Row 3 becomes the first visible row, and n records the page-1 requests made so far.
		l.setSelection(3);
		bekle();
		int n = istekler("/haberlistesi?p=1&").size();

		l.performItemClick(null, 5, l.getItemIdAtPosition(5));
		bekle();
		a.onBackPressed();
		bekle();
		// Back, then a pause and resume, must restore the same HaberFragment with its seven rows
		// and position 3, and add no page-1 request.
		c.pause().resume();
		bekle();
		l = liste(a);
		assertSame(f, sayfa(a));
		assertEquals(asList(101L, 102L, 103L, 104L, 105L, 106L, 107L), idler(l));
		assertEquals(3, l.getFirstVisiblePosition());
		assertEquals(n, istekler("/haberlistesi?p=1&").size());

		sekme(a, 2).performClick();
		bekle();
		// Tab 2 narrows the list to ids 105 to 107.
		assertEquals(asList(105L, 106L, 107L), idler(l));

		// Setting LastLoadTime 181 seconds back makes the next resume reload tab 2's first page.
		// That is why the id 12 path appears twice: once for the tab click and once for the
		// resume.
		f.LastLoadTime = new Date().getTime() - 181000;
		c.pause().resume();
		bekle();
		assertEquals(asList("/haberlistesi?p=1&id=12", "/haberlistesi?p=1&id=12"), istekler("/haberlistesi?p=1&id=12"));
	}
}
