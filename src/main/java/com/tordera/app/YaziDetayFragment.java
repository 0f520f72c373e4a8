/*
 * Shows one article (Yazi), whose id comes from the "id" argument, loaded as XML from
 * "/yazidetay?id=<id>" on a background AsyncTask. onCreateView inflates the layout and starts the
 * first load. onResume reloads when more than 180 seconds have passed since the last load started,
 * and the refresh menu item reloads at once. onPostExecute fills the author image, e-mail and
 * archive button, then either the article text or a not-found title. It also stores the URL and
 * title used by the share action and the author fields passed to the archive page.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordera.model.Yazi;
import com.tordera.util.Functions;
import com.tordera.util.ImageLoader;
import com.tordera.util.XMLParser;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YaziDetayFragment extends Fragment {

	private Context mContext;
	private View mView;
	/**
	 * mUrl and mBaslik are set only when an article was found. Otherwise they keep their earlier
	 * values, which are null before the first successful load.
	 */
	private String mUrl, mBaslik, mYazarAdi, mKoseAdi;
	/**
	 * mId is the requested article id; mYazarId is the author id sent to the archive page.
	 */
	private int mId, mYazarId;
	/**
	 * Lets the first onResume skip the staleness check, because onCreateView has just started a
	 * load.
	 */
	Boolean FirstLoadOK = false;
	private ImageLoader mImageLoader;
	private ProgressDialog mPD;
	long LastLoadTime = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read here so the id is known before onCreateView builds the request. Bundle.getInt
		// returns 0 when "id" is absent.
		mId = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		// The context is taken from the container, so the view must be created with a non-null
		// parent.
		mContext = container.getContext();
		mImageLoader = new ImageLoader(mContext.getApplicationContext(), 90);
		mView = inflater.inflate(R.layout.fragment_yazidetay, container, false);
		// false selects the ordinary loading message rather than the refresh message.
		loadData(false);
		MainActivity.UpdatePageUI(MainActivity.Pages.YAZIDETAY);

		return mView;
	}
	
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
		
		// For example, 200000 ms since the last load gives 200 s, which is over 180, so the
		// article reloads.
		if (!FirstLoadOK) FirstLoadOK = true;
		else {
			Date now = new Date();
			if ((now.getTime() - LastLoadTime) / 1000 > 180) refresh();
		}

		MainActivity.SendPageView("Yazı-Detay/" + mId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.detay_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);

		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.home:
			case R.id.homeAsUp:
				getActivity().onBackPressed();
				break;
			case R.id.action_share:
				// Shares the most recently stored title and URL.
				Functions.Share(mContext, mBaslik, mUrl);
				break;
			case R.id.action_refresh:
				refresh();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	public void refresh() {
	        loadData(true);
	}
	
	public void loadData(final Boolean isRefresh) {
	   if (MainActivity.CheckConnection(mContext)) {
		Date now = new Date();
		// Stamped when the request starts, which is what onResume measures against.
		LastLoadTime = now.getTime();
		
      		new AsyncTask<String, Void, Yazi>(){
	         	@Override
	         	protected void onPreExecute() {
				mPD = new ProgressDialog(mContext);
				mPD.setTitle(null);
				if (isRefresh) mPD.setMessage(getResources().getString(R.string.onRefresh));
				else mPD.setMessage(getResources().getString(R.string.loading));
				mPD.setCancelable(false);
				mPD.setIndeterminate(true);
				mPD.show();
	         	}

	         	@Override
	         	protected Yazi doInBackground(String... strings) {
	         	   Yazi YaziDetay = new Yazi();
	         	   
	         	   // An id of 0 marks "not found". It stays 0 when no element exists or parsing
	         	   // fails before setId.
	         	   YaziDetay.setId(0);  		
	           		try {
		           	   String xml = Functions.getXML(mContext, "/yazidetay?id=" + Integer.toString(mId));
		              	   XMLParser parser = new XMLParser();
		              	   Document doc = parser.getDomElement(xml); 
		      	    
		                   NodeList nl = doc.getElementsByTagName("yazidetay");
		                   // Only the first <yazidetay> element is used.
		                   if (nl.getLength() > 0) {
		                    	Element e = (Element) nl.item(0);
		                    	   	   	   
		                    	YaziDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
		                   	YaziDetay.setTarih(parser.getValue(e, "tarih"));
		                   	YaziDetay.setBaslik(parser.getCDataValue(e, "baslik"));
		                   	YaziDetay.setSpot(parser.getCDataValue(e, "spot"));
		                   	YaziDetay.setDetay(parser.getCDataValue(e, "detay"));
		                   	YaziDetay.setUrl(parser.getValue(e, "url"));
		                   		
		                      	// The nested <yazar> element supplies the author's id, names,
		                      	// e-mail and image.
		                      	Element eYazar = (Element)e.getElementsByTagName("yazar").item(0);
		                       	YaziDetay.setYazarid(Integer.parseInt(parser.getValue(eYazar, "id")));
		                      	YaziDetay.setYazarkoseadi(parser.getCDataValue(eYazar, "koseadi"));
		                       	YaziDetay.setYazaryazaradi(parser.getCDataValue(eYazar, "yazaradi"));
		                       	YaziDetay.setYazaremail(parser.getCDataValue(eYazar, "email"));
		                       	YaziDetay.setYazarresim(parser.getValue(eYazar, "resim"));
		                   }
	            	   } catch (Exception e) {
	            		e.printStackTrace();
	            	   }
	            
	            	   return YaziDetay;
	         	}
	
         		@Override
         		protected void onPostExecute(Yazi YaziDetay) {
         			super.onPostExecute(YaziDetay);
         			// Once the fragment is no longer added, the result is dropped without touching
         			// the views.
         			if (!isAdded()) return;
	
				TextView baslik = (TextView)mView.findViewById(R.id.baslik);
				TextView spot = (TextView)mView.findViewById(R.id.spot);
				TextView tarih = (TextView)mView.findViewById(R.id.tarih);
				TextView detay = (TextView)mView.findViewById(R.id.detay);
				ImageView resim = (ImageView) mView.findViewById(R.id.resim);

				TextView kose = (TextView)mView.findViewById(R.id.kose);
				TextView email = (TextView)mView.findViewById(R.id.email);
					
				// Author image, e-mail and archive button are filled even when the article is not
				// found. For example, an image path "a.jpg" becomes "a.jpg?w=90".
				mImageLoader.DisplayImage(YaziDetay.getYazarresim() + "?w=90", resim);
				email.setText(YaziDetay.getYazaremail());

				// The archive button's listener reads these fields when it is clicked, so a later
				// load changes what it sends.
				mYazarId = YaziDetay.getYazarid();
				mYazarAdi = YaziDetay.getYazaryazaradi();
				mKoseAdi = YaziDetay.getYazarkoseadi();
                
                		Button YaziArsivi = (Button)mView.findViewById(R.id.digeryazilari);
                		YaziArsivi.setOnClickListener(new View.OnClickListener() { 
                    			public void onClick(View v) {
                        			Bundle bundle = new Bundle();
                        			bundle.putInt("YazarId", mYazarId);
                        			bundle.putString("KoseAdi", mKoseAdi);
		                                bundle.putString("YazarAdi", mYazarAdi);
                        			MainActivity.OpenPage(MainActivity.Pages.YAZIARSIVI, bundle);
                    			}
	                	});
                		YaziArsivi.setVisibility(View.VISIBLE);
				
				// For a missing article only the title changes; the other text views keep their
				// earlier contents.
				if (YaziDetay.getId() == 0) baslik.setText(getResources().getString(R.string.notfound));
				else {
					mUrl = YaziDetay.getUrl();
					mBaslik = YaziDetay.getBaslik();
					baslik.setText(YaziDetay.getBaslik());
					spot.setText(YaziDetay.getSpot());
					tarih.setText(YaziDetay.getTarih());
					kose.setText(YaziDetay.getKoseVeYazarAdi());
					// The article body is rendered into the detail view by
					// Functions.BBCodeTextView, not by setText.
					Functions.BBCodeTextView(mContext, detay, YaziDetay.getDetay());
				}
				if (mPD != null) mPD.dismiss();
         		}
      		}.execute();
      	    }
   	}
}
