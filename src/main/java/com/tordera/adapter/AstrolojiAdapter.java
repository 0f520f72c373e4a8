/*
 * Binds each Astroloji item to a grid cell and fills the cell's image with the item's bitmap and
 * its text with the date range. A recycled cell is reused as it is, and only a missing one is
 * inflated from layoutId.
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
import com.tordera.model.Astroloji;

import java.util.ArrayList;

/**
 * Grid cells of the signs: the sign's bitmap and its date range.
 */
public class AstrolojiAdapter extends ArrayAdapter<Astroloji>{
	private ArrayList<Astroloji> itemList;
	private Context ctx;
	private int layoutId;

	public AstrolojiAdapter(Context ctx, int layoutId, ArrayList<Astroloji> itemList)
	{
		super(ctx, layoutId, itemList);
		this.itemList = itemList;
		this.ctx = ctx;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = convertView;

		if (result == null)
		{
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the grid adds the returned view itself.
			result = inflater.inflate(layoutId, parent, false);
		}

		ImageView resim = (ImageView) result.findViewById(R.id.resim);
		TextView tarihler = (TextView) result.findViewById(R.id.tarihler);

		// position indexes itemList directly, and the count comes from ArrayAdapter's view of that
		// same list, so the two cannot disagree.
		Astroloji AstrolojiDetay = itemList.get(position);

		resim.setImageBitmap(AstrolojiDetay.getResim());
		tarihler.setText(AstrolojiDetay.getTarihler());

		return result;
	}
}
