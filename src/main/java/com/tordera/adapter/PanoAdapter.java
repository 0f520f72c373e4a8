/*
 * Fills home page headline rows with a title and a downloaded thumbnail; the date view is hidden.
 * getCount, getItem, clear and getView all use itemList, the list ArrayAdapter was also given, so
 * refills through clear and addAll change what the list shows. Thumbnails load through an
 * ImageLoader that takes the context only for its cache folder.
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
import com.tordera.model.Pano;
import com.tordera.util.ImageLoader;

import java.util.List;

/**
 * Home page headline rows; ArrayAdapter shares itemList as its backing store. The row id is the
 * refId of the page the headline opens.
 */
public class PanoAdapter extends ArrayAdapter<Pano>{
	private List<Pano> itemList;
	private Context ctx;
	private int layoutId;
	private ImageLoader imageLoader;

	public PanoAdapter(Context ctx, final List<Pano> itemList, int layoutId)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
		// 150 is the least size per side, in pixels, that downloaded images are scaled down to
		// when decoded.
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
		itemList.clear();
		// The list redraws empty at once rather than waiting for the next change.
		this.notifyDataSetChanged();
	}

	@Override
	public Pano getItem(int i)
	{
		return itemList.get(i);
	}

	@Override
	public long getItemId(int position)
	{
		// refId names the target page's item, so two headlines pointing at the same item get the
		// same row id.
		return itemList.get(position).getRefId();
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
		
		Pano PanoDetay = itemList.get(position);

		baslik.setText(PanoDetay.getBaslik());
		// Headlines have no date.
		tarih.setVisibility(View.GONE);
		// Made visible on every bind, whatever a recycled row left behind.
		resim.setVisibility(View.VISIBLE);
		// The whole address, "?w=320" included, is the memory and disk cache key.
		imageLoader.DisplayImage(PanoDetay.getResim() + "?w=320", resim);

		return result;
	}
}
