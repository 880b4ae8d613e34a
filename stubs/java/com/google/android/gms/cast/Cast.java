/*
 * Stand-in for Google Play services' Cast API, which is not served here. Every call goes to the
 * CastDevice that the client's CastOptions name, which is itself the stand-in receiver.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {

	public static final Api<CastOptions> API = new Api<CastOptions>();
	public static final CastApi CastApi = new CastApi();

	static CastDevice deviceOf(GoogleApiClient client) {
		return client.getApiOptions(API).device;
	}

	public static class CastApi {

		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId) {
			// The launch runs on the device at once, before any result callback is set. The
			// library's launch completes later and asynchronously.
			final Status status = new Status(deviceOf(client).launch(applicationId));
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				public Status getStatus() {
					return status;
				}
			});
		}

		public String getApplicationStatus(GoogleApiClient client) {
			return deviceOf(client).getApplicationStatus();
		}

		public void stopApplication(GoogleApiClient client) {
			deviceOf(client).stopApplication();
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
			deviceOf(client).setChannel(namespace, callbacks);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			deviceOf(client).setChannel(namespace, null);
		}

		public double getVolume(GoogleApiClient client) {
			return deviceOf(client).getVolume();
		}

		public void setVolume(GoogleApiClient client, double volume) throws IOException {
			deviceOf(client).setVolume(volume);
		}
	}

	public abstract static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}

		public void onVolumeChanged() {
		}
	}

	public static final class CastOptions {
		final CastDevice device;

		private CastOptions(CastDevice device) {
			this.device = device;
		}

		/**
		 * The listener is dropped here, so this stub never calls any Cast.Listener method. The
		 * library reports status, volume and disconnection to it.
		 */
		public static Builder builder(CastDevice device, Listener listener) {
			return new Builder(device);
		}

		public static final class Builder {
			private final CastDevice device;

			private Builder(CastDevice device) {
				this.device = device;
			}

			public CastOptions build() {
				return new CastOptions(device);
			}
		}
	}

	public interface ApplicationConnectionResult extends Result {
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}
}
