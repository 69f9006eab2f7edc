package com.calsavio.matrutil;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * This class is responsible of set the ApplicationId and version,
 * the ImageLoader and registering the observers.
 */
@SuppressWarnings("deprecation")
public class MatrApp {

    /**
     * The app Context.
     */
    private static Context context;
    /**
     * The observable.
     */
    private static BaseObserver baseObserver;
    /**
     * The observers layout.
     */
    private static LinkedHashMap<BaseObserver.MessageType, List<Observer>> observers;
    /**
     * Controller the observers layout.
     */
    private static LinkedHashMap<String, LinkedHashMap<BaseObserver.MessageType, List<Observer>>> observersLayout;

    /**
     * Constructor.
     *
     * @param context the context to build.
     */
    public MatrApp(Context context) {
        // Writes static fields from a constructor, so every new MatrApp replaces the context and
        // clears all registered observers.
        this.context = context;
        this.baseObserver = new BaseObserver();
        observers = new LinkedHashMap<>();
        observersLayout = new LinkedHashMap<>();
        // The ImageLoader singleton is set up here once per MatrApp instance.
        initImageLoader(context);
    }

    /**
     * Gets the {@link Context Context}.
     *
     * @return the context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Gets the Observer.
     *
     * @return the observer.
     */
    public static BaseObserver getObserver() {
        return baseObserver;
    }

    /**
     * Initialize the {@link ImageLoader}.
     *
     * @param context The ImageLoader to load the image.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.ic_empty_image)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Registers the observer.
     *
     * @param msgType  the type of the message.
     * @param observer the observer to register.
     */
    public static void registerObserver(BaseObserver.MessageType msgType, Observer observer) {
        // The observer is added to the shared observable as well as to the per-type list.
        // Registering it for two types adds it to two lists.
        getObserver().addObserver(observer);

        List<Observer> observerList = observers.get(msgType);

        if (observerList == null) {
            observerList = new ArrayList<>();
            observers.put(msgType, observerList);
        }

        observerList.add(observer);
    }

    /**
     * Registers the {@link Observer}.
     *
     * @param layout   the layout to be observed.
     * @param msgType  the type of the message.
     * @param observer the observer to register.
     */
    public static void registerObserverForLayout(String layout, BaseObserver.MessageType msgType, Observer observer) {
        // Layout observers are tracked by layout and by message type, apart from the general map,
        // so they are removed separately.
        getObserver().addObserver(observer);
        LinkedHashMap<BaseObserver.MessageType, List<Observer>> observersLayoutTyped = observersLayout.get(layout);

        if (observersLayoutTyped == null) {
            observersLayoutTyped = new LinkedHashMap<>();
            observersLayout.put(layout, observersLayoutTyped);
        }

        List<Observer> observerList = observersLayoutTyped.get(msgType);

        if (observerList == null) {
            observerList = new ArrayList<>();
            observersLayoutTyped.put(msgType, observerList);
        }

        observerList.add(observer);
    }

    /**
     * Remove {@link Observer} from the {@link BaseObserver}.
     *
     * @param msgType the type of the message.
     */
    public static void removeObserver(BaseObserver.MessageType msgType) {
        if (observers.containsKey(msgType)) {
            List<Observer> observerList = observers.remove(msgType);

            for (Observer observer : observerList) {
                // Deletes the observer from the shared observable only when it is no longer
                // listed under another type or layout.
                if (!isStillRegistered(observer)) {
                    getObserver().deleteObserver(observer);
                }
            }
        }
    }

    /**
     * Tells whether the observer is still listed under any type or layout.
     *
     * @param observer the observer to look for.
     * @return true if it is still listed.
     */
    private static boolean isStillRegistered(Observer observer) {
        for (List<Observer> list : observers.values()) {
            if (list != null && list.contains(observer)) {
                return true;
            }
        }

        for (LinkedHashMap<BaseObserver.MessageType, List<Observer>> typed : observersLayout.values()) {
            if (typed != null) {
                for (List<Observer> list : typed.values()) {
                    if (list != null && list.contains(observer)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Remove {@link Observer} from the {@link BaseObserver} for the Layout.
     *
     * @param layout the layout to be observed.
     */
    public static void removeObserverForLayout(String layout) {
        if (observersLayout.containsKey(layout)) {
            LinkedHashMap<BaseObserver.MessageType, List<Observer>> observersLayoutTyped = observersLayout.get(layout);

            if (observersLayoutTyped != null && observersLayoutTyped.size() > 0) {
                for (Map.Entry<BaseObserver.MessageType, List<Observer>> entry : observersLayoutTyped.entrySet()) {
                    List<Observer> observerList = observersLayoutTyped.get(entry.getKey());

                    if (observerList != null && observerList.size() > 0) {
                        for (Observer observer : observerList) {
                            getObserver().deleteObserver(observer);
                        }
                    }
                }
            }

            observersLayout.remove(layout);
        }
    }

    /**
     * Close the app and kill the process. It works as an app logout.
     */
    public static void closeApp() {
        // Interrupting the current thread has no further effect because the process is killed
        // right after.
        Thread.currentThread().interrupt();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Clear all the observers Map to avoid calling the same Observer two times.
     */
    public static void clearObservers() {
        removeAllObservers();
    }

    /**
     * Remove all observers from the {@link BaseObserver} and clear all Maps.
     */
    public static void removeAllObservers() {
        // Takes a copy of the keys because removeObserverForLayout changes the map during the
        // loop.
        List<String> layoutKeys = new ArrayList<>(observersLayout.keySet());

        if (layoutKeys.size() > 0) {
            // Layout observers are removed first, then the general ones.
            for (String key : layoutKeys) {// Cleans observers Layout first.
                removeObserverForLayout(key);
            }
        }

        List<BaseObserver.MessageType> msgTypes = new ArrayList<>(observers.keySet());

        if (msgTypes.size() > 0) {
            for (BaseObserver.MessageType msgType : msgTypes) {// Cleans General observers after.
                removeObserver(msgType);
            }
        }
    }

    /**
     * Remove {@link Observer} from the {@link BaseObserver} for the observer given.
     *
     * @param msgType  the type of the message.
     * @param observer the observer to be removed and deleted.
     */
    public static void removeObserver(BaseObserver.MessageType msgType, Observer observer) {
        // Removes from msgType's list only; the shared observable drops the observer once it is
        // no longer listed anywhere.
        List<Observer> observerList = observers.get(msgType);

        if (observerList != null && observerList.remove(observer) && !isStillRegistered(observer)) {
            getObserver().deleteObserver(observer);
        }
    }

    /**
     * Gets the list of observers for the MessageType given.
     *
     * @param msgType the type of the message.
     * @return a list of observers.
     */
    public static List<Observer> getObservers(BaseObserver.MessageType msgType) {
        // An unknown type gets a new empty list that is not stored, so changes to it are lost.
        List<Observer> observerList = observers.get(msgType);

        if (observerList == null) {
            observerList = new ArrayList<>();
        }

        return observerList;
    }

    /**
     * Inner class responsible of the application Info.
     */
    public static class ApplicationInfo {

        /**
         * The Application Id.
         */
        private static String applicationId;
        /**
         * The Application Version.
         */
        private static String version;
        /**
         * The Application name.
         */
        private static String appName;

        /**
         * Gets the Application Id.
         *
         * @return the applicationId.
         */
        public static String getApplicationId() {
            return applicationId;
        }

        /**
         * Sets the ApplicationId.
         *
         * @param appId the applicationId to set.
         */
        public static void setApplicationId(String appId) {
            applicationId = appId;
        }

        /**
         * Gets the Application Version.
         *
         * @return the version.
         */
        public static String getVersion() {
            return version;
        }

        /**
         * Sets the version.
         *
         * @param ver the version to set.
         */
        public static void setVersion(String ver) {
            version = ver;
        }

        /**
         * Sets the Application info.
         *
         * @param appId   the application ID.
         * @param ver     the application version.
         * @param appName the application name.
         */
        public static void setInfo(String appId, String ver, String appName) {
            applicationId = appId;
            version = ver;
            ApplicationInfo.appName = appName;
        }

        /**
         * Gets the application info.
         *
         * @return the application info.
         */
        public static String getInfo() {
            // Plain concatenation with no separator between the ID and the version.
            return applicationId + version;
        }

        /**
         * Gets the application ID.
         *
         * @return the application ID.
         */
        public static String getInfoApplicationId() {
            return applicationId;
        }

        /**
         * Gets the application Name.
         *
         * @return the application Name.
         */
        public static String getAppName() {
            return appName;
        }
    }
}
