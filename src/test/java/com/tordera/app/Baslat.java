package com.tordera.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part. It launches the launcher activity against the news server
 * replacement, follows it to MainActivity, lets the first page load and prints what the screen
 * shows. Run it with: mvn -B test -Dtest=Baslat
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat extends UygulamaTesti {

	@Test
	public void baslat() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		bekle();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		bekle();

		System.out.println("== " + a.getSupportActionBar().getTitle() + " ==");
		ListView cekmece = (ListView) a.findViewById(R.id.left_drawer);
		for (int i = 0; i < cekmece.getCount(); i++) System.out.println("[menü] " + cekmece.getItemAtPosition(i));
		ListView liste = (ListView) a.findViewById(R.id.list);
		for (String baslik : satirlar(liste, R.id.baslik)) System.out.println("* " + baslik);
	}
}
