/*
 * Stand-in for Google Play services' RemoteMediaPlayer: it sends load, play and pause to the
 * stand-in receiver (the client's CastDevice), and takes the receiver's status from the messages it
 * gets once it is registered with Cast.CastApi.setMessageReceivedCallbacks.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

	private MediaStatus mediaStatus;
	private OnStatusUpdatedListener statusListener;
	private OnMetadataUpdatedListener metadataListener;

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo media, boolean autoplay) {
		Cast.deviceOf(client).load(media, autoplay);
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			public Status getStatus() {
				// The result is always a success here. The library's result reflects the
				// receiver's answer, which can fail.
				return new Status(true);
			}
		});
	}

	public void play(GoogleApiClient client) {
		Cast.deviceOf(client).play();
	}

	public void pause(GoogleApiClient client) {
		Cast.deviceOf(client).pause();
	}

	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	public MediaInfo getMediaInfo() {
		return mediaStatus == null ? null : mediaStatus.getMediaInfo();
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
		MediaInfo before = getMediaInfo();
		// The message text is ignored and the status is read straight from the device. The library
		// parses the status from the message's JSON.
		mediaStatus = castDevice.getStatus();
		if (statusListener != null) {
			statusListener.onStatusUpdated();
		}
		if (metadataListener != null && before != getMediaInfo()) {
			metadataListener.onMetadataUpdated();
		}
	}

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public interface MediaChannelResult extends Result {
	}
}
