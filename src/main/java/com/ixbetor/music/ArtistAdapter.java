/*
 * Feeds a list of Artist objects into a list view, one row per artist showing an icon and the
 * name. Tapping a row shades it light gray and passes a track-list request address, built from the
 * artist's id, to the hosting MainActivity to start playback.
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

public class ArtistAdapter extends BaseAdapter 
{
	
	Context context;
	List<Artist> rowItem;
	
	ArtistAdapter(Context context, List<Artist> rowItem) 
	{
		Log.i("sssr", "ArtistAdapter");
		this.context = context;
		this.rowItem = rowItem;
	}
	
	public int getCount() 
	{
		return rowItem.size();
	}
 
	public Artist getItem(int position)
	{
		return rowItem.get(position);
	}
 
	public long getItemId(int position) 
	{
		// indexOf compares with equals, which Artist does not override, so this finds the first
		// occurrence of that same object. The result equals position unless the same object also
		// appears earlier in the list.
		return rowItem.indexOf(getItem(position));
	}
 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
			if (convertView == null) 
			{
	            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(R.layout.artist, null);
			}
		
		final Artist art = getItem(position);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.artistname);
		
		ImageView imgplaylist=(ImageView)   convertView.findViewById(R.id.imgartist);
		
		// Positions 0 through 9 all get the same artist icon. From position 10 on, the image stays
		// as the inflated layout or a recycled row left it.
		if(position ==0 || position==5)
		{
			imgplaylist.setImageResource(R.drawable.ic_artist_icon);
		}
		if(position ==1|| position==6)
		{
			imgplaylist.setImageResource(R.drawable.ic_artist_icon );
		}
		if(position ==2|| position==7)
		{
			imgplaylist.setImageResource(R.drawable.ic_artist_icon );
		}
		if(position ==3|| position==8)
		{
			imgplaylist.setImageResource(R.drawable.ic_artist_icon);
		}
		if(position ==4|| position==9)
		{
			imgplaylist.setImageResource(R.drawable.ic_artist_icon );
		}
		 
		Artist row_pos = rowItem.get(position);
 
		txtTitle.setText(row_pos.getName());
		
		convertView.setOnClickListener(new View.OnClickListener() 
		{
          @Override
          public void onClick(View v) 
          {
				 
	
				 v.setBackgroundColor(Color.LTGRAY);

	  			  // The context must be a MainActivity, or the cast below throws
	  			  // ClassCastException when a row is tapped.
	  			  String itemURL ="http://www.music-service.example/api/Data/GetArtistTrackList/" + Long.toString(art.getArtistId());
	  			  
				  ((MainActivity)context).RunPlayerForUrl(itemURL,null,art);
          }
      });
		
		return convertView;
	}
 
}
