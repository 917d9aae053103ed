/*
 * Reacts to a broadcast by opening the get-bonus screen. If the application already holds a
 * MainActivity, that activity shows it directly. Otherwise MainActivity is started in a new task
 * with extra "b" set to "1".
 */
package org.torrovik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MyReceiver", "onReceive");
        if (MyApplication.getInstance().mainActivity != null) {
            MyApplication.getInstance().mainActivity.showGetBonusFragment();
        } else {
            Intent newIntent = new Intent(MyApplication.getInstance(), MainActivity.class);
            // Starting an activity from a receiver context needs FLAG_ACTIVITY_NEW_TASK.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("b", "1");
            context.startActivity(newIntent);
        }
    }
}
