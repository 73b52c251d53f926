/*
 * Broadcast receiver for alarm reminders; its onReceive takes no action on the incoming intent.
 */
package com.ixvitec.icare.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟提醒receiver
 * 
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
