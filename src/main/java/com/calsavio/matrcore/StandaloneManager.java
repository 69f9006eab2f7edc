/*
 * Loads and refreshes an app model in standalone mode. It asks a remote service for the last
 * compatible model version, fetches the model JSON, parses it into rules and UI, and starts the UI
 * on a background thread. Network calls run asynchronously on the OkHttp client taken from Core.
 * Their callbacks pass an action string ("Download", "Update" or "Reload") on to actionToExecute
 * and coreLoadApp. If the version check fails while offline, a previously stored model JSON lets
 * loading continue; errors are otherwise reported through Configuration. Static hooks forward app
 * resume and background events to a new Core when an activity is on the navigation stack.
 */
package com.calsavio.matrcore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.calsavio.matrrulerunner.RuleHelper;
import com.calsavio.matrrulerunner.RuleRunnerParser;
import com.calsavio.matrrulerunner.SCFireBaseHelper;
import com.calsavio.matrui.SCUIMain;
import com.calsavio.matrui.UIParser;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.ILifecycle;
import com.calsavio.matrutil.InternetConnection;
import com.calsavio.matrutil.MatrApp;
import com.calsavio.matrutil.MatrCurrentActivity;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrNavigationStack;
import com.calsavio.matrutil.SharedPreferencesUtil;
import com.calsavio.matrutil.StandaloneConfiguration;
import com.calsavio.matrutil.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StandaloneManager
{
    private Core core;
    private Context context;
    /**
     * Configured once in the constructor and used by parseJsonString to map the model JSON onto
     * Parser.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    private OkHttpClient client;

    /**
     * Set by downloadDedicatedAppModel to the listener it receives.
     */
    public ILifecycle lifecycle;

    public StandaloneManager(Core core) {
        this.core = core;
        this.client = core.client;
        this.context = core.context;
        // Unknown JSON properties are ignored, absent creator properties make mapping fail, and an
        // empty JSON array is read as a null object.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true);
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
    }

    /**
     * Requests the last compatible model version for the configured app key, stores it, and then
     * runs the given action through actionToExecute. Network failures are resolved in onFailure,
     * and HTTP results in onResponse.
     */
    public void getLastAppModelVersionStandalone(final String action) throws IOException {
        Request request = new Request.Builder()
                .url(StandaloneConfiguration.getInstance().getUrlLastAppModelVersion(Configuration.getProperty("matr_appkey")))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure while offline continues with the stored model JSON if there is one, and
                // otherwise reports a network error. Failure while connected reports the service
                // error with the exception message appended.
                if(!InternetConnection.checkConnection(MatrApp.getContext())){
                    if(!StringUtil.isNullOrEmpty(SharedPreferencesUtil.getAppModelJson(MatrApp.getContext())))
                    {
                        actionToExecute(action);
                    }
                    else
                    {
                        Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.network_error));
                    }
                }
                else
                {
                    Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.obtain_service) + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status below 403 is treated as usable, so a 400 or 401 body is still parsed;
                // 403 or higher reports a download error with an empty message.
                if (response.code() < 403) {
                    String data = response.body().string();

                    Object datNorm;
                    try {
                        // A JSON object parses to a LinkedTreeMap; malformed text becomes null, so
                        // the callback then ends without any action or error.
                        datNorm = new Gson().fromJson(data, Object.class);
                    } catch (JsonParseException ex) {
                        datNorm = null;
                    }

                    // A null, array or scalar result stops here silently, and the action is not
                    // run.
                    if (datNorm != null && datNorm instanceof LinkedTreeMap)
                    {
                        // Stores the lastCompatibleAppVersion entry, which is null if the key is
                        // absent.
                        StandaloneConfiguration.getInstance().setLastAppVersion(context,((LinkedTreeMap) datNorm).get("lastCompatibleAppVersion"));

                        actionToExecute(action);
                    }
                } else {
                   Configuration.errorDownloadApp("");
                }
            }
        });
    }
    /**
     * Performs the same version request as getLastAppModelVersionStandalone but without any error
     * reporting. A network failure, a status of 403 or above, an unparsable body or a non-object
     * result all end without running the action.
     */
    public void updateAppModelVersionStandalone(final String action) {
        Request request = new Request.Builder()
                .url(StandaloneConfiguration.getInstance().getUrlLastAppModelVersion(Configuration.getProperty("matr_appkey")))
                .build();

        client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.code() < 403) {
                                String data = response.body().string();

                                Object datNorm = new Gson().fromJson(data, Object.class);

                                if (datNorm != null && datNorm instanceof LinkedTreeMap)
                                {

                                    StandaloneConfiguration.getInstance().setLastAppVersion(context,((LinkedTreeMap) datNorm).get("lastCompatibleAppVersion"));

                                    actionToExecute(action);
                                }
                            }

                        } catch (IOException | JsonParseException ex) {
                        }
                    }
        });
    }

    /**
     * Downloads the full model JSON, saves it, parses it, and starts the UI with the given action.
     */
    public void getJsonModelStandalone(final String action) {
        try {
            Request request = new Request.Builder()
                    .url(StandaloneConfiguration.getInstance().getUrlLastAppModel(Configuration.getProperty("matr_appkey")))
                    .build();

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e)
                {
                    Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.network_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {

                    // This check uses 400 as its threshold, unlike the version requests, which use
                    // 403.
                    if (response.code() < 400) {
                        try {
                            String json = response.body().string();

                            // An empty body ends the call with no error and no UI start.
                            if (!StringUtil.isNullOrEmpty(json)) {
                                // Saving happens before parsing, so the stored copy is replaced
                                // even if parsing then throws.
                                StandaloneConfiguration.getInstance().setJsonLoaded(context, json);
                                parseJsonString(json);
                                coreLoadApp(action);
                            }
                        }
                        catch (Exception e) {
                            if (e instanceof MatrException) {
                                MatrException ex = (MatrException) e;
                                Configuration.errorLoadingApp(ex.getName() + " - " + ex.getFullMessageException());
                            }
                            else {
                                Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.obtain_service) + e.getMessage());
                            }
                        }
                    } else {
                        // A status of 400 or above reports an error with an empty message.
                        Configuration.errorLoadingApp("");
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueuing the request, before any callback
            // runs.
            Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.obtain_service) + e.getMessage());
        }
    }

    public void checkNewVersion() {
            // The "Update" action ends in Configuration.getNewAppModel once a version object has
            // been received.
            updateAppModelVersionStandalone("Update");
    }

    public void downloadDedicatedAppModel(ILifecycle listener)
    {
        // The listener is stored before the request starts, so it is already set when the callback
        // runs.
        this.lifecycle = listener;
        try
        {
            getLastAppModelVersionStandalone("Download");
        }
        catch (Exception e)
        {
            Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.obtain_service) + e.getMessage());
        }
    }

    /**
     * The app and its data are cleared before the new model is requested, so nothing from the old
     * model remains when the new one is parsed.
     */
    public void actionUpdate()
    {
        core.cleanApp();

        core.resetData();

        getJsonModelStandalone("Update");
    }

    /**
     * Credential failures are reported through the credentials-specific error path rather than the
     * general loading error.
     */
    public static void initializeFirebase(Context context)
    {
        try
        {
            SCFireBaseHelper.initializeAsStandaloneMode(context);
        }
        catch (MatrException ex)
        {
            Configuration.errorCredentialsLoadingApp(ex.getName() + " - " + ex.getFullMessageException());
        }
    }
    public void actionDownload()
    {
        // If no newer model is indicated, the model stored earlier is parsed instead of
        // downloading again.
        if(StandaloneConfiguration.getInstance().checkNewJsonModelApp(context))
        {
            //Descargo el json
            getJsonModelStandalone("Download");
        }
        else
        {
            coreLoadLastStoredAppModel();
        }
    }
    /**
     * Rebuilds the global scope and reruns the init rules on the already parsed model, then
     * restarts the UI. The model is not reparsed. The cancel flag is cleared first so that an
     * earlier error does not stop these steps.
     */
    public void actionReloadApp()
    {
        MatrException.setCancelExecution(false);

        try {
            RuleHelper.getInstance().createGlobalScopeFromApplication();

            RuleHelper.getInstance().executeOnInitApplication();

            coreLoadApp("Reload");
        }catch (MatrException ex)
        {
            Configuration.errorLoadingApp(ex.getName() + " - " + ex.getFullMessageException());
        }
    }

    public void actionToExecute(String action)
    {
        // A null or empty action, or any value other than "Download" or "Update", does nothing.
        if(!StringUtil.isNullOrEmpty(action)){

            switch (action)
            {
                case "Download":
                    Configuration.downloadAppModel();
                    break;
                case "Update":
                    Configuration.getNewAppModel();
                    break;
            }
        }
    }

    /**
     * Shows a toast that matches the action, then starts the UI. The action must not be null
     * because equals is called on it. An unknown action skips the toast, but the UI still starts.
     */
    public void coreLoadApp(final String action)
    {
        if(action.equals("Download"))
        {
            // Callers run on OkHttp or worker threads, so the toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MatrApp.getContext(), MatrApp.getContext().getString(com.calsavio.matrutil.R.string.stdl_message_download_app), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if(action.equals("Update"))
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MatrApp.getContext(), MatrApp.getContext().getString(com.calsavio.matrutil.R.string.stdl_message_update_model), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if(action.equals("Reload"))
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MatrApp.getContext(), MatrApp.getContext().getString(com.calsavio.matrutil.R.string.stdl_message_reload_app), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The UI starts on a separate thread. A navigation failure is only printed and is not
        // reported to the user.
        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    SCUIMain scUIMain = new SCUIMain();

                    scUIMain.initUi(context, null, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_NO_ANIMATION, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } catch (MatrException.MatrNavigateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void coreLoadLastStoredAppModel()
    {
        // Any alert shown by the current activity is dismissed before the stored model loads.
        if(MatrCurrentActivity.getAlertActivity() != null) MatrCurrentActivity.getAlertActivity().dismiss();

        new Thread(new Runnable()
        {
            public void run()
            {
                try {
                    // Reads the JSON saved by getJsonModelStandalone and runs the same parse and
                    // init steps before starting the UI.
                    parseJsonString(StandaloneConfiguration.getInstance().getJsonLoaded(MatrApp.getContext()));

                    SCUIMain scUIMain = new SCUIMain();

                    scUIMain.initUi(context,
                                    null,
                                    Intent.FLAG_ACTIVITY_NEW_TASK,
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION,
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );

                } catch (MatrException e) {
                    Configuration.errorLoadingApp(e.getName() + " - " + e.getFullMessageException());
                } catch (IOException e) {
                    Configuration.errorLoadingApp(MatrApp.getContext().getResources().getString(R.string.obtain_service) + e.getMessage());
                }
            }
        }).start();
    }
    /**
     * Parse order matters: rules and UI are parsed before the global scope is created and the init
     * rules run. Errors reach the caller.
     */
    public void parseJsonString(String jsonString) throws MatrException, IOException
    {
        // This call fails on JSON that cannot be mapped, for example when a creator property is
        // missing, before any rule or UI parsing starts.
        Parser parser = objectMapper.readValue(jsonString, Parser.class);

        // true if raised an error when parser is running.
        MatrException.setCancelExecution(false);

        (new RuleRunnerParser()).parse(parser.getData());
        (new UIParser()).parse(parser.getUi());

        RuleHelper.getInstance().createGlobalScopeFromApplication();

        RuleHelper.getInstance().executeOnInitApplication();
    }
    /**
     * Runs the onResume lifecycle only when an activity is on the navigation stack. The run is
     * delayed by 50 ms on the calling thread's looper, so the caller must have one. A new Core
     * runs it on a worker thread.
     */
    public static  void onResume()
    {
        if(MatrNavigationStack.hasActivityInStack())
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            new Core().runLifeCycleApplication(Enums.LifeCycleApplication.onResume);
                        }
                    }).start();
                }
            }, 50);
        }
    }
    /**
     * Same as onResume but without the delay: the background lifecycle runs at once on a new
     * thread.
     */
    public static void onEnterBackground()
    {
        if(MatrNavigationStack.hasActivityInStack())
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    new Core().runLifeCycleApplication(Enums.LifeCycleApplication.onEnterBackground);
                }
            }).start();
        }
    }
}
