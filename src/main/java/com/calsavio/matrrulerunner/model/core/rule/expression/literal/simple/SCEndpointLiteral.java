/*
 * Lets rules configure an HTTP service and call it, turning the JSON reply into a rule literal.
 * The setters change request state held on the SCService: temporary headers, body parameters,
 * media files, URLs and the date formatter. callService then sends that state through
 * ServiceHelper together with the evaluated call arguments and parses the reply. setService must
 * run before any other method, because every method dereferences service and only callService
 * checks it for null. While a call runs, the service is also published as the repository's current
 * service.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.ServiceHelper;
import com.calsavio.matrrulerunner.model.core.SCService;
import com.calsavio.matrrulerunner.model.core.SCServiceMediaFile;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.callable.SCCallMethod;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SCEndpointLiteral extends SCSimpleCallableLiteral {
    private SCService service;
    /**
     * Reused by every call that has no list path, where Jackson reads the whole response.
     */
    private ObjectMapper objectMapper;

    public SCEndpointLiteral() {
        this.objectMapper = new ObjectMapper();
        registerMethods();
    }

    public SCService getService() {
        return service;
    }

    public void setService(SCService service) {
        this.service = service;
    }

    /**
     * Registers each script-callable method as its name plus the literal classes of its
     * parameters, keyed to the Java method of the same name. addMediaFile also passes a flags
     * array whose three entries are all false.
     */
    public void registerMethods() {
        Class[] singleSCStringParam = new Class[]{SCString.class};
        Class[] doubleSCStringParam = new Class[]{SCString.class, SCString.class};
        Class[] singleSCModelParam = new Class[]{SCModelLiteral.class};
        Class[] singleSCCallMethod = new Class[]{SCCallMethod.class};
        Class[] singleSCDateFormatter = new Class[]{SCDateFormatter.class};

        Class[] addMediaFileParams = new Class[] {SCMediaFile.class, SCString.class, SCString.class};
        boolean[] addMediaFileOptionals = new boolean[] {false, false, false};

        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.setHeader.toString(), doubleSCStringParam}, Enums.EndpointMethods.setHeader.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.removeHeader.toString(), singleSCStringParam}, Enums.EndpointMethods.removeHeader.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.setBody.toString(), singleSCModelParam}, Enums.EndpointMethods.setBody.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.addMediaFile.toString(), addMediaFileParams, addMediaFileOptionals}, Enums.EndpointMethods.addMediaFile.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.callService.toString(), singleSCCallMethod}, Enums.EndpointMethods.callService.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.setDateFormatter.toString(), singleSCDateFormatter}, Enums.EndpointMethods.setDateFormatter.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.setFinalURL.toString(), singleSCStringParam}, Enums.EndpointMethods.setFinalURL.toString());
        registerMethodToSignatureName(new Object[]{Enums.EndpointMethods.setURL.toString(), singleSCStringParam}, Enums.EndpointMethods.setURL.toString());

    }

    /**
     * Only a value exactly equal to multipart/form-data is rejected, and only when the HTTP method
     * is not POST. With method GET, multipart/form-data throws, but multipart/form-data;
     * boundary=x is stored. The key is not checked, so the rule applies to any header name.
     */
    public void setHeader(SCString key, SCString value) throws MatrException.MatrServiceException {
        if (!service.getCustom().getMethod().equals(Enums.Rest.POST.toString()) && value.getString().equals("multipart/form-data")) {
            throw new MatrException.MatrServiceException("Content-type header multipart/form-data does not allowed in HTTP method '%s' for service '%s'.", service.getCustom().getMethod(), service.getName());
        }

        // The map is created on first use and keeps insertion order; setting an existing key
        // replaces its value.
        if (service.getCustom().getTmpHeaders() == null) {
            service.getCustom().setTmpHeaders(new LinkedHashMap<>());
        }
        service.getCustom().getTmpHeaders().put(key.getString(), value.getString());
    }

    /**
     * Removing an absent key does nothing, though a missing map is still created first.
     */
    public void removeHeader(SCString key) {
        if (service.getCustom().getTmpHeaders() == null) {
            service.getCustom().setTmpHeaders(new LinkedHashMap<>());
        }
        if (service.getCustom().getTmpHeaders().containsKey(key.getString())) {
            service.getCustom().getTmpHeaders().remove(key.getString());
        }
    }

    /**
     * Replaces any earlier body with the model's dictionary form; a MatrException from
     * toDictionary propagates.
     */
    public void setBody(SCModelLiteral model) throws MatrException {
        LinkedHashMap<String, Object> tempBody = model.toDictionary();
        service.setTmpBodyParams(tempBody);
    }

    /**
     * Appends to the service's media list. The list is emptied after each callService, success or
     * failure, so a file goes with one request only.
     */
    public void addMediaFile(SCMediaFile file, SCString attributeName, SCString fileName) {
        SCServiceMediaFile mediaFile = new SCServiceMediaFile(file, attributeName.getString(), fileName.getString());
        service.getMediaFilesParams().add(mediaFile);
    }

    /**
     * A null formatter is ignored and the previous one stays in place.
     */
    public void setDateFormatter(SCDateFormatter formatter) {
        if (formatter != null) {
            service.setDateFormatter(formatter);
        }
    }

    /**
     * A null or empty string is ignored, keeping the current final URL.
     */
    public void setFinalURL(SCString url) {
        if (!StringUtil.isNullOrEmpty(url.getString())) {
            service.setFinalURL(url.getString());
        }
    }

    /**
     * Same rule as setFinalURL, applied to the base URL.
     */
    public void setURL(SCString url) {
        if (!StringUtil.isNullOrEmpty(url.getString())) {
            service.setURL(url.getString());
        }
    }

    public SCLiteral callService(SCCallMethod executedMethod) throws MatrException {
        Object obj;
        String response;

        if (service == null) {
            throw new MatrException.MatrServiceException("HTTP service '%s' not found.", "");
        }
        // Set for the duration of the call and reset to null on the parse paths and on path
        // errors.
        SCRuleRunnerRepository.getInstance().setCurrentService(service);

        Object[] params = executedMethod.getEvaluatedParams(true);
        try {
            response = new ServiceHelper().makeRequest(service, params);
        } catch (Exception e) {
            // Request failures are logged only outside standalone mode and are then rethrown
            // unchanged.
            if (!Configuration.isStandaLoneMode()) {
                Log.e(getClass().getName(), e.getMessage(), e);
            }
            throw e;
        } finally {
            // Runs whether the request succeeds or throws, so media files never carry over into
            // the next call.
            service.setMediaFilesParams(new ArrayList<>());
        }

        // The return type is upper-cased before it is compared with NONE's string form; in that
        // case the response is not parsed at all.
        if (service.getReturnType().toUpperCase().equals(Enums.ReturnType.NONE.toString())) {
            return new SCNull();
        } else {
            String type = service.getReturnType();
            String valueToParse = service.getModel();
            String rootJsonObject = service.getListPath();

            // With a list path, the response must be a JSON object whose tokens are looked up one
            // after another. For example, path data.items on {"data":{"items":[1,2]}} steps into
            // data, then finds an array, and that array is what gets converted.
            if (!StringUtil.isNullOrEmpty(rootJsonObject)) {
                JsonObject json = new Gson().fromJson(response, JsonObject.class).getAsJsonObject();
                JsonObject subElement = null;
                JsonArray subArray = null;
                // dot-separated path into the response JSON
                String[] tokens = rootJsonObject.split("\\.");
                for (String token : tokens) {
                    JsonElement currentJsonElement = json.get(token);
                    // A JSON null anywhere on the path ends the call with SCNull instead of an
                    // error.
                    if (currentJsonElement instanceof JsonNull) {
                        SCRuleRunnerRepository.getInstance().setCurrentService(null);
                        return new SCNull();
                    }
                    // A missing token is an error that names the whole path, not just the token.
                    if (currentJsonElement == null) {
                        SCRuleRunnerRepository.getInstance().setCurrentService(null);
                        throw new MatrException.MatrServiceException("Root JSON object '%s' not found in response when calling HTTP service '%s'.", rootJsonObject, service.getName());
                    }
                    try {
                        // An object becomes the new lookup root. An array is kept, and subElement
                        // is cleared so the array is chosen after the loop unless a later token
                        // yields an object.
                        if (currentJsonElement.isJsonObject()) {
                            subElement = currentJsonElement.getAsJsonObject();
                            json = subElement;
                        } else {
                            subArray = currentJsonElement.getAsJsonArray();
                            subElement = null;
                        }
                    } catch (Exception e) {
                        SCRuleRunnerRepository.getInstance().setCurrentService(null);
                        // getAsJsonArray throws on a primitive, for example path data on
                        // {"data":"x"}. A failure is unwrapped to its cause if it has one. A
                        // MatrException is rethrown as it is; anything else becomes a
                        // MatrException with its message, or with fixed text when the message is
                        // null.
                        if (e.getCause() != null) {
                            if (e.getCause() instanceof MatrException) {
                                throw (MatrException)e.getCause();
                            } else {
                                if (e.getCause().getMessage() != null) {
                                    throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Call Service", e.getCause().getMessage());
                                } else {
                                    throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Call Service", "Error in callService");
                                }
                            }
                        } else {
                            if (e instanceof MatrException) {
                                throw (MatrException)e;
                            } else {
                                if (e.getMessage() != null) {
                                    throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Call Service", e.getMessage());
                                } else {
                                    throw new MatrException("Unexpected internal exception in '%s'. Details: '%s'.", "Call Service", "Error in callService");
                                }
                            }
                        }
                    }
                }
                try {
                    obj = new Gson().fromJson(subElement != null ? subElement : subArray, Object.class);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    throw new MatrException.MatrServiceException("Response of HTTP service '%s' can't be parsed as JSON.", service.getName());
                }
                if (obj instanceof SCNull) {
                    SCRuleRunnerRepository.getInstance().setCurrentService(null);
                    return new SCNull();
                }
            } else {
                try {
                    // Parse failures in either branch are logged and reported as a service error
                    // naming the service.
                    obj =  objectMapper.readValue(response, Object.class);
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                    throw new MatrException.MatrServiceException("Response of HTTP service '%s' can't be parsed as JSON.", service.getName());
                }
            }
            // ModelHelper gets a type map with one entry, the service's model name mapped to its
            // eq map, along with the return type and the parsed object.
            LinkedHashMap<String, LinkedHashMap<String, String>> typeDefMap = new LinkedHashMap<>();
            typeDefMap.put(valueToParse, service.getEqMap());
            SCLiteral result = ModelHelper.parseService(type, valueToParse, obj, typeDefMap, service.getName());
            SCRuleRunnerRepository.getInstance().setCurrentService(null);
            return result;
        }
    }
}
