/*
 * Keeps this device's dynamic channel maps in step with a remote messaging service and runs the
 * channel jobs that arrive over an async client. Messages on the subscribe topic become Job
 * objects in jobsQueue, and startNextJob handles them one at a time, guarded by isProcessingJobs.
 * Each job updates the subscription and publisher maps, may reconnect the client, calls a script
 * callback in asyncModule, records its id in SharedPreferences and publishes a completion message.
 * The success callback of that publish dequeues the job and starts the next one. The class also
 * exposes channel and device operations through DataboardAPIManager, returns script literals, and
 * checks ownership against the cached channels list; setMyDevice and setDinamicTopics must run
 * before any topic is used.
 */
package com.calsavio.matrrulerunner;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.SCChannelData;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFunctionReference;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.databoardAPI.ChannelData;
import com.calsavio.matrrulerunner.model.databoardAPI.DataboardAPIException;
import com.calsavio.matrrulerunner.model.databoardAPI.DataboardAPIJsonHelper;
import com.calsavio.matrrulerunner.model.databoardAPI.DataboardAPIManager;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceAccess;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceData;
import com.calsavio.matrrulerunner.model.databoardAPI.DeviceModelRepository;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.IAsyncListener;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCAsyncManagerDinamic {
    /**
     * The subscribe topic is filled with the device id, and the publish topic with the application
     * id and the Android secure id, both in setDinamicTopics.
     */
    private final String DATABOARD_SUBSCRIBE_TOPIC = "matr-messaging-%s";
    private final String DATABOARD_PUBLISH_TOPIC = "matr-messaging/%s/%s";
    /**
     * These are compared with the "action" field of each job object to choose how processJob
     * changes the channel maps.
     */
    private final String ACTION_TYPE_DEVICE_ADDED = "DEVICE_ADDED";
    private final String ACTION_TYPE_DEVICE_REMOVED = "DEVICE_REMOVED";
    private final String ACTION_TYPE_DEVICE_UPDATED = "DEVICE_UPDATED";

    /**
     * processJob looks up its script callbacks by this module name and these function names, and
     * the signatures are passed to the existence check before each call.
     */
    private final String ASYNC_MODULE_NAME = "asyncModule";
    private final String ASYNC_ON_CHANNEL_CREATED_FUNCTION_NAME = "onChannelCreated";
    private final String ASYNC_ON_CHANNEL_DELETED_FUNCTION_NAME = "onChannelDeleted";
    private final String ASYNC_ON_CHANNEL_UPDATED_FUNCTION_NAME = "onChannelUpdated";
    private final String ASYNC_ON_CHANNEL_CREATED_SIGNATURE = "void onChannelCreated(ChannelData aChannelData)";
    private final String ASYNC_ON_CHANNEL_DELETED_SIGNATURE = "void onChannelDeleted(ChannelData aChannelData)";
    private final String ASYNC_ON_CHANNEL_UPDATED_SIGNATURE = "void onChannelUpdated(ChannelData aChannelData, Integer accessType)";

    /**
     * reconnect, stopExecution and restartExecution use this monitor to park the calling thread
     * until an async reconnect reports back.
     */
    public final Object lock = new Object();

    private DeviceModelRepository deviceModelRepository;
    private DeviceData myDevice;
    private SCAsyncClient asyncClient;

    private String jobsPublishTopic;
    private String jobsSubscribeTopic;

    /**
     * Stays null until the first jobCreated or getJobsResponse message; the head entry is the job
     * in progress and is removed only after its completion is published.
     */
    private ArrayList<Job> jobsQueue;
    /**
     * Filled by getChannelList and appended to by createChannel; checkIfIsOwner searches it, so it
     * must be loaded before any owner-checked operation.
     */
    private ArrayList<ChannelData> channels;
    /**
     * Keyed by channel name; a channel whose access type is neither 0 nor 1 sits in both maps
     * under the same SCChannelData instance.
     */
    private Map<String, SCChannelData> subscriptionDynamicChannels = new HashMap<>();
    private Map<String, SCChannelData> publisherDynamicChannels = new HashMap<>();
    /**
     * Set in processJob and cleared only in the publish callback of sendUpdateJobMessage, so at
     * most one job is in flight.
     */
    private boolean isProcessingJobs;
    /**
     * Ids of jobs whose script callback has run but whose completion publish has not yet
     * succeeded; it is persisted so a restart does not run those callbacks again.
     */
    private ArrayList<String> lastExecutedJobsId;
    private SharedPreferences sharedPreferences;

    public void setMyDevice(DeviceData myDevice) {
        this.myDevice = myDevice;
    }

    public void setAsyncClient(SCAsyncClient asyncClient) {
        this.asyncClient = asyncClient;
    }

    /**
     * Reads the stored job ids at construction, so MatrApp's context must already be available
     * here.
     */
    public SCAsyncManagerDinamic(DeviceModelRepository deviceModelRepository) {
        this.deviceModelRepository = deviceModelRepository;
        lastExecutedJobsId = getLastExecutedJobsId();
    }
    public Map<String, SCChannelData> getSubscriptionDynamicChannels() {
        return subscriptionDynamicChannels;
    }
    public Map<String, SCChannelData> getPublisherDynamicChannels() {
        return publisherDynamicChannels;
    }

    /**
     * Each change to the executed-id list is written to preferences at once, so the stored copy
     * never lags behind memory.
     */
    private void addToLastExecutedJobs(Job job) {
        lastExecutedJobsId.add(job.jobId);
        saveLastExecutedJobsId();
    }
    private void removeFromLastExecutedJobs(Job job) {
        lastExecutedJobsId.remove(job.jobId);
        saveLastExecutedJobsId();
    }
    /**
     * Walks backwards so a removal does not shift entries not yet visited, and removes every entry
     * with the id, including copies queued by repeated jobCreated messages.
     */
    private void removeFromJobsQueue(Job job) {
        for (int i = jobsQueue.size() - 1; i >= 0; i--) {
            if (jobsQueue.get(i).jobId.equals(job.jobId)) {
                jobsQueue.remove(i);
            }
        }
    }

    /**
     * Writes the ids as one string with a comma after each, so ids a and b become "a,b,"; commit
     * writes synchronously before returning.
     */
    private void saveLastExecutedJobsId() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MatrApp.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lastExecutedJobsId.size(); i++) {
            sb.append(lastExecutedJobsId.get(i));
            sb.append(",");
        }
        editor.putString("lastExecutedJobsId", sb.toString())
                .commit();
    }

    /**
     * String.split drops trailing empty pieces, so the stored "a,b," reads back as [a, b].
     */
    private ArrayList<String> getLastExecutedJobsId() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MatrApp.getContext());
        String storedJobIds = sharedPreferences.getString("lastExecutedJobsId", "");
        String[] array = storedJobIds.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
        return list;
    }

    /**
     * Must run after setMyDevice, because the subscribe topic reads myDevice.deviceId; the publish
     * topic uses the Android secure id rather than the device id.
     */
    public void setDinamicTopics() {
        jobsPublishTopic = String.format(
                DATABOARD_PUBLISH_TOPIC,
                MatrApp.ApplicationInfo.getApplicationId(), Settings.Secure.getString(MatrApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        jobsSubscribeTopic = String.format(DATABOARD_SUBSCRIBE_TOPIC, myDevice.deviceId);
    }

    /**
     * Only topics containing the subscribe topic are handled. Jobs are collected in a local list
     * first, so a JSONException part way through adds none of them. jobCreated appends to the
     * queue, and getJobsResponse replaces it with the full list. Any other action leaves the queue
     * alone but still calls startNextJob.
     */
    public void onMessageReceived(String topic, String messageObj) {
        if (topic.contains(jobsSubscribeTopic)) {
            try {
                JSONObject jsonObject = new JSONObject(messageObj);
                String action = jsonObject.getString("action");
                JSONArray jsonArrayJobs = (JSONArray) jsonObject.get("jobs");
                ArrayList<Job> newJobs = new ArrayList<>();
                for (int i = 0; i < jsonArrayJobs.length(); i++) {
                    JSONObject jsonJob = (JSONObject) jsonArrayJobs.get(i);
                    Job job = new Job(jsonJob);
                    // Only jobs pushed by jobCreated may trigger a reconnect in
                    // reconnectWhileProcessingJob; jobs from a getJobsResponse list never do.
                    job.checkReconnection = action.equals("jobCreated");
                    newJobs.add(job);
                }
                if (action.equals("jobCreated")) {
                    if (jobsQueue == null) {
                        jobsQueue = new ArrayList<>();
                    }
                    jobsQueue.addAll(newJobs);
                } else if (action.equals("getJobsResponse")) {
                    // Replacing the queue is harmless for a job already in flight, because its
                    // completion removes entries by job id rather than by position.
                    jobsQueue = newJobs;
                }
                startNextJob();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * While a job is in flight this returns at once; the chain resumes from the publish callback
     * in sendUpdateJobMessage. The head is read, not removed.
     */
    private void startNextJob() {
        if (isProcessingJobs)
            return;
        // jobsQueue is created on the first jobCreated or getJobsResponse message, so it may
        // still be null here.
        if (jobsQueue != null && jobsQueue.size() > 0) {
            Job job = jobsQueue.get(0);
            processJob(job);
        }
    }

    /**
     * A job whose id is already recorded has had its callback run before, so only the
     * acknowledgement is sent again. An unknown action type is acknowledged with no other effect.
     * For known types the maps change first, then an optional reconnect, and inside its callback
     * the script is called, the id recorded and the completion published. Recording before
     * publishing means a failed publish retries only the acknowledgement.
     */
    private void processJob(final Job job) {
        isProcessingJobs = true;
        if (!lastExecutedJobsId.contains(job.jobId)) {
            if (job.actionType.equals(ACTION_TYPE_DEVICE_ADDED)) {
                boolean modifiedChannels = registerChannel(job.channel);
                // The success flag is ignored, so the script callback and acknowledgement run even
                // when the reconnect fails.
                reconnectWhileProcessingJob(modifiedChannels, job, new IAsyncListener() {
                    @Override
                    public void finishAsyncCall(boolean success) {
                        onNewChannelCreated(job.channel);
                        addToLastExecutedJobs(job);
                        sendUpdateJobMessage(job);
                    }
                });

            } else if (job.actionType.equals(ACTION_TYPE_DEVICE_REMOVED)) {
                // The removal is keyed by channel name, matching how registerChannel stored it.
                boolean modifiedChannels = unRegisterChannel(job.channel.getName());
                reconnectWhileProcessingJob(modifiedChannels, job, new IAsyncListener() {
                    @Override
                    public void finishAsyncCall(boolean success) {
                        onChannelDeleted(job.channel);
                        addToLastExecutedJobs(job);
                        sendUpdateJobMessage(job);
                    }
                });

            } else if (job.actionType.equals(ACTION_TYPE_DEVICE_UPDATED)) {
                // An update reuses registerChannel, which moves the channel between the maps
                // according to the permission the job carries.
                boolean modifiedChannels = registerChannel(job.channel);
                reconnectWhileProcessingJob(modifiedChannels, job, new IAsyncListener() {
                    @Override
                    public void finishAsyncCall(boolean success) {
                        onChannelEdited(job.channel, job.accessType);
                        addToLastExecutedJobs(job);
                        sendUpdateJobMessage(job);
                    }
                });
            } else {
                sendUpdateJobMessage(job);
            }
        } else {
            sendUpdateJobMessage(job);
        }
    }

    /**
     * Reconnects only when a map changed size, the job came from jobCreated and the client is
     * connected. Otherwise the listener runs synchronously with true, so a whole job can finish on
     * the thread that delivered the message.
     */
    private void reconnectWhileProcessingJob(boolean modifiedChannels, Job job, final IAsyncListener listener) {
        if ((modifiedChannels) && (job.checkReconnection)) {
            if (asyncClient.isConnected()) {
                asyncClient.reconnect(new IAsyncListener() {
                    @Override
                    public void finishAsyncCall(boolean success) {
                        listener.finishAsyncCall(success);
                    }
                });
            } else {
                listener.finishAsyncCall(true);
            }
        } else {
            listener.finishAsyncCall(true);
        }
    }

    /**
     * Converts the channel to a model literal, checks that the script defines
     * asyncModule.onChannelCreated with the void signature, then runs it. A MatrException, such as
     * a missing function, is printed and swallowed, so the job still completes.
     */
    private void onNewChannelCreated(ChannelData channelData) {
        try {
            SCLiteral channelModelLiteral = channelData.toModelLiteral(deviceModelRepository);
            List<SCLiteral> arguments = new ArrayList<>(Arrays.asList(channelModelLiteral));
            final SCFunctionReference methodNewChannelCreated = new SCFunctionReference(ASYNC_MODULE_NAME,ASYNC_ON_CHANNEL_CREATED_FUNCTION_NAME);
            methodNewChannelCreated.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), arguments, ASYNC_ON_CHANNEL_CREATED_SIGNATURE);
            methodNewChannelCreated.execute(arguments);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as onNewChannelCreated, against onChannelDeleted; the channel data comes from
     * the job's metadata, not from the maps it was just removed from.
     */
    private void onChannelDeleted(ChannelData channelData) {
        try {
            SCLiteral channelModelLiteral = channelData.toModelLiteral(deviceModelRepository);
            List<SCLiteral> arguments = new ArrayList<>(Arrays.asList(channelModelLiteral));
            SCFunctionReference methodNewChannelDeleted = new SCFunctionReference(ASYNC_MODULE_NAME,ASYNC_ON_CHANNEL_DELETED_FUNCTION_NAME);
            methodNewChannelDeleted.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), arguments, ASYNC_ON_CHANNEL_DELETED_SIGNATURE);
            methodNewChannelDeleted.execute(arguments);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }

    /**
     * The second argument is the job's permission wrapped as SCInteger; it is 0 when the job had
     * no permission field.
     */
    private void onChannelEdited( ChannelData channelData, int accessType) {
        try {
            SCInteger accessTypeLiteral = new SCInteger(accessType);
            SCLiteral channelModelLiteral = channelData.toModelLiteral(deviceModelRepository);
            List<SCLiteral> arguments = new ArrayList<>(Arrays.asList(channelModelLiteral,accessTypeLiteral));
            SCFunctionReference methodChannelEdited =new SCFunctionReference(ASYNC_MODULE_NAME, ASYNC_ON_CHANNEL_UPDATED_FUNCTION_NAME);
            methodChannelEdited.validateFunctionExistenceForBuiltInEventInvoke(Enums.LiteralType.Void.toString(), arguments, ASYNC_ON_CHANNEL_UPDATED_SIGNATURE);
            methodChannelEdited.execute(arguments);
        } catch (MatrException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no client or it is disconnected, and in that case the listener is
     * never called. A successful subscribe goes on to the getJobs publish, and the listener
     * receives that publish's result instead.
     */
    public void subscribeToJobTopic(final IAsyncListener listener) {
        if ((asyncClient != null) && asyncClient.isConnected()) {
            asyncClient.subscribe(jobsSubscribeTopic, new IAsyncListener() {
                @Override
                public void finishAsyncCall(boolean success) {
                    if (success) {
                        publishGetJobsMessage(listener);
                    } else {
                        listener.finishAsyncCall(success);
                    }
                }
            });
        }
    }

    private void publishGetJobsMessage(final IAsyncListener listener) {
        // onMessageReceived treats a later getJobsResponse message as the complete pending list
        // and replaces the queue with it.
        final String message = "{\"action\":\"getJobs\", \"deviceName\": \"" + myDevice.deviceId + "\"}";
        asyncClient.publish(jobsPublishTopic, message, new IAsyncListener() {
            @Override
            public void finishAsyncCall(boolean success) {
                Log.d("Dinamic","se envió publish en "+jobsPublishTopic+"el msj: "+message);
                listener.finishAsyncCall(success);
            }
        });
    }

    /**
     * The job is removed from the queue and its id dropped from the executed list only after a successful
     * publish. On failure the job stays at the head. The flag is still cleared, so startNextJob
     * retries the same job, which by then is only acknowledged.
     */
    private void sendUpdateJobMessage(final Job job) {
        final String message = "{\"action\":\"jobProcessedResponse\", \"status\": \"COMPLETED\", \"deviceName\": \"" + myDevice.deviceId + "" + "\", \"jobId\": \"" + job.jobId + "\"}";
        asyncClient.publish(jobsPublishTopic, message, new IAsyncListener() {
            @Override
            public void finishAsyncCall(boolean success) {
                if (success) {
                    Log.d("Dinamic","se envió updateJobTopic en "+jobsPublishTopic+"el msj: "+message);
                    removeFromJobsQueue(job);
                    removeFromLastExecutedJobs(job);
                }
                // The flag is cleared on both outcomes; otherwise a failed publish would leave the
                // queue stuck with no later trigger.
                isProcessingJobs = false;
                startNextJob();
            }
        });
    }

    /**
     * Blocks the calling thread in stopExecution until the reconnect callback calls
     * restartExecution. The done flag, read and written under the lock, covers a callback that
     * fires before the wait: then no wait happens, because a notify sent earlier would be lost.
     * The callback must arrive on another thread, since this one is parked. Nothing happens when
     * the client is disconnected.
     */
    private void reconnect() {
        if (asyncClient.isConnected()) {
            final boolean[] done = {false};
            asyncClient.reconnect(new IAsyncListener() {
                @Override
                public void finishAsyncCall(boolean success) {
                    synchronized (lock) {
                        done[0] = true;
                    }
                    restartExecution();
                }
            });
            synchronized (lock) {
                if (!done[0]) {
                    stopExecution();
                }
            }
        }
    }

    /**
     * Each fetched device is first written to the local database and then read back by id, so the
     * list holds the stored model objects rather than the raw API data. The list is typed with the
     * DeviceData template.
     */
    public SCLiteral getDevices(SCMap requestBody) {
        ArrayList<DeviceData> devicesData = DataboardAPIManager.getInstance().getAsyncDevices(requestBody);
        ArrayList<Object> deviceLiterals = new ArrayList<>();
        for (DeviceData dData : devicesData) {
            deviceModelRepository.updateDatabaseWithDeviceData(dData);
            // Load device data operating with the instances stored in database converted to ModelObjects.
            Object modelObjDevice = deviceModelRepository.getDeviceModelForName(dData.deviceId);
            deviceLiterals.add(modelObjDevice);
        }
        SCList resultLiteral = new SCList(deviceLiterals);
        Model deviceTemplate = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(DeviceData.class.getSimpleName());

        resultLiteral.setOf(new SCModelLiteral(deviceTemplate));

        return resultLiteral;
    }

    /**
     * A null result from the API counts as a service failure. On success both maps are cleared and
     * rebuilt from the full list, then reconnect blocks until the client has reconnected.
     */
    public ArrayList<ChannelData> getChannelList() throws MatrException.MatrAsyncException {
        channels = DataboardAPIManager.getInstance().getChannels(myDevice);
        if (channels == null) {
            throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.getChannels.toString());
        }
        clearDinamicChannels();
        for (ChannelData channelData : channels) {
            registerChannel(channelData);
        }
        reconnect();
        return channels;
    }

    /**
     * Map sizes are taken before the change, and the result is true only if either size changed. A
     * channel moving from subscribe-only to publish-only gives subscription -1 and publisher +1,
     * so true. Re-registering a both-way channel only replaces values and gives false, so no
     * reconnect follows. Publish-only access also drops the channel id from the client's
     * subscribed topics.
     */
    private boolean registerChannel(ChannelData channelData) {
        int subscriptionChannelsSize = subscriptionDynamicChannels.size();
        int publisherChannelsSize = publisherDynamicChannels.size();
        SCChannelData chData = new SCChannelData();
        chData.setChannelData(channelData);
        // 0: subscribe only, 1: publish only, otherwise both
        if (channelData.getMyDeviceAccess().accessType == 0) {
            subscriptionDynamicChannels.put(channelData.getName(), chData);
            publisherDynamicChannels.remove(channelData.getName());
        } else if (channelData.getMyDeviceAccess().accessType == 1) {
            publisherDynamicChannels.put(channelData.getName(), chData);
            subscriptionDynamicChannels.remove(channelData.getName());
            asyncClient.removeSubscribedTopic(channelData.getChannelId());
        } else {
            subscriptionDynamicChannels.put(channelData.getName(), chData);
            publisherDynamicChannels.put(channelData.getName(), chData);
        }
        return !((subscriptionDynamicChannels.size() == subscriptionChannelsSize)&&(publisherDynamicChannels.size() == publisherChannelsSize));
    }

    /**
     * The subscribed topic is dropped only when the channel was in the subscription map. The
     * result is true when either map shrank, and an unknown name gives false.
     */
    private boolean unRegisterChannel(String channelName) {
        int subscriptionChannelsSize = subscriptionDynamicChannels.size();
        int publisherChannelsSize = publisherDynamicChannels.size();
        publisherDynamicChannels.remove(channelName);
        SCChannelData chData = subscriptionDynamicChannels.get(channelName);
        if (chData!=null){
            asyncClient.removeSubscribedTopic(chData.getChannelId());
        }
        subscriptionDynamicChannels.remove(channelName);
        return !((subscriptionDynamicChannels.size() == subscriptionChannelsSize)&&(publisherDynamicChannels.size() == publisherChannelsSize));
    }


    /**
     * Refreshes through getChannelList, which also rebuilds the maps and reconnects, then converts
     * each cached channel to a model literal for the script.
     */
    public SCLiteral getChannels() throws MatrException {
        ArrayList<Object> channelLiterals = new ArrayList<>();
        getChannelList();
        for (ChannelData cData : channels) {
            channelLiterals.add((SCModelLiteral) cData.toModelLiteral(deviceModelRepository));
        }
        SCList resultLiteral = new SCList(channelLiterals);
        Model channelTemplate = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(ChannelData.class.getSimpleName());
        resultLiteral.setOf(new SCModelLiteral(channelTemplate));

        return resultLiteral;
    }


    /**
     * The permission list is cast to SCModelLiteral entries. Duplicates are found by keying on
     * device id: three entries with two ids give map size 2 against 3 and throw before any network
     * call. API error codes other than the three named fall through with channelData still null
     * and are reported as a generic failure below. On success the channel is registered, cached
     * and followed by a blocking reconnect.
     */
    public SCLiteral createChannel(String channelName, List devicesAccessPermission, SCString channelPassword, SCMap customFields) throws MatrException {
        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();
        ChannelData channelData = null;

        List<DeviceAccess> deviceAccessList = new ArrayList<>();
        for (SCModelLiteral access : (List<SCModelLiteral>) devicesAccessPermission) {
            DeviceAccess deviceAccess = DeviceAccess.createFromModelLiteral(access);
            deviceAccessList.add(deviceAccess);
        }

        Map<String, DeviceAccess> deviceMap = new HashMap<>();
        for (DeviceAccess deviceAccess : deviceAccessList){
            deviceMap.put(deviceAccess.device.deviceId, deviceAccess);
        }

        if (deviceAccessList.size() != deviceMap.size()) {
            throw new MatrException.MatrAsyncException("There must not be devices repeated in DeviceAccess list.");
        }

        try {
            channelData = apiManager.createChannel(channelName, deviceAccessList, channelPassword, customFields, myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_DUPLICATED_CHANNEL) {
                throw new MatrException.MatrAsyncException("Channel '%s' is already taken.", channelName);
            }

            // TODO: review this case. (Probably can be removed because was presolved in previous steps.)
            if (e.code == DataboardAPIException.CODE_DEVICE_REPETEAD_DEVICE) {
                throw new MatrException.MatrAsyncException("There must not be devices repeated in DeviceAccess list.");
            }

            if (e.code == DataboardAPIException.CODE_CHANNEL_LIMIT) {
                throw new MatrException.MatrAsyncException("Channels limit has been reached.");
            }
        }

        if (channelData == null) {
            throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.createChannel.toString());
        }

        registerChannel(channelData);
        channels.add(channelData);
        reconnect();
        return channelData.toModelLiteral(deviceModelRepository);
    }

    /**
     * The local maps are changed only after the API call succeeds; the method returns null as a
     * void result for the script.
     */
    public SCLiteral deleteChannel(SCChannelData channelData) throws MatrException.MatrAsyncException {
        checkIfIsOwner(channelData, Enums.BrokerService.deleteChannel.toString());
        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();
        try {
            apiManager.deleteChannel(channelData.getChannelId(), myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_OWNER_REQUIRED) {
                throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", Enums.BrokerService.deleteChannel.toString());
            } else {
                throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.deleteChannel.toString());
            }
        }
        unRegisterChannel(channelData.getName());
        return null;
    }


    /**
     * Only the remote service is updated here; the local maps and cache stay as they were.
     */
    public SCLiteral addDeviceToChannel(SCChannelData ModelLiteralChannel, SCModelLiteral ModelLiteralDeviceAccess) throws MatrException.MatrAsyncException {
        checkIfIsOwner(ModelLiteralChannel, Enums.BrokerService.addDeviceToChannel.toString());
        DeviceAccess deviceAccess = DeviceAccess.createFromModelLiteral(ModelLiteralDeviceAccess);
        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();
        try {
            apiManager.addDeviceToChannel(ModelLiteralChannel, deviceAccess, myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_OWNER_REQUIRED) {
                throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", Enums.BrokerService.addDeviceToChannel.toString());
            } else if (e.code == DataboardAPIException.CODE_DEVICE_ALREADY_EXIST_IN_CHANNEL) {
                throw new MatrException.MatrAsyncException("Device already exist in channel.");
            } else {
                throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.addDeviceToChannel.toString());
            }
        }
        return null;
    }

    /**
     * The argument is read as DeviceData rather than DeviceAccess, and this device's own id is
     * refused before any network call.
     */
    public SCLiteral removeDeviceFromChannel(SCChannelData ModelLiteralChannel, SCModelLiteral ModelLiteralDeviceAccess) throws MatrException.MatrAsyncException {
        checkIfIsOwner(ModelLiteralChannel, Enums.BrokerService.removeDeviceFromChannel.toString());
        DeviceData device = DeviceData.createFromModelLiteral(ModelLiteralDeviceAccess);
        if (device.deviceId.equals(myDevice.deviceId)) {
            throw new MatrException.MatrAsyncException("The owner cannot be removed from the channel.");
        }

        try {
            DataboardAPIManager apiManager = DataboardAPIManager.getInstance();
            apiManager.removeDeviceFromChannel(ModelLiteralChannel, device, myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_OWNER_REQUIRED) {
                throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", Enums.BrokerService.removeDeviceFromChannel.toString());
            } else if (e.code == DataboardAPIException.CODE_DEVICE_ALREADY_EXIST_IN_CHANNEL) {
                throw new MatrException.MatrAsyncException("Device already exist in channel.");
            } else {
                throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.removeDeviceFromChannel.toString());
            }
        }
        return null;
    }

    /**
     * This device's own entry is refused, so the owner's access type cannot be changed through
     * this path.
     */
    public SCLiteral updateDeviceFromChannel(SCChannelData ModelLiteralChannel, SCModelLiteral ModelLiteralDeviceAccess) throws MatrException.MatrAsyncException {
        checkIfIsOwner(ModelLiteralChannel, Enums.BrokerService.updateDeviceInChannel.toString());
        DeviceAccess deviceAccess = DeviceAccess.createFromModelLiteral(ModelLiteralDeviceAccess);

        if (deviceAccess.device.deviceId.equals(myDevice.deviceId)) {
            throw new MatrException.MatrAsyncException("The owner’s action type cannot be modified.");
        }

        try {
            DataboardAPIManager apiManager = DataboardAPIManager.getInstance();
            apiManager.updateDeviceFromChannel(ModelLiteralChannel, deviceAccess, myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_OWNER_REQUIRED) {
                throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", Enums.BrokerService.updateDeviceInChannel.toString());
            } else if (e.code == DataboardAPIException.CODE_DEVICE_DOES_NOT_EXIST) {
                throw new MatrException.MatrAsyncException("Device doesn't exist in channel: '%s'.", ModelLiteralChannel.getName());
            } else {
                throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.updateDeviceInChannel.toString());
            }
        }
        return null;
    }

    /**
     * Uses the same duplicate check as createChannel: the list is keyed by device id and must keep
     * its size.
     */
    public SCLiteral replaceDevicesInChannel(SCChannelData ModelLiteralChannel, List accessPermission) throws MatrException {
        checkIfIsOwner(ModelLiteralChannel, Enums.BrokerService.replaceDevicesInChannel.toString());
        DataboardAPIManager apiManager = DataboardAPIManager.getInstance();

        List<DeviceAccess> deviceAccessList = new ArrayList<>();
        for (SCModelLiteral access : (List<SCModelLiteral>) accessPermission) {
            DeviceAccess deviceAccess = DeviceAccess.createFromModelLiteral(access);
            deviceAccessList.add(deviceAccess);
        }

        Map<String, DeviceAccess> accessMap = new HashMap<>();
        for (DeviceAccess access : deviceAccessList) {
            accessMap.put(access.device.deviceId, access);
        }

        if (accessMap.size() != deviceAccessList.size()) {
            throw new MatrException.MatrAsyncException("There must not be devices repeated in DeviceAccess list.");
        }

        try {
            apiManager.replaceDevicesInChannel(ModelLiteralChannel, deviceAccessList, myDevice);
        } catch (DataboardAPIException e) {
            if (e.code == DataboardAPIException.CODE_OWNER_REQUIRED) {
                throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", Enums.BrokerService.replaceDevicesInChannel.toString());
            } else {
                throw new MatrException.MatrAsyncException("Has been an exception in async service '%s'.", Enums.BrokerService.replaceDevicesInChannel.toString());
            }
        }
        return null;
    }

    /**
     * The comparison is by channel id against the cached list, and an empty cache throws at once;
     * the cache must have been loaded by getChannelList first.
     */
    private void checkIfIsOwner(SCChannelData channel, String task) throws MatrException.MatrAsyncException {
        ChannelData ch = null;
        if (channels.size() == 0) {
            throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", task);
        }
        for (ChannelData channelData : channels) {
            if (channel.getChannelId().equals(channelData.getChannelId())) {
                ch = channelData;
                break;
            }
        }
        if (ch != null && !ch.isCurrentDeviceOwner()) {
            throw new MatrException.MatrAsyncException("Insufficient permission to '%s'.", task);
        }
    }

    /**
     * notify wakes one thread parked in stopExecution; callers need not hold the lock because this
     * acquires it.
     */
    public void restartExecution() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Parks the current thread on the lock until restartExecution; an interrupt is logged and the
     * method returns as if woken.
     */
    public void stopExecution() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    /**
     * Both maps are emptied together so getChannelList can rebuild them from a complete server
     * list.
     */
    public void clearDinamicChannels(){
        subscriptionDynamicChannels.clear();
        publisherDynamicChannels.clear();
    }
    /**
     * An inner class, because building a Job reads the outer myDevice to attach this device's
     * access to the channel.
     */
    class Job {
        private String actionType;
        private int accessType;
        private String jobId;
        private ChannelData channel;
        private boolean checkReconnection;

        /**
         * permission is optional and accessType stays 0 without it, which registerChannel treats
         * as subscribe-only. The channel's own-device access is replaced with one built from this
         * device and that permission. "metadata" must be a JSON object, or the cast throws;
         * checkReconnection is set later by onMessageReceived.
         */
        public Job(JSONObject jsonJob) throws JSONException {
            actionType = jsonJob.getString("action");
            if (jsonJob.has("permission")) {
                accessType = jsonJob.getInt("permission");
            }
            jobId = jsonJob.getString("jobId");
            JSONObject jsonChannel = (JSONObject) jsonJob.get("metadata");
            channel = DataboardAPIJsonHelper.getChannelDataObject(jsonChannel, myDevice);
            DeviceAccess deviceAccess = new DeviceAccess();
            deviceAccess.accessType = accessType;
            deviceAccess.device = myDevice;
            channel.setMyDeviceAccess(deviceAccess);
        }
    }
}
