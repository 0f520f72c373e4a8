/*
 * Shows a grid of twelve sign entries built locally from drawable icons and fixed date-range
 * strings; tapping position p opens the detail page with id p+1. No data is fetched here. loadData
 * checks the connection, shows a progress dialog, builds the list and adapter, and dismisses the
 * dialog within the same call. The instance is retained across activity recreation, so its timing
 * fields persist while onAttach re-reads the host activity.
 */
package com.tordera.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tordera.adapter.AstrolojiAdapter;
import com.tordera.model.Astroloji;

import java.util.ArrayList;
import java.util.Date;

public class AstrolojiFragment extends Fragment {
    GridView gridView;
    /**
     * The host activity, cast in onAttach. A host of any other type throws ClassCastException.
     */
    ActionBarActivity mContext;
    ProgressDialog mPD;
    View mView;
    /**
     * Makes the first onResume skip a reload, because onCreateView has already loaded.
     */
    Boolean FirstLoadOK = false;
    long  LastLoadTime = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.kategori_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
    public void onResume(){
        super.onResume();
        if (!FirstLoadOK){
            FirstLoadOK = true;
        }else{
            Date now = new Date();
            // Example: a resume 200 s after the last load gives 200, which is more than 180, so
            // the grid is rebuilt. At 180.9 s it truncates to 180 and nothing happens.
            if ((now.getTime()-LastLoadTime)/1000 > 180){
                refresh();
            }
        }
        MainActivity.SendPageView("Astroloji");
    }

    public void refresh()
    {
        loadData(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reassigned on every attach, so after recreation of the retained instance it points at
        // the new activity.
        mContext = (ActionBarActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Fields survive recreation, but onCreateView still runs for the new view and loads again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_astroloji, container, false);
        gridView = (GridView) mView.findViewById(R.id.gridView1);
        MainActivity.UpdatePageUI(MainActivity.Pages.ASTROLOJI);
        loadData(false);
        return mView;
    }

    private void loadData(Boolean isRefresh) {
        // Without a connection, the grid receives no adapter and stays empty until a later load
        // succeeds.
        if (MainActivity.CheckConnection(mContext)){
            Date now = new Date();
            LastLoadTime = now.getTime();
            // The dialog is shown and dismissed in the same main-thread call.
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

            // Order matters: position 0 to 11 becomes ids 1 to 12, which the detail page maps to
            // koc through balik in the same order.
            ArrayList<Astroloji> gridArray = new ArrayList<Astroloji>();

            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_koc),"21 Mar. - 20 Nis."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_boga),"21 Nis. - 21 May."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_ikizler),"22 May. - 22 Haz."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_yengec),"23 Haz. - 22 Tem."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_aslan),"23 Tem. - 22 A\u011fu."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_basak),"23 A\u011fu - 22 Eyl."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_terazi),"23 Eyl. - 22 eki."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_akrep),"23 Eki - 21 Kas."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_yay),"22 Kas. - 21 Ara."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_oglak),"22 Ara. - 21 Oca."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_kova),"22 Oca. - 19 \u015eub."));
            gridArray.add(new Astroloji(BitmapFactory.decodeResource(getResources(), R.drawable.ic_astroloji_balik),"20 \u015eub. - 20 Mar."));

            // A new adapter with freshly decoded bitmaps is built on each load, replacing the
            // previous one.
            AstrolojiAdapter mAstrolojiAdapter = new AstrolojiAdapter(mContext, R.layout.astroloji_list_item, gridArray);

            gridView.setAdapter(mAstrolojiAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                    // The detail page loads from the network, so without a connection the tap does
                    // nothing.
                    if(MainActivity.CheckConnection(mContext)) {
                        // Example: tapping position 0 sends id 1, which the detail page maps to
                        // "koc".
                        int BurcId = position + 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",BurcId);
                        MainActivity.OpenPage(MainActivity.Pages.ASTROLOJIDETAY,bundle);
                    }
                }
            });
            if (mPD!=null){mPD.dismiss();}
        }
    }
}
