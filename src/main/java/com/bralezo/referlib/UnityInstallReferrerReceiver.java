/*
 * Receives the install-referrer broadcast and hands it to the shared ReferrerReceiver, after
 * InstallReferrerTask has been set up as the callback that runs when parsing finishes.
 */
package com.bralezo.referlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UnityInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            ReferrerReceiver receiver = ReferrerReceiver.getInstance();
            // init must run before onReceive is forwarded, so the callback is registered by the
            // time parsing completes.
            InstallReferrerTask.init(context);
            receiver.onReceive(context, intent);
        }
        catch(Error e){
            ReferLog.error("UnityInstallReferrerReceiver::onReceive : " + e.getMessage());
        }
    }
}
