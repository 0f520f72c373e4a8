/*
 * Shows a paged list of news for one category, with one tab per subcategory entry in the
 * haber_tab_items array. The instance is retained across activity re-creation; onAttach resets
 * tab, page and scroll state only on the first attach, and onPause saves the scroll position so
 * the tab listener can rebuild the list from mListData without a request. Each loadData run asks
 * for page mPage of mSubKategoriId, appends the parsed items to the list it captured and advances
 * mPage on success. Tab changes and refresh put a new list in mListData, which makes any load
 * still running drop its result.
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

import com.tordera.adapter.HaberAdapter;
import com.tordera.model.Haber;
import com.tordera.ui.HaberListView;
import com.tordera.ui.TabControl;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HaberFragment extends Fragment implements HaberListView.EndlessListener {
	
	ActionBarActivity mContext;
	ActionBar mActionbar;
	
	ProgressDialog mPD;
	View mView;
	HaberListView mListView;
	List<Haber> mListData;
	int mKategoriId;
	int mSubKategoriId;
	int mTabIndex;
	/**
	 * Next page to request, starting at 1; mToplamSayfa is the server's page total, 0 until a
	 * response carries one.
	 */
	int mPage;
	int mToplamSayfa;
	/**
	 * Null only before the first attach, which onAttach uses to tell a fresh instance from a
	 * retained one; true from onPause until onResume or the tab listener clears it.
	 */
	Boolean mPaused;
	/**
	 * Saved by onPause for setSelectionFromTop: the first visible position and that row's top edge
	 * in pixels, negative when it is partly scrolled off.
	 */
	int mListView_TopIndex;
	int mListView_TopMargin;
	Boolean mIsRefresh;
	
	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		mContext = (ActionBarActivity) activity;
		// Casts the host to MainActivity, so the fragment can only be attached to that activity.
		mActionbar = ((MainActivity) getActivity()).getSupportActionBar();
		Bundle args = getArguments();
		// Read again on every attach, while the subcategory, tab and page come from the kept state
		// when the instance is retained.
		mKategoriId = args.getInt("kategoriId");
		// A retained instance attached again to a recreated activity keeps its tab, page and scroll.
		if (mPaused != null)
			return;
		mSubKategoriId = mKategoriId;
		mPage = 1; //start from first page manually
		mToplamSayfa = 0; 
		mTabIndex = 0; //default first tab
		mListView_TopIndex = 0; //first index
		mListView_TopMargin = 0;
		mPaused = false;
		mIsRefresh = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
	}
	
	private void initializeTabs() {
		// Each entry splits on ";" into subcategory id, parent category id and tab label; a
		// non-numeric id throws NumberFormatException.
		final String[] tabMenuData = getActivity().getResources().getStringArray(R.array.haber_tab_items);

		TabControl tabWidget = (TabControl) mView.findViewById(R.id.tabs);
		tabWidget.setLayout(R.layout.tabcontrol_layout);

	    tabWidget.setOnTabChangedListener(new TabControl.OnTabChangedListener() {
	    	public void onTabChanged(int index) {
            	if (MainActivity.CheckConnection(mContext)) {		    
					int ULevelId;
					int TempIndex = 0;
					
					// Tab positions count only entries whose parent is mKategoriId: with parents
					// 5, 7, 5, 5 and mKategoriId 5, index 2 maps to the fourth entry.
					for (String data : tabMenuData) {
						ULevelId = Integer.parseInt(data.split(";")[0]);
						int TopLevelId = Integer.parseInt(data.split(";")[1]);
						
						if (TopLevelId == mKategoriId) {
							if (index == TempIndex) {
								// After a pause with data present the list is rebuilt from the
								// kept items and scroll position with no request; otherwise the
								// tab starts over from page 1.
								if (mPaused && mListData != null && mListData.size() > 0) {
									mPaused = false; //just after pause
									
									setAdapter();
									mListView.addNewData(mListData);
									mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
								} else {
									mPage = 1;
									
	    							mTabIndex = index;
	    					    	mKategoriId = TopLevelId;
									mSubKategoriId = ULevelId;
	    			    			mListData = null;
	    			    			// A new list object, not a cleared one, is what lets a load
	    			    			// still running for the old tab see that it is stale.
	    			    			mListData = new ArrayList<Haber>();
	    			    			mListView_TopIndex = 0;
	    			    			mListView_TopMargin = 0;
	    			    			setAdapter();	
	    			    			loadData();
								}
							}
							TempIndex++;
						}
					}
				} else {
					//retry with previous working tab selected
					tabWidget.selectTab(mTabIndex);
				}
	        }
	    });

		
		//add the tabs of the current category and select the current tab
		int TopLevelId;
		String Ad;
		int TempIndex = 0;
		
		for (String data : tabMenuData) {
			TopLevelId = Integer.parseInt(data.split(";")[1]);
			Ad = data.split(";")[2];
			
			if (mKategoriId == TopLevelId) {
				tabWidget.addTab(Ad);
				// Selects the tab at mTabIndex, or the first tab when mTabIndex is -1, so a
				// retained instance reopens on its last tab.
				if (TempIndex == mTabIndex || (TempIndex == 0 && mTabIndex == -1)) {
					tabWidget.selectTab(TempIndex);
				}
				TempIndex++;
			}
		}
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {        
        mView = inflater.inflate(R.layout.fragment_haber, container, false);
        mListView = (HaberListView) mView.findViewById(R.id.list);
        
        initializeTabs();
        
    	MainActivity.UpdatePageUI(MainActivity.FindPageByHaberKategoriId(mKategoriId));
        
        return mView;
    }

    @Override
	public void onPause() {
    	super.onPause();
    	
	    View v = mListView.getChildAt(0);
	    mListView_TopIndex = mListView.getFirstVisiblePosition();
	    // With no rows getChildAt(0) is null and the offset is 0; row 12 with top -40 comes back
	    // as row 12 shifted up 40 px.
	    mListView_TopMargin = (v == null) ? 0 : v.getTop();
	    
	    mPaused = true;
    }
    
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.kategori_menu, menu);
	}
  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
   		MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);

        switch(item.getItemId()) {
	       case android.R.id.home:
	    	   getActivity().onBackPressed();
	    	   break;
	       case R.id.home:
	    	   getActivity().onBackPressed();
	    	   break;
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
     * Does nothing offline; otherwise clears paging and scroll state, sets mIsRefresh for the
     * dialog message and loads page 1 into a new adapter.
     */
    public void refresh() {
   		if (MainActivity.CheckConnection(mContext)) {
   			mPage = 1;
			mListData = null;
			mListData = new ArrayList<Haber>();
			mListView_TopIndex = 0;
			mListView_TopMargin = 0;
			mPaused = false;
			mIsRefresh = true;
			setAdapter();	
			loadData();			    			      			    		    	
   		}
    }

    Boolean FirstLoadOK = false;
    long LastLoadTime = 0;
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Cleared here too, so a tab change after resume loads from page 1 instead of restoring.
    	mPaused = false;
    	
	    if (!FirstLoadOK)
    		FirstLoadOK = true;
    	else {
        	Date dt = new Date();
        	if ((dt.getTime() - LastLoadTime) / 1000 > 180) {
	      		//refresh if 3 minutes passed
	      		this.refresh();
	      	}
    	}
	    
	    MainActivity.SendPageView("Haber/" + mKategoriId + "/" + mSubKategoriId);
    }
    
    public void setAdapter() {
		// Each call installs a new empty adapter; items reach the list only through addNewData.
		HaberAdapter adp = new HaberAdapter(mContext, new ArrayList<Haber>(), R.layout.haber_list_item);
		mListView.setLoadingView(R.layout.loading_layout);
		mListView.setAdapter(adp);
		mListView.setListener(this);		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked row's id goes in as the int "id" argument that the detail screen
				// reads.
				bundle.putInt("id",(int) id);
				System.out.println("haber detay id " + id);
				MainActivity.OpenPage(MainActivity.Pages.HABERDETAY, bundle);
			}
		});
    }

    public void loadData() {
    	if (MainActivity.CheckConnection(mContext)) {
    		Date dt = new Date();
    		LastLoadTime = dt.getTime();
    		//load data 
			new AsyncTask<String, Void, List<Haber>>() {
				// The list this load fills. A tab change or refresh meanwhile puts a new list in
				// mListData.
				final List<Haber> Liste = mListData;

				@Override
				protected void onPreExecute() {
					mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
			    	
					//show progressdialog only if page=1
					if (mPage == 1) {
						mPD = new ProgressDialog(mContext);   
			    	    mPD.setTitle(null);
			    	    if (mIsRefresh)
			    	    	mPD.setMessage(getResources().getString(R.string.onRefresh));
			    	    else
			    	    	mPD.setMessage(getResources().getString(R.string.loading));		    	    
			    	    mPD.setCancelable(false);   
			    	    mPD.setIndeterminate(true);   
			    	    mPD.show();
					}
				}
				
	            @Override
	            protected List<Haber> doInBackground(String... strings) {
	        		try {
	        		    // For example, page 2 of subcategory 14 requests
	        		    // "/haberlistesi?p=2&id=14".
	        		    String xml = Functions.getXML(mContext, "/haberlistesi?p=" + mPage + "&id=" + mSubKategoriId);
	        			
	        		    XMLParser parser = new XMLParser();
	        		    Document doc = parser.getDomElement(xml);
	        		    
	        		    //set toplamsayfa
	        		    NodeList nlSayfalama = doc.getElementsByTagName("sayfalama");
	        		    
	        		    // Without a sayfalama element mToplamSayfa keeps its previous value. With
	        		    // a total of 3, loads of pages 1, 2 and 3 leave mPage at 2, 3 and 4, and
	        		    // the third turns load-more off.
	        		    if (nlSayfalama.getLength() > 0) {
	        		    	Element e = (Element) nlSayfalama.item(0);
	        		    	mToplamSayfa = Integer.parseInt(parser.getValue(e, "toplamsayfa"));
	        		    	//disable loadmore if last page loaded
	        		    	if (mPage == mToplamSayfa)
	        		    		mListView.setLoadMore(false);
	        		    }
	        		    
	        		    NodeList nl = doc.getElementsByTagName("haber");
	        		    
	        		    for (int i = 0; i < nl.getLength(); i++) {
	        		    	Element e = (Element) nl.item(i);
	        		    	
	        		    	Haber HaberDetay = new Haber();
	        		    	// A missing or non-numeric id throws and the whole page counts as
	        		    	// failed.
	        		    	HaberDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
	        		    	HaberDetay.setBaslik(parser.getCDataValue(e, "baslik"));
	        		    	HaberDetay.setTarih(parser.getValue(e, "tarih"));
	        		    	HaberDetay.setResim(parser.getValue(e, "resim"));
	
	        		    	// Items are appended straight to Liste, which is also the returned
	        		    	// list. Items parsed before an exception stay in it.
	        		    	Liste.add(HaberDetay);
	        		    }
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			return null;
	        		}
	        		
	        		return Liste;
	            }
				
				@Override
				protected void onPostExecute(List<Haber> Haberler) {
					super.onPostExecute(Haberler);
					// A result for a list that is no longer mListData is dropped without touching
					// the views or the dialog.
					if (Liste != mListData)
						return;
					
					// A failed load keeps the page number, so the same page is asked for again.
					if (Haberler == null)
						mListView.loadFailed();
					//no page result shows the empty view and keeps the page number
					else if (mToplamSayfa == 0)
						mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
					else {
						mPage++;
						// Haberler is the captured list itself, so it holds every item loaded
						// since the last reset, not only this page.
						mListView.addNewData(Haberler);
					}
					
	    			if (mPD != null)
	    	    		mPD.dismiss();
	    			
	    			// Cleared after each load that passes the identity check, so the next page-1
	    			// load shows the normal message.
	    			mIsRefresh = false;
				}
	        }.execute();
    	}
    }    
}
