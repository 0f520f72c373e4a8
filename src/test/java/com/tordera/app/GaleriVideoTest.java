/*
 * Drives the photo gallery and video pages of MainActivity through Robolectric. A test reaches a
 * page by clicking a drawer row with cekmece or by opening it with an id through ac. Every step
 * that starts loading is followed by bekle before any view is read. Assertions then compare tab
 * labels read by sekmeler, list titles and dates, pager pages, share intents and the shadow state
 * of the video view. Loading dialogs are checked through ShadowDialog. Screen turns are passed in
 * by hand with dondur, which calls onConfigurationChanged on the same activity instead of
 * recreating it.
 */
package com.tordera.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tordera.ui.EndlessListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Photo galleries and videos, run from MainActivity against the news server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GaleriVideoTest extends UygulamaTesti {

	/**
	 * Clicks the drawer row at the page's ordinal, so the drawer order must match the Pages enum
	 * order. It returns the static mActivity read after bekle, so the caller gets whichever
	 * MainActivity is current then.
	 */
	static MainActivity cekmece(MainActivity.Pages p) {
		MainActivity.mDrawerList.performItemClick(null, p.ordinal(), p.ordinal());
		bekle();
		return MainActivity.mActivity;
	}

	/** Tab labels, the selected one marked with "*". */
	static List<String> sekmeler(View kok) {
		// The tabs view holds one ViewGroup whose children are the tab labels, and each child must
		// be a TextView for the cast below.
		ViewGroup t = (ViewGroup) ((ViewGroup) kok.findViewById(R.id.tabs)).getChildAt(0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++)
			l.add(((TextView) t.getChildAt(i)).getText() + (t.getChildAt(i).isSelected() ? "*" : ""));
		return l;
	}

	@Test
	public void fotoGaleriler() throws Exception {
		anaEkran();
		MainActivity a = cekmece(MainActivity.Pages.FOTOGALERI);
		View v = sayfa(a).getView();
		// On first show the first tab, Tümü, is the selected one, so only its label carries the
		// star.
		assertEquals(asList("Tümü*", "Magazin", "Spor", "Gezi"), sekmeler(v));
		EndlessListView l = (EndlessListView) v.findViewById(R.id.list);
		assertEquals("Yaz festivalinden renkli kareler", satirlar(l, R.id.baslik).get(0));
		// Two end scrolls, each followed by bekle, fetch the further pages that add up to the five
		// titles below.
		for (int i = 0; i < 2; i++) {
			HaberTest.sonaKaydir(l);
			bekle();
		}
		assertEquals(asList("Yaz festivalinden renkli kareler", "Kırmızı halıda şık görünümler",
				"Şampiyonluk kutlamasından fotoğraflar", "Ünlülerin tatil pozları", "Maratonda ter döken koşucular"),
				satirlar(l, R.id.baslik));
		assertEquals("2024-05-16 12:00:00", satirlar(l, R.id.tarih).get(4));
		// Once the last page is in, the loading footer is gone.
		assertEquals(0, l.getFooterViewsCount());
		resimGelir((ImageView) l.getChildAt(0).findViewById(R.id.resim));

		// Clicking position 2 replaces the list page with that gallery's detail, so the title is
		// read from the new fragment's view.
		l.performItemClick(null, 2, l.getItemIdAtPosition(2));
		bekle();
		assertEquals("Şampiyonluk kutlamasından fotoğraflar", metin(sayfa(a).getView(), R.id.baslik));
	}

	@Test
	public void galeri() throws Exception {
		MainActivity a = anaEkran().get();
		ac(MainActivity.Pages.FOTODETAY, "id", 201);
		View v = sayfa(a).getView();
		assertEquals("Yaz festivalinden renkli kareler", metin(v, R.id.baslik));
		ViewPager p = (ViewPager) v.findViewById(R.id.pager);
		assertEquals(3, p.getAdapter().getCount());
		// The pager makes the pages in order: the first two now, the third on the swipe.
		assertEquals("Festival alanı gün batımında", metin(p.getChildAt(0), R.id.detay));
		assertEquals(View.INVISIBLE, p.getChildAt(1).findViewById(R.id.detay).getVisibility());
		// Moving right makes page 1 current, and the pager then builds the third page, so it has 3
		// children.
		p.arrowScroll(View.FOCUS_RIGHT);
		bekle();
		assertEquals(1, p.getCurrentItem());
		assertEquals(3, p.getChildCount());
		resimGelir((ImageView) p.getChildAt(1).findViewById(R.id.imgDisplay));

		Intent s = paylasilan(a);
		assertEquals("Yaz festivalinden renkli kareler", s.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the gallery's web address, not the address the app loads it from.
		assertEquals("https://www.example.com/galeri/201", s.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void videolar() {
		ActivityController<MainActivity> c = anaEkran();
		MainActivity a = cekmece(MainActivity.Pages.GECCETV);
		View v = sayfa(a).getView();
		assertEquals(asList("Tümü*", "Gecce Özel", "Röportaj"), sekmeler(v));
		EndlessListView l = (EndlessListView) v.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) {
			HaberTest.sonaKaydir(l);
			bekle();
		}
		assertEquals(asList("Özel röportaj: Genç yönetmen anlatıyor", "Kulis: Gece programının hazırlığı",
				"Şarkıcıyla sohbet", "Röportaj: Ödüllü oyuncu", "Röportaj: Genç şef"), satirlar(l, R.id.baslik));
		// A pause and resume comes between the scrolled list and the tab click, and the same list
		// view l must still be the one the tab fills afterwards.
		c.pause().resume();
		HaberTest.sekme(a, 2).performClick();
		bekle();
		// Tab 2 replaces the five rows with only its own two, rather than adding to them.
		assertEquals(asList("Röportaj: Ödüllü oyuncu", "Röportaj: Genç şef"), satirlar(l, R.id.baslik));

		v = sayfa(cekmece(MainActivity.Pages.DIZIGALERI)).getView();
		assertEquals(asList("Tümü*", "Fragman", "Kamera Arkası"), sekmeler(v));
		l = (EndlessListView) v.findViewById(R.id.list);
		assertEquals(asList("Yeni dizinin ilk fragmanı", "Sezon finali fragmanı"), satirlar(l, R.id.baslik));
		l.performItemClick(null, 1, l.getItemIdAtPosition(1));
		bekle();
		assertEquals("Sezon finali fragmanı", metin(sayfa(a).getView(), R.id.baslik));
	}

	@Test
	public void video() {
		MainActivity a = anaEkran().get();
		ac(MainActivity.Pages.VIDEODETAY, "id", 302);
		View v = sayfa(a).getView();
		assertEquals("Kulis: Gece programının hazırlığı", metin(v, R.id.baslik));
		assertEquals("Program öncesi çekimler.", metin(v, R.id.spot));
		assertEquals("2024-05-19 18:00:00", metin(v, R.id.tarih));
		ShadowVideoView s = shadowOf((VideoView) v.findViewById(R.id.videoview));
		// The video address is built from the local server's port, unlike the web address that is
		// shared.
		assertEquals("http://127.0.0.1:" + port + "/video/v302.mp4", s.getVideoURIString());
		// A dialog shows while the video prepares. Calling the shadow's prepared listener by hand
		// must show the wrapper, start playback and close the dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		s.getOnPreparedListener().onPrepared(null);
		assertEquals(View.VISIBLE, v.findViewById(R.id.videowrapper).getVisibility());
		assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
		assertFalse(d.isShowing());

		Intent i = paylasilan(a);
		assertEquals("Kulis: Gece programının hazırlığı", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://www.example.com/video/302", i.getStringExtra(Intent.EXTRA_TEXT));

		// Refresh opens a ProgressDialog with the onRefresh text, which the next prepared callback
		// closes.
		shadowOf(a).clickMenuItem(R.id.action_refresh);
		bekle();
		ProgressDialog y = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.onRefresh), shadowOf(y).getMessage().toString());
		assertTrue(y.isShowing());
		s.getOnPreparedListener().onPrepared(null);
		assertFalse(y.isShowing());

		shadowOf(a).clickMenuItem(R.id.action_refresh);
		bekle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// On a second refresh an error callback closes the dialog too, so a failed video does not
		// leave it up.
		s.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Turns the screen as the manifest's configChanges hands it on, and lets the bar's animation end. */
	static void dondur(MainActivity a, int yon) {
		// Copies the current configuration so that only the orientation differs from it.
		Configuration c = new Configuration(a.getResources().getConfiguration());
		c.orientation = yon;
		a.onConfigurationChanged(c);
		// idleFor moves the paused main looper's clock ahead, so posts delayed up to one second
		// run before the caller reads any state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void videoDonerVeBirakilir() {
		MainActivity a = anaEkran().get();
		ac(MainActivity.Pages.VIDEODETAY, "id", 301);
		View w = sayfa(a).getView().findViewById(R.id.videowrapper);
		// Landscape hides the action bar and makes the video wrapper fill the height. Portrait
		// undoes both.
		dondur(a, Configuration.ORIENTATION_LANDSCAPE);
		assertFalse(a.getSupportActionBar().isShowing());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, w.getLayoutParams().height);
		dondur(a, Configuration.ORIENTATION_PORTRAIT);
		assertTrue(a.getSupportActionBar().isShowing());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, w.getLayoutParams().height);

		dondur(a, Configuration.ORIENTATION_LANDSCAPE);
		// Pressing back while in landscape brings the bar back and requests portrait orientation.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.getSupportActionBar().isShowing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
	}

	@Test
	public void bosVeBulunamayan() {
		anaEkran();
		View v = sayfa(cekmece(MainActivity.Pages.FOTOGALERI)).getView();
		((ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick();
		bekle();
		assertEquals(View.VISIBLE, v.findViewById(R.id.empty).getVisibility());
		assertEquals(0, ((ListView) v.findViewById(R.id.list)).getCount());

		MainActivity a = MainActivity.mActivity;
		String yok = a.getString(R.string.notfound);
		// Id 999 gives the notfound text as the title and leaves the pager without an adapter.
		ac(MainActivity.Pages.FOTODETAY, "id", 999);
		v = sayfa(a).getView();
		assertEquals(yok, metin(v, R.id.baslik));
		assertNull(((ViewPager) v.findViewById(R.id.pager)).getAdapter());

		ac(MainActivity.Pages.VIDEODETAY, "id", 999);
		assertEquals(yok, metin(sayfa(a).getView(), R.id.baslik));
		// A missing video also leaves no loading dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
