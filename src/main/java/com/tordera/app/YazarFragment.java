/*
 * Shows a tabbed list of authors (Yazar), each with its latest article, loaded as XML from
 * "/yazarlistesi" plus a category query chosen by the selected tab. initializeTabs builds tabs
 * from the yazar_tab_items array. Selecting a tab sets mQueryParameter, resets mListData and calls
 * loadData, which installs a fresh adapter through setAdapter, fills mListData on a background
 * AsyncTask and copies it into the adapter on the UI thread. The instance is retained, so the
 * list, the selected tab and the scroll position saved in onPause survive activity recreation.
 * onResume calls refresh when more than 180 seconds have passed since the last load started.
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
import android.widget.ListView;
import android.widget.TextView;

import com.tordera.adapter.YazarAdapter;
import com.tordera.model.Yazar;
import com.tordera.ui.TabControl;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YazarFragment extends Fragment {

	/**
	 * Number of entries parsed by the current load; onPostExecute shows the empty view when it is
	 * zero.
	 */
	int mListCount;
	/**
	 * Query suffix appended to "/yazarlistesi"; an empty string requests the unfiltered list.
	 */
	String mQueryParameter;

	ListView mListView;
	
	YazarAdapter mAdapter;
	List<Yazar> mListData;
	ActionBarActivity mContext;

	ActionBar mActionbar;
	View mView;
	ProgressDialog mPD;
	/**
	 * mIsRefresh picks the progress message: it is true only for loads started by refresh and is
	 * reset after each load finishes. FirstLoadOK lets the first onResume skip the staleness
	 * check.
	 */
	Boolean mIsRefresh, FirstLoadOK = false;
	
	/**
	 * Wall-clock milliseconds at which loadData last started a request.
	 */
	long LastLoadTime = 0;
        /**
         * Scroll state saved in onPause: the adapter position of the first visible row and that
         * row's top offset in pixels. mTabIndex is the selected tab.
         */
        int mListView_TopIndex, mListView_TopMargin, mTabIndex;
        /**
         * Null until the first onAttach, which is how onAttach tells a fresh instance from a
         * retained one. It is true from onPause until a tab selection restores the cached list.
         */
        Boolean mPaused;
	         
        /**
         * Clears the data and the saved scroll, then reloads with the refresh message. Without a
         * connection nothing changes.
         */
        public void refresh() {
        	if (MainActivity.CheckConnection(mContext)) {
            		mListData = null;
            		mListData = new ArrayList<Yazar>();
			mListView_TopIndex = 0;
			mListView_TopMargin = 0;
			mPaused = false;
			mIsRefresh = true;
            		loadData();
        	}
        }
	
	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
		
		// Later resumes compare whole seconds since the last load. For example, 180999 ms gives
		// 180 and no refresh, while 181000 ms gives 181 and a refresh.
		if (!FirstLoadOK) FirstLoadOK = true;
		else {
			Date now = new Date();
			if ((now.getTime() - LastLoadTime) / 1000 > 180) refresh();
		}

		MainActivity.SendPageView("Yazarlar");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be an ActionBarActivity, and getActivity must return a MainActivity, or
		// the casts throw.
		mContext = (ActionBarActivity)activity;
		mActionbar = ((MainActivity)getActivity()).getSupportActionBar();
		// A retained instance attached again to a recreated activity keeps its tab, list and scroll.
		if (mPaused != null)
			return;
		mTabIndex = 0;
		mQueryParameter = "";
		mListView_TopIndex = 0;
		mListView_TopMargin = 0;
		mPaused = false;
		mIsRefresh = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps every field across configuration changes, which the mPaused
		// check in onAttach depends on.
		setRetainInstance(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// getTop can be negative when the first row is partly scrolled off. With no child views
		// the offset is 0.
		View v = mListView.getChildAt(0);
		mListView_TopIndex = mListView.getFirstVisiblePosition();
		mListView_TopMargin = (v == null) ? 0 : v.getTop();
		mPaused = true;
	}
	
	private void initializeTabs() {
	        // Each item is "number;label": the number picks the category query and the label
	        // becomes the tab text.
	        final String[] tabMenuData = getActivity().getResources().getStringArray(R.array.yazar_tab_items);
	        final TabControl tabWidget = (TabControl)mView.findViewById(R.id.tabs);
	        tabWidget.setLayout(R.layout.tabcontrol_layout);
	
	        tabWidget.setOnTabChangedListener(new TabControl.OnTabChangedListener() {
	            @Override
	            public void onTabChanged(int index) {
	        	// Without a connection the change is undone by reselecting the tab stored in
	        	// mTabIndex.
	        	if (MainActivity.CheckConnection(mContext)) {
		                int TempIndex = 0;
		                // Walks the items to find the one at the chosen index, counting positions
		                // in TempIndex.
		                for (String item : tabMenuData) {
			 		int Id = Integer.parseInt(item.split(";")[0]);
			 		if (index == TempIndex) {
			 			// After a pause, the first selection reuses the cached list and restores
			 			// the saved scroll instead of reloading. Clearing mPaused makes later
			 			// selections reload.
			 			if (mPaused && mListData != null && mListData.size() > 0) {
				                	mPaused = false;
					 		setAdapter();
			 				mAdapter.clear();
			 				mAdapter.addAll(mListData);
			 				mAdapter.notifyDataSetChanged();
		 					mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
				                } else {
		                    			mTabIndex = index;
						// For example, item number 3 gives the request
						// "/yazarlistesi?kategori=kadin-moda". Any unlisted number, including 0,
						// gives the unfiltered list.
						switch (Id) {
							case 6: // Spor
								mQueryParameter = "?kategori=spor";
								break;
							case 5: // Yaşam
								mQueryParameter = "?kategori=yasam";
								break;
							case 4: // Restoran
								mQueryParameter = "?kategori=restoran";
								break;
							case 3: // Kadın Moda
								mQueryParameter = "?kategori=kadin-moda";
								break;
							case 2: // Kültür Sanat
								mQueryParameter = "?kategori=kultur-sanat";
								break;
							case 1: // Magazin
								mQueryParameter = "?kategori=magazin";
								break;
							default:
								mQueryParameter = "";
								break;
						}
						// loadData's background task appends to mListData, so each tab starts from
						// an empty list.
						mListData = null;
		            			mListData = new ArrayList<Yazar>();
			              		loadData();
				  	}
			 	}
			 	TempIndex ++;
                		}
	            	} else tabWidget.selectTab(mTabIndex);
	            }
	        });
	    
        	// Adds one tab per item and selects the one at mTabIndex. A value of -1 falls back to
        	// the first tab.
        	int TempIndex = 0;
        	for (String item : tabMenuData) {
		 String Ad = item.split(";")[1];
		 tabWidget.addTab(Ad);
		 if (TempIndex == mTabIndex || (TempIndex == 0 && mTabIndex == -1)) tabWidget.selectTab(TempIndex);
		 ++ TempIndex;
	    	}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	mView = inflater.inflate(R.layout.fragment_yazar, container, false);
		mListView = (ListView)mView.findViewById(R.id.list);

		// Setup Tabs
		initializeTabs();
		
        	MainActivity.UpdatePageUI(MainActivity.Pages.YAZARLAR);
        	return mView;
	}
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
	     menuInflater.inflate(R.menu.kategori_menu, menu);
	}

        @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action closes the navigation drawer first.
		MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);

		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.home:
			case R.id.homeAsUp:
				getActivity().onBackPressed();
				break;
			case R.id.action_refresh:
				refresh();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
	
		return true;
	}
	
	/**
	 * A new empty adapter removes the previous rows as soon as a load begins.
	 */
	public void setAdapter() {
		mAdapter = new YazarAdapter(mContext, new ArrayList<Yazar>(), R.layout.yazar_list_item);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // The number shown in the row's id view is passed as "id" to the detail page.
			   // parseInt throws if that text is not an integer.
			   int SelectedId = Integer.parseInt(((TextView)view.findViewById(R.id.id)).getText().toString());
			   Bundle bundle = new Bundle();
			   bundle.putInt("id", SelectedId);
			   MainActivity.OpenPage(MainActivity.Pages.YAZIDETAY, bundle);
			}
		});
	}
	
	public void loadData() {
	   if (MainActivity.CheckConnection(mContext)) {
		Date now = new Date();
		// Stamped when the request starts, so onResume measures staleness from the start of the
		// last load.
		LastLoadTime = now.getTime();
		mListCount = 0;
		
		setAdapter();
		
	  	new AsyncTask<String, Void, List<Yazar>>(){
	         	@Override
	         	protected void onPreExecute() {
	         		// The empty view stays hidden during loading and is shown again only if
	         		// nothing is parsed.
	         		mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
				mPD = new ProgressDialog(mContext);
				mPD.setTitle(null);
				if (mIsRefresh) mPD.setMessage(getResources().getString(R.string.onRefresh));
				else mPD.setMessage(getResources().getString(R.string.loading));
				mPD.setCancelable(false);
				mPD.setIndeterminate(true);
				mPD.show();
	         	}

	         	@Override
	         	protected List<Yazar> doInBackground(String... strings) {
		           	try {	
		           		String xml = Functions.getXML(mContext, "/yazarlistesi" + mQueryParameter);
		           		
					XMLParser parser = new XMLParser();
					Document doc = parser.getDomElement(xml); 
					
					// Each <yazar> element becomes one entry. Its nested <sonyazisi> element
					// supplies the latest article's id, date and title.
					NodeList nl = doc.getElementsByTagName("yazar");
		              		for (int i = 0; i < nl.getLength(); i++) {
		                		Element e = (Element) nl.item(i);
		                		Yazar YazarDetay = new Yazar();
		                		
		                		YazarDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
		                   		YazarDetay.setKoseadi(parser.getCDataValue(e, "koseadi"));
		                  		YazarDetay.setYazaradi(parser.getCDataValue(e, "yazaradi"));
		                  		YazarDetay.setEmail(parser.getCDataValue(e, "email"));
		                  		YazarDetay.setResim(parser.getValue(e, "resim"));
		                  	
		                		Element eYazi = (Element)e.getElementsByTagName("sonyazisi").item(0);
		                		YazarDetay.setYaziId(Integer.parseInt(parser.getCDataValue(eYazi, "id")));
		                  		YazarDetay.setTarih(parser.getCDataValue(eYazi, "tarih"));
		                  		YazarDetay.setBaslik(parser.getCDataValue(eYazi, "baslik"));
		                  		
		                  		// Entries parsed before an exception are kept, because the catch
		                  		// sits outside the loop.
		                  		mListData.add(YazarDetay);
		                  		mListCount ++;
		               }
		            } catch (Exception e) {
		            		e.printStackTrace();
		            }
		            
		            // Returns the same list object held in mListData.
		            return mListData;
	         	}
	
         		@Override
         		protected void onPostExecute(List<Yazar> Yazarlar) {
         			super.onPostExecute(Yazarlar);
	
         			// Zero covers both an empty response and a failure before the first entry was
         			// parsed.
         			if (mListCount == 0) mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
         			else {
         				mAdapter.clear();
         				mAdapter.addAll(Yazarlar);
         				mAdapter.notifyDataSetChanged();
         			}
	
				if (mPD != null)  mPD.dismiss();
         			// Reset so that later loads show the ordinary loading message.
         			mIsRefresh = false;
         		}
        	}.execute();
	    }
	}
}
