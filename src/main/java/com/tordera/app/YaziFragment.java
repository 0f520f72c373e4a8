/*
 * Shows a paged list of Yazi items for the mYazarId passed in the fragment arguments, fetched page
 * by page as XML and appended to a YaziListView. refresh, onCreateView and onResume reset the page
 * and list state, then call setAdapter and loadData. loadData runs an AsyncTask that requests page
 * mPage, fills the shared mListData and in onPostExecute either advances mPage or reports failure.
 * The fragment is retained, so onAttach skips its reset once mPaused is set, onPause records the
 * scroll position, and onCreateView reuses cached rows instead of loading again. LastLoadTime
 * links loadData to onResume, which reloads after more than 180 seconds.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tordera.adapter.YaziAdapter;
import com.tordera.model.Yazi;
import com.tordera.ui.YaziListView;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YaziFragment extends Fragment implements
		YaziListView.EndlessListener {

	ActionBar mActionbar;
	ActionBarActivity mContext;
	YaziListView mListView;
	List<Yazi> mListData;
	/**
	 * mPage is the next page to request, starting at 1. mToplamSayfa is the page total last read
	 * from the server, and 0 when none has been read. The last two hold the first visible row and
	 * its top offset in pixels, used to restore the scroll position.
	 */
	int mPage, mToplamSayfa, mListView_TopIndex, mListView_TopMargin;
	/**
	 * Both are boxed. mPaused is null until the first onAttach, which the retained-instance check
	 * relies on. mIsRefresh only picks the progress dialog message and is cleared after each load.
	 */
	Boolean mPaused, mIsRefresh;
	View mView;
	ProgressDialog mPD;
	int mYazarId;
	String mYazarAdi;
	String mKoseAdi;

	/**
	 * FirstLoadOK lets the first onResume pass without a reload. LastLoadTime is the epoch
	 * millisecond at which loadData last started a request.
	 */
	Boolean FirstLoadOK = false;
	long LastLoadTime = 0;

	/**
	 * Discards loaded rows and the scroll position and requests page 1 again with the refresh
	 * message. When CheckConnection returns false it does nothing, so the old list stays shown.
	 */
	public void refresh() {

		if (MainActivity.CheckConnection(mContext)) {

			mPage = 1;
			mListData = null;
			mListData = new ArrayList<Yazi>();

			mListView_TopIndex = 0;
			mListView_TopMargin = 0;

			mPaused = false;

			mIsRefresh = true;

			// setAdapter installs an adapter over an empty list, so the old rows leave the view
			// before the new page arrives.
			setAdapter();
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!FirstLoadOK) {
			FirstLoadOK = true;
		} else {// Bir kez yüklendiyse, uygulamaya tekrar dönüldüğünde yeniden
				// yüklensin diye
			Date now = new Date();
			// Integer division drops the remainder, so 180999 ms gives 180 and no refresh. A
			// reload needs at least 181 whole seconds; for example, 200000 ms gives 200.
			if ((now.getTime() - LastLoadTime) / 1000 > 180) {
				refresh();
			}
		}

		// Sent on every resume, including the first, keyed by mYazarId.
		MainActivity.SendPageView("Yazi/" + mYazarId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both casts throw ClassCastException unless the host activity is both an
		// ActionBarActivity and a MainActivity.
		mContext = (ActionBarActivity) activity;
		mActionbar = ((MainActivity) getActivity()).getSupportActionBar();

		// Arguments are read on every attach, so they must carry YazarId, YazarAdi and KoseAdi. A
		// missing bundle throws NullPointerException.
		mYazarId = getArguments().getInt("YazarId");
		mYazarAdi = getArguments().getString("YazarAdi");
		mKoseAdi = getArguments().getString("KoseAdi");
		// A retained instance attached again to a recreated activity keeps its page and scroll.
		if (mPaused != null)
			return;

		mPage = 1;
		mToplamSayfa = 0;

		mListView_TopIndex = 0;
		mListView_TopMargin = 0;

		mPaused = false;

		mIsRefresh = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// Retaining the instance keeps mListData, mPage and the scroll fields across activity
		// recreation. onAttach and onCreateView depend on that to restore the list rather than
		// reload it.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_yazi, container, false);
		mListView = (YaziListView) mView.findViewById(R.id.list);

		// Rows are reused only when onPause has run and data exists. A first creation, or a pause
		// before any row arrived, loads page 1 instead.
		if (mPaused && mListData != null && mListData.size() > 0) {

			mPaused = false;

			setAdapter();
			mListView.addNewData(mListData);
			// Restores the row index and pixel offset saved in onPause.
			mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
		} else {

			mPage = 1;
			mListData = null;
			mListData = new ArrayList<Yazi>();

			mListView_TopIndex = 0;
			mListView_TopMargin = 0;

			setAdapter();
			loadData();
		}

		MainActivity.UpdatePageUI(MainActivity.Pages.YAZIARSIVI);
		return mView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Uygulama arkaplana atıldığında, farklı sayfaya gidildiğinde liste konumu kaydedilsin
		View v = mListView.getChildAt(0);
		mListView_TopIndex = mListView.getFirstVisiblePosition();
		// getTop of the first child is its offset from the top of the list, negative when it is
		// partly scrolled off. With no children the offset is 0.
		mListView_TopMargin = (v == null) ? 0 : (v.getTop());

		mPaused = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.kategori_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer closes for every menu item, even the ones passed on to the superclass.
		MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);

		switch (item.getItemId()) {// yenile tuşları
		case R.id.action_refresh:
			refresh();
			break;
		// All three home ids act as back navigation and return true.
		case android.R.id.home:
		case R.id.homeAsUp:
		case R.id.home:
			getActivity().onBackPressed();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	public void setAdapter() {

		YaziAdapter adp = new YaziAdapter(mContext, new ArrayList<Yazi>(), R.layout.yazi_list_item);

		mListView.setLoadingView(R.layout.loading_layout);
		mListView.setAdapter(adp);
		mListView.setListener(this);
		// A row click opens the detail page with the row id, narrowed to int, under the key id.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putInt("id", (int) id);

				MainActivity.OpenPage(MainActivity.Pages.YAZIDETAY, bundle);
			}
		});
	}

	/**
	 * Starts one background request for page mPage. When CheckConnection returns false, nothing
	 * starts and LastLoadTime is unchanged.
	 */
	public void loadData() {

		if (MainActivity.CheckConnection(mContext)) {
			Date now = new Date();
			// Stamped when the request starts, not when it finishes, so the 180-second check in
			// onResume counts from the start.
			LastLoadTime = now.getTime();

			new AsyncTask<String, Void, List<Yazi>>() {
				// The list this load fills. A refresh meanwhile puts a new list in mListData.
				final List<Yazi> Liste = mListData;

				protected void onPreExecute() {

					mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);

					// Sadece ilk sayfada loading bar gorunsun son sayfada altta kendibar gorunusun
					if (mPage == 1) {
						mPD = new ProgressDialog(mContext);
						mPD.setTitle(null);
						if (mIsRefresh)
							mPD.setMessage(getResources().getString(R.string.onRefresh));
						else
							mPD.setMessage(getResources().getString(R.string.loading));

						// Because the dialog is not cancelable, it stays up until onPostExecute
						// dismisses it.
						mPD.setCancelable(false);
						mPD.setIndeterminate(true);
						mPD.show();
					}
				}

				@Override
				protected List<Yazi> doInBackground(String... strings) {

					try {

						// Requests page mPage for mYazarId. mPage is read here on the background
						// thread and only advanced in onPostExecute.
						String xml = Functions.getXML(mContext,
										"/yazilistesi?p=" + mPage	+ "&id=" + mYazarId);

						XMLParser parser = new XMLParser();
						Document doc = parser.getDomElement(xml);
						
						NodeList nlSayfalama = doc.getElementsByTagName("sayfalama");
						if (nlSayfalama.getLength() > 0) {
							Element e = (Element) nlSayfalama.item(0);
							// A non-numeric toplamsayfa throws NumberFormatException and takes the
							// failure path below. When the page just fetched is the last one, for
							// example page 3 of 3, further loading is turned off.
							mToplamSayfa = Integer.parseInt(parser.getValue(e, "toplamsayfa"));
							if (mPage == mToplamSayfa) {
								mListView.setLoadMore(false);
							}
						}

						NodeList nl = doc.getElementsByTagName("yazi");
						for (int i = 0; i < nl.getLength(); i++) {

							Element e = (Element) nl.item(i);

							Yazi YaziDetay = new Yazi();

							// Only id, baslik and tarih come from the XML. The column and author
							// names are copied from the fragment arguments into every row.
							YaziDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
							YaziDetay.setYazarkoseadi(mKoseAdi);
							YaziDetay.setYazaryazaradi(mYazarAdi);
							YaziDetay.setBaslik(parser.getCDataValue(e,	"baslik"));
							YaziDetay.setTarih(parser.getValue(e, "tarih"));

							// Rows go straight into the captured list and stay there on both
							// success and failure. The returned list is the whole accumulated
							// list, not just this page.
							Liste.add(YaziDetay);
						}

					} catch (Exception e) {
						// A network or parse failure returns no list. Rows added before the
						// failure stay in Liste.
						e.printStackTrace();
						return null;
					}
					return Liste;
				}

				@Override
				protected void onPostExecute(List<Yazi> Yazilar) {

					super.onPostExecute(Yazilar);
					// If a refresh or a new view replaced mListData after this task started, this
					// result is stale. It is then dropped without touching the list or the dialog.
					if (Liste != mListData)
						return;

					// A failed load keeps the page number, so the same page is asked for again.
					if (Yazilar == null) {
						mListView.loadFailed();
					} else if (mToplamSayfa == 0) {
						// Shows the empty view while no page total above 0 has been read since
						// onAttach, for example when the server reports toplamsayfa 0.
						mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						// Only a successful result with a nonzero total advances the page, so
						// after page 1 the next loadData asks for page 2.
						mPage++;
						mListView.addNewData(Yazilar);
					}

					if (mPD != null)
						mPD.dismiss();

					// Clearing the flag makes every later load use the plain loading message until
					// refresh sets it again.
					mIsRefresh = false;
				}
			}.execute();
		}
	}
}
