/*
 * Checks the rules the news pages rest on, from single helpers up to whole screens. Some tests
 * call units directly: XMLParser value reading, HaberListView paging and adding without repeats,
 * Functions text cutting and BBCode rendering, and the model getters. Others drive MainActivity
 * through the shared test base and the helpers of the other test classes. With beklet, pending
 * work collects in bekleyen, and a test runs it one item at a time with remove(0).run(). This lets
 * a failure, a tab tap or a recreate fall in the middle of a load. Offline and failing-server
 * cases come from the ConnectivityManager shadow and the api.base system property.
 */
package com.tordera.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordera.model.Haber;
import com.tordera.model.Yazar;
import com.tordera.model.Yazi;
import com.tordera.ui.EndlessListView;
import com.tordera.ui.HaberListView;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** The rules the news pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class KurallarTest extends UygulamaTesti {

	@Test
	public void xmlDegerleri() {
		XMLParser p = new XMLParser();
		// The title is two CDATA sections in a row, so getCDataValue must join them to get back a
		// text that contains ']]>'.
		Element e = p.getDomElement("<a><id>7</id><s><id>8</id></s><baslik><![CDATA[x & <b>]]]]><![CDATA[>y]]></baslik>"
				+ "<url>http://h/?a=1&amp;b=2</url><bos></bos></a>").getDocumentElement();
		// The direct child id, 7, is returned, not the 8 nested inside s.
		assertEquals("7", p.getValue(e, "id"));
		assertEquals("x & <b>]]>y", p.getCDataValue(e, "baslik"));
		// Entities in plain text are decoded, so &amp; reads back as &.
		assertEquals("http://h/?a=1&b=2", p.getValue(e, "url"));
		// An empty element and a missing one both return the same empty string instance as the
		// literal.
		assertSame("", p.getValue(e, "bos"));
		assertSame("", p.getCDataValue(e, "yok"));
		// Malformed XML gives null instead of throwing.
		assertNull(p.getDomElement("<a>"));
	}

	@Test
	public void sayfalamaVeTekrarsizEkleme() {
		HaberListView l = new HaberListView(RuntimeEnvironment.getApplication());
		ArrayAdapter<String> ad = new ArrayAdapter<>(l.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
		int[] n = { 0 };
		l.setLoadingView(R.layout.loading_layout);
		l.setAdapter(ad);
		l.setListener(() -> n[0]++);
		// With no rows yet, a scroll over 0 items does not call the listener.
		l.onScroll(l, 0, 0, 0);
		l.addNewData(asList("a", "b"));
		// First 0 plus 1 visible falls short of 2 rows. First 0 plus 2 visible reaches the end and
		// calls the listener once.
		l.onScroll(l, 0, 1, 2);
		l.onScroll(l, 0, 2, 2);
		// Another end scroll while that page is pending does not call again, so n stays 1.
		l.onScroll(l, 0, 3, 3);
		assertEquals(1, n[0]);
		// Only c is new. a and b are already in the adapter and are skipped, which gives three
		// rows.
		l.addNewData(asList("a", "b", "c"));
		assertEquals(asList("a", "b", "c"), asList(ad.getItem(0), ad.getItem(1), ad.getItem(2)));
		assertEquals(3, ad.getCount());
		l.onScroll(l, 0, 3, 3);
		assertEquals(2, n[0]);
		// A page that brings nothing new leaves three rows, and the end scroll after it does not
		// ask again.
		l.addNewData(asList("a", "b", "c"));
		l.onScroll(l, 0, 3, 3);
		l.setAdapter(ad);
		l.addNewData(asList("a"));
		// setLoadMore(false) stops further calls even at the end, so n stays 2.
		l.setLoadMore(false);
		l.onScroll(l, 0, 1, 1);
		assertEquals(2, n[0]);
	}

	@Test
	public void cevrimdisiListeSonuVeSekme() {
		MainActivity a = anaEkran().get();
		AnaEkranTest.cekmeceden(a, 3);
		EndlessListView l = HaberTest.liste(a);
		List<String> satirlar = satirlar(l, R.id.baslik);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ag = cm.getActiveNetworkInfo();
		// After cevrimdisi, the end scroll shows connection_err_msg and leaves no footer.
		AnaEkranTest.cevrimdisi();
		HaberTest.sonaKaydir(l);
		bekle();
		assertEquals(a.getString(R.string.connection_err_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(0, l.getFooterViewsCount());

		ShadowToast.reset();
		// A tab tap while offline shows one toast, keeps tab 0 selected and leaves the rows as
		// they were, with no request recorded.
		HaberTest.sekme(a, 1).performClick();
		bekle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(HaberTest.sekme(a, 0).isSelected());
		assertFalse(HaberTest.sekme(a, 1).isSelected());
		assertEquals(satirlar, satirlar(l, R.id.baslik));
		assertTrue(istekler("").isEmpty());

		// With the saved NetworkInfo back, a scroll off the end and back to it lets the list ask
		// again, and page 3 brings the list to nine rows.
		shadowOf(cm).setActiveNetworkInfo(ag);
		l.onScroll(l, 0, 1, l.getCount());
		HaberTest.sonaKaydir(l);
		bekle();
		assertEquals("[/haberlistesi?p=3&id=3]", istekler("/haberl").toString());
		assertEquals(9, satirlar(l, R.id.baslik).size());
	}

	@Test
	public void metinKesme() {
		// Whole words are kept while the kept text stays under the limit, and ' ...' is added only
		// when words were dropped. 'aa bbbb' is exactly 7, so it is cut back to 'aa'.
		assertEquals("aa bb ...", Functions.CutWords("aa bb cc dd", 7));
		assertEquals("aa bb", Functions.CutWords("aa bb", 7));
		assertEquals("aa ...", Functions.CutWords("aa bbbb c", 7));
		// CutLeft keeps the first 3 characters and returns shorter text as it is.
		assertEquals("abc", Functions.CutLeft("abcdef", 3));
		assertEquals("ab", Functions.CutLeft("ab", 3));
	}

	@Test
	public void bbCodeAcilimlari() {
		Application c = RuntimeEnvironment.getApplication();
		TextView t = new TextView(c);
		Functions.BBCodeTextView(c, t, "[b]k[/b] [i]e[/i] [u]a[/u][BR][eposta=a@b.example]m[/eposta] [twitter=ali]t[/twitter]"
				+ "[url=https://newsportal.example/video/1]v[/url] [url=https://newsportal.example/foto-galeri/2]f[/url]"
				+ "[resim=http://127.0.0.1:1/r.png][/resim]");
		Spanned s = (Spanned) t.getText();
		// BR becomes a newline, twitter puts '@ali: ' before its text, the site's video and
		// gallery links become fixed sentences, and resim becomes the object character U+FFFC.
		assertEquals("k e a\nm @ali: t\nVideoyu NewsPortal TV'de izlemek için tıklayın "
				+ "Fotoğrafları newsportal.example'da görmek için tıklayın\uFFFC\n", s.toString());
		StyleSpan[] st = s.getSpans(0, s.length(), StyleSpan.class);
		// Spans are checked by order and start: bold at 0, italic at 2, underline at 4.
		assertEquals(asList(Typeface.BOLD, 0, Typeface.ITALIC, 2), asList(st[0].getStyle(), s.getSpanStart(st[0]),
				st[1].getStyle(), s.getSpanStart(st[1])));
		assertEquals(4, s.getSpanStart(s.getSpans(0, s.length(), UnderlineSpan.class)[0]));
		// The image source gets ?w=480 appended.
		assertEquals("http://127.0.0.1:1/r.png?w=480", s.getSpans(0, s.length(), ImageSpan.class)[0].getSource());
		ClickableSpan[] k = s.getSpans(0, s.length(), ClickableSpan.class);
		// The four clickable spans come in text order: a mailto for eposta, a twitter.com profile,
		// then the two link addresses as given.
		String[] hedef = { "mailto:a@b.example", "https://twitter.com/ali", "https://newsportal.example/video/1",
				"https://newsportal.example/foto-galeri/2" };
		for (int i = 0; i < 4; i++) {
			k[i].onClick(t);
			assertEquals(hedef[i], shadowOf(c).getNextStartedActivity().getDataString());
		}
		// A $ in link text stays exactly as written.
		Functions.BBCodeTextView(c, t, "[url=https://www.example.com/a]10$ indirim[/url]");
		assertEquals("10$ indirim", t.getText().toString());

		// With the view laid out 40 wide, the image from the local server ends up with bounds 40
		// by 30 once bekle lets it arrive.
		t.layout(0, 0, 40, 100);
		Functions.BBCodeTextView(c, t, "[resim=http://127.0.0.1:" + port + "/resim/k.png][/resim]");
		bekle();
		s = (Spanned) t.getText();
		assertEquals(new Rect(0, 0, 40, 30), s.getSpans(0, s.length(), ImageSpan.class)[0].getDrawable().getBounds());
	}

	@Test
	public void modelKurallari() {
		Yazi y = new Yazi();
		y.setTarih("2024-05-20 09:00:00");
		y.setYazarkoseadi("Kemal Öztürk");
		y.setYazaryazaradi("Kemal Öztürk");
		y.setSpot("a" + System.lineSeparator() + "b");
		// getTarih drops the seconds, the author line shows one name when the column name and the
		// author name match, and getSpot removes line separators.
		assertEquals(asList("2024-05-20 09:00", "Kemal Öztürk", "ab"), asList(y.getTarih(), y.getKoseVeYazarAdi(), y.getSpot()));
		y.setYazaryazaradi("Kemal");
		// When the two names differ, both show, joined by ' / '.
		assertEquals("Kemal Öztürk / Kemal", y.getKoseVeYazarAdi());
		Yazar z = new Yazar(1, "Sahne", "Sahne", "", 2, "2024-05-19 10:00:00", "", "");
		assertEquals(asList("2024-05-19 10:00", "Sahne"), asList(z.getTarih(), z.getKoseVeYazarAdi()));
		z.setYazaradi("Mehmet");
		assertEquals("Sahne / Mehmet", z.getKoseVeYazarAdi());
		Haber h = new Haber();
		h.setSpot("a" + System.lineSeparator() + "b");
		assertEquals("ab", h.getSpot());
	}

	/** The second page fails; the same page is asked for again once the list leaves its end and comes back. */
	static void ikinciSayfaHatasi(Runnable ac, String istek) {
		ShadowToast.reset();
		beklet();
		ac.run();
		// The first queued item is run right after the page opens, so page 1 loads against the
		// real address.
		bekleyen.remove(0).run();
		String adres = System.getProperty("api.base");
		// api.base is pointed at port 1 only after page 1 is in, so only the page-2 request fails.
		// The old value is kept to put back.
		System.setProperty("api.base", "http://127.0.0.1:1");
		MainActivity a = MainActivity.mActivity;
		EndlessListView l = HaberTest.liste(a);
		bekle();
		HaberTest.sonaKaydir(l);
		calistir();
		// n is taken after the failure. The failed page adds no rows, removes the footer and
		// toasts connection_err_title.
		int n = l.getAdapter().getCount();
		assertEquals(a.getString(R.string.connection_err_title), ShadowToast.getTextOfLatestToast());
		assertEquals(0, l.getFooterViewsCount());
		System.setProperty("api.base", adres);
		// Scrolling away from the end before the next end scroll lets the list ask again. The same
		// page path is then requested a second time and the rows grow.
		l.onScroll(l, 0, 1, l.getCount());
		HaberTest.sonaKaydir(l);
		calistir();
		assertEquals(2, istekler(istek).size());
		assertTrue(l.getAdapter().getCount() > n);
	}

	@Test
	public void sayfaYuklenemezseAyniSayfaIstenir() {
		anaEkran();
		ikinciSayfaHatasi(() -> GaleriVideoTest.cekmece(MainActivity.Pages.GUNDEM), "/haberlistesi?p=2&id=1");
		ikinciSayfaHatasi(() -> GaleriVideoTest.cekmece(MainActivity.Pages.GECCETV), "/videolistesi?p=2&id=1");
		ikinciSayfaHatasi(() -> ac(MainActivity.Pages.YAZIARSIVI, "YazarId", 401), "/yazilistesi?p=2&id=401");
	}

	/** A tab tapped while a later page still loads gets its own first page; the later page is dropped. */
	static void sekmeYuklemeSurerken(MainActivity.Pages sayfa, String istek, Long... idler) {
		beklet();
		MainActivity a = GaleriVideoTest.cekmece(sayfa);
		EndlessListView l = HaberTest.liste(a);
		// Page 1 is run from the queue and settled with bekle. The page-2 work queued by the end
		// scroll is also run, and the tab is clicked before calistir runs what is left.
		bekleyen.remove(0).run();
		bekle();
		HaberTest.sonaKaydir(l);
		bekleyen.remove(0).run();
		HaberTest.sekme(a, 1).performClick();
		calistir();
		// The list holds exactly the tab's ids, and the tab's first page was requested once.
		assertEquals(asList(idler), HaberTest.idler(l));
		assertEquals(1, istekler(istek).size());
	}

	@Test
	public void sekmeYuklemeSurerkenDegisir() {
		anaEkran();
		sekmeYuklemeSurerken(MainActivity.Pages.GUNDEM, "/haberlistesi?p=1&id=11", 101L, 102L, 103L, 104L);
		sekmeYuklemeSurerken(MainActivity.Pages.GECCETV, "/videolistesi?p=1&id=11", 301L, 302L, 303L);
		sekmeYuklemeSurerken(MainActivity.Pages.FOTOGALERI, "/fotogalerilistesi?p=1&id=11", 201L, 202L, 204L);
	}

	@Test
	public void yuklenirkenEkranYenidenKurulur() {
		// Each detail page is recreated while its load is still queued. The recreate must close
		// the old dialog, and after calistir the new activity shows the loaded text with no dialog
		// up.
		Object[][] sayfalar = { { MainActivity.Pages.FOTODETAY, 201, R.id.baslik, "Yaz festivalinden renkli kareler" },
				{ MainActivity.Pages.ASTROLOJIDETAY, 3, R.id.ad, "İkizler" } };
		for (Object[] s : sayfalar) {
			ActivityController<MainActivity> c = anaEkran();
			beklet();
			ac((MainActivity.Pages) s[0], "id", (Integer) s[1]);
			Dialog d = ShadowDialog.getLatestDialog();
			c.recreate();
			assertFalse(d.isShowing());
			calistir();
			assertEquals(s[3], metin(sayfa(c.get()).getView(), (Integer) s[2]));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Sets AsyncTask work to run directly on the calling thread, so work started in the
			// next round is not held back until beklet is called again.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}
}
