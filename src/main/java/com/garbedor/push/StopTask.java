/*
 * Disconnects the service's MQTT client; a failed disconnect is only logged, and the service is
 * still marked not started and its keep-alive cancelled.
 */
package com.garbedor.push;

import com.garbedor.hr365.util.Logger;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 在服务的线程中断开推送连接
 */
class StopTask implements Runnable {

    private final PushService service;

    StopTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.mqttClient.disconnect();
        } catch (MqttException e) {
            Logger.log("push disconnect failed: " + e);
        }
        service.setStarted(false);
        service.cancelKeepAlive();
    }
}
