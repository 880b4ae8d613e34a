/*
 * Feeds a list of Collection objects into a list view, one row per collection showing a playlist
 * icon and the name. For each row it builds, it asks the hosting MainActivity for the current
 * collection and shades the row whose id matches.
 */
package com.ixbetor.music;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CollectionAdapter extends BaseAdapter 
{
	
	Context context;
	List<Collection> rowItem;
	
	CollectionAdapter(Context context, List<Collection> rowItem) 
	{
		Log.i("sssr", "CollectionAdapter");
		this.context = context;
		this.rowItem = rowItem;
	}
 
	public int getCount() 
	{
		return rowItem.size();
	}
 
	public Object getItem(int position)
	{
		return rowItem.get(position);
	}
 
	public long getItemId(int position) 
	{
		// Collection does not override equals, so indexOf finds the first occurrence of the same
		// object. The result matches position unless that object also appears earlier in the list.
		return rowItem.indexOf(getItem(position));
	}
 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
			if (convertView == null) 
			{
	            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(R.layout.playlist, null);
			}
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.playlist_title);
		ImageView imgplaylist=(ImageView)   convertView.findViewById(R.id.imgplaylist);
		
		// Positions 0 through 9 all set the same playlist icon. Later positions keep the image the
		// layout or a recycled row already shows.
		if(position ==0 || position==5)
		{
			imgplaylist.setImageResource(R.drawable.ic_playlist_icon);
		}
		if(position ==1|| position==6)
		{
			imgplaylist.setImageResource(R.drawable.ic_playlist_icon );
		}
		if(position ==2|| position==7)
		{
			imgplaylist.setImageResource(R.drawable.ic_playlist_icon );
		}
		if(position ==3|| position==8)
		{
			imgplaylist.setImageResource(R.drawable.ic_playlist_icon);
		}
		if(position ==4|| position==9)
		{
			imgplaylist.setImageResource(R.drawable.ic_playlist_icon );
		}
		 
		Collection row_pos = rowItem.get(position);
		Collection coll=((MainActivity)context).GetCurrentCollection();
		// With no current collection, the background is not set, so a recycled row keeps the
		// colour it had. The cast above needs context to be a MainActivity.
		if (coll != null)
		{
			if (row_pos.getCollectionId()==coll.getCollectionId())
			{
				convertView.setBackgroundColor(Color.LTGRAY);
			}
			else
				convertView.setBackgroundColor(Color.WHITE);
		}
 
		txtTitle.setText(row_pos.getName());
 
		return convertView;
	}
 
}
