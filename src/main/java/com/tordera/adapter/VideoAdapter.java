/*
 * Binds Video records to list rows in the same way as the photo-gallery list. Each row is inflated
 * from the constructor's layout id and gets the baslik and tarih text and an image, loaded through
 * an ImageLoader built on the application context. The list given to the constructor is shared
 * with the ArrayAdapter superclass, read directly by every accessor and emptied in place by clear.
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
import com.tordera.model.Video;
import com.tordera.util.ImageLoader;

import java.util.List;

public class VideoAdapter extends ArrayAdapter<Video>{
	private List<Video> itemList;
	private Context ctx;
	private int layoutId;
	private ImageLoader imageLoader;
	
	public VideoAdapter(Context ctx, final List<Video> itemList, int layoutId)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
		imageLoader= new ImageLoader(ctx.getApplicationContext(),150);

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
		// Without this the list view keeps drawing rows for items that are gone.
		this.notifyDataSetChanged();
	}

	@Override
	public Video getItem(int i)
	{
		return itemList.get(i);
	}

	@Override
	public long getItemId(int position)
	{
		return itemList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A row offered by the list view for recycling is reused and is only inflated when none is
		// offered. Every text field and the image visibility are set again below, so text from the
		// earlier item does not stay.
		View result = convertView;

		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(layoutId, parent, false);
		}

		TextView baslik = (TextView) result.findViewById(R.id.baslik);
		TextView tarih = (TextView) result.findViewById(R.id.tarih);
		ImageView resim = (ImageView) result.findViewById(R.id.resim);
		
		Video VideoDetay = itemList.get(position);

		baslik.setText(VideoDetay.getBaslik());
		tarih.setText(VideoDetay.getTarih());
		resim.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(VideoDetay.getResim() + "?w=320", resim);

		return result;
	}
}
