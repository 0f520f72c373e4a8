/*
 * Binds Yazar records to list rows. Each row shows an id, kose, baslik and tarih text and an
 * image, and rows are recycled when the list view offers one. The list passed in is shared with
 * the ArrayAdapter superclass and emptied in place by clear, and images load through an
 * ImageLoader built on the application context.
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
import com.tordera.model.Yazar;
import com.tordera.util.ImageLoader;

import java.util.List;

public class YazarAdapter extends ArrayAdapter<Yazar>{
	private List<Yazar> itemList;
	private Context ctx;
	private int layoutId;
	private ImageLoader imageLoader;

	public YazarAdapter(Context ctx, final List<Yazar> itemList, int layoutId)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
		imageLoader= new ImageLoader(ctx.getApplicationContext(),75);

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
		this.notifyDataSetChanged();
	}

	@Override
	public Yazar getItem(int i)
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
		View result = convertView;

		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			result = inflater.inflate(layoutId, parent, false);
		}

		// Besides baslik, tarih and resim, the row layout must hold id and kose views; a missing
		// one makes findViewById return null and its setText below throw.
		TextView id = (TextView) result.findViewById(R.id.id);
		TextView kose = (TextView) result.findViewById(R.id.kose);
		TextView baslik = (TextView) result.findViewById(R.id.baslik);
		TextView tarih = (TextView) result.findViewById(R.id.tarih);
		ImageView resim = (ImageView) result.findViewById(R.id.resim);
		
		Yazar YazarDetay = itemList.get(position);

		// The int is turned into a String first, because setText(int) would treat the number as a
		// string resource id.
		id.setText(Integer.toString(YazarDetay.getYaziId()));
		kose.setText(YazarDetay.getKoseVeYazarAdi());
		baslik.setText(YazarDetay.getBaslik());
		// Only the first ten characters of the date are shown, so getTarih() must return at least
		// ten characters or substring throws StringIndexOutOfBoundsException.
		tarih.setText(YazarDetay.getTarih().substring(0,10));
		resim.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(YazarDetay.getResim() + "?w=90", resim);

		return result;
	}
}
