// Stand-in for the Baidu push SDK's PushMessageReceiver (com.baidu.android.pushservice), the base of the app's
// receiver of push results and messages. The SDK is not served and its push service can't be reached here:
// PushManager (the stand-in beside this one) hands its results to the receivers the manifest declares, as intents
// that onReceive turns into these callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (ACTION_BIND.equals(action)) {
            onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), "",
                    intent.getStringExtra(EXTRA_CHANNEL_ID), "");
        } else if (ACTION_UNBIND.equals(action)) {
            onUnbind(context, errorCode, "");
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId,
                                String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
                                   String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);
}
