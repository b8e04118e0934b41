// Stand-in for the Baidu push SDK's PushManager (com.baidu.android.pushservice), which binds the device to the
// push service and stops it. The SDK is not served and the service can't be reached here: startWork binds this
// device at once under a channel id made here (one per run of the app) and reports it to onBind of the receivers
// that the manifest declares; stopWork unbinds (onUnbind). For tests: deliverMessage hands a push message to
// those receivers while bound, deliverBind reports a bind result, isWorking and getChannelId tell the state.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Random;

public final class PushManager {

    private static final String TAG = "PushManager";

    private static String channelId;
    private static String apiKey = "";
    private static boolean working;

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        working = true;
        deliverBind(context, 0);
    }

    public static void stopWork(Context context) {
        if (!working) {
            return;
        }
        working = false;
        deliver(context, new Intent(PushMessageReceiver.ACTION_UNBIND).putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0));
    }

    /** For tests: reports a bind result (0 = bound, with this device's channel id) to the declared receivers. */
    public static void deliverBind(Context context, int errorCode) {
        deliver(context, new Intent(PushMessageReceiver.ACTION_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, errorCode)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, errorCode == 0 ? getChannelId() : ""));
    }

    /**
     * For tests: a push message from the service, handed to the declared receivers' onMessage. A device that
     * is not bound (no startWork, or stopWork since) gets nothing: returns false.
     */
    public static boolean deliverMessage(Context context, String message, String customContent) {
        if (!working) {
            Log.i(TAG, "not bound, message dropped");
            return false;
        }
        deliver(context, new Intent(PushMessageReceiver.ACTION_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        return true;
    }

    public static boolean isWorking() {
        return working;
    }

    /** This device's channel id (digits, made once per run of the app). */
    public static synchronized String getChannelId() {
        if (channelId == null) {
            Random random = new Random();
            StringBuilder id = new StringBuilder().append(1 + random.nextInt(9));
            while (id.length() < 19) {
                id.append(random.nextInt(10));
            }
            channelId = id.toString();
        }
        return channelId;
    }

    /** Calls onReceive of each receiver in the app's manifest that is a PushMessageReceiver. */
    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        ActivityInfo[] receivers = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            receivers = info.receivers;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        boolean delivered = false;
        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                try {
                    Class<?> type = Class.forName(receiver.name, true, context.getClassLoader());
                    if (PushMessageReceiver.class.isAssignableFrom(type)) {
                        ((PushMessageReceiver) type.newInstance()).onReceive(context, intent);
                        delivered = true;
                    }
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "receiver " + receiver.name, e);
                }
            }
        }
        if (!delivered) {
            Log.w(TAG, "no PushMessageReceiver in the manifest: " + intent.getAction() + " dropped");
        }
    }
}
