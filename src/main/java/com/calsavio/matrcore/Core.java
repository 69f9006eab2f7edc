/*
 * Builds and runs an app model for the rule and UI runtime, and reacts to app-wide messages
 * afterwards. A constructor or initAsStandaloneMode sets up an HTTP client, registers named broker
 * services with the rule runner repository, and loads configuration. A loader method then reads
 * JSON from a raw resource or an HTTP GET into a Parser. It hands the data section to
 * RuleRunnerParser and the ui section to UIParser, builds the global rule scope, runs the
 * application's init rules, and reports success or failure to an ICore callback. As an Observer,
 * update() tears down shared singletons, resets configuration or delegates to StandaloneManager,
 * depending on the message type.
 */
package com.calsavio.matrcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TimingLogger;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsavio.matrcore.extension.ApplyStyleService;
import com.calsavio.matrcore.extension.GetDataSourceService;
import com.calsavio.matrcore.extension.GetStyleService;
import com.calsavio.matrcore.extension.HideLoadingService;
import com.calsavio.matrcore.extension.OAuth2Service;
import com.calsavio.matrcore.extension.ShowAlertService;
import com.calsavio.matrcore.extension.ShowLoadingService;
import com.calsavio.matrcore.extension.async.AsyncAddDeviceToChannelService;
import com.calsavio.matrcore.extension.async.AsyncConnectService;
import com.calsavio.matrcore.extension.async.AsyncCreateChannelService;
import com.calsavio.matrcore.extension.async.AsyncDeleteChannelService;
import com.calsavio.matrcore.extension.async.AsyncDisconnectService;
import com.calsavio.matrcore.extension.async.AsyncGetChannelsService;
import com.calsavio.matrcore.extension.async.AsyncGetDevicesService;
import com.calsavio.matrcore.extension.async.AsyncInitializeService;
import com.calsavio.matrcore.extension.async.AsyncPublishService;
import com.calsavio.matrcore.extension.async.AsyncRemoveDeviceFromChannelService;
import com.calsavio.matrcore.extension.async.AsyncReplaceDevicesInChannelService;
import com.calsavio.matrcore.extension.async.AsyncSubscribeService;
import com.calsavio.matrcore.extension.async.AsyncUnsubscribeService;
import com.calsavio.matrcore.extension.async.AsyncUpdateDeviceInChannelService;
import com.calsavio.matrcore.extension.core.LibVersionService;
import com.calsavio.matrcore.extension.core.RunInitService;
import com.calsavio.matrcore.extension.media.CameraAccessService;
import com.calsavio.matrcore.extension.media.GalleryAccessService;
import com.calsavio.matrcore.extension.media.HasCameraService;
import com.calsavio.matrcore.extension.media.OpenCameraService;
import com.calsavio.matrcore.extension.media.RemoveTemporaryFilesService;
import com.calsavio.matrcore.extension.navigation.DismissNavigateService;
import com.calsavio.matrcore.extension.navigation.NavigateService;
import com.calsavio.matrcore.extension.navigation.PopNavigateService;
import com.calsavio.matrcore.extension.navigation.PresentNavigateService;
import com.calsavio.matrcore.extension.navigation.PushNavigateService;
import com.calsavio.matrcore.extension.navigation.SetInitialExperienceService;
import com.calsavio.matrcore.extension.push.PushHasNotificationEnabledService;
import com.calsavio.matrcore.extension.push.PushIsRegisterForNotificationService;
import com.calsavio.matrcore.extension.push.PushRegisterForNotificationsService;
import com.calsavio.matrcore.extension.push.PushUnRegisterForNotificationsService;
import com.calsavio.matrcore.extension.share.CanShareByEmailService;
import com.calsavio.matrcore.extension.share.ShareByEmailService;
import com.calsavio.matrcore.extension.share.ShareMediaFileService;
import com.calsavio.matrcore.extension.share.ShareTextAndMediaFileService;
import com.calsavio.matrcore.extension.share.ShareTextService;
import com.calsavio.matrcore.extension.system.SystemDeviceModelNameService;
import com.calsavio.matrcore.extension.system.SystemOsVersionService;
import com.calsavio.matrcore.extension.system.SystemPlatformService;
import com.calsavio.matrcore.extension.system.SystemTimeZoneService;
import com.calsavio.matrrulerunner.BrokerServiceHelper;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.RuleRunnerParser;
import com.calsavio.matrrulerunner.SCAsyncManager;
import com.calsavio.matrrulerunner.SCFireBaseHelper;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.SCTimerManager;
import com.calsavio.matrrulerunner.model.core.SCRule;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrui.UIParser;
import com.calsavio.matrui.activities.ISCUIView;
import com.calsavio.matrui.activities.SCUIAlertActivity;
import com.calsavio.matrutil.BaseObserver;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.ContextInformation;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.GPS;
import com.calsavio.matrutil.HTTPResponseStatus;
import com.calsavio.matrutil.ILifecycle;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrLoadingIndicator;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Clase principal para iniciar la aplicacion
public class Core implements Observer {

    /**
     * Context handed to the context-bound services in registerServices, so both initialisers
     * assign it before registering; the no-arg constructor leaves it null.
     */
    public Context context;
    /**
     * Starts as a default client; initializeHttpClient replaces it with one that has explicit
     * timeouts, so only an instance built through Core(Context) or initAsStandaloneMode uses those
     * timeouts.
     */
    public OkHttpClient client = new OkHttpClient();
    /**
     * Shared by every loader to read the JSON into Parser; its deserialization features are set
     * only in the Core(Context) constructor.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Holds the callback from the most recent loader call; each new call overwrites it. The
     * anonymous callbacks below use the method parameter of the same name, which shadows this
     * field.
     */
    private ICore core;
    /**
     * Assigned only by initAsStandaloneMode; the MATR_CHECK_VERSION, MATR_CLOSE and MATR_ACTION
     * branches of update() dereference it, so they need that initialisation first.
     */
    private StandaloneManager standaloneManager;

    /**
     * Leaves context, services and configuration unset; a caller is expected to follow with
     * initAsStandaloneMode, which does that set-up itself.
     */
    public Core() {

    }

    /**
     * Context is stored before registerServices because several services are built with it.
     * Configuration is loaded before the rule context is reset and before the Firebase and async
     * helpers start.
     */
    public Core(Context context) {
        this.context = context;
        initializeHttpClient();
        registerServices();
        Configuration.loadConfiguration(this, MatrApp.getContext());
        RuleHelper.getInstance().resetRulesContext();
        SCFireBaseHelper.initialize(context);
        SCAsyncManager.getInstance().init(MatrApp.getContext());

        // Fields in the JSON that Parser does not declare are ignored rather than failing the
        // whole load.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A creator parameter absent from the JSON makes readValue throw, which the loaders catch
        // and turn into coreFailed plus an error report.
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
        // An empty JSON array given where an object is expected is read as null instead of raising
        // an error.
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
    }

    /**
     * Only constructs a MatrApp with the given context; the reference is not kept and no services
     * or configuration are set up here.
     */
    public void init(Context context) {
        MatrApp app = new MatrApp(context);
    }

    /**
     * Same order as the Core(Context) constructor, but it uses standalone configuration and
     * StandaloneManager's Firebase set-up. It ends by creating the StandaloneManager that update()
     * later relies on and starting the dedicated app model download with the caller's lifecycle.
     */
    public void initAsStandaloneMode(Context context, ILifecycle lifecycle) {
        this.context = context;

        // Created before the HTTP client and services, so later calls that read MatrApp's context
        // run after this construction.
        MatrApp app = new MatrApp(context);
        initializeHttpClient();
        registerServices();
        Configuration.configurationAsStandalone(this);
        RuleHelper.getInstance().resetRulesContext();
        StandaloneManager.initializeFirebase(context);
        SCAsyncManager.getInstance().init(context);
        standaloneManager = new StandaloneManager(this);
        standaloneManager.downloadDedicatedAppModel(lifecycle);
    }

    /**
     * Connect and write give up after 10 seconds and reads after 30; the built client replaces the
     * field, so later calls go through it.
     */
    private void initializeHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        client = builder.connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * Loads the model from a raw resource named fileName and parses it on a new thread, so core's
     * callbacks run on that worker thread, not the main thread. If the resource reads as null or
     * empty, no thread starts and neither coreUpdated nor coreFailed is called.
     */
    public void getMatrCoreFromRaw(String fileName, String activity, ICore core) {
        try {
            this.core = core;
            Context context = MatrApp.getContext();
            // getIdentifier returns 0 when no raw resource has that name, and openRawResource then
            // throws; the outer catch logs it and calls coreFailed.
            InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(fileName, "raw", context.getPackageName()));
            final String json = StringUtil.getStringFromInputStream(inputStream);
            if (!StringUtil.isNullOrEmpty(json)) {
                // Parsing and init rules run off the caller's thread, so this method returns as
                // soon as the thread starts.
                Thread parseThread = new Thread() {
                    public void run() {
                        try {

                            // Any mapping error, including a missing creator property, jumps to
                            // the catch below before any configuration or parsing state is
                            // touched.
                            Parser structParserJson = objectMapper.readValue(json, Parser.class);

                            // Cleared before any rule runs so a cancellation left by an earlier
                            // run does not stop this model's init rules.
                            MatrException.setCancelExecution(false);
                            // The activity and resource names reach Configuration before parsing
                            // starts, so this is done even if a later parse step throws.
                            Configuration.configurationFull(MatrApp.getContext(), activity, fileName);

                            // Data goes first so the rule repository holds the application before
                            // the UI is parsed and the global scope is built from it.
                            RuleRunnerParser ruleRunnerParser = new RuleRunnerParser();
                            ruleRunnerParser.parse(structParserJson.getData());

                            UIParser uiParser = new UIParser();
                            uiParser.parse(structParserJson.getUi()); //Parseamos el contenido json del fragmento json UI

                            // The global scope must exist before executeOnInitApplication runs the
                            // init rules that read it; coreUpdated is reported only after those
                            // rules return.
                            RuleHelper.getInstance().createGlobalScopeFromApplication();
                            RuleHelper.getInstance().executeOnInitApplication();

                            core.coreUpdated();

                        } catch (Exception ex) {
                            // The callback is told first, then handleException logs the error and
                            // shows a MatrException report.
                            core.coreFailed();
                            handleException(ex);
                        }

                    }
                };
                parseThread.start();
            }
        } catch (Exception ex) {
            // Errors raised before the thread starts, such as a missing resource, land here and
            // are logged without a user-facing report.
            Log.e(Core.class.getName(), ex.getMessage(), ex);
            core.coreFailed();
        }
    }

    /**
     * Fetches the model with an unauthenticated GET; OkHttp runs the callbacks on its own threads,
     * and only some outcomes are posted to the main looper.
     */
    public void getMatrCore(String url, ICore core) {
        try {
            this.core = core;

            // An invalid URL makes the builder throw, which the outer catch turns into a log entry
            // and coreFailed.
            Request request = new Request.Builder().url(url).get().build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures reach core on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            core.coreFailed();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // Any status of 400 or more ends the load here; for example, 404 shows the
                    // generic failed-request alert with the response message and 404, while the
                    // invalid-sharing-code status gets its own alert. coreFailed is called on the
                    // OkHttp thread.
                    if (response.code() >= 400) {
                        if (response.code() == HTTPResponseStatus.STATUS_CODE_INVALID_SHARING_CODE) {
                            showInvalidInvitationCodeError();
                        } else {
                            showRequestFailedError(response.message(), response.code());
                        }
                        core.coreFailed();
                        return;
                    }

                    // string() reads and consumes the whole body, so the body cannot be read again
                    // from this response.
                    final String resultString = response.body().string();
                    // Only text that passes checkStructJsonMatr is parsed; any other body, even on
                    // a 2xx status, falls to the alert branch below.
                    if (StringUtil.checkStructJsonMatr(resultString)) {
                        // Parsing moves to a new thread so the OkHttp callback returns at once;
                        // core is then called from that thread.
                        Thread parseThread = new Thread() {
                            public void run() {
                                try {
                                    Parser structParserJson = objectMapper.readValue(resultString, Parser.class);
                                    MatrException.setCancelExecution(false);

                                    RuleRunnerParser ruleRunnerParser = new RuleRunnerParser();
                                    ruleRunnerParser.parse(structParserJson.getData());

                                    UIParser uiParser = new UIParser();
                                    uiParser.parse(structParserJson.getUi());
                                    RuleHelper.getInstance().createGlobalScopeFromApplication();
                                    RuleHelper.getInstance().executeOnInitApplication();

                                    core.coreUpdated();

                                } catch (Exception ex) {
                                    core.coreFailed();
                                    handleException(ex);
                                }

                            }
                        };
                        parseThread.start();
                    } else {
                        // The request was not successfully, show a alert in the UI.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                core.coreFailed();
                                showRequestFailedError(response.message(), response.code());
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(Core.class.getName(), ex.getMessage(), ex);
            core.coreFailed();
        }
    }

    /**
     * Authenticated load that sends the bearer token and membership header. Unlike getMatrCore,
     * parsing and init rules run directly on the OkHttp callback thread, and the failure threshold
     * is the internal-server status rather than 400.
     */
    public void getMatrCoreWithMembership(String url, String bearer, String membership, ICore core) {
        try {
            TimingLogger timings = new TimingLogger("MyTag"," \n");
            this.core = core;
            // Builds the two request headers: Authorization carries "Bearer " followed by the
            // token, and membership carries the raw value.
            Headers.Builder authBuilder = new Headers.Builder();
            authBuilder.add("Authorization", "Bearer " + bearer);
            authBuilder.add("membership", membership);
            Headers head = authBuilder.build();

            Request request = new Request.Builder().url(url).get().headers(head).build();


            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Error getting app from server
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            core.coreFailed();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Codigo por debajo de 500 es ok para menue o ui, 500 o 501 es un error y avisar al usuario.
                    if (response.code() >= HTTPResponseStatus.STATUS_CODE_INTERNAL_SERVER) {
                        // Statuses below the internal-server code, including 4xx, are not treated
                        // as failures here and go on to the structure check below.
                        showInternalError();
                        core.coreFailed();
                        return;
                    }

                    // Consumes the body; what the server sends with a non-failing 4xx status is
                    // judged only by checkStructJsonMatr.
                    final String resultString = response.body().string();
                    if (StringUtil.checkStructJsonMatr(resultString)) {
                        try {

                            Parser structParserJson = objectMapper.readValue(resultString, Parser.class);
                            MatrException.setCancelExecution(false);
                            // URL, token and membership are handed to Configuration after the JSON
                            // maps but before rules are parsed, so they are passed on even when a
                            // later parse step fails.
                            Configuration.configurationMembership (MatrApp.getContext(), url, bearer, membership);

                            RuleRunnerParser ruleRunnerParser = new RuleRunnerParser();
                            ruleRunnerParser.parse(structParserJson.getData());

                            UIParser uiParser = new UIParser();
                            uiParser.parse(structParserJson.getUi());

                            RuleHelper.getInstance().createGlobalScopeFromApplication();
                            RuleHelper.getInstance().executeOnInitApplication();

                            core.coreUpdated();

                        } catch (Exception ex) {
                            core.coreFailed();
                            handleException(ex);
                        }
                    } else {
                        // The request was not successfully, show a alert in the UI.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                core.coreFailed();
                                showRequestFailedError(response.message(), response.code());
                            }
                        });
                    }
                }
            });

        } catch (Exception ex) {
            // Set-up errors, such as a bad URL, are logged and posted to the main thread, whereas
            // getMatrCore calls coreFailed directly.
            Log.e(Core.class.getName(), ex.getMessage(), ex);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    core.coreFailed();
                }
            });
        }

    }

    /**
     * Variant for a scanned code: network errors, error statuses and bodies that fail the
     * structure check report coreScanFailed. Mapping or parse errors still report coreFailed. The
     * activity parameter is not read here.
     */
    public void getMatrCoreWithMembershipFromQrScan(String url, String bearer, String membership, ICore core, Activity activity) {
        try {
            this.core = core;
            Headers.Builder authBuilder = new Headers.Builder();
            authBuilder.add("Authorization", "Bearer " + bearer);
            authBuilder.add("membership", membership);
            Headers head = authBuilder.build();

            Request request = new Request.Builder().url(url).get().headers(head).build();

                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Error getting app from server
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                core.coreScanFailed();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Statuses from 403 upward fail the scan: the denied-permission status
                        // shows the QR permission alert and any other shows the internal error, so
                        // 400 to 402 continue to the structure check.
                        if (response.code() >= 403) {
                            if (response.code() == HTTPResponseStatus.STATUS_CODE_DENIED_PERMISSION) {
                                showPermissionError();
                            } else {
                                showInternalError();
                            }
                            core.coreScanFailed();
                            return;
                        }

                        // Consumes the body once, as in the other loaders.
                        final String resultString = response.body().string();
                        if (StringUtil.checkStructJsonMatr(resultString)) {
                            try {
                                Parser structParserJson = objectMapper.readValue(resultString, Parser.class);
                                MatrException.setCancelExecution(false);

                                RuleRunnerParser ruleRunnerParser = new RuleRunnerParser();
                                ruleRunnerParser.parse(structParserJson.getData());

                                UIParser uiParser = new UIParser();
                                uiParser.parse(structParserJson.getUi()); //Parseamos el contenido json del fragmento json UI

                                RuleHelper.getInstance().createGlobalScopeFromApplication();
                                RuleHelper.getInstance().executeOnInitApplication();

                                // Membership configuration is stored only after coreUpdated has
                                // returned, and only when parsing and init rules have succeeded.
                                core.coreUpdated();
                                Configuration.configurationMembership (MatrApp.getContext(), url, bearer, membership);

                            } catch (Exception ex) {
                                core.coreFailed();
                                handleException(ex);
                            }
                        } else {
                            // The request was not successfully, show a alert in the UI.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    showRequestFailedError(response.message(), response.code());
                                    core.coreScanFailed();
                                }
                            });
                        }

                    }
                });

        } catch (Exception ex) {
            // Set-up failures are posted to the main thread as a scan failure without being
            // logged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    core.coreScanFailed();
                }
            });
        }

    }

    //Registramos los servicios en el mapa estatico para poder ser ejecutados por las reglas.
    private void registerServices() {
        // Maps each broker service name, taken from the enum's toString, to one service instance
        // that every rule call with that name shares. LinkedHashMap keeps the insertion order, and
        // a later put with the same key would replace the earlier entry.
        LinkedHashMap<String, Object> brokerServices = new LinkedHashMap<>();

        // Context-bound services capture the context field as it is now, so context must be
        // assigned before this method runs.
        brokerServices.put(Enums.BrokerService.push.toString(), new PushNavigateService(context));
        brokerServices.put(Enums.BrokerService.pop.toString(), new PopNavigateService());
        brokerServices.put(Enums.BrokerService.present.toString(), new PresentNavigateService(context));
        brokerServices.put(Enums.BrokerService.dismiss.toString(), new DismissNavigateService());

        brokerServices.put(Enums.BrokerService.showAlert.toString(), new ShowAlertService());

        brokerServices.put(Enums.BrokerService.applyStyle.toString(), new ApplyStyleService());
        brokerServices.put(Enums.BrokerService.getStyles.toString(), new GetStyleService());

        brokerServices.put(Enums.BrokerService.authenticate.toString(), new OAuth2Service());
        brokerServices.put(Enums.BrokerService.getDataSource.toString(), new GetDataSourceService());

        //Core
        brokerServices.put(Enums.BrokerService.initialize.toString(), new RunInitService());
        brokerServices.put(Enums.BrokerService.appVersion.toString(), new LibVersionService());

        //Media
        brokerServices.put(Enums.BrokerService.open.toString(), new OpenCameraService(context));
        brokerServices.put(Enums.BrokerService.hasGalleryAccess.toString(), new GalleryAccessService(context));
        brokerServices.put(Enums.BrokerService.hasCameraAccess.toString(), new CameraAccessService(context));
        brokerServices.put(Enums.BrokerService.hasCamera.toString(), new HasCameraService(context));
        brokerServices.put(Enums.BrokerService.removeTemporaryFiles.toString(), new RemoveTemporaryFilesService(context));

        //Share
        brokerServices.put(Enums.BrokerService.shareMediaFile.toString(), new ShareMediaFileService(context));
        brokerServices.put(Enums.BrokerService.shareTextAndMediaFile.toString(), new ShareTextAndMediaFileService(context));
        brokerServices.put(Enums.BrokerService.canShareByEmail.toString(), new CanShareByEmailService(context));
        brokerServices.put(Enums.BrokerService.shareByEmail.toString(), new ShareByEmailService(context));
        brokerServices.put(Enums.BrokerService.shareText.toString(), new ShareTextService(context));

        //System
        brokerServices.put(Enums.BrokerService.systemTimeZoneUTCOffset.toString(), new SystemTimeZoneService());
        brokerServices.put(Enums.BrokerService.userTimeZoneUTCOffset.toString(), new SystemTimeZoneService());
        brokerServices.put(Enums.BrokerService.osVersion.toString(), new SystemOsVersionService());
        brokerServices.put(Enums.BrokerService.platform.toString(), new SystemPlatformService());
        brokerServices.put(Enums.BrokerService.deviceModelName.toString(), new SystemDeviceModelNameService());

        //Async
        brokerServices.put(Enums.BrokerService.subscribe.toString(), new AsyncSubscribeService());
        brokerServices.put(Enums.BrokerService.initializeAsync.toString(), new AsyncInitializeService());
        brokerServices.put(Enums.BrokerService.publish.toString(), new AsyncPublishService());
        brokerServices.put(Enums.BrokerService.unsubscribe.toString(), new AsyncUnsubscribeService());
        brokerServices.put(Enums.BrokerService.connect.toString(), new AsyncConnectService());
        brokerServices.put(Enums.BrokerService.disconnect.toString(), new AsyncDisconnectService());
        brokerServices.put(Enums.BrokerService.getDevices.toString(), new AsyncGetDevicesService());
        brokerServices.put(Enums.BrokerService.createChannel.toString(), new AsyncCreateChannelService());
        brokerServices.put(Enums.BrokerService.deleteChannel.toString(), new AsyncDeleteChannelService());
        brokerServices.put(Enums.BrokerService.getChannels.toString(), new AsyncGetChannelsService());
        brokerServices.put(Enums.BrokerService.addDeviceToChannel.toString(), new AsyncAddDeviceToChannelService());
        brokerServices.put(Enums.BrokerService.updateDeviceInChannel.toString(), new AsyncUpdateDeviceInChannelService());
        brokerServices.put(Enums.BrokerService.removeDeviceFromChannel.toString(), new AsyncRemoveDeviceFromChannelService());
        brokerServices.put(Enums.BrokerService.replaceDevicesInChannel.toString(), new AsyncReplaceDevicesInChannelService());

        //Push Notifications
        brokerServices.put(Enums.BrokerService.registerForPushNotifications.toString(), new PushRegisterForNotificationsService());
        brokerServices.put(Enums.BrokerService.unregisterForPushNotifications.toString(), new PushUnRegisterForNotificationsService());
        brokerServices.put(Enums.BrokerService.isEnabled.toString(), new PushHasNotificationEnabledService());
        brokerServices.put(Enums.BrokerService.isRegistered.toString(), new PushIsRegisterForNotificationService());

        //Loading
        brokerServices.put(Enums.BrokerService.showLoading.toString(), new ShowLoadingService());
        brokerServices.put(Enums.BrokerService.hideLoading.toString(), new HideLoadingService());

        //Initial
        brokerServices.put(Enums.BrokerService.setInitialExperience.toString(), new SetInitialExperienceService());

        // The complete map is handed to the repository in a single call after every entry is in
        // place.
        SCRuleRunnerRepository.getInstance().setBrokerServices(brokerServices);
    }


    /**
     * Dispatches on the message type; a type with no branch is ignored. The argument is cast
     * without a check, so a notifier passing anything but a MatrMessage gets a ClassCastException.
     */
    @Override
    public void update(Observable observable, Object o) {

        BaseObserver.MatrMessage matrMessage = (BaseObserver.MatrMessage) o;

        if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_EXIT) {
            // Exit shows a short close toast, then tears down runtime state but does not call
            // MatrApp.closeApp.
            Toast.makeText(MatrApp.getContext(), MatrApp.getContext().getResources().getString(R.string.close_app_msg), Toast.LENGTH_SHORT).show();
            cleanApp();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_KILL) {
            // Kill closes the app straight away without running cleanApp.
            MatrApp.closeApp();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_LAST_ACTIVITY_FINISHED) {
            cleanApp();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_CHECK_VERSION) {
            // Relies on standaloneManager, which is null unless initAsStandaloneMode ran.
            standaloneManager.checkNewVersion();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_CLOSE) {
            // The host's lifecycle is told to close before MatrApp closes itself.
            standaloneManager.lifecycle.closeApp();
            MatrApp.closeApp();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_RESTART) {
            // Restart and update both tear down state and reset to standalone configuration first,
            // then either reload the app or update the app model.
            cleanApp();
            resetData();
            Configuration.reloadApp();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_UPDATING) {
            cleanApp();
            resetData();
            Configuration.updateAppModel();
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_ACTION) {
            // The empty check comes first because a switch on a null String throws; any text other
            // than Reload, Update or Download is ignored.
            if (!StringUtil.isNullOrEmpty(matrMessage.getMessage())) {
                switch (matrMessage.getMessage()) {
                    case "Reload":
                        standaloneManager.actionReloadApp();
                        break;
                    case "Update":
                        standaloneManager.actionUpdate();
                        break;
                    case "Download":
                        standaloneManager.actionDownload();
                        break;
                }
            }
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_LIFECYCLE) {
            // The payload is an Object array holding the activity name at index 0 and the
            // LifeCycle at index 1.
            Object[] object = (Object[]) matrMessage.getObject();
            runLifeCycle((String) object[0], (Enums.LifeCycle) object[1]);
        } else if (matrMessage.getMessageType() == BaseObserver.MessageType.MATR_INITIAL_EXPERIENCE) {
            // Same layout as the lifecycle payload, plus a parameter object at index 2 that is
            // passed through to the initial-experience handler.
            Object[] object = (Object[]) matrMessage.getObject();
            runEventsInitialExperience((String) object[0], (Enums.LifeCycle) object[1], object[2]);
        }
    }

    /**
     * Stops background work, namely GPS, timers and the async manager, before clearing navigation
     * and the loading dialog. It then finishes the current activity and drops all observers.
     */
    protected void cleanApp() {
        //Stop services running
        GPS gps = GPS.getInstance();
        gps.stopUsingGPS();

        // Clean Timers
        SCTimerManager.getInstance().removeAllTimers();

        SCAsyncManager.getInstance().resetAsyncManager();

        //Close MatrNavigationStack
        MatrNavigationStack.clearStack();
        MatrLoadingIndicator.getInstance().destroyProgressDialog();

        // When no current activity is recorded, the loaded-activities list is left as it is.
        if (MatrCurrentActivity.getActivity() != null) {
            MatrCurrentActivity.getActivity().finish();
            MatrCurrentActivity.clearActivitiesLoaded();
        }

        MatrApp.clearObservers();

        // Sets the interrupt flag on the thread that delivered the message; that thread keeps
        // running, but a later blocking call on it may throw InterruptedException.
        Thread.currentThread().interrupt();
    }

    /**
     * Only resets configuration to standalone mode; update() pairs it with cleanApp before
     * reloading or updating.
     */
    protected void resetData() {
        //Reset Configuration
        Configuration.configurationAsStandalone(this);
    }

    // runLifeCycle screen
    public void runLifeCycle(String activity, Enums.LifeCycle lifeCycle) {
        try {
            // onCreate pushes the named screen through the ui push broker service, with the name
            // wrapped in SCString, and onDestroy pops with no arguments. onResume runs resume
            // events only when the current activity is an ISCUIView; other lifecycle values do
            // nothing. Only MatrException is caught, so other exceptions reach the caller.
            if (lifeCycle == Enums.LifeCycle.onCreate) {
                BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", "push").execute(new Object[]{new SCString(activity)});
            } else if (lifeCycle == Enums.LifeCycle.onDestroy) {
                BrokerServiceHelper.getInstance().getBrokerServiceByNamespace("ui", "pop").execute(new Object[0]);
            } else if (lifeCycle == Enums.LifeCycle.onResume) {
                if (MatrCurrentActivity.getActivity() instanceof ISCUIView) {
                    NavigateService navigateService = new NavigateService();
                    navigateService.executeCycleLifeEvents(Enums.LifeCycle.onResume, "");
                }
            }

        } catch (MatrException ex) {
            handleException(ex);
        }
    }

    // runLifeInitialExperience
    public void runEventsInitialExperience(String activity, Enums.LifeCycle lifeCycle, Object params) {
        try {
            // Only the onInitialExperience value does anything: it runs the destroy events tied to
            // the initial experience, passing params through, when the current activity is an
            // ISCUIView.
            if (lifeCycle == Enums.LifeCycle.onInitialExperience) {
                if (MatrCurrentActivity.getActivity() instanceof ISCUIView) {
                    NavigateService navigateService = new NavigateService();
                    navigateService.executeDestroyEventsFromInitialExperience(Enums.LifeCycle.onDestroy, params);
                }
            }
        } catch (MatrException ex) {
            handleException(ex);
        }
    }

    public void runLifeCycleApplication(Enums.LifeCycleApplication lifeCycle) {
        // Names the phase that was running, so the error context can record which application
        // block failed.
        String block = null;
        try {
            if (lifeCycle == Enums.LifeCycleApplication.onResume) {
                block = Enums.LifeCycleApplication.onResume.toString();
                // Builds a fresh SCRule from the application's onResume content and parameters
                // with LOCAL scope, so the block runs as a rule of its own; the screen resume
                // events run after it even when the block is absent.
                if (SCRuleRunnerRepository.getInstance().getApplication().getOnResume() != null) {
                    SCRule scRule = new SCRule();
                    scRule.setContent(SCRuleRunnerRepository.getInstance().getApplication().getOnResume().getContent());
                    scRule.setParams(SCRuleRunnerRepository.getInstance().getApplication().getOnResume().getParams());
                    scRule.setScope(RuleHelper.ScopeType.LOCAL.toString());
                    RuleHelper.getInstance().executeRule(scRule);
                }
                // The activity argument is null because the onResume branch of runLifeCycle never
                // reads it.
                runLifeCycle(null, Enums.LifeCycle.onResume);

            } else if (lifeCycle == Enums.LifeCycleApplication.onEnterBackground) {
                block = Enums.LifeCycleApplication.onEnterBackground.toString();
                if (SCRuleRunnerRepository.getInstance().getApplication().getOnEnterBackground() != null) {
                    List<Object> expressions = SCRuleRunnerRepository.getInstance().getApplication().getOnEnterBackground().getContent();
                    // Expressions run directly, without being wrapped in a rule, and only when the
                    // list has at least one entry.
                    if (expressions != null && expressions.size() > 0)
                        RuleHelper.getInstance().runExpressions(expressions);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage(), ex);
            // Stores the failing phase name, for example onEnterBackground, before the report is
            // shown, so the report can refer to it.
            ContextInformation.getInstance().setEvenBlockApplication(block);
            handleException(ex);
        }
    }

    private void showInternalError() {
        // Each alert helper posts to the main looper and opens SCUIAlertActivity with title and
        // message extras. FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a
        // context that may not be an Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                intent.putExtra("title", MatrApp.getContext().getResources().getString(R.string.title_error));
                intent.putExtra("message", MatrApp.getContext().getResources().getString(R.string.internal_error));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(intent);
            }
        });

    }

    private void showRequestFailedError(final String error, final int errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);

                intent.putExtra("title", MatrApp.getContext().getResources().getString(R.string.error_message_loading_app));
                // The message is the detail text followed directly by the server message and the
                // code in brackets; for "Not Found" and 404 it ends in "Not Found (404)".
                intent.putExtra("message", MatrApp.getContext().getResources().getString(R.string.error_detail_loading_app) + error + " (" + errorCode + ")");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(intent);
            }
        });
    }

    private void showInvalidInvitationCodeError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                intent.putExtra("title", MatrApp.getContext().getResources().getString(R.string.error_invalid_code));
                intent.putExtra("message", MatrApp.getContext().getResources().getString(R.string.error_detail_invalid_code));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(intent);
            }
        });
    }

    private void showPermissionError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MatrApp.getContext(), SCUIAlertActivity.class);
                intent.putExtra("title", MatrApp.getContext().getResources().getString(R.string.title_error_QR));
                // The two QR strings are joined with no separator, so any spacing has to come from
                // the resources themselves.
                intent.putExtra("message", MatrApp.getContext().getResources().getString(R.string.error_message_QR) + MatrApp.getContext().getResources().getString(R.string.error_detail_QR));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MatrApp.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Every error is logged first. A MatrException shows its own report; any other exception is
     * wrapped in a new MatrException built from a template, the phase "Load app" and the original
     * message, which then shows its report.
     */
    private void handleException(Exception ex) {
        Log.e(getClass().getName(), ex.getMessage(), ex);
        if (ex instanceof MatrException) {
            MatrException calsavioException = (MatrException) ex;
            calsavioException.showReport();
        } else {
            MatrException calsavioException = new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Load app", ex.getMessage());
            calsavioException.showReport();
        }
    }
}
