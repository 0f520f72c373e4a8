/*
 * Shows a paged video list for one top-level category, with tabs for its sub-categories built from
 * a string array whose entries have the form "subId;topId;name". Choosing a tab resets paging and
 * loads page 1 for that sub-category; the list view asks for further pages through loadData, which
 * implements its EndlessListener. Each load fetches and parses XML on an AsyncTask and appends to
 * the list that was current when the load began; on return it feeds the list view and advances the
 * page. The instance is retained across activity recreation, and onPause saves the scroll position
 * so a later tab selection can restore the stored data without a request. A resume more than 180
 * seconds after the last load triggers a full refresh.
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

import com.tordera.adapter.VideoAdapter;
import com.tordera.model.Video;
import com.tordera.ui.TabControl;
import com.tordera.ui.VideoListView;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoFragment extends Fragment implements VideoListView.EndlessListener {
	View mView;
	ProgressDialog mPD;
	ActionBarActivity mContext;
	ActionBar mActionbar;
	
	VideoListView mListView;
	List<Video> mListData;
	
	/**
	 * mKategoriId is the top-level category from the arguments; mSubKategoriId is the id actually
	 * requested, taken from the chosen tab.
	 */
	int mKategoriId;
    int mSubKategoriId;
	/**
	 * mPage is the next page to request. It starts at 1 and grows only after a load that returned
	 * data. mToplamSayfa is the total page count from the latest response, and 0 means none.
	 */
	int mPage;
	int mToplamSayfa;
	/**
	 * Position among the tabs of the current category, not the index in the string array.
	 */
	int mTabIndex;
    /**
     * Saved in onPause: the first visible row and its top offset in pixels.
     */
    int mListView_TopIndex;
    int mListView_TopMargin;
    /**
     * mPaused stays null until the first onAttach, which marks a fresh instance. mIsRefresh
     * chooses the dialog message.
     */
    Boolean mPaused;
    Boolean mIsRefresh;
	
	Boolean FirstLoadOK = false;
	long LastLoadTime = 0;
	
	/**
	 * Keeps the current tab and sub-category; it resets page, data and scroll, installs a new
	 * adapter and loads page 1. It does nothing without a connection.
	 */
	public void refresh() {
		if (MainActivity.CheckConnection(mContext)) {
			mPage = 1;
			// A new list object makes any load still running see Liste != mListData and discard
			// its result.
			mListData = null; mListData = new ArrayList<Video>();
            mListView_TopIndex = 0;
            mListView_TopMargin = 0;
            mPaused = false;
            mIsRefresh = true;
			setAdapter();
			loadData();
		}
	}
	
	@Override
    public void onResume() {
		super.onResume();
		mPaused = false;
		
    	if (!FirstLoadOK) {
			FirstLoadOK = true;
		} else {
			Date now = new Date();
			long SecondSpan = (now.getTime() - LastLoadTime) / 1000;
			// For example, 200000 ms since the last load gives 200 s, which is more than 180, so a
			// refresh runs; the division truncates, so 180999 ms gives 180 and no refresh.
			if (SecondSpan > 180) refresh();//3dk'dan fazla beklendiyse
		}
		
		MainActivity.SendPageView("Video/" + mKategoriId + "/" + mSubKategoriId);
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
    	
    	mContext = (ActionBarActivity) activity;
    	// The cast requires the host to be MainActivity.
    	mActionbar = ((MainActivity) getActivity()).getSupportActionBar();
    	mKategoriId = getArguments().getInt("kategoriId");
    	// A retained instance attached again to a recreated activity keeps its tab, page and scroll.
    	if (mPaused != null)
    		return;
        // Until a tab is chosen, the sub-category is the top-level category itself.
        mSubKategoriId = mKategoriId;
    	mPage = 1;
    	mToplamSayfa = 0;
    	mTabIndex = 0;
        mListView_TopIndex = 0;
        mListView_TopMargin = 0;
        mPaused = false;
        mIsRefresh = false;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is kept across activity recreation, with its list, page, tab and flags.
        setRetainInstance(true);
    }
    
    private void initializeTabs() {
		// Each entry splits on ";" into sub-category id, top-level id and tab name; a non-numeric
		// id would throw here or in the listener.
		final String[] tabMenuData = getActivity().getResources().getStringArray(R.array.video_tab_items);
		
		final TabControl tabWidget = (TabControl) mView.findViewById(R.id.tabs);
 		tabWidget.setLayout(R.layout.tabcontrol_layout);
		tabWidget.setOnTabChangedListener(new TabControl.OnTabChangedListener() {
			@Override
			public void onTabChanged(int index) {
				// Without a connection the selection is moved back to the current tab.
				if (MainActivity.CheckConnection(mContext)) {
                    int TempIndex = 0;
                    // TempIndex counts only entries whose top-level id matches. For example, with
                    // top ids 1, 2, 1 and mKategoriId 1, tab index 1 is the third entry.
                    for (String data : tabMenuData) {
                        int SubKategoriId = Integer.parseInt(data.split(";")[0]);
                        int KategoriId = Integer.parseInt(data.split(";")[1]);

                        if (KategoriId == mKategoriId) {
                            if (index == TempIndex) {
                                // Restore path: the stored data and scroll position are shown
                                // again without a request, and this happens once per pause.
                                if (mPaused && mListData != null && mListData.size() > 0) {
                                    mPaused = false;
                                    setAdapter();
                                    mListView.addNewData(mListData);
                                    mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
                                } else {
                                    // Fresh path: switch sub-category, reset paging and scroll,
                                    // then request page 1.
                                    mPage = 1;
                                    mTabIndex = index;
                                    mKategoriId = KategoriId;
                                    mSubKategoriId = SubKategoriId;
                                    mListData = null;
                                    mListData = new ArrayList<Video>();
                                    mListView_TopIndex = 0;
                                    mListView_TopMargin = 0;
                                    setAdapter();
                                    loadData();
                                }
                            }
                            TempIndex ++;
                        }
                    }
				} else {
					tabWidget.selectTab(mTabIndex);
				}
			}
		});

        // Builds the tabs with the same filter, so tab positions line up with the listener's
        // count; a stored index of -1 also selects the first tab.
        int TempIndex = 0;
        for (String data : tabMenuData) {
            int TopLevelId = Integer.parseInt(data.split(";")[1]);
            String Ad = data.split(";")[2];

            if (mKategoriId == TopLevelId) {
                tabWidget.addTab(Ad);
                if (TempIndex == mTabIndex || (TempIndex == 0 && mTabIndex == -1)) {
                    tabWidget.selectTab(TempIndex);
                }
                TempIndex ++;
            }
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        mListView = (VideoListView) mView.findViewById(R.id.list);
        
        initializeTabs();
        // Category 1 marks one page in the main UI; every other category marks the other.
        if (mKategoriId == 1) {
        	MainActivity.UpdatePageUI(MainActivity.Pages.GECCETV);
        } else {
        	MainActivity.UpdatePageUI(MainActivity.Pages.DIZIGALERI);
        }
        
        return mView;
    }
	
	@Override
    public void onPause() {
		super.onPause();

        // If the list has no rows, the offset falls back to 0.
        View v = mListView.getChildAt(0);
        mListView_TopIndex = mListView.getFirstVisiblePosition();
        mListView_TopMargin = (v == null) ? 0 : v.getTop();
        mPaused = true;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kategori_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
        switch (item.getItemId()) {
            case android.R.id.home: //back action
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
    
    public void setAdapter() {
    	// The adapter starts empty and the list view receives its data later. A click passes the
    	// row id as "id" to the detail page.
    	VideoAdapter adp = new VideoAdapter(mContext, new ArrayList<Video>(), R.layout.video_list_item);
    	mListView.setLoadingView(R.layout.loading_layout);
    	mListView.setAdapter(adp);
    	// Registering this fragment lets the list call loadData for the next page.
    	mListView.setListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Bundle b = new Bundle();
                b.putInt("id", (int) id);
                MainActivity.OpenPage(MainActivity.Pages.VIDEODETAY, b);
            }
        });
	}
    
    @Override
    public void loadData() {
		// Without a connection nothing happens, and LastLoadTime keeps its old value.
		if (MainActivity.CheckConnection(mContext)) {
			Date now = new Date();
			LastLoadTime = now.getTime();
			
	    	AsyncTask<String, Void, List<Video>> task = new AsyncTask<String, Void, List<Video>>() {
	    		// The list this load fills. A tab change or refresh meanwhile puts a new list in
	    		// mListData.
	    		final List<Video> Liste = mListData;

		  		@Override
				protected void onPreExecute() {
                    //Yükleme başlarken boş mesajı gizleniyor.
                    mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
					// A dialog is shown only for page 1; later pages rely on the list's loading
					// view.
					if (mPage == 1) {
						mPD  = new ProgressDialog(mContext);
						mPD.setTitle(null);
                        if (mIsRefresh) {
                            mPD.setMessage(getResources().getString(R.string.onRefresh));
                        } else {
                            mPD.setMessage(getResources().getString(R.string.loading));
                        }

                        mPD.setCancelable(false);
						mPD.setIndeterminate(true);
						mPD.show();
					}
				}
				
				@Override
				protected List<Video> doInBackground(String... params) {
				    try {
						// mPage and mSubKategoriId are read when the background work runs.
						String xml = Functions.getXML(mContext,"/videolistesi?p=" + mPage + "&id=" + mSubKategoriId);

						XMLParser parser = new XMLParser();
						Document doc = parser.getDomElement(xml);

						//Sayfalama
						NodeList nlSayfalama = doc.getElementsByTagName("sayfalama");
						if (nlSayfalama.getLength() > 0) {
							Element e = (Element) nlSayfalama.item(0);
							// Overwritten by each response. When the requested page equals the
							// total (for example page 3 of 3), loading more is switched off.
							mToplamSayfa = Integer.parseInt(parser.getValue(e, "toplamsayfa"));
							if (mPage == mToplamSayfa) mListView.setLoadMore(false);//sayfa sonuna gelindiyse spinner'ı kapat
						}
						
						NodeList nl = doc.getElementsByTagName("video");
						for (int i = 0; i < nl.getLength(); i++) {
							Element e = (Element) nl.item(i);
							Video VideoDetay = new Video();
							
							// A non-numeric id throws and the whole load returns null, but items
							// already added to Liste stay in it.
							VideoDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
							VideoDetay.setBaslik(parser.getCDataValue(e, "baslik"));
							VideoDetay.setTarih(parser.getValue(e, "tarih"));
							VideoDetay.setResim(parser.getValue(e, "resim"));
							
							Liste.add(VideoDetay);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					
					return Liste;
				}
				
				@Override
				protected void onPostExecute(List<Video> Videolar) {
					super.onPostExecute(Videolar);
					// A load started before the latest tab change or refresh is dropped here, and
					// its dialog is not closed on this path.
					if (Liste != mListData) return;
					// A failed load keeps the page number, so the same page is asked for again.
					if (Videolar == null) {
						mListView.loadFailed();
					} else if (mToplamSayfa == 0) {
						mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
					} else {
						mPage ++;
						mListView.addNewData(Videolar);
					}
					// The dialog is closed for every current result. Clearing mIsRefresh gives
					// later loads the normal message.
					if (mPD != null) mPD.dismiss();
                    mIsRefresh = false;
				}
			};
			task.execute();
		}
	}
}
