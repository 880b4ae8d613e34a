package com.ixbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Receives the headset and lock-screen media buttons and passes the key event on to the service's
 * ActivityMediaControlReceiver.
 */
public class MediaControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			Log.i("hhr", "MediaControlReceiver " + event);
			Intent forward = new Intent("com.paad.ACTION_MEDIA_BUTTON");
			forward.putExtra(Intent.EXTRA_KEY_EVENT, event);
			context.sendBroadcast(forward);
		}
	}
}
