/*
 * Collects an error report as form fields, shows it to the user through AlertActivity and posts it
 * to the server. creteReport fills params. showAlertError then, on a new thread, builds a title
 * and message, starts AlertActivity with this object as its listener, and blocks on the static
 * lock until permissionGranted or permissionDenied notifies it. After that wait, or after any
 * exception on that thread, sendReport posts params from another thread and
 * Configuration.actionException runs. In standalone mode sendReport sends nothing.
 */
package com.calsavio.matrutil;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ReportException implements com.calsavio.matrutil.IPermission {

    // http request parameters
    public HashMap<String, Object> params = new HashMap<>();
    /**
     * Path that sendReport appends to the stored server URL.
     */
    public String urlMatrServer = "exceptions";
    /**
     * Each key below names both an entry in params and the form field posted for it.
     */
    public static final String EXCEPTION_TYPE = "exception_type";
    public static final String FATAL_ISSUE = "fatal_issue";
    public static final String ADDITIONAL_DATA = "additional_data";
    public static final String MATR_CORE_VERSION = "matr_core_version";
    public static final String APP_VERSION = "app_version";
    public static final String BROKER_STACK_TRACE = "broker_stack_trace";
    public static final String STACK_TRACE = "stack_trace";
    public static final String NAME = "name";
    public static final String BROKER_TYPE = "broker_type";
    public static final String MESSAGE = "message";
    public static final String DATE = "date";
    public static final String BROKER_TYPE_VALUE = "android";
    public static final String APPLICATION_ID = "application_id";
    public static final String DEVICE_ID = "device_id";
    public static final String USER_ID = "user_id";
    public static final String DEVICE_MODEL = "device_model";
    public static final String DEVICE_OS_VERSION = "device_os_version";


    // object to synchronize while shows the error reporting tool
    private static Object lock = new Object();

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public String getUrlMatrServer() {
        return urlMatrServer;
    }

    public void setUrlMatrServer(String urlMatrServer) {
        this.urlMatrServer = urlMatrServer;
    }

    public void creteReport(String name, String message,
                            String exceptionType, String fatalIssue,
                            String stackTrace, String errorTrace,
                            String additionalData,
                            HashMap<String, Object> params) {
        // this.params is the field, and the params argument is merged in last, so any key it holds
        // overrides the value set above.
        this.params.put(ReportException.EXCEPTION_TYPE, exceptionType);
        this.params.put(ReportException.ADDITIONAL_DATA, additionalData);
        this.params.put(ReportException.MATR_CORE_VERSION, Configuration.getProperty(ReportException.MATR_CORE_VERSION));
        this.params.put(ReportException.APP_VERSION, MatrApp.ApplicationInfo.getVersion());
        this.params.put(ReportException.NAME, name);
        this.params.put(ReportException.BROKER_TYPE, ReportException.BROKER_TYPE_VALUE);
        this.params.put(ReportException.MESSAGE, message);
        this.params.put(ReportException.FATAL_ISSUE, fatalIssue);
        this.params.put(ReportException.STACK_TRACE, stackTrace);
        this.params.put(ReportException.BROKER_STACK_TRACE, errorTrace);
        this.params.put(ReportException.DATE, MatrUtils.getCurrentDate());
        this.params.put(ReportException.MATR_CORE_VERSION, Configuration.getProperty(ReportException.MATR_CORE_VERSION));
        this.params.putAll(params);
    }

    public void showAlertError() {
        // Only one alert runs at a time. While AlertActivity reports running, this call does
        // nothing, so neither the alert nor sendReport happens for this report.
        if (!AlertActivity.isRunning()) {
            AlertActivity.setIsRunning(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replaces any STACK_TRACE given to creteReport with the current error
                        // trace.
                        params.put(STACK_TRACE, MatrException.getErrorTrace().toString());
                        String errorMsg = "";
                        if (!params.get(STACK_TRACE).equals("[]")) {
                            errorMsg = ": \n" + params.get(STACK_TRACE);
                        }
                        // The title is NAME when present and non-empty, otherwise "Error". The
                        // message below falls back to "Unknown Error" in the same way.
                        String title = params.get(ReportException.NAME) != null &&
                                !StringUtil.isNullOrEmpty(params.get(ReportException.NAME).toString())
                                ? params.get(ReportException.NAME).toString() : "Error";
                        String message = null;
                        if (params.get(ReportException.EXCEPTION_TYPE) != null &&
                                params.get(ReportException.EXCEPTION_TYPE).equals("BrokerImplementationException")) {
                            message =  params.get(ReportException.MESSAGE) != null &&
                                    !StringUtil.isNullOrEmpty(params.get(ReportException.MESSAGE).toString()) ?
                                    params.get(ReportException.MESSAGE).toString(): "Unknown Error";
                        }
                        else {
                            message =  params.get(ReportException.MESSAGE) != null &&
                                    !StringUtil.isNullOrEmpty(params.get(ReportException.MESSAGE).toString()) ?
                                    params.get(ReportException.MESSAGE).toString(): "Unknown Error";
                        }
                        // The returned array holds the message at index 0 and the title at index
                        // 1. A null result keeps both as built above.
                        String[] arrayTitleAndMessage = ContextInformation.getInstance().
                                addContextLoadingApp(title, message);
                        if (arrayTitleAndMessage != null) {
                            message = arrayTitleAndMessage[0];
                            title = arrayTitleAndMessage[1];
                        }
                        message = ContextInformation.getInstance().addContextToMessageException(message);

                        // Registers this object so that the alert's callback can wake the wait
                        // below.
                        AlertActivity.setIPermission(ReportException.this);
                        Intent intent = new Intent(MatrApp.getContext(), AlertActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("message", message);
                        // Android requires this flag when startActivity is called from a context
                        // that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MatrApp.getContext().startActivity(intent);

                        // The thread stays here until permissionGranted or permissionDenied calls
                        // notify on the same static lock. An interrupt is logged outside
                        // standalone mode, and the report is still sent.
                        synchronized (lock) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                if (!Configuration.isStandaLoneMode()) {
                                    Log.e(getClass().getName(), e.getMessage(), e);
                                }
                            }
                        }
                        sendReport();
                        Configuration.actionException();
                    }
                    catch (Exception e) {
                        // Any failure while preparing or showing the alert skips the wait, but the
                        // report is still sent and actionException still runs.
                        sendReport();
                        Configuration.actionException();
                    }
                }
            }).start();
        }
    }

    public void sendReport() {
        if (!Configuration.isStandaLoneMode()) {
            params.put(STACK_TRACE, MatrException.getErrorTrace().toString());
            System.out.println(params);
            new Thread() {
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Every value in params must be a String. Any other type throws
                        // ClassCastException on this worker thread, and nothing is sent.
                        formBuilder.add(entry.getKey(), (String) entry.getValue());
                    }
                    FormBody formBody = formBuilder.build();
                    // If no server URL is stored, getServerUrl returns "" and the URL is just
                    // urlMatrServer, which Request.Builder.url rejects with
                    // IllegalArgumentException.
                    Request request = new Request.Builder()
                            .url(SharedPreferencesUtil.getServerUrl(MatrApp.getContext()) + urlMatrServer)
                            .post(formBody)
                            .build();
                    try {
                        // The call blocks this worker thread until the server answers. An
                        // IOException is only printed.
                        client.newCall(request).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public String getName() {
        // Throws NullPointerException if NAME has no value, as is the case before creteReport
        // runs.
        return params.get(ReportException.NAME).toString();
    }

    public String getReason() {
        // Likewise throws if MESSAGE has no value.
        return params.get(ReportException.MESSAGE).toString();
    }

    /**
     * Wakes up the thread waiting for the alert to be closed.
     */
    @Override
    public void permissionGranted() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Wakes up the thread waiting for the alert to be closed.
     */
    @Override
    public void permissionDenied() {
        synchronized (lock) {
            lock.notify();
        }
    }
}
