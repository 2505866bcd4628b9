/*
 * Connects the service's MQTT client and subscribes to its topic. Only after that does it mark the
 * service started, schedule keep-alive and record the connection time. Any MqttException leaves
 * the service not started and schedules nothing.
 */
package com.garbedor.push;

import com.garbedor.hr365.util.Logger;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 在服务的线程中连接推送服务器并订阅本设备的主题
 */
class ConnectTask implements Runnable {

    private final PushService service;

    ConnectTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.mqttClient.connect(new MqttConnectOptions());
            // The callback is set before subscribing, so messages on the topic arrive with a
            // handler already in place.
            service.mqttClient.setCallback(service);
            service.mqttClient.subscribe(service.prefs.getString("push_topic", null));
            service.setStarted(true);
            service.scheduleKeepAlive();
            service.saveLastConnectionTime();
        } catch (MqttException e) {
            Logger.log("push connect failed: " + e);
            service.setStarted(false);
        }
    }
}
