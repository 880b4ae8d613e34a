/*
 * Stand-in for Google Play services' GoogleApiClient, which is not served here. It keeps the
 * options of each added API (Cast reads its device from them); connect() reports onConnected to the
 * registered callbacks on the main looper, and isConnected() follows connect and disconnect.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

	private final Map<Api<?>, Object> apiOptions;
	private final List<ConnectionCallbacks> callbacks;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Map<Api<?>, Object> apiOptions, List<ConnectionCallbacks> callbacks) {
		this.apiOptions = apiOptions;
		this.callbacks = callbacks;
	}

	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (connecting) {
					connected = true;
					for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
						c.onConnected(null);
					}
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The options given with addApi, for the stand-in APIs. */
	@SuppressWarnings("unchecked")
	public <O> O getApiOptions(Api<O> api) {
		return (O) apiOptions.get(api);
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Map<Api<?>, Object> apiOptions = new HashMap<Api<?>, Object>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public <O> Builder addApi(Api<O> api, O options) {
			apiOptions.put(api, options);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(apiOptions, callbacks);
		}
	}
}
