/*
 * Adapts a list of Song objects to list rows, one row per song in list order, with each item id
 * equal to its position.
 */
package com.ixbetor.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Track rows: the song's title and, unless the song hides it, its artist's name.
 */
public class SongAdapter extends BaseAdapter 
{
	
	Context context;
	List<Song> rowItem;
	
	/**
	 * The list is held, not copied, so a change the caller makes to it shows the next time the
	 * rows are drawn.
	 */
	SongAdapter(Context context, List<Song> rowItem) 
	{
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
		return position;
	}
 
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A row is inflated only when there is none to recycle.
		if (convertView == null) 
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.song, null);
		}
		
		Song song = rowItem.get(position);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.song_title);
		TextView txtArtist = (TextView) convertView.findViewById(R.id.song_artist);
		
		txtTitle.setText(song.getCustomTitle());
		// The artist is set to an empty string rather than left alone, since a recycled row may
		// still hold another song's artist.
		txtArtist.setText(song.isDontDisplayArtistName() ? "" : song.getArtistName());
 
		return convertView;
	}
 
}
