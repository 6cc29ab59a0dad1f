/*
 * Feeds a grid with one image per entry of a SparseIntArray of drawable resource ids, inflating
 * the layout passed as view for each cell. getView keeps the grid_image ImageView in an Item
 * stored as the cell's tag, so a recycled cell skips the id lookup.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridAdapter extends BaseAdapter {
	static class Item {
		public ImageView image;
	}
	private Context context;
	private LayoutInflater inflater;
	private SparseIntArray data;
	private int view;
	
	public GridAdapter(Context c, SparseIntArray icons,int view) {
		context = c;
		data = icons;
		this.view = view;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item items;
		if (convertView == null) {
			convertView = inflater.inflate(view, null);
			items = new Item();
			items.image = (ImageView) convertView.findViewById(context.getResources().getIdentifier("grid_image", "id", context.getPackageName()));
			convertView.setTag(items);
		} else {
			items = (Item) convertView.getTag();
		}
		// data.get treats position as a key, not an index, so the icons must be keyed 0 to
		// size()-1. A missing key gives 0, which is not a valid resource id.
		items.image.setImageDrawable(context.getResources().getDrawable(data.get(position)));
		return convertView;
	}

}
