package com.ixbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns PHONE_STATE and NEW_OUTGOING_CALL broadcasts into the start and end of incoming and
 * outgoing calls, and missed calls. A call rings, is answered (off-hook) and ends (idle); off-hook
 * without ringing first is an outgoing call, and idle straight after ringing is a missed call.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {

	private int lastState = TelephonyManager.CALL_STATE_IDLE;
	private Date callStartTime;
	private boolean isIncoming;
	private String savedNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			return;
		}
		String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		int state = TelephonyManager.CALL_STATE_IDLE;
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		}
		onCallStateChanged(context, state, number);
	}

	protected abstract void onIncomingCallStarted(Context ctx, String number, Date start);

	protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start);

	protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end);

	protected abstract void onMissedCall(Context ctx, String number, Date start);

	private void onCallStateChanged(Context context, int state, String number) {
		if (lastState == state) {
			return;
		}
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				isIncoming = true;
				callStartTime = new Date();
				savedNumber = number;
				onIncomingCallStarted(context, number, callStartTime);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Answering a ringing call keeps it incoming; off-hook from idle is an outgoing call.
				if (lastState != TelephonyManager.CALL_STATE_RINGING) {
					isIncoming = false;
					callStartTime = new Date();
					onOutgoingCallStarted(context, savedNumber, callStartTime);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (lastState == TelephonyManager.CALL_STATE_RINGING) {
					onMissedCall(context, savedNumber, callStartTime);
				} else if (isIncoming) {
					onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
				} else {
					onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
				}
				break;
		}
		lastState = state;
	}
}
