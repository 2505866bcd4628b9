/*
 * Runs an Android background service that keeps an MQTT client connected to a push server and
 * turns incoming payloads into notifications or in-app broadcasts. Callers send intent actions
 * through the static helpers, and onStartCommand dispatches them to start, stop, keepAlive or
 * reconnect. The started flag is kept both in memory, where it guards start and stop, and in
 * private preferences, so onCreate of a new instance can resume a connection. Connection and stop
 * work are posted to one handler thread, a repeating alarm delivers the keep-alive action, and
 * messageArrived parses each payload and routes it by uxid.
 */
package com.garbedor.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.ui.SplashActivity;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.CrashHandler;
import com.garbedor.hr365.util.Logger;
import com.garbedor.hr365.util.NetworkUtil;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 消息推送服务
 */
public class PushService extends Service implements MqttCallback {


    /**
     * Single zero byte that publishPing sends as the ping body.
     */
    private static final byte[] keepAlivePayload = new byte[]{0x00};

    /**
     * Title used for every notification built in showNotification.
     */
    private static String notificationTitle = "示例应用";

    /**
     * Being static, it keeps counting across service instances in one process. Each notification
     * takes two values, the first as the PendingIntent request code and the second as the
     * notification id: from 0, the request code is 0, the id is 1 and the next notification starts
     * at 2. Distinct request codes keep FLAG_UPDATE_CURRENT from overwriting the extras of an
     * earlier notification's intent.
     */
    private static int notificationId = 0;


    /**
     * startService creates the service first if it is not running, so onCreate runs before
     * keepAlive handles the action.
     */
    public static void actionPing(Context ctx) {
        Intent svc = new Intent(ctx, PushService.class);
        svc.setAction("HR365.DIANMI.KEEP_ALIVE");
        ctx.startService(svc);
    }


    /**
     * A second start is harmless: start returns early while the in-memory flag is set.
     */
    public static void actionStart(Context ctx) {
        Intent svc = new Intent(ctx, PushService.class);
        svc.setAction("HR365.DIANMI.START");
        ctx.startService(svc);
    }


    /**
     * Stop also goes through startService, so a service that isn't running is created first and
     * onCreate may reconnect from the persisted flag before stop runs.
     */
    public static void actionStop(Context ctx) {
        Intent svc = new Intent(ctx, PushService.class);
        svc.setAction("HR365.DIANMI.STOP");
        ctx.startService(svc);
    }


    /**
     * setStarted writes this and the persisted copy read by isStarted together, but a fresh
     * instance starts with false even while preferences still hold true.
     */
    boolean started;

    /**
     * Bound to the worker thread created in onCreate, so ConnectTask and StopTask run off the
     * thread that calls connect or stop.
     */
    private Handler handler;

    SharedPreferences prefs;

    /**
     * connect replaces it and connectionLost sets it to null; reconnect only connects again while
     * it is null.
     */
    MqttClient mqttClient;

    /**
     * Belongs to the current client, so connect clears it and publishPing looks it up lazily.
     */
    private MqttTopic topic;

    /**
     * Shared by every client made in connect; nothing it holds outlives the process.
     */
    private MemoryPersistence persistence;

    private NotificationManager notificationManager;

    private AlarmManager alarmManager;

    /**
     * Created only in test mode and null otherwise, which logMessage checks before writing.
     */
    private LogWriter logWriter;


    /**
     * Runs from onCreate. If preferences say the service was running, it drops any pending
     * keep-alive alarm and starts again. The new instance's started field is false, so start goes
     * on to connect.
     */
    private void restartService() {
        if (isStarted()) {
            logMessage("处理服务异常中...");
            cancelKeepAlive();
            start();
        }
    }

    /**
     * 显示推送通知
     */
    private void showNotification(PushMessage pushMessage) {

        Logger.log("call showNotification");

        if (pushMessage == null) return;

        // After this line the url always holds at least the scheme prefix, even when the payload
        // had none, so the isEmpty test below never fails.
        pushMessage.setUrl("hr365://" + pushMessage.getUrl());

        AnalyticsEvents.cntPush(this, pushMessage.getUrl());

        // While MainActivity is running, the message goes to it as a broadcast that only holders
        // of its permission receive, and no notification is shown.
        if (AppUtils.isActivityRunning(MainActivity.class, this) && !TextUtils.isEmpty(pushMessage.getUrl())) {

            // 程序在运行中,发Broadcast通知MainActivity自主处理
            Intent intent = new Intent("SHOW_MSG_INFO");
            intent.putExtra("push_msg", pushMessage);
            sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
        } else {

            // NEW_TASK is needed because the activity is started from a service context rather
            // than an activity.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("push_msg", pushMessage);
            // 清除当前TASK里面的所有Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId++,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this);
            builder.setAutoCancel(true);
            // The app's own raw sound plays only when the sound setting is on; otherwise sound is
            // explicitly cleared.
            if (AppConfig2.isOpenSound()) {
                builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify));
            } else {
                builder.setSound(null);
            }

            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));
            builder.setContentTitle(notificationTitle);
            // 设置content内容为description
            builder.setContentText(pushMessage.getMessage());
            // Lets long messages expand beyond the single line of content text.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(pushMessage.getMessage());
            builder.setStyle(bigTextStyle);
            // 设置点击Notification弹出Activity的PendingIntent
            builder.setContentIntent(contentIntent);
            notificationManager.notify(notificationId++, builder.build());
        }
    }


    private void logMessage(String message) {
        logMessage(message, null);
    }

    /**
     * Writes only in test mode. Writer failures are swallowed, so logging never throws into the
     * caller.
     */
    private void logMessage(String message, Throwable e) {
        if (AppConfig2.testMode) {
            if (e != null) {
                Log.e("EXAMPLE-APP-Push", message, e);
            } else {
                Log.i("EXAMPLE-APP-Push", message);
            }

            if (logWriter != null) {
                try {
                    logWriter.println(message);
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }


    /**
     * commit writes synchronously, so the flag is stored before this returns and a later
     * instance's onCreate can see it.
     */
    void setStarted(boolean started) {
        prefs.edit().putBoolean("push_isStarted", started).commit();
        this.started = started;
    }


    /**
     * Each field is copied only when present and not JSON null, leaving PushMessage's defaults
     * otherwise. Any parse or type error returns null, for example invalid JSON or "uxid":"abc",
     * which makes getInt throw, and the caller then drops the message.
     */
    private PushMessage parseMessage(String message) {
        PushMessage msg = new PushMessage();
        try {
            JSONObject jobj = new JSONObject(message);

            if (!jobj.isNull("message")) {
                msg.setMessage(jobj.getString("message"));
            }

            if (!jobj.isNull("uxid")) {
                msg.setUxid(jobj.getInt("uxid"));
            }

            if (!jobj.isNull("ref")) {
                msg.setRef(jobj.getInt("ref"));
            }

            if (!jobj.isNull("url")) {
                msg.setUrl(jobj.getString("url"));
            }

            if (!jobj.isNull("appupdate")) {
                msg.setCheckApp(jobj.getBoolean("appupdate"));
            }

            if (!jobj.isNull("data")) {
                msg.setData(jobj.getString("data"));
            }

        } catch (Exception je) {
            je.printStackTrace();
            msg = null;
        }
        return msg;
    }

    private boolean isStarted() {
        return prefs.getBoolean("push_isStarted", false);
    }


    /**
     * Shares the instance lock with stop, connect, keepAlive and reconnect, so these state changes
     * do not interleave. Any alarm left from an earlier run is cancelled before connecting.
     */
    private synchronized void start() {
        logMessage("启动服务...");
        if (this.started) {
            if (AppConfig2.testMode) {
                logMessage("试图启动【正在运行】的服务 return");
            }
            return;
        }

        if (isKeepAliveScheduled()) {
            cancelKeepAlive();
        }

        this.connect();
    }


    /**
     * The disconnect itself is done by StopTask on the handler thread, and only when a client
     * exists.
     */
    final synchronized void stop() {
        if (!this.started) {
            if (AppConfig2.testMode) {
                logMessage("试图停止【没有运行】的服务 return");
            }
            return;
        }

        if (this.mqttClient != null) {
            this.handler.post(new StopTask(this));
        }
    }


    /**
     * Requires the device id stored under push_topic, which serves as the MQTT client id and, in
     * publishPing, as the ping topic. Without it nothing connects and the started flag is
     * untouched. A failure while creating the client is printed and abandons the attempt.
     */
    private synchronized void connect() {

        logMessage("正在连接...");
        String deviceID = prefs.getString("push_topic", null);
        if (deviceID == null) {
            logMessage("设备id为空");
            return;
        }

        try {
            String url;
            if (AppConfig2.isTestMode()) {
                url = String.format(Locale.US, "tcp://%s:%d", prefs.getString(
                        "push_domain", "apush-dev.example"), 28283);
            } else {
                url = String.format(Locale.US, "tcp://%s:%d", prefs.getString(
                        "push_domain", "apush.example"), 28283);
            }

            System.out.println("====== URL:" + url + " client id:" + deviceID + " ========= deviceId length is :" + deviceID.length());
            this.mqttClient = new MqttClient(url, deviceID, this.persistence);
            // The old topic belonged to the previous client.
            this.topic = null;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.handler.post(new ConnectTask(this));

    }

    /**
     * commit makes the timestamp persist synchronously.
     */
    final void saveLastConnectionTime() {
        prefs.edit().putLong("push_last_connection", System.currentTimeMillis()).commit();
    }


    /**
     * RTC_WAKEUP fires even while the device sleeps. The first trigger is 180000 ms (three
     * minutes) from now, then every three minutes, delivering the keep-alive action to
     * onStartCommand. Request code 0 and the same action make this the PendingIntent that
     * cancelKeepAlive and isKeepAliveScheduled match.
     */
    final void scheduleKeepAlive() {
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction("HR365.DIANMI.KEEP_ALIVE");
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 180000L, 180000L, pending);
    }


    final void cancelKeepAlive() {
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        // 必须与scheduleKeepAlive中的Intent一致才能取消
        intent.setAction("HR365.DIANMI.KEEP_ALIVE");
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        this.alarmManager.cancel(pending);
    }


    /**
     * Does nothing without network. A MqttConnectivityException, meaning the client is missing or
     * disconnected, leads to reconnect, and any other failure calls stop.
     */
    private synchronized void keepAlive() {
        if (NetworkUtil.isConnected(this)) {
            try {
                this.publishPing();

            } catch (MqttConnectivityException ce) {
                ce.printStackTrace();
                this.reconnect();

            } catch (Exception e) {
                e.printStackTrace();
                this.stop();
            }
        }
    }

    /**
     * Connects only while started and after connectionLost has cleared the client; a live client
     * is left alone, so repeated calls don't open duplicate connections.
     */
    private synchronized void reconnect() {
        if (this.started && this.mqttClient == null) {
            this.connect();
        }
    }

    /**
     * True only when started and the client reports connected; the case of started with a
     * disconnected client is logged.
     */
    private boolean isMqttConnected() {
        boolean connected = false;

        if (this.started && this.mqttClient != null && !this.mqttClient.isConnected()) {
            logMessage("本地存储标识已连接,但推送服务没有连接成功.");
        }

        if (this.mqttClient != null && this.started && this.mqttClient.isConnected()) {
            connected = true;
        }

        return connected;
    }


    /**
     * The dedicated exception lets keepAlive tell lost connectivity apart from other MQTT errors.
     */
    private synchronized MqttDeliveryToken publishPing() throws MqttConnectivityException, MqttException {
        if (!this.isMqttConnected()) {
            throw new MqttConnectivityException(this);
        }

        if (this.topic == null) {
            String deviceID = prefs.getString("push_topic", null);
            this.topic = this.mqttClient.getTopic(deviceID);
        }

        MqttMessage message = new MqttMessage(keepAlivePayload);
        return this.topic.publish(message);
    }


    /**
     * With FLAG_NO_CREATE no PendingIntent is created and null comes back when none matches, so
     * non-null means an intent like the one from scheduleKeepAlive is still registered.
     */
    private synchronized boolean isKeepAliveScheduled() {

        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction("HR365.DIANMI.KEEP_ALIVE");
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);

        return pending != null;
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#connectionLost(java.lang .Throwable)
     */
    @Override
    public void connectionLost(Throwable cause) {
        // Cancelling the alarm stops pings on a dead link, and clearing the client lets reconnect
        // proceed. Without network, only a later reconnect or start action connects again.
        this.cancelKeepAlive();
        this.mqttClient = null;

        if (NetworkUtil.isConnected(this)) {
            this.reconnect();
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#deliveryComplete(org. eclipse.paho.client.mqttv3. IMqttDeliveryToken)
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.paho.client.mqttv3.MqttCallback#messageArrived(java. lang.String, org.eclipse.paho.client.mqttv3.MqttMessage)
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) {

        try {

            // Decoded with the platform default charset.
            String msg = new String(message.getPayload());

            Logger.log("收到推送信息:" + msg);

            logMessage("收到推送信息:" + msg);

            PushMessage pushMessage = this.parseMessage(msg);

            if (pushMessage == null) {
                return;
            }

            // A uxid below 200 is user-visible and goes to showNotification. From 200 up the
            // message is a control message: it is only counted for analytics and then handled by
            // the switch.
            if (pushMessage.getUxid() < 200) {
                showNotification(pushMessage);
            } else {
                AnalyticsEvents.cntPush(this, "" + pushMessage.getUxid());
            }

            if (pushMessage != null) {
                switch (pushMessage.getUxid()) {
                    // 200 asks the app to fetch login info again. 201 and 202 act only when logged
                    // in, passing data parsed as Message, and 202 also passes ref as chat_id. For
                    // example, {"uxid":202,"ref":7,"data":"{...}"} broadcasts
                    // REFRESH_EXPERT_ANSWER_LIST with chat_id 7.
                    case 200:

                        sendBroadcast(new Intent("GET_LOGIN_INFO"), MainActivity.BROADCAST_PERMISSION);

                        break;
                    case 201:

                        if (AppConfig2.isLogin()) {

                            Logger.log("sendBroadcast REFRESH_SERVICE_ANSWER_LIST");

                            Intent intent = new Intent("REFRESH_SERVICE_ANSWER_LIST");
                            // Limits delivery to receivers in this app's package.
                            intent.setPackage(getPackageName());

                            intent.putExtra("message", JSON.parseObject(pushMessage.getData(), Message.class));

                            sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
                        }

                        break;
                    case 202:

                        if (AppConfig2.isLogin()) {


                            Logger.log("sendBroadcast REFRESH_EXPERT_ANSWER_LIST");


                            Intent intent = new Intent("REFRESH_EXPERT_ANSWER_LIST");
                            intent.setPackage(getPackageName());

                            // 设置消息所属的对话通道
                            intent.putExtra("chat_id", pushMessage.getRef());

                            intent.putExtra("message", JSON.parseObject(pushMessage.getData(), Message.class));

                            sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
                        }

                        break;
                    default:

                }
            }

        } catch (Exception e) {
            // Any exception, including a failure to parse data as Message, is printed and the
            // message dropped instead of propagating to the MQTT client.
            e.printStackTrace();
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Used only through startService, so binding returns no interface.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 注册未捕获异常的CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        if (AppConfig2.testMode) {
            try {
                logWriter = new LogWriter();
                logMessage("打开日志记录");
            } catch (Exception e) {
                logMessage("日志记录打开失败", e);
            }
        }

        logMessage("创建服务");

        // One thread runs all posted tasks in the order they were posted.
        HandlerThread thread = new HandlerThread("EXAMPLE.APP[PushService]");
        thread.start();

        this.handler = new Handler(thread.getLooper());

        this.prefs = getSharedPreferences("push_service_preference", MODE_PRIVATE);
        this.persistence = new MemoryPersistence();
        this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Must come after the fields above are set, because restartService reads prefs and
        // cancelKeepAlive uses alarmManager.
        this.restartService();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        logMessage("服务销毁,当前服务状态为:" + this.started);

        // stop only posts StopTask, which may still run on the handler thread after onDestroy
        // returns.
        if (this.started) {
            this.stop();
        }

        try {
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();
        if (action == null) {
            // Intents without an action are only logged.
            logMessage("启动服务失败,可能是一个异常 Action:" + action);
        } else {
            logMessage("服务被启动,来源意图:" + intent);

            if (action.equals("HR365.DIANMI.START")) {
                // 启动
                this.start();
            } else if (action.equals("HR365.DIANMI.STOP")) {
                // 停止
                this.stop();
            } else if (action.equals("HR365.DIANMI.KEEP_ALIVE")) {
                // 活动中
                this.keepAlive();
            } else if (action.equals("HR365.DIANMI.RECONNECT")) {
                // 重连
                if (NetworkUtil.isConnected(this)) {
                    // reconnect does nothing unless the client was cleared by connectionLost.
                    this.reconnect();
                }
            }
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, so an interrupted start or keep-alive action is handled once more.
        return Service.START_REDELIVER_INTENT;
    }

}
