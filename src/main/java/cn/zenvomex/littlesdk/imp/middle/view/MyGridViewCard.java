/*
 * Adapter that shows each label in a SparseArray as a TextView from a layout the caller supplies.
 * Its background drawable id comes from a parallel SparseIntArray. Row views are inflated once,
 * and their label view is cached in an Item tag.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MyGridViewCard extends BaseAdapter {
	static class Item {
		public TextView button;
	}
	private SparseArray<String> data;
	private SparseIntArray colorArray;
	private Context context;
	private LayoutInflater inflater;
	private int view;
	public MyGridViewCard(Context context, SparseArray<String> dataArray,SparseIntArray colorArray,int view) {
		 
		this.data = dataArray; 
		this.inflater = LayoutInflater.from(context); 
		this.colorArray = colorArray; 
		this.view=view;
		this.context=context;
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
		Item items = null;  
        if (convertView == null) {  
        	convertView = inflater.inflate(view, null);  
        	items = new Item();  
        	items.button = (TextView)convertView.findViewById(context.getResources().getIdentifier("cardBtn","id",context.getPackageName()));  
        	convertView.setTag(items);  
        } else {  
        	items = (Item) convertView.getTag();  
        }  
        items.button.setText(data.get(position)); 
        // position is used as a key, so keys must run from 0 to size-1 to match getCount. A
        // missing key gives null text and background 0. The card_type drawable gets black text,
        // and any other id gets green.
        if(colorArray.get(position) == context.getResources().getIdentifier("card_type","drawable",context.getPackageName())){
        	items.button.setTextColor(Color.BLACK);  
        	items.button.setBackgroundResource(colorArray.get(position));
        }else{
        	items.button.setTextColor(Color.GREEN);  
        	items.button.setBackgroundResource(colorArray.get(position));
        }
		return convertView; 
	}


}
