/*
 * Groups the broker services held by SCRuleRunnerRepository into eight named namespaces, so that a
 * caller can fetch one service by namespace and method name. getInstance returns the single shared
 * instance. Whenever the repository hands back a different services map object than the one last
 * read, getInstance rebuilds every namespace map through loadServices. Each namespace map is
 * filled from the repository by enum-derived keys, and brokerServices then links each namespace
 * name to its map. Lookups and the namespace list read only these static maps, so getInstance must
 * run before either of them is used.
 */
package com.calsavio.matrrulerunner;

import com.calsavio.matrrulerunner.model.ISCBrokerService;
import com.calsavio.matrutil.Enums;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Register broker services and their associated namespace.
 *
 * LinkedHashMap keeps the insertion order when iterating.
 */
public class BrokerServiceHelper {
    /**
     * Every map below is built by loadServices from the services the repository holds, and built
     * again when a Core registers its services anew.
     */
    private static BrokerServiceHelper instance;
    /**
     * The eight namespace maps are static, so every holder of the instance sees the same maps.
     * Each of them stays null until loadServices first runs.
     */
    private static LinkedHashMap<String, ISCBrokerService> namespaceUIMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceCoreMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceOAuthMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceMediaMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceShareMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceSystemMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespaceAsyncMethods;
    private static LinkedHashMap<String, ISCBrokerService> namespacePushMethods;

    /**
     * Outer map from namespace name to that namespace's method map. Its inner type is raw, which
     * is why the lookup below casts its result.
     */
    private static LinkedHashMap<String, LinkedHashMap> brokerServices;
    /**
     * Holds the exact map object last read from the repository; getInstance compares against it by
     * reference to decide whether to rebuild.
     */
    private static LinkedHashMap<String, Object> loadedServices;

    /**
     * Reads the repository once and builds all nine maps from it anew, replacing the earlier map
     * objects rather than clearing them.
     */
    private static void loadServices() {
        loadedServices = SCRuleRunnerRepository.getInstance().getBrokerServices();
        // Views the repository map as name-to-service so its values can go straight into the typed
        // namespace maps; the cast is unchecked.
        LinkedHashMap<String, ISCBrokerService> brokerServicesRepo = (LinkedHashMap) loadedServices;
        // Each map is an anonymous LinkedHashMap subclass filled in its instance initializer,
        // which captures brokerServicesRepo from this method. A name the repository lacks still
        // becomes a key, with a null value, so a lookup of that method returns null. The UI
        // namespace holds eleven keys.
        namespaceUIMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.showAlert.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.showAlert.toString()));
                // This push key fetches the repository's push entry for the UI namespace; it is a
                // separate entry from the methods under the pn namespace below.
                put(Enums.BrokerService.push.toString(), brokerServicesRepo.get(Enums.BrokerService.push.toString()));
                put(Enums.BrokerService.present.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.present.toString()));
                put(Enums.BrokerService.pop.toString(), brokerServicesRepo.get(Enums.BrokerService.pop.toString()));
                put(Enums.BrokerService.dismiss.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.dismiss.toString()));
                put(Enums.BrokerService.getStyles.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.getStyles.toString()));
                put(Enums.BrokerService.applyStyle.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.applyStyle.toString()));
                put(Enums.BrokerService.getDataSource.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.getDataSource.toString()));
                put(Enums.BrokerService.showLoading.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.showLoading.toString()));
                put(Enums.BrokerService.hideLoading.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.hideLoading.toString()));
                put(Enums.BrokerService.setInitialExperience.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.setInitialExperience.toString()));
            }
        };

        // Core holds two keys, initialize and appVersion. The async namespace below reuses the
        // initialize key for a different repository entry.
        namespaceCoreMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.initialize.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.initialize.toString()));
                put(Enums.BrokerService.appVersion.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.appVersion.toString()));
            }
        };

        // OAuth holds only the authenticate key.
        namespaceOAuthMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.authenticate.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.authenticate.toString()));
            }
        };

        namespaceMediaMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.open.toString(), brokerServicesRepo.get(Enums.BrokerService.open.toString()));
                put(Enums.BrokerService.hasCamera.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.hasCamera.toString()));
                put(Enums.BrokerService.hasCameraAccess.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.hasCameraAccess.toString()));
                put(Enums.BrokerService.hasGalleryAccess.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.hasGalleryAccess.toString()));
                put(Enums.BrokerService.removeTemporaryFiles.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.removeTemporaryFiles.toString()));
            }
        };

        namespaceShareMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.shareText.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.shareText.toString()));
                put(Enums.BrokerService.shareMediaFile.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.shareMediaFile.toString()));
                put(Enums.BrokerService.shareTextAndMediaFile.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.shareTextAndMediaFile.toString()));
                put(Enums.BrokerService.canShareByEmail.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.canShareByEmail.toString()));
                put(Enums.BrokerService.shareByEmail.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.shareByEmail.toString()));
            }
        };

        // System holds five keys, each read from the repository entry of the same name.
        namespaceSystemMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.userTimeZoneUTCOffset.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.userTimeZoneUTCOffset.toString()));
                put(Enums.BrokerService.systemTimeZoneUTCOffset.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.systemTimeZoneUTCOffset.toString()));
                put(Enums.BrokerService.platform.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.platform.toString()));
                put(Enums.BrokerService.osVersion.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.osVersion.toString()));
                put(Enums.BrokerService.deviceModelName.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.deviceModelName.toString()));
            }
        };

        namespaceAsyncMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                // Key and lookup name differ here: the initialize key is bound to the repository
                // entry stored under initializeAsync. Asking the async namespace for initialize
                // therefore yields that service, while the core namespace's initialize yields the
                // entry stored under initialize. The other thirteen async keys map to entries of
                // the same name.
                put(Enums.BrokerService.initialize.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.initializeAsync.toString()));
                put(Enums.BrokerService.subscribe.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.subscribe.toString()));
                put(Enums.BrokerService.unsubscribe.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.unsubscribe.toString()));
                put(Enums.BrokerService.publish.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.publish.toString()));
                put(Enums.BrokerService.connect.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.connect.toString()));
                put(Enums.BrokerService.disconnect.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.disconnect.toString()));
                put(Enums.BrokerService.getDevices.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.getDevices.toString()));
                put(Enums.BrokerService.createChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.createChannel.toString()));
                put(Enums.BrokerService.deleteChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.deleteChannel.toString()));
                put(Enums.BrokerService.getChannels.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.getChannels.toString()));
                put(Enums.BrokerService.addDeviceToChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.addDeviceToChannel.toString()));
                put(Enums.BrokerService.updateDeviceInChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.updateDeviceInChannel.toString()));
                put(Enums.BrokerService.removeDeviceFromChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.removeDeviceFromChannel.toString()));
                put(Enums.BrokerService.replaceDevicesInChannel.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.replaceDevicesInChannel.toString()));
            }
        };

        // Push holds four keys and is registered under the pn namespace name.
        namespacePushMethods = new LinkedHashMap<String, ISCBrokerService>() {
            {
                put(Enums.BrokerService.registerForPushNotifications.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.registerForPushNotifications.toString()));
                put(Enums.BrokerService.unregisterForPushNotifications.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.unregisterForPushNotifications.toString()));
                put(Enums.BrokerService.isEnabled.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.isEnabled.toString()));
                put(Enums.BrokerService.isRegistered.toString(),
                        brokerServicesRepo.get(Enums.BrokerService.isRegistered.toString()));
            }
        };

        // Insertion order here is ui, media, core, share, oauth, system, async, pn. It differs
        // from the order in which the maps were built above, and it is the order
        // getRegisteredNamespaces reports.
        brokerServices = new LinkedHashMap<String, LinkedHashMap>() {
            {
                put(Enums.NamespaceService.ui.toString(), namespaceUIMethods);
                put(Enums.NamespaceService.media.toString(), namespaceMediaMethods);
                put(Enums.NamespaceService.core.toString(), namespaceCoreMethods);
                put(Enums.NamespaceService.share.toString(), namespaceShareMethods);
                put(Enums.NamespaceService.oauth.toString(), namespaceOAuthMethods);
                put(Enums.NamespaceService.system.toString(), namespaceSystemMethods);
                put(Enums.NamespaceService.async.toString(), namespaceAsyncMethods);
                put(Enums.NamespaceService.pn.toString(), namespacePushMethods);
            }
        };
    }

    /**
     * Creates the instance lazily on the first call, then reloads whenever the repository returns
     * a map object that is not the one cached in loadedServices. On the first call loadedServices
     * is still null, so any non-null repository map triggers a load. The comparison is by
     * reference: if the repository returns the same map object after changing it in place, no
     * reload happens, and the namespace maps keep the services read earlier.
     */
    public static BrokerServiceHelper getInstance() {
        if (instance == null) {
            instance = new BrokerServiceHelper();
        }
        if (loadedServices != SCRuleRunnerRepository.getInstance().getBrokerServices()) {
            // Rebuilding here, before the instance is returned, means a lookup made right after
            // getInstance sees services registered in a newly supplied repository map.
            loadServices();
        }
        return instance;
    }

    /**
     * Two-step lookup: the namespace picks one of the eight maps, and the method name picks the
     * service within it. The namespace must be one of those registered; for an unknown namespace
     * the outer get yields null and the inner get then throws NullPointerException. An unknown
     * method name, or one whose repository entry was missing at load time, returns null.
     */
    public ISCBrokerService getBrokerServiceByNamespace(final String namespace, final String methodName) {
        return (ISCBrokerService) brokerServices.get(namespace).get(methodName);
    }

    /**
     * Returns a fresh list of the eight namespace names in brokerServices insertion order.
     * Changing the list does not alter the registered namespaces.
     */
    public ArrayList<String> getRegisteredNamespaces() {
        return new ArrayList(brokerServices.keySet());
    }
}
