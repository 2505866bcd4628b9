/*
 * Signals that PushService's MQTT client is missing or disconnected, keeping the service so
 * callers can reconnect.
 */
package com.garbedor.push;

/*
 * 异常 用于网络连接和断网场景
 */
class MqttConnectivityException extends Exception {


    private static final long serialVersionUID = -7385866796799469420L;


    final PushService service;


    MqttConnectivityException(PushService service) {
        super();
        this.service = service;
    }

}
