/*
 * Shows one photo gallery, chosen by the integer "id" argument, as swipeable pages in a ViewPager
 * with the gallery title above them. onCreateView inflates the layout and calls loadData. If a
 * connection is present, loadData records the start time and fetches the gallery XML on a
 * background thread. It fills mListData and stores the title and share link in mBaslik and mUrl,
 * then sets the title and pager adapter on the UI thread. The refresh menu item, and any resume
 * more than 180 seconds after the last load, repeat the load with a refresh message in the
 * progress dialog.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordera.adapter.FotoGaleriResimAdapter;
import com.tordera.model.FotoGaleriResim;
import com.tordera.util.Functions;
import com.tordera.util.ImageLoader;
import com.tordera.util.XMLParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FotoGaleriDetayFragment extends Fragment {

    ViewPager mViewPager;
    View mView;
    ProgressDialog mPD;
    List<FotoGaleriResim> mListData;
    Context mContext;
    int mId;
    String mBaslik,mUrl;
    Boolean FirstLoadOK = false;
    long LastLoadTime = 0;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The id is read at attach time, so the arguments must already hold an "id" int; it is
        // used in the request path and in the page-view name.
        mId = getArguments().getInt("id");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detay_menu, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to this activity's window. A load that ends after the view is
        // gone changes nothing.
        if (mPD != null) mPD.dismiss();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume follows onCreateView, which has just started a load, so only later
        // resumes check how old the data is.
        if(FirstLoadOK == false){
            FirstLoadOK = true;
        }else{
            Date now = new Date();
            // Elapsed milliseconds are cut down to whole seconds; e.g. 181,500 ms elapsed gives
            // 181, which refreshes, while 180,999 ms gives 180, which does not.
            if( (now.getTime() - LastLoadTime) / 1000 > 180){ // 3 Dakika
                refresh();
            }
        }
        MainActivity.SendPageView("FotoGaleri-Detay/" + mId);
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
            case R.id.action_share:
                // mBaslik and mUrl are set only after a load has parsed the gallery element; until
                // then they are still null.
                Functions.Share(mContext,mBaslik,mUrl);
                break;
            default: RetVal =  super.onOptionsItemSelected(item);break;
        }
        return RetVal;
    }

    public void refresh(){
        loadData(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        MainActivity.UpdatePageUI(MainActivity.Pages.ANASAYFA);
        mContext = container.getContext();
        mView = inflater.inflate(R.layout.fragment_fotogaleridetay, container, false);
        mViewPager = (ViewPager) mView.findViewById(R.id.pager);
        MainActivity.UpdatePageUI(MainActivity.Pages.FOTODETAY);
        loadData(false);
        return mView;
    }

    public void loadData(final Boolean isRefresh) {
        if(MainActivity.CheckConnection(mContext)) {
            Date now = new Date();
            // The timestamp is taken when the load starts, not when it ends, and onResume measures
            // the data's age from it.
            LastLoadTime = now.getTime();
            mListData = null;
            // Each load gets a new list, and doInBackground appends to whatever mListData holds
            // when it runs.
            mListData = new ArrayList<FotoGaleriResim>();

            new AsyncTask<String, Void, List<FotoGaleriResim>>() {
                @Override
                protected void onPreExecute() {
                    mPD = new ProgressDialog(mContext);
                    mPD.setTitle(null);
                    if (isRefresh)
                        mPD.setMessage(getResources().getString(R.string.onRefresh));
                    else
                        mPD.setMessage(getResources().getString(R.string.loading));

                    // Not cancelable, so the dialog stays until onPostExecute or onDestroyView
                    // dismisses it.
                    mPD.setCancelable(false);
                    mPD.setIndeterminate(true);
                    mPD.show();
                }

                @Override
                protected List<FotoGaleriResim> doInBackground(String... strings) {
                    try {
                        String xml = Functions.getXML(mContext,"/fotogaleridetay?id=" + Integer.toString(mId));
                        XMLParser parser = new XMLParser();
                        Document doc = parser.getDomElement(xml);
                        FotoGaleriResim Resim;

                        // Fotgaleri Detaylarını Al
                        NodeList nlDetay = doc.getElementsByTagName("fotogaleri");
                        // Only the first fotogaleri element is read; if there is none, the title
                        // and link keep their previous values.
                        if (nlDetay.getLength() > 0) {
                            Element eDetay = (Element) nlDetay.item(0);
                            mBaslik = parser.getCDataValue(eDetay, "baslik");
                            mUrl = parser.getCDataValue(eDetay, "url");
                        }

                        // Resimleri al
                        NodeList nl = doc.getElementsByTagName("fotogaleriresim");
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            Resim = new FotoGaleriResim();
                            // A non-numeric id throws, and the catch then ends the loop, so only
                            // the images parsed before it are shown.
                            Resim.setId(Integer.parseInt(parser.getValue(e, "id")));
                            Resim.setDetay(parser.getCDataValue(e, "detay"));
                            Resim.setResim(parser.getValue(e, "resim"));
                            mListData.add(Resim);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is returned even after an exception, possibly empty, so
                    // onPostExecute always gets a non-null list.
                    return mListData;
                }

                protected void onPostExecute(List<FotoGaleriResim> Resimler) {
                    // If the fragment was detached during the load, getResources and the view are
                    // not touched.
                    if (!isAdded()) return;
                    TextView baslik = (TextView) mView.findViewById(R.id.baslik);
                    // An empty list covers both a gallery with no images and a load that failed
                    // before the first image was parsed.
                    if(Resimler.size() == 0){
                        baslik.setText(getResources().getString(R.string.notfound));
                    }else{
                        baslik.setText(mBaslik);
                        FotoGaleriResimAdapter mPagerAdapter = new FotoGaleriResimAdapter(getActivity(), Resimler);
                        mViewPager.setAdapter(mPagerAdapter);
                    }

                    if (mPD != null)
                        mPD.dismiss();
                }
            }.execute();
        }
    }
}
