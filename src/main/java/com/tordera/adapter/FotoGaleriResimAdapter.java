/*
 * Supplies the pages of a ViewPager, one per FotoGaleriResim in the list given to the constructor,
 * each with an image and an optional detay text. instantiateItem inflates the fotogaleri_resim
 * layout, fills it, attaches it to the container and returns that same view as the page key.
 * isViewFromObject then matches views to keys by identity, and destroyItem detaches the key again,
 * so the three methods depend on the key being the page view itself.
 */
package com.tordera.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordera.app.R;
import com.tordera.model.FotoGaleriResim;
import com.tordera.util.ImageLoader;

import java.util.List;

public class FotoGaleriResimAdapter extends PagerAdapter {
 
    private Activity _activity; //Parent activity
    private List<FotoGaleriResim> _resimler;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
 
    public FotoGaleriResimAdapter(Activity activity, 
            List<FotoGaleriResim> resimler) {
        this._activity = activity;
        this._resimler = resimler;
        this.imageLoader = new ImageLoader(activity.getApplicationContext(),1280); //Initialize ImageLoader
    }
    @Override
    public int getCount() {
        return this._resimler.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of the fotogaleri_resim layout to be a RelativeLayout; any
        // other root type makes this throw ClassCastException.
        return view == ((RelativeLayout) object);
    }
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
 
        inflater = (LayoutInflater) this._activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        View viewLayout = inflater.inflate(R.layout.fotogaleri_resim, container,
                false);
 
        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay); //ImageView tanimlamasi
        TextView txtDetay = (TextView) viewLayout.findViewById(R.id.detay); //Aciklama tanimlamasi
        
        FotoGaleriResim resim = this._resimler.get(position);
        
        if(resim.getDetay()!="")
        {
            txtDetay.setText(resim.getDetay()); //Aciklama set edilir
            txtDetay.setVisibility(View.VISIBLE); //Aciklama gorunur yapilir
        }
        else
        {
        	txtDetay.setHeight(0); //Aciklama bos ise yukseklik 0 yapilarak gizlenir (java)
        	txtDetay.setVisibility(View.INVISIBLE); //Aciklama gizlenir (layout)
        }

    	//Resim yuklenir
    	imageLoader.DisplayImage(resim.getResim() + "?w=1280", imgDisplay);
 
        // The page has to be attached here, because a ViewPager does not add the object returned
        // from instantiateItem to its hierarchy by itself.
        container.addView(viewLayout);
 
        return viewLayout;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView
        // made there.
        container.removeView((View) object);
 
    }
}
