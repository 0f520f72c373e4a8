/*
 * Binds a list of FotoGaleri records to list rows. Each row is inflated from the layout id given
 * to the constructor and shows the record's baslik and tarih text plus an image. The list passed
 * in is shared with the ArrayAdapter superclass and read directly by getCount, getItem, getItemId
 * and getView. clear empties that same list in place. Images go through one ImageLoader per
 * adapter, built on the application context.
 */
package com.tordera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordera.app.R;
import com.tordera.model.FotoGaleri;
import com.tordera.util.ImageLoader;

import java.util.List;

public class FotoGaleriAdapter extends ArrayAdapter<FotoGaleri>{
	private List<FotoGaleri> itemList;
	private Context ctx;
	private int layoutId;
	private ImageLoader imageLoader;
	
	public FotoGaleriAdapter(Context ctx, final List<FotoGaleri> itemList, int layoutId)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
		imageLoader= new ImageLoader(ctx.getApplicationContext(),140);

	}

	@Override
	public int getCount()
	{
		return itemList.size();
	}
	
	@Override
	public void clear()
	{
		//Note: clear() doesn't work for objects created with this:
		//Arrays.asList(obj1, obj2, obj3, ...);
		itemList.clear();
		// Without this notification the attached list view keeps showing the removed rows until
		// something else makes it redraw.
		this.notifyDataSetChanged();
	}

	@Override
	public FotoGaleri getItem(int i)
	{
		return itemList.get(i);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids come from the model, so the row at position 0 reports its record's getId() rather
		// than 0; a position outside the list throws IndexOutOfBoundsException.
		return itemList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;

		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(layoutId, parent, false);
		}

		TextView baslik = (TextView) result.findViewById(R.id.baslik);
		TextView tarih = (TextView) result.findViewById(R.id.tarih);
		ImageView resim = (ImageView) result.findViewById(R.id.resim);
		
		FotoGaleri FotoGaleriDetay = itemList.get(position);

		baslik.setText(FotoGaleriDetay.getBaslik());
		tarih.setText(FotoGaleriDetay.getTarih());
		resim.setVisibility(View.VISIBLE);
		// The suffix starts with '?', so getResim() is expected to return an address that has no
		// query string yet.
		imageLoader.DisplayImage(FotoGaleriDetay.getResim() + "?w=320", resim);

		return result;
	}
}
