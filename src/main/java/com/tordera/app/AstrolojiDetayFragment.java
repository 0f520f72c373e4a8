/*
 * Shows the detail page for one sign, chosen by the integer "id" argument. onCreateView builds the
 * tabs and starts loadData, whose AsyncTask maps the id to a path segment and an icon, fetches XML
 * through Functions.getXML and parses the first "burcdetay" element into an Astroloji.
 * onPostExecute fills the views and renders the text for the current mTabIndex. The tab listener
 * and onPostExecute share mAstrolojiDetay and mTabIndex, so whichever runs second decides the text
 * shown. onResume reloads when the last load started more than 180 seconds ago, except on the
 * first resume.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.tordera.model.Astroloji;
import com.tordera.ui.TabControl;
import com.tordera.util.Functions;
import com.tordera.util.ImageLoader;
import com.tordera.util.XMLParser;

import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AstrolojiDetayFragment extends Fragment {
    /**
     * Null until the first load finishes. An id of 0 means the sign was not found or the load
     * failed.
     */
    Astroloji mAstrolojiDetay;
    ImageLoader mImageLoader;
    ProgressDialog mPD;
    /**
     * Sign number read in onAttach: 1 to 12 pick a sign in doInBackground, and any other value
     * falls back to the first one.
     */
    int mId;
    /**
     * Index of the selected tab. It starts at 0 and is written only by the tab listener, and both
     * render switches read it.
     */
    int mTabIndex;
    View mView;
    Context mContext;
    /**
     * Lets the first onResume skip a reload, because onCreateView has just started one.
     */
    Boolean FirstLoadOK = false;
    /**
     * Wall-clock milliseconds at the start of the last load that passed the connection check. It
     * is not set when the load finishes.
     */
    long  LastLoadTime = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs non-null arguments. If the "id" key is absent, getInt gives 0, which takes the
        // default branch in doInBackground.
        mId = getArguments().getInt("id");
    }

    private void initializeTabs()
    {
        // A tab's index is its position in this array. The render switches map 0, 1 and 2 to
        // yorum, burcerkegi and burckadini, and any other index shows yorum.
        final String[] tabMenuData = getActivity().getResources().getStringArray(R.array.astroloji_tab_items);
        TabControl tabWidget = (TabControl) mView.findViewById(R.id.tabs);
        tabWidget.setLayout(R.layout.tabcontrol_layout);
        tabWidget.setOnTabChangedListener(new TabControl.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {

                // The loop only matches index against 0..length-1, so an index outside the array
                // renders nothing and leaves mTabIndex unchanged.
                for (int i = 0; i < tabMenuData.length; i++) {
                    if (index==i){
                        mTabIndex = index;
                        TextView detay = (TextView) mView.findViewById(R.id.detay);

                        // The detail may not have arrived yet. In that case onPostExecute later
                        // renders the text for whatever mTabIndex holds by then. A sign that was
                        // not found (id 0) has no text to render.
                        if (mAstrolojiDetay!=null && mAstrolojiDetay.getId()!=0){
                            switch (mTabIndex) {
                                case 0:Functions.BBCodeTextView(mContext,detay,mAstrolojiDetay.getYorum());break;
                                case 1:Functions.BBCodeTextView(mContext,detay,mAstrolojiDetay.getBurcerkegi());break;
                                case 2:Functions.BBCodeTextView(mContext,detay,mAstrolojiDetay.getBurckadini());break;
                                default:Functions.BBCodeTextView(mContext,detay,mAstrolojiDetay.getYorum());break;
                            }
                        }
                    }
                }
            }
        });
        // The listener is registered before tabs are added, so if selectTab reports a change, the
        // listener receives it.
        int TempIndex = 0;
        for (String data : tabMenuData) {

            tabWidget.addTab(data);

            // Selects the tab matching mTabIndex as it is added. With the starting value 0, the
            // first tab is selected.
            if (TempIndex== mTabIndex || (TempIndex==0 && mTabIndex==-1)) {
                tabWidget.selectTab(TempIndex);
            }
            TempIndex = TempIndex + 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Assumes container is non-null; a null container would throw here.
        mContext = container.getContext();
        mImageLoader = new ImageLoader(mContext.getApplicationContext(), 90);
        mView = inflater.inflate(R.layout.fragment_astrolojidetay, container, false);
        // Tabs are set up before the load starts, so the detail view exists when onPostExecute
        // writes to it.
        initializeTabs();
        loadData(false);
        MainActivity.UpdatePageUI(MainActivity.Pages.ASTROLOJIDETAY);
        return mView;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.astroloji_detay_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the drawer before handling any item, including ones passed to super.
        MainActivity.mDrawerLayout.closeDrawer(MainActivity.mDrawerList);
        switch (item.getItemId()) {
            case android.R.id.home:getActivity().onBackPressed();break;
            case R.id.home:getActivity().onBackPressed();break;
            case R.id.homeAsUp:getActivity().onBackPressed();break;
            case R.id.action_refresh:refresh();break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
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
        if (!FirstLoadOK){
            FirstLoadOK = true;
        }else{
            Date now = new Date();
            // Integer division truncates. A load started 180999 ms earlier gives 180 and no
            // reload, while 181000 ms gives 181 and triggers refresh.
            if ((now.getTime()-LastLoadTime)/1000 > 180){
                refresh();
            }
        }
        MainActivity.SendPageView("Astroloji-Detay/" + mId);
    }

    public void refresh()
    {
        loadData(true);
    }

    public void loadData(final Boolean isRefresh)
    {
        // Without a connection nothing happens and LastLoadTime keeps its old value, so a later
        // onResume can retry.
        if (MainActivity.CheckConnection(mContext)){
            Date now = new Date();
            LastLoadTime = now.getTime();
            new AsyncTask<String, Void, Astroloji>(){
                @Override
                protected void onPreExecute() {
                    // The message depends on isRefresh. The dialog cannot be cancelled, so it
                    // stays until onPostExecute or onDestroyView dismisses it.
                    mPD = new ProgressDialog(mContext);
                    mPD.setTitle(null);
                    if (isRefresh){
                        mPD.setMessage(getResources().getString(R.string.onRefresh));
                    }else{
                        mPD.setMessage(getResources().getString(R.string.loading));
                    }
                    mPD.setCancelable(false);
                    mPD.setIndeterminate(true);
                    mPD.show();
                }
                @Override
                protected Astroloji doInBackground(String... strings) {
                    Astroloji AstrolojiDetay = new Astroloji();
                    // Id 0 is the not-found marker. It stays 0 if no element is found or any step
                    // below throws.
                    AstrolojiDetay.setId(0);
                    try {
                        String burc = "koc";
                        Bitmap bm;
                        // Example: mId 3 sets burc to "ikizler", so the request path is
                        // "/burc/ikizler".
                        switch (mId){
                            case 1:  burc="koc";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_koc); break;
                            case 2: burc="boga";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_boga);break;
                            case 3:  burc="ikizler";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_ikizler);break;
                            case 4: burc="yengec";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_yengec);break;
                            case 5:  burc="aslan";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_aslan);break;
                            case 6:  burc="basak";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_basak);break;
                            case 7:  burc="terazi";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_terazi);break;
                            case 8:  burc="akrep";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_akrep);break;
                            case 9:  burc="yay";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_yay);break;
                            case 10: burc="oglak";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_oglak);break;
                            case 11: burc="kova";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_kova);break;
                            case 12: burc="balik";bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_balik);break;
                            // Here burc keeps its initial "koc", so an unknown id loads the first
                            // sign.
                            default:  bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_astroloji_koc); break;
                        }
                        String xml = Functions.getXML(mContext,"/burc/" + burc);
                        XMLParser parser = new XMLParser();
                        NodeList nl = parser.getDomElement(xml).getElementsByTagName("burcdetay");
                        // Only the first matching element is used, and any others are ignored.
                        if (nl.getLength()>0) {
                            Element e = (Element) nl.item(0);
                            // If the id text is not numeric, parseInt throws before setId runs, so
                            // the result keeps id 0 and is shown as not found.
                            AstrolojiDetay.setId(Integer.parseInt(parser.getValue(e, "id")));
                            AstrolojiDetay.setAd(parser.getValue(e, "ad"));
                            AstrolojiDetay.setTarihler(parser.getValue(e, "tarihler"));
                            AstrolojiDetay.setYorum(parser.getCDataValue(e, "yorum"));
                            AstrolojiDetay.setBurckadini(parser.getCDataValue(e, "burckadini"));
                            AstrolojiDetay.setBurcerkegi(parser.getCDataValue(e, "burcerkegi"));
                            AstrolojiDetay.setResim(bm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return AstrolojiDetay;
                }

                @Override
                protected void onPostExecute(Astroloji AstrolojiDetay) {
                    super.onPostExecute(AstrolojiDetay);
                    // If the fragment is no longer attached, no views are touched.
                    if (!isAdded()) return;
                    // Stored even when not found; later tab changes then leave the text as it is.
                    mAstrolojiDetay=AstrolojiDetay;
                    TextView ad =(TextView) mView.findViewById(R.id.ad);
                    TextView tarihler=(TextView) mView.findViewById(R.id.tarihler);
                    ImageView resim=(ImageView) mView.findViewById(R.id.resim);
                    TextView detay=(TextView) mView.findViewById(R.id.detay);
                    // On not found, only the name field changes. The image, dates and detail keep
                    // whatever they showed before.
                    if (AstrolojiDetay.getId()==0){
                        ad.setText(getResources().getString(R.string.notfound));
                    }else{
                        resim.setImageBitmap(AstrolojiDetay.getResim());
                        ad.setText(AstrolojiDetay.getAd());
                        tarihler.setText(AstrolojiDetay.getTarihler());
                        // mTabIndex is read now, so a tab chosen while loading decides which text
                        // appears.
                        switch (mTabIndex) {
                            case 0:Functions.BBCodeTextView(mContext, detay,mAstrolojiDetay.getYorum());break;
                            case 1:Functions.BBCodeTextView(mContext, detay,mAstrolojiDetay.getBurcerkegi());break;
                            case 2:Functions.BBCodeTextView(mContext, detay,mAstrolojiDetay.getBurckadini());break;
                            default:Functions.BBCodeTextView(mContext, detay,mAstrolojiDetay.getYorum());break;
                        }
                    }
                    // Null-checked because mPD is only assigned inside onPreExecute.
                    if (mPD!=null){mPD.dismiss();}
                }
            }.execute();
        }
    }

}
