/*
 * Fills rows of an author's writings with a title and a date, and has no images. Every count,
 * lookup and clear goes through itemList, which ArrayAdapter was also given. Clearing and
 * refilling the adapter, as the endless list does, therefore changes the single store the list
 * view reads.
 */
package com.tordera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordera.app.R;
import com.tordera.model.Yazi;

import java.util.List;

/**
 * Rows of an author's writings; ArrayAdapter shares itemList as its backing store. The row id is
 * the writing's id.
 */
public class YaziAdapter extends ArrayAdapter<Yazi>{
	private List<Yazi> itemList;
	private Context ctx;
	private int layoutId;

	public YaziAdapter(Context ctx, final List<Yazi> itemList, int layoutId)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount()
	{
		// The size of the shared list, so rows added to it directly show after the next notify.
		return itemList.size();
	}
	
	@Override
	public void clear()
	{
		// Notifying right away redraws the list empty.
		itemList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public Yazi getItem(int i)
	{
		return itemList.get(i);
	}

	@Override
	public long getItemId(int position)
	{
		// Item clicks receive this id, which the writing's detail page is opened with.
		return itemList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;

		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only a row with no recycled view is inflated; attachToRoot is false because the list
			// attaches it.
			result = inflater.inflate(layoutId, parent, false);
		}

		TextView baslik = (TextView) result.findViewById(R.id.baslik);
		TextView tarih = (TextView) result.findViewById(R.id.tarih);
		
		// position must be below itemList.size(), which getCount guarantees while the list is not
		// changed off the main thread.
		Yazi YaziDetay = itemList.get(position);

		baslik.setText(YaziDetay.getBaslik());
		tarih.setText(YaziDetay.getTarih());

		return result;
	}
}
