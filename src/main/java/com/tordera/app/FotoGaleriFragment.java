/*
 * Lists photo galleries by sub-category tab, loads them page by page into an endless list view,
 * and opens a gallery's detail page when a row is tapped. Each entry in the fotogaleri_tab_items
 * array is an "id;name" string. Choosing a tab resets the page, list and scroll, installs a new
 * adapter and starts loadData. loadData fetches one page of XML in the background and appends its
 * galleries to the list captured at start; if that list is still current, it hands them to the
 * view and advances mPage. The instance is retained, so after a pause a new view re-shows the
 * stored list and scroll position instead of reloading.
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

import com.tordera.adapter.FotoGaleriAdapter;
import com.tordera.model.FotoGaleri;
import com.tordera.ui.FotoGaleriListView;
import com.tordera.ui.TabControl;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FotoGaleriFragment extends Fragment implements FotoGaleriListView.EndlessListener {
    ActionBarActivity mContext;
    ActionBar mActionbar;
    View mView;
    FotoGaleriListView mListView;
    ProgressDialog mPD;
    List<FotoGaleri> mListData;
    /**
     * mPage is the next page to request, starting at 1; mToplamSayfa is the page total from the
     * server; the TopIndex/TopMargin pair is the first visible row and its pixel offset, saved in
     * onPause.
     */
    int mPage, mToplamSayfa,mSubKategoriId,mTabIndex,mListView_TopIndex,mListView_TopMargin;
    /**
     * Only FirstLoadOK gets the initializer here; mPaused and mIsRefresh start null, which
     * onAttach uses to tell a first attach from a later one.
     */
    Boolean mPaused,mIsRefresh,FirstLoadOK = false;
    long LastLoadTime = 0;

    public void refresh(){
        // Without a connection nothing is reset, so an offline refresh leaves the current list on
        // screen.
        if(MainActivity.CheckConnection(mContext)) {
            mPage = 1;
            mListData = null;
            mListData = new ArrayList<FotoGaleri>();
            mListView_TopIndex = 0;
            mListView_TopMargin = 0;
            mPaused = false;
            mIsRefresh = true;
            // setAdapter runs first, so the view starts from an empty adapter, and loadData
            // captures the new list.
            setAdapter();
            loadData();
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mContext = (ActionBarActivity)activity;
        mActionbar = ((MainActivity)getActivity()).getSupportActionBar();
        // A retained instance attached again to a recreated activity keeps its tab, page and scroll.
        if (mPaused != null)
            return;
        // loadData sends -1 as the category until a tab change sets a real id.
        mSubKategoriId = -1;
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
        // Retaining the instance keeps the list, page, tab and scroll fields across activity
        // recreation, which the mPaused check in onAttach relies on.
        setRetainInstance(true);
    }

    private void initializeTabs() {
        final String[] tabMenuData = getActivity().getResources().getStringArray(R.array.fotogaleri_tab_items);
        final TabControl tabWidget = (TabControl) mView.findViewById(R.id.tabs);
        tabWidget.setLayout(R.layout.tabcontrol_layout);
        tabWidget.setOnTabChangedListener(new TabControl.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                if (MainActivity.CheckConnection(mContext)) {
                    int TempIndex = 0;
                    for (String s : tabMenuData) {
                        // The id is the text before the semicolon; e.g. an entry "12;Name" gives
                        // 12 and shows "Name" as the tab label.
                        int SubKategoriId = Integer.parseInt(s.split(";")[0]);
                        if (index == TempIndex) {
                            // After a pause with data loaded, the stored list and scroll position
                            // are shown again instead of fetching page one; mTabIndex and mPage
                            // are left unchanged, so further loads continue from the next page.
                            if (mPaused && mListData != null && mListData.size() > 0) {
                                mPaused = false;
                                setAdapter();
                                mListView.addNewData(mListData);
                                mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
                            } else {
                                // Otherwise the chosen tab starts over at page 1 with a new list
                                // scrolled to the top.
                                mPage = 1;
                                mTabIndex = index;
                                mSubKategoriId = SubKategoriId;
                                mListData = null;
                                mListData = new ArrayList<FotoGaleri>();
                                mListView_TopIndex = 0;
                                mListView_TopMargin = 0;
                                setAdapter();
                                loadData();
                            }
                        }
                        TempIndex++;
                    }
                }else{
                    // Without a connection, the tab strip moves back to the tab whose data is on
                    // screen.
                    tabWidget.selectTab(mTabIndex);
                }
            }
        });

        int TempIndex = 0;
        for (String s : tabMenuData) {
            String Ad = s.split(";")[1];
            tabWidget.addTab(Ad);
            // The tab recorded in mTabIndex is selected as the tabs are added, so a recreated view
            // returns to the same tab.
            if (TempIndex == mTabIndex || (TempIndex == 0 && mTabIndex == -1)){
                tabWidget.selectTab(TempIndex);
            }
            TempIndex++;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fotogaleri, container, false);
        mListView = (FotoGaleriListView) mView.findViewById(R.id.list);
        initializeTabs();
        MainActivity.UpdatePageUI(MainActivity.Pages.FOTOGALERI);
        return mView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // The first child's top, which is negative when the row is partly scrolled off, is stored
        // with the first visible position so setSelectionFromTop can restore the exact scroll;
        // with no children the margin is 0.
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
        boolean RetVal = true;
        MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
        switch (item.getItemId()) {
            case android.R.id.home:getActivity().onBackPressed();break;
            case R.id.home:getActivity().onBackPressed();break;
            case R.id.homeAsUp:getActivity().onBackPressed();break;
            case R.id.action_refresh:refresh();break;
            default: RetVal =  super.onOptionsItemSelected(item);break;
        }
        return RetVal;
    }

    @Override
    public void onResume(){
        super.onResume();
        // onCreateView runs before this and its tab selection still sees mPaused as true; clearing
        // it here makes later tab changes fetch fresh data.
        mPaused = false;
        if(FirstLoadOK == false){
            FirstLoadOK = true;
        }else{
            Date now = new Date();
            // Whole seconds since the last load started must exceed 180; e.g. 200,000 ms elapsed
            // gives 200 and triggers a refresh.
            if( (now.getTime() - LastLoadTime) / 1000 > 180){ // 3 Dakika
                refresh();
            }
        }
        MainActivity.SendPageView("Foto Galeri");
    }

    public void setAdapter(){
        // Each call starts with an empty adapter; data reaches it only through
        // mListView.addNewData.
        FotoGaleriAdapter adp = new FotoGaleriAdapter(mContext, new ArrayList<FotoGaleri>(), R.layout.fotogaleri_list_item);
        mListView.setLoadingView(R.layout.loading_layout);
        mListView.setAdapter(adp);
        mListView.setListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row id the list reports is passed as the "id" the detail page reads in
                // onAttach.
                bundle.putInt("id",(int)id);
                MainActivity.OpenPage(MainActivity.Pages.FOTODETAY,bundle);
            }
        });
    }

    public void loadData(){
        if(MainActivity.CheckConnection(mContext)) {
            Date now = new Date();
            LastLoadTime = now.getTime();
            new AsyncTask<String, Void, List<FotoGaleri>>() {
                // The list this load fills. A tab change or refresh meanwhile puts a new list in
                // mListData.
                final List<FotoGaleri> Liste = mListData;

                @Override
                protected void onPreExecute() {
                    mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
                    // Only the first page shows the blocking dialog; later pages show the list's
                    // loading view set in setAdapter.
                    if (mPage == 1){
                        mPD = new ProgressDialog(mContext);
                        mPD.setTitle(null);
                        if(mIsRefresh)
                            mPD.setMessage(getResources().getString(R.string.onRefresh));
                        else
                            mPD.setMessage(getResources().getString(R.string.loading));

                        mPD.setCancelable(false);
                        mPD.setIndeterminate(true);
                        mPD.show();
                    }
                }

                @Override
                protected List<FotoGaleri> doInBackground(String... strings) {
                    try {
                        // mPage and mSubKategoriId are read on the worker thread at fetch time.
                        String xml = Functions.getXML(mContext,"/fotogalerilistesi?p=" + mPage + "&id=" + mSubKategoriId);
                        XMLParser parser = new XMLParser();
                        Document doc = parser.getDomElement(xml);
                        FotoGaleri FotoGaleriDetay;

                        // sayfalama bilgilerini al.
                        NodeList nlSayfalama = doc.getElementsByTagName("sayfalama");
                        if (nlSayfalama.getLength() > 0) {
                            Element e = (Element) nlSayfalama.item(0);
                            mToplamSayfa = Integer.parseInt(parser.getValue(e, "toplamsayfa"));
                            // On the last page further loading is switched off; e.g. with a total
                            // of 3, it stops once page 3 has been fetched.
                            if (mPage == mToplamSayfa)
                                mListView.setLoadMore(false);
                        }

                        // verileri al.
                        NodeList nl = doc.getElementsByTagName("galeri");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            FotoGaleriDetay = new FotoGaleri();
                            FotoGaleriDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
                            FotoGaleriDetay.setBaslik(parser.getCDataValue(e, "baslik"));
                            FotoGaleriDetay.setTarih(parser.getValue(e, "tarih"));
                            FotoGaleriDetay.setResim(parser.getValue(e, "resim"));
                            // Items go into the captured list, not mListData, so a stale load
                            // never adds to a newer tab's list.
                            Liste.add(FotoGaleriDetay);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // null tells onPostExecute the load failed, which is different from an
                        // empty page.
                        return null;
                    }
                    // Liste holds every page loaded so far, which is what the tab listener
                    // reuses after a pause.
                    return Liste;
                }

                @Override
                protected void onPostExecute(List<FotoGaleri> FotoGaleriler) {
                    super.onPostExecute(FotoGaleriler);
                    // A load whose list was replaced by a tab change or refresh is dropped, and
                    // the newer load handles the dialog and mIsRefresh.
                    if (Liste != mListData)
                        return;
                    // A failed load keeps the page number, so the same page is asked for again. A
                    // total of 0 pages means the category is empty.
                    if (FotoGaleriler == null)
                        mListView.loadFailed();
                    else if (mToplamSayfa == 0)
                        mView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    else {
                        // mPage advances only on success, so the next load asks for the following
                        // page.
                        mPage++;
                        mListView.addNewData(FotoGaleriler);
                    }

                    if (mPD != null)
                        mPD.dismiss();

                    // Cleared after each current load, so later pages and loads show the plain
                    // loading message.
                    mIsRefresh = false;
                }
            }.execute();
        }
    }
}
