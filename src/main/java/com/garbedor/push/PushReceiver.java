/*
 * Turns pass-through push payloads into in-app broadcasts or system notifications.
 * onReceivePassThroughMessage parses the raw string into a PushMessage, attaches the message id
 * and routes on its exact URL: the two chat URLs rebroadcast the parsed Message when logged in,
 * the login-info URL asks for fresh login data, and any other URL goes to showNotification. One
 * lazily created instance holds the Context and NotificationManager used by both paths.
 */
package com.garbedor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppConfig2;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Message;
import com.garbedor.hr365.ui.SplashActivity;
import com.garbedor.hr365.util.AnalyticsEvents;
import com.garbedor.hr365.util.Logger;

public class PushReceiver {


	/**
	 * Shared counter that is taken twice per posted notification, first as the PendingIntent
	 * request code and then as the notification id. Starting from 0, the first notification uses
	 * code 0 and id 1, the next uses code 2 and id 3, so request codes stay distinct and
	 * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending intent.
	 */
	private static int notificationId = 0;
	private static volatile PushReceiver instance;

	public PushReceiver(Context context) {
		this.context = context;

		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String tag = "MPushReceiver";
	private static String notificationTitle = "示例应用";

	private Context context;

	private NotificationManager notificationManager;


	private void showNotification(PushMessage pushMessage) {
		Logger.d(tag, "call showNotification");
		if (pushMessage != null) {

			AnalyticsEvents.cntPush(context, pushMessage.getUrl());
			Intent intent;
			// The message is handed to the running MainActivity only when it also has a URL to act
			// on; otherwise a notification is posted that starts from SplashActivity with the
			// message attached.
			if (AppUtils.isActivityRunning(MainActivity.class, context) && !TextUtils.isEmpty(pushMessage.getUrl())) {

				intent = new Intent("SHOW_MSG_INFO");
				intent.putExtra("push_msg", pushMessage);

				context.sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);

			} else {

				intent = new Intent(context, SplashActivity.class);
				intent.putExtra("push_msg", pushMessage);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent pIntent = PendingIntent.getActivity(context, notificationId++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(context);
				builder.setAutoCancel(true);
				// Plays a bundled raw sound, addressed through the android.resource scheme with
				// this package and the resource id.
				builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notice));
				builder.setWhen(System.currentTimeMillis());
				builder.setSmallIcon(R.drawable.logo);
				Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
				builder.setLargeIcon(largeIcon);
				builder.setContentTitle(notificationTitle);
				builder.setContentText(pushMessage.getDesc());
				Notification.BigTextStyle style = new Notification.BigTextStyle();
				style.bigText(pushMessage.getDesc());
				builder.setStyle(style);
				builder.setContentIntent(pIntent);
				Notification notification = builder.build();
				notificationManager.notify(notificationId++, notification);

			}
		}
	}

	/**
	 * Double-checked locking on the volatile field creates one instance, so only the Context from
	 * the first call is kept and later Context arguments are ignored.
	 */
	public static PushReceiver getInstance(Context context) {
		if (instance == null) {
			synchronized (PushReceiver.class) {
				if (instance == null) {
					instance = new PushReceiver(context);
				}
			}
		}
		return instance;
	}

	public void onNotificationMessageClicked(String arg1) {
	}

	public void onNotificationMessageArrived(String arg1) {

	}

	public void onReceivePassThroughMessage(String msgId, String msg) {
		//透传消息回调方法,msgId消息唯一ID和msg字符串消息内容

		Logger.d(tag, "收到推送信息:" + msg);

		PushMessage pushMessage = PushMessage.getPushMessage(msg);
		if (pushMessage != null) {
			pushMessage.setMessageId(msgId);
		}

		if (pushMessage != null && context != null) {
			// URLs are matched by exact string equality, so a URL that differs in case or has
			// extra query text falls through to a notification.
			if (pushMessage.getUrl().equals("hr365://chat_message/customer_service")) {
				if (AppConfig2.isLogin()) {
					Logger.log("sendBroadcast REFRESH_SERVICE_ANSWER_LIST");
					Intent intent = new Intent("REFRESH_SERVICE_ANSWER_LIST");
					// Limiting the broadcast to this app's package and the MainActivity permission
					// keeps the chat data inside the app.
					intent.setPackage(context.getPackageName());
					intent.putExtra("message", JSON.parseObject(pushMessage.getData(), Message.class));
					context.sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
				}
			} else if (pushMessage.getUrl().equals("hr365://chat_message/expert")) {
				if (AppConfig2.isLogin()) {
					Logger.log("sendBroadcast REFRESH_EXPERT_ANSWER_LIST");

					Message message = JSON.parseObject(pushMessage.getData(), Message.class);

					Intent intent = new Intent("REFRESH_EXPERT_ANSWER_LIST");
					intent.setPackage(context.getPackageName());
					// The expert broadcast also sends the conversation id separately, so a
					// receiver can filter by chat without reading the Message.
					intent.putExtra("chat_id",message.getConversationId());
					intent.putExtra("message", message);
					context.sendBroadcast(intent, MainActivity.BROADCAST_PERMISSION);
				}
			} else if (pushMessage.getUrl().equals("hr365://login_info/update")) {
				context.sendBroadcast(new Intent("GET_LOGIN_INFO"), MainActivity.BROADCAST_PERMISSION);
			} else {
				showNotification(pushMessage);
			}
		}

	}
}
