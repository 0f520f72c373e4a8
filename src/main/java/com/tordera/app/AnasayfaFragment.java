package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import com.tordera.adapter.PanoAdapter;
import com.tordera.model.Pano;
import com.tordera.ui.PanoListView;
import com.tordera.util.Functions;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * loadData implements EndlessListener, so the list view calls it for each further page, using
 * mPage.
 */
public class AnasayfaFragment extends Fragment implements PanoListView.EndlessListener {

	//Yazilim Global Degiskenleri
	PanoListView mListView;
	List<Pano> mListData;
	View mView;
	ProgressDialog mPD;
	ActionBar mActionbar;
	ActionBarActivity mContext;
	int mPage;
	int mToplamSayfa;
	int mTabIndex;
	Boolean mPaused;
	Boolean mIsRefresh; //Refresh ile acilan islemler (Refresh islemi sirasinda progress dialog refresh karakteri ile gosterilecek)
	int mListView_TopIndex; //Paused durumlarinda restorestate icin
	int mListView_TopMargin; //Paused durumlarinda restorestate icin
	
	Boolean FirstLoadOK = false; //Ilk onResume cagrisinda yenileme yapilmamasi icin
	long LastLoadTime = 0;

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    this.mContext = (ActionBarActivity) activity;
	    // getActivity() must be a MainActivity or this cast throws.
	    this.mActionbar = ((MainActivity)getActivity()).getSupportActionBar();
	    // A retained instance attached again to a recreated activity keeps its page and scroll.
	    if (mPaused != null)
	    	return;
	    
	    //Degiskenlerin atanmasi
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
		
		setHasOptionsMenu(true); //Menu eklenmesi
	    setRetainInstance(true);  //rotation instance save
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_anasayfa, container, false);
        
    	mListView = (PanoListView) mView.findViewById(R.id.list);
    	
    	//Fragment paused durumuna gectiginde yeniden fragment aktiflestiginden onCreateView tekrar cagiriliyor.
    	//Bununla ilgili olarak eski scroll pozisyonda kalmasi ve Internetten tekrar veri yuklememek icin baska bir
    	//veri bassinin gonderilmesi gerekmektedir.
    	if(mPaused && mListData !=null && mListData.size()>0)
    	{
        	mPaused = false;
            
            // The adapter must be set before addNewData, and the data added before
            // setSelectionFromTop, or the position has no rows to land on.
            setAdapter();
            mListView.addNewData(mListData);
            mListView.setSelectionFromTop(mListView_TopIndex, mListView_TopMargin);
            
    	}
    	else
    	{
	        mPage=1;
	        mListData = null;
	        mListData = new ArrayList<Pano>();
	        mListView_TopIndex = 0;
	    	mListView_TopMargin = 0;
	        setAdapter();
	        
	        loadData();
    	}
        
        MainActivity.UpdatePageUI(MainActivity.Pages.ANASAYFA);

        return mView;
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
		
		//Pencerede kalinan pozisyon daha sonra tekrar ziyarette kullanilmak uzere kaydediliyor
		View v = mListView.getChildAt(0);
		mListView_TopIndex = mListView.getFirstVisiblePosition();
	    // getChildAt(0) is null for an empty list; a partly scrolled first row gives a negative
	    // top, which setSelectionFromTop reproduces.
	    mListView_TopMargin = (v == null) ? 0 : v.getTop();
	    
	    mPaused=true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
	    // Inflate the menu items for use in the action bar
	    inflater.inflate(R.menu.kategori_menu, menu);
	}

	//Menuden gelen tiklama olaylari
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // handle item selection
		
		//Diger menu resmine tiklamalarin kapatilmasi icin
		MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
		
	  // The drawer is closed before any item is handled, including unmatched items passed to
	  // super.
	  switch (item.getItemId()) {
	  case android.R.id.home:
		  getActivity().onBackPressed();
	        return true;
	  case R.id.home:
		  getActivity().onBackPressed();
	        return true;
	  case R.id.homeAsUp:
		  getActivity().onBackPressed();
	        return true;
	    case R.id.action_refresh:
	    	refresh();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	  }
	}
	
	public void refresh()
	{
		if(MainActivity.CheckConnection(mContext))
		{
			mPage=1;
	        mListData = null;
	        mListData = new ArrayList<Pano>();
	        mListView_TopIndex = 0;
	    	mListView_TopMargin = 0;
	    	mPaused=false;
	    	mIsRefresh=true;
	        setAdapter();
	        
	        loadData();
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // The first resume follows onCreateView, which has already loaded, so only later resumes
	    // may refresh.
	    if(!FirstLoadOK) //Ilk kez yukleniyorsa
	    {
	    	FirstLoadOK = true;
	    }
	    else
	    {
	    	//3 dakika (180 sn) gecmis ise yenileme
	    	Date now = new Date();
			//milliseconds
	    	long different = now.getTime() - LastLoadTime;
	    	
	    	// Whole seconds: 180999 ms gives 180 and no refresh, 181000 ms gives 181 and
	    	// refreshes.
	    	if(different/1000 > 180)
			{
	    		refresh();
			}
	    }

	    MainActivity.SendPageView("Anasayfa");
	}

	public void setAdapter()
	{
		final PanoAdapter adp = new PanoAdapter(mContext, new ArrayList<Pano>(), R.layout.haber_list_item);

		mListView.setLoadingView(R.layout.loading_layout);
		mListView.setAdapter(adp);
		mListView.setListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	if(MainActivity.CheckConnection(mContext))
    			{
            		Pano pano = adp.getItem(position);
            		if(pano.getUrl()!="")
            		{
            			  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pano.getUrl()));
            			  startActivity(browserIntent);
            		}
            		else
            		{
            			MainActivity.OpenPage(pano.getSayfaId(), pano.getRefId());
            		}
    			}
            }
        });
	}
    
	@Override
	public void loadData() {
		
		if(MainActivity.CheckConnection(mContext))
		{
			Date now = new Date();
			// Stamped when the request starts, not when it finishes, and only if the connection
			// check passes.
			LastLoadTime = now.getTime();

			new AsyncTask<String, Void, List<Pano>>() 
			{
				// The list this load fills. A refresh meanwhile puts a new list in mListData.
				final List<Pano> Liste = mListData;
				
				@Override
				protected void onPreExecute()
				{
					mView.findViewById(R.id.empty).setVisibility(View.INVISIBLE);
					
					// Only the first page shows a blocking dialog; later pages rely on the list's
					// loading view.
					if(mPage==1)
					{
						mPD = new ProgressDialog(mContext);
						mPD.setTitle(null);
						if(mIsRefresh)
						{
							mPD.setMessage(getResources().getString(R.string.onRefresh));
						}
						else
						{
							mPD.setMessage(getResources().getString(R.string.loading));
						}
						mPD.setCancelable(false);
						mPD.setIndeterminate(true);
						mPD.show();
					}
				}

				@Override
				protected List<Pano> doInBackground(String... strings) {

					String xml;
					try {
							xml = Functions.getXML(mContext, "/mansetfeed?format=xml&p=" + mPage);

						XMLParser parser = new XMLParser();
				         
				        NodeList nl = parser.getDomElement(xml).getElementsByTagName("kayit");
				        
				        //Bulunan kayitlar diziye ekleniyor
					        for (int i = 0; i < nl.getLength(); i++) {
					        	
					        	Element e = (Element) nl.item(i);
					        	
					        	Pano pano = new Pano();
					        	
					        	// Any exception, including NumberFormatException from a
					        	// non-numeric refid or sayfaid, ends the loop; records added
					        	// before it stay in Liste.
					        	pano.setRefId(Integer.parseInt(parser.getValue(e, "refid")));
					        	pano.setSayfaId(Integer.parseInt(parser.getValue(e, "sayfaid")));
					        	pano.setBaslik(parser.getCDataValue(e, "baslik"));
					        	pano.setUrl(parser.getValue(e, "url"));
					        	pano.setResim(parser.getValue(e, "resim"));
					        	
					        	// Runs on the background thread and appends to this load's list.
					        	Liste.add(pano);

					        }

					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
					
					// Returns Liste itself, holding every page loaded so far, not just this
					// page.
					return Liste;
				}

				@Override
				protected void onPostExecute(List<Pano> Kayitlar)
				{
					super.onPostExecute(Kayitlar);
					if (Liste != mListData)
						return;
					// A failed load keeps the page number, so the same page is asked for again.
					if (Kayitlar == null)
						mListView.loadFailed();
					else {
						mPage++;
						mListView.addNewData(Kayitlar);
					}
					if (mPD != null) {
						mPD.dismiss();
					}
					
					mIsRefresh = false;
				}
				
			}.execute();
			
		}

	}

}
