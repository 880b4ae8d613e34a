/*
 * Stand-in for Google Play services' cast MediaStatus: what the receiver reports of its player.
 */
package com.google.android.gms.cast;

public final class MediaStatus {

	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	/**
	 * No buffering state is defined here. The library's MediaStatus also has
	 * PLAYER_STATE_BUFFERING, and idle reasons for interruption and error.
	 */
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_FINISHED = 1;
	public static final int IDLE_REASON_CANCELED = 2;

	private final int playerState;
	private final int idleReason;
	private final MediaInfo mediaInfo;
	private final long streamPosition;

	MediaStatus(int playerState, int idleReason, MediaInfo mediaInfo, long streamPosition) {
		this.playerState = playerState;
		this.idleReason = idleReason;
		this.mediaInfo = mediaInfo;
		this.streamPosition = streamPosition;
	}

	public int getPlayerState() {
		return playerState;
	}

	public int getIdleReason() {
		return idleReason;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public long getStreamPosition() {
		return streamPosition;
	}
}
