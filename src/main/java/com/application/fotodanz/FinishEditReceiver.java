/*
 * Closes the EditActivity it was built with whenever a broadcast it is registered for arrives. The
 * context and intent are not inspected.
 */
package com.application.fotodanz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishEditReceiver extends BroadcastReceiver {

    final EditActivity activity;

    /**
     * constructor
     */
    FinishEditReceiver(EditActivity parentActivity) {
        activity = parentActivity;
    }

    /**
     * finish the EditActivity instance when the broadcast arrives
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        activity.finish();
    }
}
