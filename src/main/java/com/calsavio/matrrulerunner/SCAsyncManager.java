package com.calsavio.matrrulerunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.SCAsyncServer;
import com.calsavio.matrrulerunner.model.core.SCChannelData;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.databoardAPI.AsyncCredential;
import com.calsavio.matrrulerunner.model.databoardAPI.DataboardAPIManager;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceData;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceModelRepository;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IAsyncCallback;
import com.calsavio.matrutil.IAsyncListener;
import com.calsavio.matrutil.IAsyncReconnectionListener;
import com.calsavio.matrutil.InternetConnection;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrException.MatrAsyncException;
import com.calsavio.matrutil.MatrException.MatrModelNotFoundException;
import com.calsavio.matrutil.MatrException.MatrWrongTypeOfArgumentsException;
import com.calsavio.matrutil.MatrUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;

public class SCAsyncManager {

    public static final String PREFERENCES_KEY_CERTIFICATE = "keyCertificate";
    public static final String PREFERENCES_KEY_PRIVATE_KEY = "keyPrivateKey";
    public static final String PREFERENCES_KEY_MY_DEVICE_DATA = "keyMyDeviceData";
    private final String DINAMIC_TOPIC_PREFIX = "matr-messaging-";
    private static final String FUNCTION_SIGNATURE = "void function(%s a%s)";
    /* Unique device id */
    private String clientId;
    /* Url of broker to connect. */
    private String serverUri;
    /* Certificate String which matches with private key */
    private String certificateString;
    /* PrivateKey String which match with certificate */
    private String privateKeyString;
    /* Class for the connection to Databoard Async service */
    private SCAsyncClient asyncClient;
    /* Device data of our device */
    private DeviceData myDevice;
    /* Variable to know if we loaded all the data */
    private boolean isInitialized;
    /* Object with some subscriptions */
    private Map<String, SCSubscription> subscriptions = new HashMap<String, SCSubscription>();
    /* Map with subscriber channels */
    private Map<String, SCChannelData> subscriptionChannels = new HashMap<String, SCChannelData>();
    /* Map with publisher channels */
    private Map<String, SCChannelData> publisherChannels = new HashMap<String, SCChannelData>();
    /* Context of the app */
    private Context mContext;
    /* Object that manage some dinamic topics */
    SCAsyncManagerDinamic asyncManagerDinamic;
    /* Object to run the singleton instance */
    private static SCAsyncManager instance;
    /* Object manager for the device's information */
    DeviceModelRepository deviceModelRepository;
    /* Lock variable */
    public final Object lock = new Object();
    /* Variable to handle if connect was successful */
    boolean connectSuccessful;
    /* Variable to handle if subscribe was successful */
    boolean subscribeSuccessful;
    /* Variable to handle if unsubscribe was successful */
    boolean unsubscribeSuccessful;
    /* Variable to handle if reconnect was successful */
    boolean reconnectSuccessful;
    /* Set when a pending blocking call has been released */
    private boolean executionReleased;
    /* Object ObjectMapper to serialize/deserialize JSON objects into Java and viceversa */
    private ObjectMapper objectMapper = new ObjectMapper();
    /* Object ObjectWriter to serialize JSON objects */
    private ObjectWriter objectWriter = objectMapper.writer().withDefaultPrettyPrinter();

    /* Private constructor of singleton instance */
    private SCAsyncManager(){
        // The Android ID is used as the broker client id, so it stays the same for this device and
        // signing key.
        clientId = Settings.Secure.getString(MatrApp.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * Invoked when a new Async message arrived. Our callback.
     * Messages of the dinamic topics go to the dinamic manager; any other message is
     * deserialized and passed to the subscription handler (SCNull if it can't be read).
     */
    private IAsyncCallback messageReceivedCallback = new IAsyncCallback() {
        @Override
        public void onMessagedReceived(String topic, final String message) {

            // Any topic with this prefix goes to the dynamic manager and never reaches the
            // subscriptions map.
            if (topic.startsWith(DINAMIC_TOPIC_PREFIX)){
                asyncManagerDinamic.onMessageReceived(topic, message);
            } else {

                // Subscriptions are keyed by channel id, so the incoming topic must equal the
                // channel id used in subscribe.
                final SCSubscription currentSubscription = SCAsyncManager.this.subscriptions.get(topic);
                if (currentSubscription == null) return;
                SCChannelData scSubscription = getSubscriptionChannels().get(currentSubscription.channelName);

                SCLiteral literalMessage = null;

                try {
                    Object jsonMessage = SCAsyncManager.this.objectMapper.readValue(message, Object.class);
                    literalMessage = ModelHelper.deserializeModel(scSubscription.getMessageType(), jsonMessage, scSubscription.getEquivMap());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing fails, so the handler is always called with exactly
                    // one argument: the model, or SCNull if it could not be read.
                    List<SCLiteral> messageLiterals = new ArrayList<>(Arrays.asList(literalMessage == null ? new SCNull() : literalMessage));
                    currentSubscription.subscribeHandler.execute(messageLiterals);
                }

            }

        }
    };

    /**
     * Invoked on getInstance(). If the instance has been released, we recreate this here.
     * @return the singleton instance of SCAsyncManager
     */
    public static SCAsyncManager getInstance() {
        // Not synchronized. The first call creates the instance, and later calls return it.
        if (SCAsyncManager.instance == null) {
            SCAsyncManager.instance = new SCAsyncManager();
        }
        return SCAsyncManager.instance;
    }

    public void setSubscriptionChannels(LinkedHashMap<String, SCChannelData> subscriptionChannels) {
        this.subscriptionChannels = subscriptionChannels;
    }

    public Map<String, SCChannelData> getSubscriptionChannels(){

        // Dynamic channels are added first, so a static channel with the same name replaces the
        // dynamic one. A new map is built on every call, so changes to it are not kept.
        Map<String, SCChannelData> subscriptionsChannels = new LinkedHashMap<>();
        subscriptionsChannels.putAll(asyncManagerDinamic.getSubscriptionDynamicChannels());
        subscriptionsChannels.putAll(subscriptionChannels);

        return subscriptionsChannels;
    }

    public Map<String, SCChannelData> getPublisherChannels(){

        // Same merge order as the subscription channels: static publisher channels win over
        // dynamic ones with the same name.
        Map<String, SCChannelData> publisherChannels = new LinkedHashMap<>();
        publisherChannels.putAll(asyncManagerDinamic.getPublisherDynamicChannels());
        publisherChannels.putAll(this.publisherChannels);

        return publisherChannels;
    }

    public void setPublisherChannels(LinkedHashMap<String, SCChannelData> publisherChannels) {
        this.publisherChannels = publisherChannels;
    }

    public void setServerHost(SCAsyncServer asyncServer){
        serverUri = String.format("ssl://%s:%s", asyncServer.getHost(), asyncServer.getPort());
    }

    /**
     * Method to prepare the manager of async services before the device tries to connect with the server
     * @param context
     */
    public void init(Context context){

        // Must run before any other method, because the dynamic manager and repository are only
        // created here.
        mContext = context;
        deviceModelRepository = new DeviceModelRepository();
        asyncManagerDinamic = new SCAsyncManagerDinamic(deviceModelRepository);
    }

    /**
     * Method to initialize the connection with the server. Return a model
     * @param model
     * @return
     */
    public SCLiteral initialize(SCSimpleLiteral model) throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.initialize.toString());

        // A second call skips registration and only returns the device model again.
        if (!isInitialized()){

            boolean existingCredentials = loadCertificates();

            if (!existingCredentials){
                createDevice(model);
            } else {
                updateDevice(model);
            }

            // This happens when updateDevice skipped the server because model was null. The device
            // data then comes from preferences and may still be null if nothing was saved.
            if (myDevice == null){
                myDevice = getMyDeviceData();
                deviceModelRepository.updateDatabaseWithDeviceData(myDevice);
            }

            // The flag is set before the client and channel list are prepared. If getChannelList
            // fails, the flag is cleared again.
            isInitialized = true;

            asyncClient = new SCAsyncClient(mContext, serverUri, clientId, messageReceivedCallback);

            asyncManagerDinamic.setMyDevice(myDevice);

            asyncManagerDinamic.setDinamicTopics();

            asyncManagerDinamic.setAsyncClient(asyncClient);

            try {
                asyncManagerDinamic.getChannelList();
            } catch (MatrAsyncException e) {
                // The original exception is replaced by a generic one for the initialize service.
                isInitialized = false;
                throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.initialize.toString());
            }
        }

        // Looks up the model by the device id, so myDevice must be non-null here.
        return deviceModelRepository.getDeviceModelForName(myDevice.deviceId);
    }

    /**
     * Load the certificate and private key strings saved in local preferences of our device.
     */
    private boolean loadCertificates(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Credential keys get the application id as a suffix, so each app keeps its own pair. The
        // device data key has no suffix.
        String certficateKeyName = PREFERENCES_KEY_CERTIFICATE + MatrApp.ApplicationInfo.getApplicationId();
        String privateKeyName = PREFERENCES_KEY_PRIVATE_KEY + MatrApp.ApplicationInfo.getApplicationId();

        certificateString = prefs.getString(certficateKeyName, null);
        privateKeyString = prefs.getString(privateKeyName, null);

        // Both strings must be present. One without the other counts as no credentials and leads
        // to creating a new device.
        return (certificateString != null && privateKeyString != null);

    }

    /**
     * Save the strings of certificate and private key got from the Async Services of Databoard
     * @param asyncCredential
     */
    private void saveCertificates(AsyncCredential asyncCredential){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        String certificateName = PREFERENCES_KEY_CERTIFICATE + MatrApp.ApplicationInfo.getApplicationId();
        String privateKeyName = PREFERENCES_KEY_PRIVATE_KEY + MatrApp.ApplicationInfo.getApplicationId();

        certificateString = asyncCredential.certificate;
        privateKeyString = asyncCredential.privateKey;

        editor.putString(privateKeyName, privateKeyString);
        editor.putString(certificateName, certificateString);

        editor.commit();
    }

    /**
     * Save the information of our device got from the Async Services of Databoard
     * @param deviceData
     */
    private void saveMyDeviceData(DeviceData deviceData){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();

        String myDeviceDataStringJSON = null;

        try {
            myDeviceDataStringJSON = objectWriter.writeValueAsString(deviceData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If serialization failed, null is written, and a later getMyDeviceData returns null.
        editor.putString(PREFERENCES_KEY_MY_DEVICE_DATA, myDeviceDataStringJSON);
        editor.commit();

        myDevice = deviceData;

        /* We save its information inside the repository */
        deviceModelRepository.updateDatabaseWithDeviceData(myDevice);
    }

    /**
     * Obtain the saved information about our device
     * @return
     */
    private DeviceData getMyDeviceData(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The empty default makes readValue throw an IOException, which is caught, so the method
        // returns null when nothing is saved.
        String myDeviceDataJSON = prefs.getString(PREFERENCES_KEY_MY_DEVICE_DATA, "");
        DeviceData myDeviceData = null;

        try {
            myDeviceData = objectMapper.readValue(myDeviceDataJSON, DeviceData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return myDeviceData;
    }

    /**
     * We create the device through the Databoard Api. It'll return credentials.
     * @param model
     * @throws MatrAsyncException
     */
    private void createDevice(SCSimpleLiteral model) throws MatrAsyncException {

        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();

        AsyncCredential asyncCredential = apiManager.createAsyncDevice(model);

        // Nothing is saved when the server returns no credentials.
        if (asyncCredential == null) throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.initialize.toString());

        //Save the Certificate received to be used correctly in the socket connection.
        saveCertificates(asyncCredential);

        saveMyDeviceData(asyncCredential.myDevice);
    }

    /**
     * Update a device through the Databoard Api. It'll return the device data.
     * @param model
     * @throws MatrAsyncException
     */
    private void updateDevice(SCSimpleLiteral model) throws MatrAsyncException {

        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();

        // With a null model no request is made, and the saved device data is used instead.
        if (model != null){
            DeviceData deviceData = apiManager.updateAsyncDevice(model);
            if (deviceData == null) throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.initialize.toString());
            saveMyDeviceData(deviceData);
        }
    }

    /**
     * Method to connect the device to the server
     */
    public void connect() throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.connect.toString());

        // Needs initialize first, because asyncClient is created there.
        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.connect.toString());

        if (!isConnected()){

            /* On reconnection, we subscribe again to the job topic */
            asyncClient.setReconnectListener(new IAsyncReconnectionListener() {
                @Override
                public void onReconnect() {
                    asyncManagerDinamic.subscribeToJobTopic(new IAsyncListener() {
                        @Override
                        public void finishAsyncCall(boolean result) {

                        }
                    });

                }
            });

            // Reset before each call so a true left over from an earlier connect is never read as
            // this call's result.
            connectSuccessful = false;
            asyncClient.connect(getSocketFactory(), new IAsyncListener() {
                @Override
                public void finishAsyncCall(boolean result) {

                    connectSuccessful = result;

                    if (connectSuccessful) {

                        /*Besides we are subscribing to a default topic which let us communicate with
                        the server. We call it JobTopic*/
                        asyncManagerDinamic.subscribeToJobTopic(new IAsyncListener() {
                            @Override
                            public void finishAsyncCall(boolean result) {

                                // The overall result is true only if both the connect and the
                                // job-topic subscription succeed.
                                connectSuccessful = result;
                                restartExecution();
                            }
                        });
                    } else {
                        restartExecution();
                    }
                }
            });
            // Blocks this thread until one of the listener paths above calls restartExecution.
            // Every branch of the listener must end in restartExecution, or the caller waits
            // forever.
            stopExecution();

            if (!connectSuccessful) throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.connect.toString());
        }
    }

    /**
     * Method to subscribe to our device to the channel indicated in params
     * @param channelName
     * @param subscribeHandler
     */
    public void subscribe(String channelName, SCFunctionReference subscribeHandler) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.subscribe.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.subscribe.toString());


        // The message type fills both slots. A type "Sensor" gives "void function(Sensor
        // aSensor)".
        String functionSignature = String.format(FUNCTION_SIGNATURE, scChannelData.getMessageType(), scChannelData.getMessageType());
        Object[] classes = new Object[]{SCModelLiteral.class};
        Object[] args = new Object[]{scChannelData.getMessageType()};

        subscribeHandler.validateSignature(Enums.BrokerService.subscribe.toString(),
                functionSignature,
                Enums.LiteralType.Void.toString(),
                classes, args);

        // The handler signature is validated before the initialize and connection checks.
        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.subscribe.toString());

        if (!isConnected()) throw new MatrAsyncException("Trying to run '%s' without connection.", Enums.BrokerService.subscribe.toString());

        // Checked by channel id, the same key used when storing the subscription.
        if (isSubscribeToChannelName(scChannelData.getChannelId())) throw new MatrAsyncException("The device is already subscribed to channel '%s'", channelName);

        subscribeSuccessful = false;
        asyncClient.subscribe(scChannelData.getChannelId(), new IAsyncListener() {
            @Override
            public void finishAsyncCall(boolean result) {
                subscribeSuccessful = result;
                restartExecution();
            }
        });
        stopExecution();

        // The subscription is recorded only after the broker confirms it.
        if (!subscribeSuccessful) throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.subscribe.toString());

        SCSubscription scSubscription = new SCSubscription();
        scSubscription.channelId = scChannelData.getChannelId();
        scSubscription.channelName = scChannelData.getName();
        scSubscription.subscribeHandler = subscribeHandler;
        // Keyed by channel id to match the topic passed to the message callback.
        this.subscriptions.put(scChannelData.getChannelId(), scSubscription);
    }

    /**
     * Method to publish a message in a channel
     * @param channelName
     * @param model
     * @throws MatrException
     */
    public void publish(String channelName, SCModelLiteral model) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.publish.toString());

        SCChannelData channel = getPublisherChannels().get(channelName);

        if (channel == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.publish.toString());


        // The model type must equal the channel's message type exactly.
        if (!channel.getMessageType().equals(model.getType())) {
            throw new MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.",
                    MatrUtils.ordinal(2), model.getType(), channel.getMessageType(), Enums.BrokerService.publish.toString());
        }

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.publish.toString());

        if (!isConnected()) throw new MatrAsyncException("Trying to run '%s' without connection.", Enums.BrokerService.publish.toString());

        JSONObject jsonObject = new JSONObject(model.toDictionary(channel.getEquivMap()));

        String jsonString = jsonObject.toString();

        // A null listener means publish does not block, and the result is not checked.
        asyncClient.publish(channel.getChannelId(), jsonString, null);
    }

    /**
     * Method to unsubscribe the device to the channel indicated in params
     * @param channelName
     */
    public void unsubscribe(String channelName) throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.unsubscribe.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.unsubscribe.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.unsubscribe.toString());

        if (!isConnected()) throw new MatrAsyncException("Trying to run '%s' without connection.", Enums.BrokerService.unsubscribe.toString());

        // Unsubscribing from a channel the device is not subscribed to does nothing and does not
        // throw.
        if (isSubscribeToChannelName(scChannelData.getChannelId())){

            unsubscribeSuccessful = false;
            asyncClient.unsubscribe(scChannelData.getChannelId(), new IAsyncListener() {
                @Override
                public void finishAsyncCall(boolean result) {
                    unsubscribeSuccessful = result;
                    restartExecution();
                }
            });
            stopExecution();

            if (unsubscribeSuccessful) {
                // The local record is removed only when the broker confirms the unsubscribe.
                subscriptions.remove(scChannelData.getChannelId());
            } else {
                throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.unsubscribe.toString());
            }
        }
    }

    /**
     * Method to disconnect the device back to the server
     */
    public void disconnect() throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.disconnect.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.disconnect.toString());

        // When already disconnected, this returns without error and the subscriptions are kept.
        if (isConnected()) {
            if (forceDisconnect()) {
                subscriptions.clear();
            } else {
                throw new MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.disconnect.toString());
            }
        }
    }

    /**
     * Returns whether the device is subscribed to the given channel id.
     */
    public boolean isSubscribeToChannelName(String channelName) {

        return subscriptions.keySet().contains(channelName);
    }

    /**
     * Method to disconnect our device back to the server
     * @return
     */
    private boolean forceDisconnect() {

        // A one-element array so the listener can write the result. It stays false when there is
        // no client.
        final boolean[] successful = {false};
        if (asyncClient != null) {
            asyncClient.disconnect(new IAsyncListener() {
                @Override
                public void finishAsyncCall(boolean result) {

                    successful[0] = result;
                    restartExecution();
                }
            });
            stopExecution();
        }

        return successful[0];
    }

    /**
     * Method to restart the manager of the async service
     */
    public void resetAsyncManager() {

        // This disconnect does not wait for completion before the state below is cleared.
        if (asyncClient != null) {
            asyncClient.disconnect();
        }

        subscriptions.clear();
        isInitialized = false;
        asyncClient = null;
        myDevice = null;
        // Needs init to have run, because deviceModelRepository and asyncManagerDinamic are
        // created there.
        deviceModelRepository.clearRepository();
        subscriptionChannels.clear();
        publisherChannels.clear();
        asyncManagerDinamic.clearDinamicChannels();
    }

    /**
     * Method to verify if the device is connected
     * @return
     */
    public boolean isConnected() {
        // False before initialize, since asyncClient is null until then.
        return asyncClient != null && asyncClient.isConnected();
    }

    /**
     * Method to verify if the device has the local variables loaded (certificate, private key and
     * uri)
     * @return
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Method to get the async devices
     * @param options
     * @return
     */
    public SCLiteral getDevices(SCMap options) throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.getDevices.toString());

        return asyncManagerDinamic.getDevices(options);
    }

    /**
     * Method to get the channels
     * @return
     */
    public SCLiteral getChannels() throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.getChannels.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.getChannels.toString());

        return asyncManagerDinamic.getChannels();
    }

    /**
     * Method to create a new channel to a model
     * @param channelName
     * @param clientNames
     * @param modelName
     * @param messageReception
     * @return
     */
    public SCLiteral createChannel(String channelName, List clientNames, SCString modelName, SCMap messageReception) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.createChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.createChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);
        SCChannelData scChannelDataPublisher = getPublisherChannels().get(channelName);

        if (scChannelData != null || scChannelDataPublisher != null) throw new MatrAsyncException("Channel '%s' is already taken.", channelName);

        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(modelName.getString());

        if (model == null) throw new MatrModelNotFoundException("Model '%s' not found.", modelName.getString());

        return asyncManagerDinamic.createChannel(channelName, clientNames, modelName, messageReception);
    }

    /**
     * Method to delete a daashboard channel
     * @param channelName Channel name
     */
    public SCLiteral deleteChannel(String channelName) throws MatrAsyncException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.deleteChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.deleteChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.deleteChannel.toString());

        return asyncManagerDinamic.deleteChannel(scChannelData);
    }

    /**
     * Method to add a client device to a daashboard channel
     * @param channelName Channel name
     * @param clientName Client name
     */
    public SCLiteral addDeviceToChannel(String channelName, SCModelLiteral clientName) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.addDeviceToChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.addDeviceToChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.addDeviceToChannel.toString());

        return asyncManagerDinamic.addDeviceToChannel(scChannelData, clientName);
    }

    /**
     * Method to remove a subscribed device of a daashboard channel
     * @param channelName Channel name
     * @param clientName Client name
     */
    public SCLiteral removeDeviceFromChannel(String channelName, SCModelLiteral clientName) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.removeDeviceFromChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.removeDeviceFromChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.removeDeviceFromChannel.toString());

        return asyncManagerDinamic.removeDeviceFromChannel(scChannelData, clientName);
    }

    /**
     * Method to update a device in a daashboard channel
     * @param channelName Channel name
     * @param clientName Client name
     */
    public SCLiteral updateDeviceFromChannel(String channelName, SCModelLiteral clientName) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.updateDeviceInChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.updateDeviceInChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.updateDeviceInChannel.toString());

        return asyncManagerDinamic.updateDeviceFromChannel(scChannelData, clientName);
    }

    /**
     * Method to replace a list of devices of a daashboard channel
     * @param channelName Channel name
     * @param devices Client names
     */
    public SCLiteral replaceDevicesInChannel(String channelName, List devices) throws MatrException {

        checkInternetConnectionAndThrowException(Enums.BrokerService.replaceDevicesInChannel.toString());

        if (!isInitialized()) throw new MatrAsyncException("Trying to run '%s' without initialize async service.", Enums.BrokerService.replaceDevicesInChannel.toString());

        SCChannelData scChannelData = getSubscriptionChannels().get(channelName);

        if (scChannelData == null) throw new MatrAsyncException("The channel '%s' does not exist or you are not allowed to '%s'.",
                channelName, Enums.BrokerService.replaceDevicesInChannel.toString());

        return asyncManagerDinamic.replaceDevicesInChannel(scChannelData, devices);
    }

    /**
     * Create the SSL socket factory to connect to Databoard's server
     * @return the socket factory, or null if it could not be created
     */
    private SSLSocketFactory getSocketFactory() {

        SSLSocketFactory result = null;

        try {

            // Adding the provider again on later calls has no effect once it is registered. It
            // must be present before the "BC" lookups below.
            Security.addProvider(new BouncyCastleProvider());

            InputStream caInput = inputStreamFromAsset("rootCA.pem");
            BufferedInputStream bis = new BufferedInputStream(caInput);
            X509Certificate ca = null;
            CertificateFactory cf = CertificateFactory.getInstance("X.509","BC");

            // Each pass reads one certificate from the asset, so only the last certificate in
            // rootCA.pem ends up in ca and becomes the single trusted root.
            while (bis.available() > 0) {
                ca = (X509Certificate) cf.generateCertificate(bis);
            }

            InputStream caInputCert = inputStreamFromString(this.certificateString);
            BufferedInputStream bis2 = new BufferedInputStream(caInputCert);
            X509Certificate cert = null;
            // As with the CA file, only the last certificate in the stored string is kept and
            // paired with the private key.
            while (bis2.available() > 0) {
                cert = (X509Certificate) cf.generateCertificate(bis2);
            }

            InputStream caInputPrivateKey = inputStreamFromString(this.privateKeyString);
            PEMParser reader = new PEMParser(new InputStreamReader(caInputPrivateKey));
            // The stored private key must parse as a key pair; any other PEM object makes this
            // cast throw ClassCastException, which the catch blocks below do not handle.
            PEMKeyPair keys = (PEMKeyPair) reader.readObject();
            KeyPair keyPair = new JcaPEMKeyConverter().setProvider("BC").getKeyPair(keys);

            reader.close();

            // CA certificate is used to authenticate server
            KeyStore caKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
            caKeystore.load(null, null);
            caKeystore.setCertificateEntry("ca-certificate", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");  tmf.init(caKeystore);

            // client key and certificate are sent to server so it can authenticate us
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(null, null);
            keystore.setCertificateEntry("certificate", cert);
            // The key entry and kmf.init both use a null password. The two must stay matching, or
            // the key manager cannot read the entry back.
            keystore.setKeyEntry("private-key", keyPair.getPrivate(), null, new java.security.cert.Certificate[]{cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore, null);

            // finally, create SSL socket factory
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            result = context.getSocketFactory();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        // Stays null when any of the caught exceptions occurs. The caller passes that null
        // straight to asyncClient.connect.
        return result;
    }

    private InputStream inputStreamFromAsset(String fileName) throws IOException {

        return mContext.getAssets().open(fileName);
    }

    private InputStream inputStreamFromString(String cert) throws UnsupportedEncodingException {

        // Keeps the text up to the last run of five dashes plus one more character, which is
        // normally the line break after the closing PEM marker, and drops anything after it. For a
        // string ending "-----END CERTIFICATE-----\nextra", begin points at the final five dashes,
        // so begin+6 keeps those dashes and the newline. The input needs at least one character
        // after the closing dashes, or the substring end passes the string length.
        int begin = cert.lastIndexOf("-----");
        String lsString = cert.substring(0, begin+6);
        return new ByteArrayInputStream(lsString.getBytes("UTF-8"));
    }

    /**
     * Method to continue with the execution of the thread that we released before.
     */
    public void restartExecution(){

        synchronized (lock) {
            // Must run inside the synchronized block, or notify throws
            // IllegalMonitorStateException.
            executionReleased = true;
            lock.notify();
        }
    }

    /**
     * Method to stop the exeution of a thread. We need a feedback to continue executing it
     * after some waiting.
     */
    public void stopExecution(){

        synchronized (lock) {
            try {
                // Only one blocking call can be pending at a time. notify wakes a single waiter,
                // and all of them share this one lock and the success flags.
                while (!executionReleased) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            executionReleased = false;
        }
    }

    /**
     * Method to check the internet connection on the device
     * @param service
     * @throws MatrAsyncException
     */
    private void checkInternetConnectionAndThrowException(String service) throws MatrAsyncException {
        // Every public service method calls this check first, so a missing connection is reported
        // before any other error.
        if (!InternetConnection.checkConnection(mContext)) {
            throw new MatrAsyncException("Has been an exception in async service '%s'. Details: No internet connection.",
                    service);
        }
    }

    /**
     * Class that represents a type of subscriptions to how can have a device
     */
    public class SCSubscription {

        public String channelId;
        public String channelName;
        public SCFunctionReference subscribeHandler;
    }

    public interface IAsyncClient {

        void connect(SSLSocketFactory socketFactory, IAsyncListener listener);

        void disconnect();

        void disconnect(IAsyncListener listener);

        void reconnect(IAsyncListener listener);

        boolean isConnected();

        void subscribe(String topic, IAsyncListener listener);

        void publish(String channelName, String jsonString, IAsyncListener listener);

        void unsubscribe(String topic, IAsyncListener listener);

        void setReconnectListener(IAsyncReconnectionListener reconnectionListener);
    }
}
