// Stand-in for the Xiaomi push SDK (a push server): keeps the aliases, user accounts and topics the app sets
// (read back with getAllAlias/getAllUserAccount/getAllTopic) and the ids of messages reported clicked;
// deliverPassThroughMessage sends a message a run makes to the app's receivers.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static final Set<String> userAccounts = new LinkedHashSet<String>();
    private static final Set<String> topics = new LinkedHashSet<String>();
    private static final List<String> clickedMessageIds = new ArrayList<String>();

    /**
     * Does nothing; the Xiaomi SDK registers with its push service and reports the result to the
     * receiver.
     */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        // Applies at once; the Xiaomi SDK confirms it later through onCommandResult.
        aliases.add(alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        userAccounts.add(userAccount);
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        userAccounts.remove(userAccount);
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<String>(userAccounts);
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    /** The subscribed topics, as a copy. */
    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<String>(topics);
    }

    public static synchronized void reportMessageClicked(Context context, String messageId) {
        clickedMessageIds.add(messageId);
    }

    public static synchronized List<String> getClickedMessageIds() {
        return new ArrayList<String>(clickedMessageIds);
    }

    /** Forgets everything the app set (for a fresh run). */
    public static synchronized void reset() {
        aliases.clear();
        userAccounts.clear();
        topics.clear();
        clickedMessageIds.clear();
    }

    /**
     * Sends a pass-through message: each PushMessageReceiver subclass that the app's manifest declares as a
     * receiver is made and given the message through onReceive, on the calling thread. Returns how many
     * receivers got it.
     */
    public static int deliverPassThroughMessage(Context context, MiPushMessage message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        int delivered = 0;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) {
                return 0;
            }
            for (ActivityInfo receiver : info.receivers) {
                Class<?> clazz;
                try {
                    clazz = Class.forName(receiver.name, false, context.getClassLoader());
                } catch (ClassNotFoundException e) {
                    // Receiver classes that can't be loaded are skipped, uncounted.
                    continue;
                }
                // Receivers are chosen by class and called directly, not reached by a broadcast
                // matching their intent filters.
                if (PushMessageReceiver.class.isAssignableFrom(clazz)) {
                    // Without an accessible no-argument constructor the loop stops with
                    // IllegalStateException, after earlier receivers ran.
                    PushMessageReceiver instance = (PushMessageReceiver) clazz.getDeclaredConstructor().newInstance();
                    instance.onReceive(context, intent);
                    delivered++;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("push receiver could not be made", e);
        }
        return delivered;
    }
}
