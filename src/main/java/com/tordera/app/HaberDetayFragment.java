/*
 * Shows one news item fetched by the id passed in the fragment arguments. onAttach stores the id,
 * onCreateView inflates the layout and starts the first load, and loadData runs an AsyncTask that
 * shows a blocking progress dialog, fetches and parses the item's XML off the main thread, then
 * fills the views and keeps the title and link for the share action. LastLoadTime, set when each
 * load starts, lets onResume reload once more than 180 seconds have passed. The dialog in mPD is
 * shared between the load task and onDestroyView.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordera.model.Haber;
import com.tordera.util.Functions;
import com.tordera.util.ImageLoader;
import com.tordera.util.XMLParser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HaberDetayFragment extends Fragment {
	
	private ProgressDialog mPD;
	private Context mContext;
	private View mView;
    private ImageLoader mImageLoader;
    private int mHaberId;
    /**
     * mHaberUrl and mHaberBaslik stay null until a load returns an item with a nonzero id; the
     * share action passes whatever they hold.
     */
    private String mHaberUrl;
    private String mHaberBaslik;
	private AdView mAdView;
	
	@Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		Bundle args = getArguments();
		// With no arguments this throws; with no "id" key getInt gives 0.
		mHaberId = args.getInt("id");
	}
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	setHasOptionsMenu(true);
    	mContext = container.getContext();
        mImageLoader = new ImageLoader(mContext.getApplicationContext(), 480);
        mView = inflater.inflate(R.layout.fragment_haberdetay, container, false);
        // The first load starts here, so the first onResume after it only sets FirstLoadOK and
        // does not load again.
        loadData(false);
    	
		mAdView = (AdView) mView.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
    	
		MainActivity.UpdatePageUI(MainActivity.Pages.HABERDETAY);
		
        return mView;
    }
    
    Boolean FirstLoadOK = false;
    /**
     * Wall-clock milliseconds of the last load start, 0 before any.
     */
    long LastLoadTime = 0;
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to this activity's window. A load that ends after the view is
        // gone changes nothing.
        if (mPD != null) mPD.dismiss();
    }

    @Override
    public void onResume() {
    	super.onResume();
      		
    	if (!FirstLoadOK)
    		FirstLoadOK = true;
    	else {
        	Date dt = new Date();
        	// Whole seconds by integer division: 180999 ms gives 180 and no reload, 181000 ms
        	// gives 181 and a reload.
        	if ((dt.getTime() - LastLoadTime) / 1000 > 180) {
	      		//refresh if 3 minutes passed
	      		this.refresh();
	      	}
    	}
    	
    	MainActivity.SendPageView("Haber-Detay/" + mHaberId);
    }
	
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.detay_menu, menu);
	}

    public void refresh() {
   		loadData(true);
    }
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
   		// The drawer is closed for every item, even those passed to the superclass.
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
           case R.id.action_share:
               Functions.Share(mContext, mHaberBaslik, mHaberUrl);
        	   break;
           default:
               return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void loadData(Boolean isRefresh) {
    	
    	// With no connection nothing happens: no dialog, no message, and LastLoadTime keeps its
    	// old value, so the next resume tries again.
    	if (MainActivity.CheckConnection(mContext)) {
    		Date dt = new Date();
    		LastLoadTime = dt.getTime();
    		//load data 
			new AsyncTask<String, Void, Haber>() {
				@Override
				protected void onPreExecute() {	
					mPD = new ProgressDialog(mContext);   
		    	    mPD.setTitle(null);   
		    	    if (isRefresh)
		    	    	mPD.setMessage(getResources().getString(R.string.onRefresh));
		    	    else
		    	    	mPD.setMessage(getResources().getString(R.string.loading));		    	    
		    	    // Not cancelable, so it stays up until onPostExecute or onDestroyView
		    	    // dismisses it.
		    	    mPD.setCancelable(false);   
		    	    mPD.setIndeterminate(true);   
		    	    mPD.show();
				}
				
	            @Override
	            protected Haber doInBackground(String... strings) {
	            	Haber HaberDetay = new Haber();
	            	// Id 0 marks not found: it stays 0 when there is no haberdetay element or when
	            	// fetching, parsing or reading the id throws; a throw after the id is set
	            	// leaves later fields unset.
	            	HaberDetay.setId(0);
	            	
	        		try {
	        		    // For example, id 42 requests "/haberdetay?id=42".
	        		    String xml = Functions.getXML(mContext, "/haberdetay?id=" + Integer.toString(mHaberId));
	        			
	        		    XMLParser parser = new XMLParser();
	        		    Document doc = parser.getDomElement(xml);
	        		    NodeList nl = doc.getElementsByTagName("haberdetay");
	        		    
	        		    if (nl.getLength() > 0) {
	        		    	Element e = (Element) nl.item(0);
	        		    	
	        		    	HaberDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
	        		    	HaberDetay.setBaslik(parser.getCDataValue(e, "baslik"));
	        		    	HaberDetay.setSpot(parser.getCDataValue(e, "spot"));
	        		    	HaberDetay.setDetay(parser.getCDataValue(e, "detay"));
	        		    	HaberDetay.setTarih(parser.getValue(e, "tarih"));
	        		    	HaberDetay.setResim(parser.getValue(e, "resim"));
	        		    	HaberDetay.setUrl(parser.getValue(e, "url"));
	        		    	HaberDetay.setKategoriadi(parser.getCDataValue(e, "kategoriadi"));
	        		    }
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		
	        		return HaberDetay;
	            }
				
				@Override
				protected void onPostExecute(final Haber HaberDetay) {
					super.onPostExecute(HaberDetay);
					// When the fragment is no longer attached, views and resources are left alone
					// and the dialog is left to onDestroyView.
					if (!isAdded()) return;
					
					TextView baslik = (TextView) mView.findViewById(R.id.baslik);
					ImageView resim = (ImageView) mView.findViewById(R.id.resim);
					TextView spot = (TextView) mView.findViewById(R.id.spot);
					TextView kategoriadiveTarih = (TextView) mView.findViewById(R.id.kategoriadiveTarih);
					TextView detay = (TextView) mView.findViewById(R.id.detay);
					
					// On not found only the title changes; the other views keep what they held.
					if (HaberDetay.getId() == 0)
						baslik.setText(getResources().getString(R.string.notfound));
					else {
						mHaberUrl = HaberDetay.getUrl();
						mHaberBaslik = HaberDetay.getBaslik();						
						baslik.setText(HaberDetay.getBaslik());
						// "?w=480" is appended to the image address before ImageLoader fetches it
						// into the ImageView.
						mImageLoader.DisplayImage(HaberDetay.getResim() + "?w=480", resim);
						spot.setText(HaberDetay.getSpot());
						kategoriadiveTarih.setText(HaberDetay.getKategoriadi() + " - " + HaberDetay.getTarih());
						Functions.BBCodeTextView(mContext, detay, HaberDetay.getDetay());
					}
					
	    			if (mPD != null)
	    	    		mPD.dismiss();
				}
				
	        }.execute();
    	}
    }
}
