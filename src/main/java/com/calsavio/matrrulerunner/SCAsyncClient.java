/*
 * Adapts a Paho MqttAndroidClient to IAsyncClient and reports each asynchronous outcome as true or
 * false through IAsyncListener.finishAsyncCall. The callback installed by the constructor forwards
 * incoming messages to the IAsyncCallback. On an automatic reconnect it resubscribes the stored
 * topics and notifies the reconnect listener. subscribedTopics holds the topics the broker
 * confirmed; unsubscribe prunes it and disconnect clears it. connect must run before reconnect,
 * which reuses the socket factory that connect saved.
 */
package com.calsavio.matrrulerunner;

import android.content.Context;

import com.calsavio.matrutil.IAsyncCallback;
import com.calsavio.matrutil.IAsyncListener;
import com.calsavio.matrutil.IAsyncReconnectionListener;

import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class SCAsyncClient implements SCAsyncManager.IAsyncClient {

    /**
     * Created in the constructor and used for every broker operation.
     */
    MqttAndroidClient mqttAndroidClient;

    /**
     * Saved by connect so that reconnect can connect again with the same factory.
     */
    SSLSocketFactory socketFactory;
    /**
     * Topics with a confirmed subscription, stored without duplicates because subscribe checks
     * contains first.
     */
    private ArrayList<String> subscribedTopics = new ArrayList<>();
    /**
     * connectComplete calls this without a null check on a reconnect, so it must be set before
     * automatic reconnection can happen.
     */
    private IAsyncReconnectionListener reconnectListener;
    private String mServerUri;

    public SCAsyncClient(Context context, String serverUri, String clientId, final IAsyncCallback mListener) {
        mServerUri = serverUri;
        mqttAndroidClient = new MqttAndroidClient(context, serverUri, clientId);
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

                // The reconnect flag is true for reconnections made by the client's
                // automatic-reconnect option.
                addToHistory("connectComplete: ");
                if (reconnect) {
                    addToHistory("Reconnected to : " + serverURI);
                    // Because Clean Session is true, we need to re-subscribe
                    try {
                        // Resubscribes at QoS 0. An MqttException skips the remaining topics and
                        // the onReconnect call.
                        for (String topic : subscribedTopics) {
                            mqttAndroidClient.subscribe(topic, 0);
                        }
                        reconnectListener.onReconnect();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                } else {
                    addToHistory("Connected to: " + serverURI);
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                addToHistory("The Connection was lost.");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                addToHistory("Incoming message: " + new String(message.getPayload()) + " in topic: " + topic);
                // message.toString() gives the payload decoded as a string, so the callback
                // receives the text, not the raw bytes.
                mListener.onMessagedReceived(topic, message.toString());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
    }

    /**
     * Only forgets the topic locally. The broker subscription stays, but reconnects will no longer
     * restore it.
     */
    public void removeSubscribedTopic(String topic) {
        subscribedTopics.remove(topic);
    }

    @Override
    public void connect(SSLSocketFactory socketFactory, IAsyncListener listener) {
        this.socketFactory = socketFactory;
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect is what later triggers connectComplete with reconnect set to true.
        mqttConnectOptions.setAutomaticReconnect(true);
        // With a clean session the broker drops subscriptions on reconnect, so subscribedTopics
        // must be kept up to date.
        mqttConnectOptions.setCleanSession(true);
        mqttConnectOptions.setSocketFactory(socketFactory);
        try {
            // The listener receives the broker's answer. A synchronous MqttException is reported
            // as false.
            mqttAndroidClient.connect(mqttConnectOptions).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Connected to: " + mServerUri);
                    listener.finishAsyncCall(true);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to connect to: " + mServerUri);
                    listener.finishAsyncCall(false);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            listener.finishAsyncCall(false);
        }
    }

    @Override
    public void subscribe(String topic, IAsyncListener listener) {
        try {
            // QoS 0. The topic is recorded only after the broker confirms, so a failed subscribe
            // leaves the list unchanged.
            mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Subscribed to topic " + topic);
                    if (!subscribedTopics.contains(topic)) {
                        subscribedTopics.add(topic);
                    }
                    listener.finishAsyncCall(true);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to subscribe");
                    listener.finishAsyncCall(false);
                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
            listener.finishAsyncCall(false);
        }
    }

    @Override
    public void publish(String topic, String msg, final IAsyncListener listener) {
        try {

            MqttMessage message = new MqttMessage();
            message.setPayload(msg.getBytes());
            mqttAndroidClient.publish(topic, message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Message delivered!");
                    if (listener != null) listener.finishAsyncCall(true);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Message not delivered!");
                    if (listener != null) listener.finishAsyncCall(false);
                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst publishing");
            ex.printStackTrace();
            if (listener != null) listener.finishAsyncCall(false);
        }
    }

    @Override
    public void unsubscribe(final String topic, final IAsyncListener listener) {
        try {

            // The topic is removed from the list only once the broker confirms the unsubscribe.
            mqttAndroidClient.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    addToHistory("Unsubscribed!");
                    subscribedTopics.remove(topic);
                    listener.finishAsyncCall(true);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Failed to unsubscribe");
                    listener.finishAsyncCall(false);
                }
            });

        } catch (MqttException ex) {
            System.err.println("Exception whilst subscribing");
            ex.printStackTrace();
            listener.finishAsyncCall(false);
        }

    }

    @Override
    public void disconnect(final IAsyncListener listener) {
        try {
            // When the client is not connected, nothing is sent and the listener is never called.
            if (isConnected()) {
                mqttAndroidClient.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        addToHistory("Disconnected!");
                        subscribedTopics.clear();
                        listener.finishAsyncCall(true);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        addToHistory("Failed to disconnect");
                        listener.finishAsyncCall(false);
                    }
                });
            }

        } catch (MqttException ex) {
            System.err.println("Exception whilst disconnecting");
            ex.printStackTrace();
            listener.finishAsyncCall(false);
        }
    }

    @Override
    public void disconnect() {
        try {
            if(isConnected()){
                // The returned token is not awaited. Topics are cleared right after the request.
                mqttAndroidClient.disconnect();
                subscribedTopics.clear();
            }

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnect(final IAsyncListener listener) {
        try {
            mqttAndroidClient.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    connect(socketFactory, new IAsyncListener() {
                        @Override
                        public void finishAsyncCall(boolean result) {
                            addToHistory("Reconnection was " + result);
                            if (result) {

                                // Resubscriptions are not awaited. The listener receives only the
                                // connect result, whatever happens to each topic.
                                for (final String topic : subscribedTopics) {
                                    try {
                                        mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                                            @Override
                                            public void onSuccess(IMqttToken asyncActionToken) {
                                                addToHistory("Re subscribed to " + topic);
                                            }

                                            @Override
                                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                                addToHistory("Failed Re subscribed to " + topic + " .\nError: " + exception.toString());
                                            }
                                        });
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            listener.finishAsyncCall(result);
                        }
                    });
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    addToHistory("Fail to disconnect");
                    listener.finishAsyncCall(false);
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean isConnected() {
        return mqttAndroidClient != null && mqttAndroidClient.isConnected();
    }

    @Override
    public void setReconnectListener(IAsyncReconnectionListener listener) {
        reconnectListener = listener;
    }

    private void addToHistory(String mainText) {
        // Output goes to standard output with a fixed prefix.
        System.out.println("LOG: " + mainText);
    }
}
