/*
 * Hosts every page as a fragment that replaces the content frame, and builds the drawer from the
 * first nine entries of Pages. A drawer click or a static OpenPage call builds the page's
 * fragment, gives it a Bundle with "kategoriId" or "id", and pushes it on the back stack.
 * Fragments then call UpdatePageUI to set the title, the drawer indicator and the checked drawer
 * row. The statics are set in onCreate, so OpenPage and UpdatePageUI need a created activity.
 */
package com.tordera.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tordera.util.NetworkUtil;

/**
 * Hosts every page as a fragment in the content frame, with the drawer of the top pages. The
 * fragments reach it through the static members, so it keeps the running activity.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * The drawer lists the pages before HABERDETAY, in this order. A news category page holds its
	 * top-level id of R.array.haber_tab_items.
	 */
	public enum Pages {
		/**
		 * Drawer position equals ordinal, so reordering these constants changes which page each
		 * drawer row opens.
		 */
		ANASAYFA(R.string.anasayfa, 0),
		GUNDEM(R.string.gundem, 1),
		EKONOMI(R.string.ekonomi, 2),
		SPOR(R.string.spor, 3),
		/**
		 * Pages that are not news categories keep 0, which FindPageByHaberKategoriId never reaches
		 * because ANASAYFA comes first.
		 */
		FOTOGALERI(R.string.fotogaleri, 0),
		GECCETV(R.string.geccetv, 0),
		DIZIGALERI(R.string.dizigaleri, 0),
		YAZARLAR(R.string.yazarlar, 0),
		ASTROLOJI(R.string.astroloji, 0),
		HABERDETAY(R.string.haber, 0),
		FOTODETAY(R.string.fotogaleri, 0),
		VIDEODETAY(R.string.video, 0),
		YAZIARSIVI(R.string.yaziarsivi, 0),
		YAZIDETAY(R.string.yazi, 0),
		ASTROLOJIDETAY(R.string.astroloji, 0);

		final int baslik;
		final int kategoriId;

		Pages(int baslik, int kategoriId) {
			this.baslik = baslik;
			this.kategoriId = kategoriId;
		}
	}

	/**
	 * OpenPage and UpdatePageUI reach the running activity and drawer through these fields.
	 */
	static MainActivity mActivity;
	static DrawerLayout mDrawerLayout;
	static ListView mDrawerList;
	static ActionBarDrawerToggle mDrawerToggle;
	static Pages mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// HABERDETAY's ordinal is 9, so the array holds the nine titles from ANASAYFA through
		// ASTROLOJI.
		String[] basliklar = new String[Pages.HABERDETAY.ordinal()];
		for (int i = 0; i < basliklar.length; i++) {
			basliklar[i] = getString(Pages.values()[i].baslik);
		}
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, basliklar));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because drawer positions 0 to 8 match the first nine ordinals.
				Pages page = Pages.values()[position];
				Bundle args = new Bundle();
				// GECCETV is video category 1, DIZIGALERI video category 2.
				if (page == Pages.GECCETV) args.putInt("kategoriId", 1);
				else if (page == Pages.DIZIGALERI) args.putInt("kategoriId", 2);
				else args.putInt("kategoriId", page.kategoriId);
				OpenPage(page, args);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});

		// The toggle draws the drawer icon and opens the drawer when the home button is pressed.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// The first page is not on the back stack, so back on it leaves the app.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AnasayfaFragment()).commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after onCreate so the icon matches whether the drawer was restored open or
		// closed.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On drawer pages the home button opens the drawer; on detail pages the fragments handle it.
		if (mDrawerToggle.onOptionsItemSelected(item)) return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the first page whose kategoriId matches, so 2 gives EKONOMI. Any id other than 1, 2
	 * or 3, 0 included, gives ANASAYFA.
	 */
	public static Pages FindPageByHaberKategoriId(int kategoriId) {
		for (Pages page : Pages.values()) {
			if (page.kategoriId == kategoriId) return page;
		}
		return Pages.ANASAYFA;
	}

	/**
	 * GUNDEM, EKONOMI and SPOR fall to the default and open HaberFragment with their category.
	 * Every page is added to the back stack, so back returns to the previous page.
	 */
	public static void OpenPage(Pages page, Bundle args) {
		Fragment fragment;
		switch (page) {
			case ANASAYFA: fragment = new AnasayfaFragment(); break;
			case HABERDETAY: fragment = new HaberDetayFragment(); break;
			case ASTROLOJI: fragment = new AstrolojiFragment(); break;
			case ASTROLOJIDETAY: fragment = new AstrolojiDetayFragment(); break;
			case FOTOGALERI: fragment = new FotoGaleriFragment(); break;
			case FOTODETAY: fragment = new FotoGaleriDetayFragment(); break;
			case GECCETV:
			case DIZIGALERI: fragment = new VideoFragment(); break;
			case VIDEODETAY: fragment = new VideoDetayFragment(); break;
			case YAZARLAR: fragment = new YazarFragment(); break;
			case YAZIARSIVI: fragment = new YaziFragment(); break;
			case YAZIDETAY: fragment = new YaziDetayFragment(); break;
			default: fragment = new HaberFragment(); break;
		}
		fragment.setArguments(args);
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * sayfaId 1 opens a news item, 2 a photo gallery, 3 a video, each with "id" = refId.
	 */
	public static void OpenPage(int sayfaId, int refId) {
		// An unknown sayfaId opens nothing; for example 4 returns here without a transaction.
		Pages page;
		switch (sayfaId) {
			case 1: page = Pages.HABERDETAY; break;
			case 2: page = Pages.FOTODETAY; break;
			case 3: page = Pages.VIDEODETAY; break;
			default: return;
		}
		Bundle args = new Bundle();
		args.putInt("id", refId);
		OpenPage(page, args);
	}

	/**
	 * mPage records the page now shown. The drawer indicator shows only for drawer pages, so on
	 * detail pages the home button reaches the fragments instead of the toggle.
	 */
	public static void UpdatePageUI(Pages page) {
		mPage = page;
		ActionBar actionBar = mActivity.getSupportActionBar();
		actionBar.setTitle(page.baslik);

		// For example YAZIARSIVI has ordinal 12, so it is not a drawer page and its drawer row is
		// unchecked.
		boolean drawerPage = page.ordinal() < Pages.HABERDETAY.ordinal();
		mDrawerToggle.setDrawerIndicatorEnabled(drawerPage);
		if (drawerPage) mDrawerList.setItemChecked(page.ordinal(), true);
		else mDrawerList.setItemChecked(mDrawerList.getCheckedItemPosition(), false);
	}

	/**
	 * When offline, shows the connection message and returns false, so the caller skips its load.
	 */
	public static boolean CheckConnection(Context context) {
		if (NetworkUtil.isOnline(context)) return true;
		Toast.makeText(context, R.string.connection_err_msg, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static void SendPageView(String sayfa) {
		// Page views are only logged under the tag "PageView".
		Log.d("PageView", sayfa);
	}
}
