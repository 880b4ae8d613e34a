/*
 * Stand-in for Google Play services' cast MediaInfo: the content id (its address), its metadata,
 * and the duration that the receiver reports once it has loaded it.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private MediaMetadata metadata;
	private long streamDuration;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public long getStreamDuration() {
		return streamDuration;
	}

	void setStreamDuration(long streamDuration) {
		this.streamDuration = streamDuration;
	}

	public MediaMetadata getMetadata() {
		return metadata;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			return this;
		}

		public Builder setStreamType(int streamType) {
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
