package com.tordera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordera.stub.HaberSunucusu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Joins the app as it runs: the news server replacement from stubs/ on 127.0.0.1, the app pointed
 * at it through "api.base", and AsyncTask work run in place so that idling the main looper
 * finishes each load.
 */
public abstract class UygulamaTesti {
	static int port;

	@Before
	public void sunucuyaBagla() {
		if (port == 0) {
			port = HaberSunucusu.baslat("stubs/server/veri.txt", 0, 1).getAddress().getPort();
		}
		System.setProperty("api.base", "http://127.0.0.1:" + port);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		bekleyen.clear();
	}

	static final List<Runnable> bekleyen = new ArrayList<>();

	/** From here on AsyncTask work waits, as on a slow network, until calistir runs it. */
	static void beklet() {
		ShadowPausedAsyncTask.overrideExecutor(bekleyen::add);
	}

	/** Runs the waiting work, and the work that its results start, until none is left. */
	static void calistir() {
		bekle();
		while (!bekleyen.isEmpty()) {
			bekleyen.remove(0).run();
			bekle();
		}
	}

	static void bekle() {
		for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<MainActivity> anaEkran() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		bekle();
		return c;
	}

	static Fragment sayfa(MainActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void ac(MainActivity.Pages page, String anahtar, int deger) {
		android.os.Bundle args = new android.os.Bundle();
		args.putInt(anahtar, deger);
		MainActivity.OpenPage(page, args);
		bekle();
	}

	/** The texts of one view in each row of the list. */
	static List<String> satirlar(ListView liste, int id) {
		List<String> metinler = new ArrayList<>();
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			View satir = liste.getAdapter().getView(i, null, liste);
			if (satir != null && satir.findViewById(id) != null) {
				metinler.add(((TextView) satir.findViewById(id)).getText().toString());
			}
		}
		return metinler;
	}

	static String metin(View kok, int id) {
		return ((TextView) kok.findViewById(id)).getText().toString();
	}

	/** The server paths starting with onek that the app asked for, in order (Functions.getXML logs each). */
	static List<String> istekler(String onek) {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("API URL")) if (i.msg.startsWith(onek)) l.add(i.msg);
		return l;
	}

	/** Taps share and gives the intent that the chooser carries. */
	static Intent paylasilan(MainActivity a) {
		shadowOf(a).clickMenuItem(R.id.action_share);
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Waits, at most 5 s, for the image loader to fill the view. */
	static void resimGelir(ImageView r) throws InterruptedException {
		for (int i = 0; i < 100 && r.getDrawable() == null; i++) {
			Thread.sleep(50);
			bekle();
		}
		assertNotNull(r.getDrawable());
	}
}
