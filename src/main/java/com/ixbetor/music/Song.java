/*
 * Plain data holder for a track: ids, titles, artist, paths, image URLs, flags and text, set
 * through the constructors or setters and read back through the getters, with no checks or derived
 * values.
 */
package com.ixbetor.music;

public class Song{

	private  long id;
	private String title;
	private String artist;
	private String TrackPath;
	/**
	 * Base that TrackPath is presumably resolved against by callers.
	 */
	private String ServerRoot; //string http://somewhere
	private String CustomTitle;
	/**
	 * Separate from title: set only by the full constructor, and no getter or setter reads or
	 * writes it.
	 */
	private String Title;
	private long TrackId;
	private long CollectionId;
	/**
	 * Set by both constructors.
	 */
	private long position;
	private long ArtistId;
	private String ImageUrl;
	private String ArtistName;
	/**
	 * Defaults to false, so the artist name shows unless a caller sets this.
	 */
	private boolean DontDisplayArtistName;
	private String ImageUrlArtist;
	private long AlbumId;
	private boolean IsSingle;
	private String Description;
	private String Lyrics;
	private String MetaTitle;

	public Song(){}

	/**
	 * songtitle goes to title and songTitle to Title. Artist id, image URLs, album, single flag,
	 * description, lyrics and meta title keep their defaults.
	 */
	public Song(long songID, String songtitle, String songArtist, String songTrackPath, String songServerRoot, String songTitle, String songCustomTitle, long songTrackId, long songCollectionId, long Position) {
		setId(songID);
		setTitle(songtitle);
		setArtist(songArtist);
		setTrackPath(songTrackPath);
		setServerRoot(songServerRoot);

		this.Title = songTitle;
		setCustomTitle(songCustomTitle);
		setTrackId(songTrackId);
		setCollectionId(songCollectionId);
		setPosition(Position);
	}
	
	/**
	 * Only id, title, artist and position are set; other strings stay null, numeric ids zero and
	 * flags false.
	 */
	public Song(long thisId, String thisTitle, String thisArtist, long Position) {	

		setId(thisId);
		setTitle(thisTitle);
		setArtist(thisArtist);

		setPosition(Position);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTrackPath() {
		return TrackPath;
	}

	public void setTrackPath(String trackPath) {
		TrackPath = trackPath;
	}

	public String getServerRoot() {
		return ServerRoot;
	}

	public void setServerRoot(String serverRoot) {
		ServerRoot = serverRoot;
	}

	public String getCustomTitle() {
		return CustomTitle;
	}

	public void setCustomTitle(String customTitle) {
		CustomTitle = customTitle;
	}

	public long getTrackId() {
		return TrackId;
	}

	public void setTrackId(long trackId) {
		TrackId = trackId;
	}

	public long getCollectionId() {
		return CollectionId;
	}

	public void setCollectionId(long collectionId) {
		CollectionId = collectionId;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getArtistId() {
		return ArtistId;
	}

	public void setArtistId(long artistId) {
		ArtistId = artistId;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getArtistName() {
		return ArtistName;
	}

	public void setArtistName(String artistName) {
		ArtistName = artistName;
	}

	/**
	 * Getter for DontDisplayArtistName, named in the is-prefix style for booleans.
	 */
	public boolean isDontDisplayArtistName() {
		return DontDisplayArtistName;
	}

	public void setDontDisplayArtistName(boolean dontDisplayArtistName) {
		DontDisplayArtistName = dontDisplayArtistName;
	}

	public String getImageUrlArtist() {
		return ImageUrlArtist;
	}

	public void setImageUrlArtist(String imageUrlArtist) {
		ImageUrlArtist = imageUrlArtist;
	}

	public long getAlbumId() {
		return AlbumId;
	}

	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}

	/**
	 * Returns IsSingle; the doubled prefix comes from the field name.
	 */
	public boolean isIsSingle() {
		return IsSingle;
	}

	public void setIsSingle(boolean isSingle) {
		IsSingle = isSingle;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getLyrics() {
		return Lyrics;
	}

	public void setLyrics(String lyrics) {
		Lyrics = lyrics;
	}

	public String getMetaTitle() {
		return MetaTitle;
	}

	public void setMetaTitle(String metaTitle) {
		MetaTitle = metaTitle;
	}
	
}
