/*
 * Defines the checked exception thrown across the interpreter, along with a catalogue of message
 * templates, type names, category headings and numeric code strings. Each nested subclass formats
 * its template with String.format and hands that text to Exception. It then fills a new
 * ReportException through creteReport, using the type, category and code that belong to the
 * template it was given. All state is static: the current report, the cancel flag, the error
 * trace, the last HTTP code and details, and the params map. Every new instance therefore
 * overwrites what earlier ones set, and the instance getters read whatever report was built last.
 * Callers add trace lines with addErrorTrace before constructing an exception, because each report
 * takes a string snapshot of the trace at that moment.
 */
package com.calsavio.matrutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class MatrException extends Exception
{
    /**
     * Category headings. Each report receives one of these as its sixth creteReport argument. The
     * switch case picks the heading, not the exception class, so one class can report under
     * several headings; MatrServiceException, for example, uses both the service heading and the
     * call heading.
     */
    public static final String EX_ERROR_ASSIGNMENT = "Error in Assignment";
    public static final String EX_ERROR_ATTRIBUTE = "Error in Attribute";
    public static final String EX_ERROR_BROKER_SERVICE = "Error in Broker Service";
    public static final String EX_ERROR_CALL = "Error in Call";
    public static final String EX_ERROR_CALLABLE_METHOD = "Error in Call Method";
    public static final String EX_ERROR_CLOUD_OPERATION = "Error in Cloud Operation";
    public static final String EX_ERROR_DATA_SOURCE = "Error in Data Source";
    public static final String EX_ERROR_DATE_FORMATTER = "Error in Date Fomartter";
    public static final String EX_ERROR_EXECUTE_RULE = "Error in Execute Rule";
    public static final String EX_ERROR_EXPRESSION = "Error in Expression Evaluation";
    public static final String EX_ERROR_FILTER = "Error in Filter";
    public static final String EX_ERROR_FUNCTION = "Error in function";
    public static final String EX_ERROR_LOCATION = "Error in Location";
    public static final String EX_ERROR_MEDIA = "Error in Media";
    public static final String EX_ERROR_MODEL = "Error in Model";
    public static final String EX_ERROR_MODULE = "Error in Module";
    public static final String EX_ERROR_NAVIGATE = "Error in Navigate";
    public static final String EX_ERROR_NULL_ACCESS = "Null access";
    public static final String EX_ERROR_OPERATION = "Error in Operation";
    public static final String EX_ERROR_PARSE = "Error in Parse data";
    public static final String EX_ERROR_PERSISTENCE = "Error in Persistence";
    public static final String EX_ERROR_SERVICE = "Error in Service";
    public static final String EX_ERROR_SHARE = "Error in Share";
    public static final String EX_ERROR_UI = "Error in UI";
    public static final String EX_ERROR_VARIABLE = "Error in Variable";
    /**
     * From here the list mixes message templates, EX_CODE_ numeric strings and EX_TYPE_ names in
     * one alphabetical run. replaceParamsInMessage fills a template's %s slots by position. If a
     * caller passes fewer params than there are slots, String.format throws
     * MissingFormatArgumentException; extra params are silently ignored. A template with no slots
     * comes back unchanged whatever params are given.
     */
    public static final String EX_ADD_IN_COLLECTION = "Type mismatch adding an element value of different type in a collection.";
    public static final String EX_ARITHMETIC_OPERATION_OVERFLOW = "Has been an overflow error.";
    /**
     * Three slots, in order: attribute name, declared attribute type, type of the assigned value.
     * MatrAssignAttributeException formats this exact template for its report whatever message it
     * receives, so these three params must always be supplied to that class.
     */
    public static final String EX_ASSIGN_ATTRIBUTE_TYPE_MISMATCH = "Type mismatch in attribute '%s' of type '%s', when assigning value of type '%s'.";
    /**
     * Three slots: variable name, declared type, value type. MatrVariableException rewrites the
     * third param through MatrUtils.getReadableGenericArgumentType only after the exception text
     * is already formatted, so the readable form appears in the report but not in getMessage().
     */
    public static final String EX_ASSIGN_TYPE_MISMATCH = "Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.";
    public static final String EX_ASYNC_SERVICE_CHANNEL_ALREADY_EXIST = "Channel '%s' is already taken.";
    public static final String EX_ASYNC_SERVICE_CHANNEL_ALREADY_SUBSCRIBED = "The device is already subscribed to channel '%s'";
    public static final String EX_ASYNC_SERVICE_CHANNEL_DOESNT_EXIST_ERROR = "The channel '%s' does not exist or you are not allowed to '%s'.";
    public static final String EX_ASYNC_SERVICE_CHANNEL_LIMIT_REACHED = "Channels limit has been reached.";
    public static final String EX_ASYNC_SERVICE_DEVICE_EXIST_IN_CHANNEL = "Device already exist in channel.";
    public static final String EX_ASYNC_SERVICE_DEVICE_NOT_EXIST_IN_CHANNEL = "Device doesn't exist in channel: '%s'.";
    public static final String EX_ASYNC_SERVICE_ERROR = "Has been an exception in async service '%s'.";
    public static final String EX_ASYNC_SERVICE_ERROR_NO_INTERNET_CONNECTION = "Has been an exception in async service '%s'. Details: No internet connection.";
    public static final String EX_ASYNC_SERVICE_INSUFFICIENT_PERMISSION = "Insufficient permission to '%s'.";
    public static final String EX_ASYNC_SERVICE_NOT_CONNECTED_ERROR = "Trying to run '%s' without connection.";
    public static final String EX_ASYNC_SERVICE_NOT_INITIALIZED_ERROR = "Trying to run '%s' without initialize async service.";
    public static final String EX_ASYNC_SERVICE_OWNER_CANNOT_BE_EDITED = "The owner\u2019s action type cannot be modified.";
    public static final String EX_ASYNC_SERVICE_OWNER_CANNOT_BE_REMOVED = "The owner cannot be removed from the channel.";
    public static final String EX_ASYNC_SERVICE_REPEATED_DEVICE = "There must not be devices repeated in DeviceAccess list.";
    public static final String EX_ASYNC_SERVICE_WRONG_ACCESS_TYPE = "Device accessType value should be 0, 1, or 2.";
    public static final String EX_ASYNC_SERVICE_WRONG_DEVICE_DATA = "DeviceData is not valid, make sure you have loaded it from broker service getDevices().";
    /**
     * Two slots, attribute name first and model name second. For example, "age" and "Person" give
     * "Attribute 'age' not found in model 'Person'.". MatrAttributeNotFoundException formats it
     * the same way for both the exception text and the report.
     */
    public static final String EX_ATTRIBUTE_NOT_FOUND = "Attribute '%s' not found in model '%s'.";
    public static final String EX_BINARY_OPERATOR_NOT_SUPPORTED = "Binary operator is not supported";
    /**
     * EX_BROKER_IMPLEMENTATION, EX_MATR_INVOKE_SERVICE and EX_MATR_MODEL are the three labels
     * passed as the third creteReport argument. Which label a report gets is fixed by the
     * exception class and case; nothing the caller passes can change it.
     */
    public static final String EX_BROKER_IMPLEMENTATION = "BrokerImplementationException";
    public static final String EX_BROKER_SERVICE_NAMESPACE_NOT_FOUND = "Broker service namespace '%s' not found.";
    public static final String EX_BROKER_SERVICE_NOT_DECLARED = "Broker service '%s' not found in namespace '%s'.";
    /**
     * One slot, the service name. Only MatrLocationException matches this template as a case
     * label; it formats the template and files it under the location heading with the broker
     * label.
     */
    public static final String EX_BROKER_SERVICE_TIMEOUT = "Timeout when executing broker service '%s'.";
    public static final String EX_CAMERA_ACCESS_DENIED = "Error trying to access camera without permission.";
    public static final String EX_CLOUD_FILTER_ERROR_COMPARE_OPERATION = "Compare operation not supported for attribute '%s' in model '%s'.";
    public static final String EX_CLOUD_OPERATION_ERROR = "Error when trying to '%s' a not cloud model value.";
    public static final String EX_CLOUD_SERVICE_ERROR = "Has been an exception in cloud service, in method '%s'.";
    /**
     * Numeric code strings, passed as the seventh creteReport argument. They are only handed on to
     * the report and never parsed or compared in this class, so they stay Strings; a value with
     * more digits than its neighbours is handled the same way.
     */
    public static final String EX_CODEX_INVALID_UI_ACTION = "534348";
    public static final String EX_CODE_ADD_IN_COLLECTION = "534332";
    public static final String EX_CODE_ARITHMETIC_OPERATION_OVERFLOW = "534310";
    public static final String EX_CODE_ASSIGN_ATTRIBUTE_TYPE_MISMATCH = "534317";
    public static final String EX_CODE_ASSIGN_TYPE_MISMATCH = "534316";
    public static final String EX_CODE_ASYNC_SERVICE_ERROR = "534382";
    public static final String EX_CODE_ATTRIBUTE_NOT_FOUND = "534328";
    public static final String EX_CODE_BROKER_SERVICE_NAMESPACE_NOT_FOUND = "534303";
    public static final String EX_CODE_BROKER_SERVICE_NOT_DECLARED = "534302";
    public static final String EX_CODE_BROKER_SERVICE_TIMEOUT = "534325";
    public static final String EX_CODE_CAMERA_ACCESS_DENIED = "534357";
    public static final String EX_CODE_CLOUD_FILTER_ERROR = "534343";
    public static final String EX_CODE_CLOUD_OPERATION_ERROR = "534344";
    public static final String EX_CODE_CLOUD_SERVICE_ERROR = "534342";
    public static final String EX_CODE_COLLECTION_KEY_NOT_FOUND = "534333";
    public static final String EX_CODE_CONSTANT_CANNOT_BE_MODIFIED = "534395";
    public static final String EX_CODE_CONSTANT_DUPLICATED = "534394";
    public static final String EX_CODE_DATA_SOURCE_NOT_FOUND = "534330";
    public static final String EX_CODE_DATA_TYPE_UI_BINDING_ERROR = "534351";
    public static final String EX_CODE_DATE_FORMAT_ERROR = "534363";
    public static final String EX_CODE_DESERIALIZATION_TYPE_MISMATCH = "534390";
    public static final String EX_CODE_DESERIALIZATION_TYPE_MISMATCH_READ = "534391";
    public static final String EX_CODE_DEVICE_WITHOUT_CAMERA = "534358";
    public static final String EX_CODE_DIVISION_BY_ZERO = "534311";
    public static final String EX_CODE_DUPLICATED_FUNCTION_DECLARATION = "534379";
    public static final String EX_CODE_DUPLICATED_PARAMETER_NAME = "534376";
    public static final String EX_CODE_EMPTY_COLLECTION = "5343331";
    public static final String EX_CODE_FUNCTION_NOT_FOUND = "534377";
    public static final String EX_CODE_FUNCTION_NOT_FOUND_IN_CALL = "534380";
    public static final String EX_CODE_GALLERY_ACCESS_DENIED = "534356";
    public static final String EX_CODE_GALLERY_FILE_SAVE = "534355";
    public static final String EX_CODE_INCOMPATIBLE_RETURN_TYPE = "534371";
    public static final String EX_CODE_INDEX_OUT_OF_BOUND = "534331";
    public static final String EX_CODE_INVALID_CONSTANT_NAME_ERROR = "534372";
    public static final String EX_CODE_INVALID_KEYPATH_ERROR = "534393";
    public static final String EX_CODE_INVALID_VARIABLE_NAME_ERROR = "534370";
    public static final String EX_CODE_INVOCATION_CALLABLE = "534366";
    public static final String EX_CODE_KEYPATH_NOT_FOUND = "534368";
    public static final String EX_CODE_LAYOUT_BIND = "534347";
    public static final String EX_CODE_LAYOUT_NOT_FOUND = "534346";
    public static final String EX_CODE_LIBRARY_NOT_FOUND = "534365";
    public static final String EX_CODE_LOCAL_KEYCHAIN_FAIL = "534337";
    public static final String EX_CODE_LOCAL_KEYCHAIN_KEY_NOT_FOUND = "534336";
    public static final String EX_CODE_LOCAL_PERSISTENCE_FAIL = "534335";
    public static final String EX_CODE_LOCAL_PERSISTENCE_KEY_NOT_FOUND = "534334";
    public static final String EX_CODE_LOCATION_ACCESS_DENIED = "534353";
    public static final String EX_CODE_LOCATION_NOT_STARTED = "534354";
    public static final String EX_CODE_LOCATION_WITHOUT_GPS = "534352";
    public static final String EX_CODE_MEDIA_FILE_EXPORT = "534361";
    public static final String EX_CODE_MEDIA_FILE_SAVE = "534359";
    public static final String EX_CODE_MENU_INVALID_SELECTED_ITEM = "534349";
    public static final String EX_CODE_MENU_NO_ITEMS = "534350";
    public static final String EX_CODE_METHOD_NOT_FOUND = "534324";
    public static final String EX_CODE_MISSING_RETURN_VALUE = "534373";
    public static final String EX_CODE_MODEL_NOT_FOUND = "534329";
    public static final String EX_CODE_MODEL_PARSING = "534309";
    public static final String EX_CODE_MODULE_NOT_FOUND = "5343701";
    public static final String EX_CODE_NULL_ARGUMENT_IN_CALL = "534322";
    public static final String EX_CODE_NULL_REFERENCES_ACCESS = "534323";
    public static final String EX_CODE_OPERATION_NOT_SUPPORTED = "534312";
    public static final String EX_CODE_OUT_OF_BOUNDS_CLOUD_FILTER = "534341";
    public static final String EX_CODE_OUT_OF_BOUND_CLOUD_PAGES = "534345";
    public static final String EX_CODE_REFERENCE_NOT_FOUND = "534369";
    public static final String EX_CODE_REMOVE_TEMP_FILE = "534360";
    public static final String EX_CODE_RETURN_EXCEPTION = "534372";
    public static final String EX_CODE_RULE_NOT_FOUND = "534327";
    public static final String EX_CODE_RULE_STACK_OVERFLOW = "534326";
    public static final String EX_CODE_SEMANTIC_EXPRESSION = "534367";
    public static final String EX_CODE_SEMANTIC_OPERATION_ERROR = "534319";
    public static final String EX_CODE_SERIALIZATION_CIRCULAR_REFERENCE = "534392";
    public static final String EX_CODE_SERVICE_EMPTY_HTTP_METHOD = "534304";
    public static final String EX_CODE_SERVICE_ERROR_CONSTRUCTION_BODY = "534307";
    public static final String EX_CODE_SERVICE_HTTP = "534305";
    public static final String EX_CODE_SERVICE_NOT_DECLARED = "534301";
    public static final String EX_CODE_SERVICE_RESPONSE_ROOT_NOT_FOUND = "534306";
    public static final String EX_CODE_SERVICE_RESPONSE_TYPE_MISMATCH = "534308";
    public static final String EX_CODE_SERVICE_WRONG_CONFIG = "534300";
    public static final String EX_CODE_SERVICE_WRONG_JSON_RESPONSE = "534382";
    public static final String EX_CODE_SHARE_BY_EMAIL = "534362";
    public static final String EX_CODE_TEMPLATE_NOT_FOUND = "534346";
    public static final String EX_CODE_TIME_ZONE_OFFESET_ERROR = "534364";
    public static final String EX_CODE_UNARY_OPERATION_NOT_SUPPORTED = "534313";
    public static final String EX_CODE_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD = "534340";
    public static final String EX_CODE_UNSUPPORTED_TYPE_GET_PERSISTENCE = "534339";
    public static final String EX_CODE_UNSUPPORTED_TYPE_PERSISTENCE = "534338";
    public static final String EX_CODE_VAR_DUPLICATED = "534314";
    public static final String EX_CODE_VAR_NOT_DECLARED = "534315";
    public static final String EX_CODE_WRONG_FIREBASE_CREDENTIALS = "534383";
    public static final String EX_CODE_WRONG_FUNCTION_SIGNATURE = "534378";
    public static final String EX_CODE_WRONG_NUMBER_OF_ARGUMENTS = "534320";
    public static final String EX_CODE_WRONG_NUMBER_OF_ARGUMENTS_FUNCTION = "534374";
    public static final String EX_CODE_WRONG_NUMBER_OF_ARGUMENTS_NAVIGATE = "534321";
    public static final String EX_CODE_WRONG_PAGE_SIZE_PAGEFETCHER = "5343451";
    public static final String EX_CODE_WRONG_TIMER_DELAY = "534381";
    public static final String EX_CODE_WRONG_TYPE_OF_ARGUMENTS = "534318";
    public static final String EX_CODE_WRONG_TYPE_OF_ARGUMENTS_FUNCTION = "534375";
    /**
     * One slot, the missing key. MatrCallableMethodException formats it into both the exception
     * text and the report under the collection-key type and code.
     */
    public static final String EX_COLLECTION_KEY_NOT_FOUND = "Has not found a value for key '%s'.";
    public static final String EX_CONSTANT_ALREADY_TAKEN = "Constant name '%s' is already taken by a variable.";
    public static final String EX_CONSTANT_CANNOT_BE_MODIFIED = "Constant '%s' cannot be modified.";
    public static final String EX_CONSTANT_DUPLICATED = "Constant '%s' is duplicated.";
    /**
     * Two slots: layout name, then data-source type. MatrParserException matches this template as
     * a case label. MatrDataSourceNotFoundException instead formats any message it is given under
     * the same type and code.
     */
    public static final String EX_DATA_SOURCE_NOT_FOUND = "Error when trying bind layout '%s' with invalid data source. Data source of type '%s' not found.";
    /**
     * Three slots: data-source type, variable name, layout name. MatrNavigateException files it
     * under the layout-bind type and code together with EX_LAYOUT_BIND, so the report does not
     * tell the two apart.
     */
    public static final String EX_DATA_SOURCE_TYPE_MISMATCH = "Type mismatch binding error when trying to bind data source of type '%s' to var '%s' in layout '%s'.";
    public static final String EX_DATA_TYPE_UI_BINDING_ERROR = "Error trying to bind an UI element '%s' to an incompatible data type '%s' ('%s') in layout '%s'.";
    public static final String EX_DATA_TYPE_UI_BINDING_PATH_ERROR = "Error trying to resolve binding path '%s' in UI element '%s' from layout '%s'.";
    public static final String EX_DATA_TYPE_UI_BINDING_STATIC_ERROR = "Error trying to bind an UI element '%s'  in the static layout '%s'.";
    public static final String EX_DATA_TYPE_UI_BINDING_WITHOUT_TEMPLATE_ERROR = "Error trying to bind an UI element '%s' without using template, to an incompatible data type '%s' ('%s') in layout '%s'.";
    /**
     * Six slots, in order: UI element, data type, template, element name, binding path, layout. It
     * is the longest binding template. MatrBindingError reports it under the same type and code as
     * the other three binding templates.
     */
    public static final String EX_DATA_TYPE_UI_BINDING_WITH_TEMPLATE_ERROR = "Error trying to bind an UI element '%s' to an incompatible data type '%s'. From template '%s' in the element named:'%s' with binding path:'%s' of layout '%s'.";
    public static final String EX_DATE_FORMAT_ERROR = "Error trying to create date formatter with invalid format: '%s'.";
    public static final String EX_DATE_FROM_STRING_FORMAT_ERROR = "Error trying to initialize a date from string:'%s' and format: '%s'.";
    public static final String EX_DATE_TIME_ZONE_OFFESET_ERROR = "Error trying to create a '%s' instance with an out of range timezone offset. Range must be between -18 to +18.";
    public static final String EX_DATE_TO_STRING_FORMAT_ERROR = "Error trying to convert date to string with format:'%s'";
    public static final String EX_DESERIALIZATION_TYPE_MISMATCH = "Trying to deserialize '%s' with object of type: '%s'.";
    public static final String EX_DESERIALIZATION_TYPE_MISMATCH_READ = "Trying to read field of type: '%s' as '%s'.";
    public static final String EX_DEVICE_WITHOUT_CAMERA = "The device has no camera.";
    public static final String EX_DIVISION_BY_ZERO = "Has been a division by zero error.";
    public static final String EX_DUPLICATED_FUNCTION_DECLARATION = "Duplicated declaration of function name '%s' of module '%s'.";
    public static final String EX_DUPLICATED_PARAMETER_NAME = "Duplicated parameter name '%s' in declaration of function '%s' of module '%s'.";
    /**
     * One slot, the name of the method that was run on the empty collection.
     * MatrCallableMethodException reports it under its own empty-collection type and code.
     */
    public static final String EX_EMPTY_COLLECTION = "Error trying to execute '%s' method on empty collection.";
    public static final String EX_EXPRESSION_NOT_SUPPORTED = "Expression type is not supported";
    /**
     * The fatal flag travels as a string, not a boolean. Every creteReport call in this class
     * passes EX_NO_FATAL_ERROR as the fourth argument.
     */
    public static final String EX_FATAL_ERROR = "true";
    public static final String EX_FIREBASE_WITHOUT_CREDENTIALS = "Error trying to use cloud persistence service in an standalone app without Firebase credentials.";
    public static final String EX_FUNCTION_NOT_FOUND = "Function '%s' not found in module '%s' in function argument of '%s' call.";
    public static final String EX_FUNCTION_NOT_FOUND_IN_CALL = "Function '%s' not found in module '%s'.";
    public static final String EX_FUNCTION_NOT_FOUND_IN_MODULE_INVOKE_FUNCTION = "Function '%s' not found in module '%s' in event function invoke '%s'.";
    public static final String EX_GALLERY_ACCESS_DENIED = "Error trying to access media gallery without permission.";
    public static final String EX_GALLERY_FILE_SAVE = "Error trying to save media file in gallery.";
    public static final String EX_INCOMPATIBLE_RETURN_TYPE = "Incompatible type returning '%s' from function '%s' of module '%s' with result type '%s'.";
    /**
     * Two slots: the index, then the collection size, both passed as strings. For example, params
     * "5" and "3" give "...Index value: '5', collection size: '3'.". The selected-index variant
     * below takes the same two params and shares the same type and code.
     */
    public static final String EX_INDEX_OUT_OF_BOUND = "Error trying to access an element in an out of bound index. Index value: '%s', collection size: '%s'.";
    public static final String EX_INDEX_OUT_OF_BOUND_SELECTED = "Error trying to set selected indexes with an out of bound index. Index value: '%s', collection size: '%s'.";
    public static final String EX_INVALID_CONSTANT_NAME_ERROR = "Constant '%s' can't be declared because it's a module name.";
    public static final String EX_INVALID_KEYPATH_ERROR = "Wrong format in keypath: '%s'.";
    public static final String EX_INVALID_UI_ACTION = "Error when trying to execute '%s' action outside application navigation stack.";
    public static final String EX_INVALID_UI_ACTION_SELECTION = "Error when trying to select more than 1 item on UI element Select.";
    public static final String EX_INVALID_VARIABLE_NAME_ERROR = "Variable '%s' can't be declared because it's a module name.";
    /**
     * Two slots: where the failure happened and the details. The two-argument base constructor
     * reports any template under this template's type and code. It passes this template
     * unformatted, with its slots, as the category argument.
     */
    public static final String EX_INVOCATION_CALLABLE = "Unexpected internal exception in '%s'. Details: '%s'.";
    public static final String EX_INVOCATION_CALLABLE_RULE = "Unexpected internal exception in rule '%s'. Details: '%s'";
    /**
     * Four slots, in order: keypath, starting model, rule name, context. MatrParserException files
     * it under a type name whose text equals the attribute-not-found type.
     */
    public static final String EX_KEYPATH_NOT_FOUND = "Attribute keypath '%s' not found starting from model '%s' when registering rule: '%s' from context: '%s'.";
    public static final String EX_LAYOUT_BIND = "Error when trying to bind data source to static layout '%s'.";
    public static final String EX_LAYOUT_NOT_FOUND = "Layout '%s' not found.";
    public static final String EX_LIBRARY_NOT_FOUND = "Block onInit of library '%s' not found.";
    public static final String EX_LOCAL_KEYCHAIN_FAIL = "Has been an exception in local keychain service, in method '%s' for key '%s'.";
    public static final String EX_LOCAL_KEYCHAIN_KEY_NOT_FOUND = "Local keychain service has not found a value for key '%s'.";
    public static final String EX_LOCAL_PERSISTENCE_FAIL = "Has been an exception in local persistence service, in method '%s' for key '%s'.";
    public static final String EX_LOCAL_PERSISTENCE_KEY_NOT_FOUND = "Local persistence service has not found a value for key '%s'.";
    public static final String EX_LOCATION_ACCESS_DENIED = "Error trying to access GPS without permission.";
    public static final String EX_LOCATION_NOT_STARTED = "The service location is stopped.";
    public static final String EX_LOCATION_WITHOUT_GPS = "The device has no GPS enabled.";
    public static final String EX_MAIN_LAYOUT_NOT_FOUND = "A main layout has not been provided.";
    public static final String EX_MATR_INVOKE_SERVICE = "MatrInvokeServiceError";
    public static final String EX_MATR_MODEL = "MatrModellerExpression";
    public static final String EX_MEDIA_FILE_EXPORT = "Has been an exception when trying to export media files.";
    public static final String EX_MEDIA_FILE_SAVE = "Has been an exception when trying to save media file.";
    public static final String EX_MENU_INVALID_SELECTED_ITEM = "Error when trying to config selected item menu in a out of bound index. Selected item: '%s', child layouts: '%s'.";
    public static final String EX_MENU_NO_ITEMS = "Error when trying to initialize menu without child layouts.";
    public static final String EX_METHOD_NOT_FOUND = "Method '%s' not found in class: '%s'.";
    public static final String EX_MISSING_RETURN_VALUE = "Control has reached end of function '%s' of module '%s' without a return value.";
    public static final String EX_MODEL_NOT_FOUND = "Model '%s' not found.";
    public static final String EX_MODEL_PARSING = "Has been an error parsing the application model.";
    public static final String EX_MODULE_NOT_FOUND = "Module '%s' not found in function argument of '%s' call.";
    public static final String EX_MODULE_NOT_FOUND_INVOKE_FUNCTION = "Module '%s' not found in event function invoke '%s'.";
    /**
     * String flag passed as the fourth argument of every creteReport call here, so every report
     * built by this class is marked non-fatal.
     */
    public static final String EX_NO_FATAL_ERROR = "false";
    /**
     * Two slots: the argument name, then the method name. MatrNullException formats it for both
     * the exception text and the report.
     */
    public static final String EX_NULL_ARGUMENT_IN_CALL = "Unsupported null value in '%s' argument of method '%s'.";
    public static final String EX_NULL_REFERENCES_ACCESS = "Error when trying to access a null reference.";
    public static final String EX_NULL_REFERENCES_ACCESS_ATTRIBUTE = "Error when trying to access a null reference in attribute name '%s'.";
    public static final String EX_NULL_REFERENCES_ACCESS_VARIABLE = "Error when trying to access a null reference in variable name '%s'.";
    public static final String EX_OPERATION_NOT_SUPPORTED = "Operation '%s' not supported between left value type '%s' and right value type '%s'.";
    public static final String EX_OUT_OF_BOUND_CLOUD_FILTER = "Limit cannot be negative or zero value.";
    public static final String EX_OUT_OF_BOUND_CLOUD_PAGES = "Error when trying to request a page in out of bound index. Index value: '%s', pages: '%s'.";
    public static final String EX_REFERENCE_NOT_FOUND = "Reference '%s' not found as module, constant or variable name.";
    public static final String EX_REMOVE_TEMP_FILE = "Has been an exception when trying to remove temporary media files.";
    /**
     * Has no slots, so CustomExceptionReturn can safely format it with an empty params array.
     */
    public static final String EX_RETURN_EXCEPTION = "Return value";
    public static final String EX_RULE_NOT_FOUND = "Rule '%s' not found in rule context '%s'.";
    public static final String EX_RULE_STACK_OVERFLOW = "Rules stack depth exceeded.";
    public static final String EX_SEMANTIC_ASSIGN_OPERATION_ERROR = "Error trying to assign in a non-assignable value type: '%s'.";
    public static final String EX_SEMANTIC_CALL_OPERATION_ERROR = "Error trying to to do a call.";
    public static final String EX_SEMANTIC_EXPRESSION = "Semantic Error";
    public static final String EX_SEMANTIC_OPERATION_ERROR = "Error when trying to invoke attribute '%s' on a non-model value.";
    public static final String EX_SERIALIZATION_CIRCULAR_REFERENCE = "Trying to serialize '%s' with a circular reference in keypath: '%s'.";
    public static final String EX_SERVICE_EMPTY_HTTP_METHOD = "Empty HTTP method for service '%s'.";
    public static final String EX_SERVICE_ERROR_CONSTRUCTION_BODY = "An error occurred while constructing multipart body for service %s' and media file %s'";
    public static final String EX_SERVICE_ERROR_INVALID_HEADER = "Content-type header multipart/form-data does not allowed in HTTP method '%s' for service '%s'.";
    /**
     * Three slots: service name, HTTP code as text, details. MatrHTTPException also stores the
     * last param as HTTPErrorMessage, so the details must stay in the last position.
     */
    public static final String EX_SERVICE_HTTP = "Error when executing HTTP service '%s'. HTTP Code: '%s', details: '%s'.";
    public static final String EX_SERVICE_HTTP_NO_HTTP_CODE = "Error when executing HTTP service '%s'. Details: '%s'.";
    public static final String EX_SERVICE_NOT_DECLARED = "HTTP service '%s' not found.";
    public static final String EX_SERVICE_RESPONSE_ROOT_NOT_FOUND = "Root JSON object '%s' not found in response when calling HTTP service '%s'.";
    public static final String EX_SERVICE_RESPONSE_TYPE_MISMATCH = "Type mismatch when parsing json response of HTTP service '%s'.";
    public static final String EX_SERVICE_WRONG_CONFIG = "HTTP service '%s' wrong configured.";
    public static final String EX_SERVICE_WRONG_JSON_RESPONSE = "Response of HTTP service '%s' can't be parsed as JSON.";
    public static final String EX_SHARE_BY_EMAIL = "User has not set up the device for sending email.";
    public static final String EX_TEMPLATE_NOT_FOUND = "Error trying to resolve binding path '%s'  in UI element '%s' from layout '%s'. Template name '%s' not found.";
    /**
     * Type names, passed as the first creteReport argument; geTypeException reads them back from
     * the report's "name" entry. Several templates map to one type, for example all four binding
     * templates map to DataTypeUIBindingError. A few distinct constants also share the same text.
     */
    public static final String EX_TYPE_ADD_IN_COLLECTION = "TypeMismatchInAddInCollection";
    public static final String EX_TYPE_ARITHMETIC_OPERATION_OVERFLOW = "ArithmeticOperationOverflow";
    public static final String EX_TYPE_ASSIGN_TYPE_MISMATCH = "AssignTypeMismatch";
    public static final String EX_TYPE_ASYNC_SERVICE_ERROR = "AsyncServiceError";
    public static final String EX_TYPE_ATTRIBUTE_NOT_FOUND = "AttributeNotFound";
    public static final String EX_TYPE_BROKER_SERVICE_NAMESPACE_NOT_FOUND = "BrokerServiceNamespaceNotFound";
    public static final String EX_TYPE_BROKER_SERVICE_NOT_DECLARED = "BrokerServiceNotFound";
    public static final String EX_TYPE_BROKER_SERVICE_TIMEOUT = "BrokerServiceTimeout";
    public static final String EX_TYPE_CAMERA_ACCESS_DENIED = "CameraAccessDenied";
    public static final String EX_TYPE_CLOUD_FILTER_ERROR = "WrongConfigCloudFilter";
    public static final String EX_TYPE_CLOUD_OPERATION_ERROR = "CloudOperationError";
    public static final String EX_TYPE_CLOUD_SERVICE_ERROR = "CloudServiceException";
    public static final String EX_TYPE_COLLECTION_KEY_NOT_FOUND = "CollectionKeyNotFound";
    public static final String EX_TYPE_CONSTANT_CANNOT_BE_MODIFIED = "ModifyConstantError";
    public static final String EX_TYPE_CONSTANT_DUPLICATED = "DuplicatedConstantError";
    public static final String EX_TYPE_DATA_SOURCE_NOT_FOUND = "DataSourceNotFound";
    public static final String EX_TYPE_DATA_TYPE_UI_BINDING_ERROR = "DataTypeUIBindingError";
    public static final String EX_TYPE_DATE_FORMAT_ERROR = "WrongDateFormat";
    public static final String EX_TYPE_DESERIALIZATION_ERROR = "DeserializationError";
    public static final String EX_TYPE_DEVICE_WITHOUT_CAMERA = "DeviceWithoutCamera";
    public static final String EX_TYPE_DIVISION_BY_ZERO = "DivisionByZero";
    public static final String EX_TYPE_DUPLICATED_FUNCTION_DECLARATION = "DuplicatedFunctionDeclaration";
    public static final String EX_TYPE_DUPLICATED_PARAMETER_NAME = "DuplicatedParameterName";
    public static final String EX_TYPE_EMPTY_COLLECTION = "EmptyCollectionException";
    public static final String EX_TYPE_FUNCTION_NOT_FOUND = "FunctionNotFound";
    public static final String EX_TYPE_GALLERY_ACCESS_DENIED = "GalleryAccessDenied";
    public static final String EX_TYPE_GALLERY_FILE_SAVE = "GallerySaveError";
    public static final String EX_TYPE_INCOMPATIBLE_RETURN_TYPE = "IncompatibleReturnType";
    public static final String EX_TYPE_INDEX_OUT_OF_BOUND = "IndexOutOfBound";
    public static final String EX_TYPE_INDEX_OUT_OF_BOUND_SELECTED = "IndexOutOfBound";
    public static final String EX_TYPE_INVALID_CONSTANT_NAME_ERROR = "InvalidConstantNameError";
    public static final String EX_TYPE_INVALID_KEYPATH_ERROR = "InvalidKeyPathError";
    public static final String EX_TYPE_INVALID_UI_ACTION = "InvalidUIAction";
    public static final String EX_TYPE_INVALID_VARIABLE_NAME_ERROR = "InvalidVariableNameError";
    public static final String EX_TYPE_INVOCATION_CALLABLE = "InternalException";
    public static final String EX_TYPE_KEYPATH_NOT_FOUND = "AttributeNotFound";
    public static final String EX_TYPE_LAYOUT_BIND = "LayoutBindingError";
    public static final String EX_TYPE_LAYOUT_NOT_FOUND = "LayoutNotFound";
    public static final String EX_TYPE_LIBRARY_NOT_FOUND = "OnInitLibraryNotFound";
    public static final String EX_TYPE_LOCAL_KEYCHAIN_FAIL = "LocalKeychainInternalException";
    public static final String EX_TYPE_LOCAL_KEYCHAIN_KEY_NOT_FOUND = "LocalKeychainKeyNotFound";
    public static final String EX_TYPE_LOCAL_PERSISTENCE_FAIL = "LocalPersistenceInternalException";
    public static final String EX_TYPE_LOCAL_PERSISTENCE_KEY_NOT_FOUND = "LocalPersistenceKeyNotFound";
    public static final String EX_TYPE_LOCATION_ACCESS_DENIED = "LocationServiceAccessDenied";
    public static final String EX_TYPE_LOCATION_NOT_STARTED = "LocationServiceNotStarted";
    public static final String EX_TYPE_LOCATION_WITHOUT_GPS = "DeviceWithoutGPS";
    public static final String EX_TYPE_MAIN_LAYOUT_NOT_FOUND = "MainLayoutNotFound";
    public static final String EX_TYPE_MEDIA_FILE_EXPORT = "MediaFileExportException";
    public static final String EX_TYPE_MEDIA_FILE_SAVE = "MediaFileSaveException";
    public static final String EX_TYPE_MENU_INVALID_SELECTED_ITEM = "MenuSelectedItemOutOfBound";
    public static final String EX_TYPE_MENU_NO_ITEMS = "EmptyMenuError";
    public static final String EX_TYPE_METHOD_NOT_FOUND = "MethodNotFound";
    public static final String EX_TYPE_MISSING_RETURN_VALUE = "MissingReturnValue";
    public static final String EX_TYPE_MODEL_NOT_FOUND = "ModelNotFound";
    public static final String EX_TYPE_MODEL_PARSING = "AppModelParsingError";
    public static final String EX_TYPE_MODULE_NOT_FOUND = "ModuleNotFound";
    public static final String EX_TYPE_NULL_ARGUMENT_IN_CALL = "UnsupportedNullArgument";
    public static final String EX_TYPE_NULL_REFERENCES_ACCESS = "NullReferenceAccess";
    public static final String EX_TYPE_OPERATION_NOT_SUPPORTED = "OperationNotSupported";
    public static final String EX_TYPE_OUT_OF_BOUND_CLOUD_FILTER = "WrongLimitInCloudFilter";
    public static final String EX_TYPE_OUT_OF_BOUND_CLOUD_PAGES = "CloudServicePageRequestOutOfBound";
    public static final String EX_TYPE_REFERENCE_NOT_FOUND = "ReferenceNotFoundError";
    public static final String EX_TYPE_REMOVE_TEMP_FILE = "RemoveTemporaryFilesException";
    public static final String EX_TYPE_RETURN_EXCEPTION = "SCReturnException";
    public static final String EX_TYPE_RULE_NOT_FOUND = "RuleNotFound";
    public static final String EX_TYPE_RULE_STACK_OVERFLOW = "RulesStackOverflow";
    public static final String EX_TYPE_SEMANTIC_ERROR = "SemanticError";
    public static final String EX_TYPE_SEMANTIC_OPERATION_ERROR = "SemanticError";
    public static final String EX_TYPE_SERIALIZATION_ERROR = "SerializationError";
    public static final String EX_TYPE_SERVICE_ERROR_CONSTRUCTION_BODY = "HTTPServiceErrorConstructingBody";
    public static final String EX_TYPE_SERVICE_HTTP = "HTTPServiceError";
    public static final String EX_TYPE_SERVICE_NOT_DECLARED = "HTTPServiceNotFound";
    public static final String EX_TYPE_SERVICE_RESPONSE_ROOT_NOT_FOUND = "HTTPServiceResponseRootNotFound";
    public static final String EX_TYPE_SERVICE_RESPONSE_TYPE_MISMATCH = "HTTPServiceResponseTypeMismatch";
    public static final String EX_TYPE_SERVICE_WRONG_CONFIG = "HTTPServiceWrongConfig";
    public static final String EX_TYPE_SERVICE_WRONG_JSON_RESPONSE = "HTTPServiceWrongJSONResponse";
    public static final String EX_TYPE_SHARE_BY_EMAIL = "ShareByMailConfigError";
    public static final String EX_TYPE_TEMPLATE_NOT_FOUND = "TemplateNotFound";
    public static final String EX_TYPE_TIME_ZONE_OFFESET_ERROR = "TimeZoneOffsetOutOfRange";
    public static final String EX_TYPE_UNARY_OPERATION_NOT_SUPPORTED = "UnaryOperationNotSupported";
    public static final String EX_TYPE_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD = "UnsupportedCollectionTypeInCloud";
    public static final String EX_TYPE_UNSUPPORTED_TYPE_GET_PERSISTENCE = "UnsupportedTypeInPersistenceService";
    public static final String EX_TYPE_UNSUPPORTED_TYPE_PERSISTENCE = "UnsupportedTypeInPersistenceService";
    public static final String EX_TYPE_VAR_DUPLICATED = "DuplicatedVariableError";
    public static final String EX_TYPE_VAR_NOT_DECLARED = "VariableNotDeclaredError";
    public static final String EX_TYPE_WRONG_FIREBASE_CREDENTIALS = "WrongConfigFirebaseCredentials";
    public static final String EX_TYPE_WRONG_FUNCTION_SIGNATURE = "WrongFunctionSignature";
    public static final String EX_TYPE_WRONG_NUMBER_OF_ARGUMENTS = "WrongNumberOfArgumentsInCall";
    public static final String EX_TYPE_WRONG_PAGE_SIZE_PAGEFETCHER = "WrongPageSizeInPageFetcher";
    public static final String EX_TYPE_WRONG_TIMER_DELAY = "WrongDelayInTimer";
    public static final String EX_TYPE_WRONG_TYPE_OF_ARGUMENTS = "WrongTypeOfArgumentsInCall";
    /**
     * Two slots: the operator, then the value type. MatrOperationException formats it only for the
     * report, not for the exception text.
     */
    public static final String EX_UNARY_OPERATION_NOT_SUPPORTED = "Operation '%s' not supported for value type '%s'.";
    public static final String EX_UNARY_OPERATOR_NOT_SUPPORTED = "Unary operator is not supported";
    public static final String EX_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD = "Collections are not supported as '%s' argument.";
    public static final String EX_UNSUPPORTED_TYPE_GET_PERSISTENCE = "Error when trying to get an unsupported type '%s'.";
    public static final String EX_UNSUPPORTED_TYPE_PERSISTENCE = "Error when trying to persist an unsupported type '%s'.";
    public static final String EX_VARIABLE_NOT_FOUND_IN_MODUE = "Variable '%s' not found in module '%s'.";
    public static final String EX_VAR_ALREADY_TAKEN = "Variable name \u2018%s\u2019 is already taken by a constant.";
    public static final String EX_VAR_DUPLICATED = "Variable '%s' is duplicated.";
    public static final String EX_VAR_NOT_DECLARED = "Variable '%s' is not declared.";
    public static final String EX_WRONG_FIREBASE_CREDENTIALS = "Some configuration in your cloud storage credentials is incorrect.";
    /**
     * Three slots: the function argument, the call, the expected signature. MatrFunctionError
     * reports it together with EX_WRONG_FUNCTION_SIGNATURE_INVOKE_FUNCTION under one type and
     * code, with the module heading.
     */
    public static final String EX_WRONG_FUNCTION_SIGNATURE = "Wrong signature in function argument '%s' of '%s' call. Expected signature: '%s'.";
    public static final String EX_WRONG_FUNCTION_SIGNATURE_BUILT_IN = "Wrong signature '%s' in built in module '%s'. Expected signature: '%s'.";
    public static final String EX_WRONG_FUNCTION_SIGNATURE_INVOKE_FUNCTION = "Wrong signature in '%s' '%s'. Expected signature: '%s'.";
    public static final String EX_WRONG_NUMBER_OF_ARGUMENTS = "Wrong number of arguments in call of method '%s'.";
    public static final String EX_WRONG_NUMBER_OF_ARGUMENTS_FUNCTION = "Wrong number of arguments in call of function '%s' of module '%s'.";
    public static final String EX_WRONG_NUMBER_OF_ARGUMENTS_NAVIGATE = "Trying to navigate to layout '%s' with wrong number of datasources.";
    public static final String EX_WRONG_PAGESIZE_PAGEFETCHER = "'pageSize' cannot be negative or zero value.";
    public static final String EX_WRONG_TIMER_DELAY = "'delay' argument cannot be negative or zero value.";
    public static final String EX_WRONG_TYPE_ATTRIBUTE_OF_ARGUMENTS = "Error trying to '%s' a value of type '%s', the value is incompatible with attribute '%s' of type '%s'.";
    /**
     * Four slots: argument position or name, found type, required type, method name. The event and
     * function variants below keep the same first three slots and end differently.
     */
    public static final String EX_WRONG_TYPE_OF_ARGUMENTS = "Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.";
    public static final String EX_WRONG_TYPE_OF_ARGUMENTS_EVENT = "Wrong '%s' argument type. Found '%s', required: '%s' in call of event '%s'.";
    public static final String EX_WRONG_TYPE_OF_ARGUMENTS_FUNCTION = "Wrong '%s' argument type. Found '%s', required: '%s' in call of function '%s' of module '%s'.";

    /**
     * Shared by every instance. Each constructor that builds a report replaces it. getName,
     * getReason, sendReport and showReport on any instance therefore act on the most recently
     * built report, which may belong to a later exception than the one called. The one-argument
     * base constructor leaves it untouched.
     */
    private static ReportException reportException;
    /**
     * Raised by both base constructors, so constructing any exception in this hierarchy sets it to
     * true, even one that is never thrown. In this class only setCancelExecution can lower it
     * again.
     */
    private static boolean cancelExecution;
    /**
     * Trace lines collected across the run. Each report receives errorTrace.toString() when it is
     * built, which is the list's bracketed, comma-separated form such as "[a, b]". Lines added
     * later never reach a report that is already built.
     */
    private  static  List<String> errorTrace = new ArrayList<>();
    /**
     * Written only by MatrHTTPException. Together with HTTPErrorMessage it holds the most recent
     * HTTP failure until the next one replaces it, and stays null before any.
     */
    private static Integer HTTPErrorCode;
    private static String HTTPErrorMessage;
    /**
     * Passed as the last argument of every creteReport call. Entries put here before an exception
     * is constructed go into that exception's report.
     */
    private static HashMap<String, Object> exceptionParams = new HashMap<>();

    /**
     * Returns the live static map itself, so entries a caller puts into it reach every report
     * built afterwards.
     */
    public static HashMap<String, Object> getExceptionParams()
    {
        return exceptionParams;
    }

    /**
     * Swaps the reference for all later reports. Passing null makes later creteReport calls
     * receive null as their params argument.
     */
    public static void setExceptionParams(HashMap<String, Object> exceptionParams)
    {
        MatrException.exceptionParams = exceptionParams;
    }

    /**
     * Formats nothing: the message is used exactly as given, and no report is built.
     * reportException keeps whatever an earlier exception left, or null if none. Every nested
     * class reaches this constructor and then builds its own report right after.
     */
    public MatrException(String message)
    {
        super(message);
        cancelExecution = true;
    }

    /**
     * Formats the message, raises the cancel flag and builds a report under the internal-exception
     * type, label and code for whatever template it receives. No nested class reaches this
     * overload: each passes super a single String, and Java overload resolution picks the
     * one-argument constructor before trying varargs.
     */
    public MatrException(String message, String... params)
    {
        super(replaceParamsInMessage(message, params));
        cancelExecution = true;
        reportException =  new ReportException();
        // The formatter runs a second time here and yields the same text as the call above,
        // because its first pass already applied any lowercasing to the params array.
        reportException.creteReport(EX_TYPE_INVOCATION_CALLABLE,
                replaceParamsInMessage(message, params),
                EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                errorTrace.toString(),
                EX_INVOCATION_CALLABLE, EX_CODE_INVOCATION_CALLABLE,exceptionParams);
    }

    /**
     * Creates an empty ReportException when none exists yet, so an alert can still be shown after
     * only the one-argument base constructor has run. The new report is stored in the shared field
     * and reused afterwards.
     */
    public void showReport()
    {
        if(reportException == null)
        {
            reportException = new ReportException();
        }
        reportException.showAlertError();
    }

    /**
     * Reads the "name" entry of the shared report's params map and casts it to String, or returns
     * null when no report exists. Because the field is static, the value belongs to the most
     * recent report, not necessarily to this instance.
     */
    public String geTypeException()
    {
        if (reportException != null)
        {
            return (String) reportException.getParams().get("name");
        }
        return  null;
    }

    /**
     * Needs a report to exist. If only the one-argument base constructor has ever run,
     * reportException is null and this call throws NullPointerException.
     */
    public void sendReport()
    {
        reportException.sendReport();
    }

    /**
     * Reads the name from the shared report; it has the same null precondition as sendReport.
     */
    public String getName ()
    {
        return reportException.getName();
    }

    /**
     * Reads the reason from the shared report, which can differ from getMessage(). For
     * MatrOperationException, for example, the report holds formatted text while the exception
     * text keeps its %s slots.
     */
    public String getReason ()
    {
        return reportException.getReason();
    }

    /**
     * Hands the shared report's reason, not getMessage(), to the ContextInformation singleton,
     * which adds context to it. This inherits the same null precondition as getReason.
     */
    public String getFullMessageException()
    {
        return ContextInformation.getInstance().addContextToMessageException(getReason());
    }

    /**
     * Works on the caller's array in place. A param equal to the Null literal name is lowercased
     * there, so later uses of that array see the lowercase form. A null element shows as "null".
     */
    private static String replaceParamsInMessage(String message, String... params)
    {
        // Checks every slot before formatting, skipping null entries so the equals call cannot
        // fail on them.
        for (int i=0; i < params.length; i++) {
            String param = params[i];
            if (param != null && param.equals(Enums.LiteralType.Null.toString())) {
                params[i] = param.toLowerCase();
            }
        }
        // Example: the template "Variable '%s' is duplicated." with params {"x"} yields "Variable
        // 'x' is duplicated.". A null template throws NullPointerException here, before any switch
        // in a nested class can run.
        return String.format(message, params);
    }

    /**
     * Callers read this to decide whether to stop. It only shows whether any exception has been
     * constructed since the last setCancelExecution(false).
     */
    public static boolean isCancelExecution()
    {
        return cancelExecution;
    }

    public static void setCancelExecution(boolean cancelExecution)
    {
        MatrException.cancelExecution = cancelExecution;
    }

    /**
     * Returns the live list, so changes made through it show up in every report built afterwards.
     */
    public static List<String> getErrorTrace()
    {
        return errorTrace;
    }

    /**
     * Appends to the shared trace. Only reports built after this call include the new line.
     */
    public static void addErrorTrace(String message)
    {
        MatrException.errorTrace.add(message);
    }

    /**
     * Empties the shared list in place. Reports already built keep the snapshot string they took.
     */
    public static void clearErrorTrace()
    {
        MatrException.errorTrace.clear();
    }

    /**
     * Holds the details of the last MatrHTTPException, or null until one is built.
     */
    public static String getHTTPErrorMessage()
    {
        return HTTPErrorMessage;
    }

    public static Integer getHTTPErrorCode()
    {
        return HTTPErrorCode;
    }

    /**
     * Module errors: both module-not-found templates share one type and code. Variable-not-found
     * in a module reuses the variable-not-declared type and code. The constant-name and
     * variable-name templates each get their own. All are filed under the module heading.
     */
    public static class MatrModuleError extends MatrException
    {
        public MatrModuleError(String message, String... params)
        {
            // super with one String resolves to the one-argument base constructor. That
            // constructor does not touch the shared report, so the report built below is the only
            // one made for this exception.
            super(replaceParamsInMessage(message, params));
            // A fresh report replaces the shared one before the switch. Even an unmatched template
            // therefore clears what an earlier exception left and leaves an unfilled report in
            // place.
            reportException = new ReportException();
            // Cases compare the template text with String.equals, so callers must pass one of
            // these constants' exact text, not an already formatted string. Templates used
            // together in one switch must never hold equal text, because duplicate case labels do
            // not compile.
            switch (message)
            {
                case EX_MODULE_NOT_FOUND:
                case EX_MODULE_NOT_FOUND_INVOKE_FUNCTION:
                    reportException.creteReport(EX_TYPE_MODULE_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_MODULE_NOT_FOUND,exceptionParams);
                    break;
                case EX_VARIABLE_NOT_FOUND_IN_MODUE:
                    reportException.creteReport(EX_TYPE_VAR_NOT_DECLARED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_VAR_NOT_DECLARED,exceptionParams);
                    break;
                case EX_INVALID_CONSTANT_NAME_ERROR:
                    reportException.creteReport(EX_TYPE_INVALID_CONSTANT_NAME_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_INVALID_CONSTANT_NAME_ERROR,exceptionParams);
                    break;
                case EX_INVALID_VARIABLE_NAME_ERROR:
                    reportException.creteReport(EX_TYPE_INVALID_VARIABLE_NAME_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_INVALID_VARIABLE_NAME_ERROR,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Function errors: signature and not-found templates go under the module heading. Duplicate
     * declarations, duplicate parameter names and return-value problems go under the function
     * heading. Any other template leaves the fresh report unfilled.
     */
    public static class MatrFunctionError extends MatrException
    {
        public MatrFunctionError(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_WRONG_FUNCTION_SIGNATURE:
                case EX_WRONG_FUNCTION_SIGNATURE_INVOKE_FUNCTION:
                    reportException.creteReport(EX_TYPE_WRONG_FUNCTION_SIGNATURE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_WRONG_FUNCTION_SIGNATURE,exceptionParams);
                    break;
                // Not-found in a call and not-found in an event invoke share
                // EX_CODE_FUNCTION_NOT_FOUND_IN_CALL. The function-argument variant in the next
                // case keeps its own code under the same type.
                case EX_FUNCTION_NOT_FOUND_IN_CALL:
                case EX_FUNCTION_NOT_FOUND_IN_MODULE_INVOKE_FUNCTION:
                    reportException.creteReport(EX_TYPE_FUNCTION_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_FUNCTION_NOT_FOUND_IN_CALL,exceptionParams);
                    break;
                case EX_FUNCTION_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_FUNCTION_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MODULE, EX_CODE_FUNCTION_NOT_FOUND,exceptionParams);
                    break;
                case EX_DUPLICATED_FUNCTION_DECLARATION:
                    reportException.creteReport(EX_TYPE_DUPLICATED_FUNCTION_DECLARATION, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_FUNCTION, EX_CODE_DUPLICATED_FUNCTION_DECLARATION,exceptionParams);
                    break;
                // Three slots: parameter name, function name, module name.
                case EX_DUPLICATED_PARAMETER_NAME:
                    reportException.creteReport(EX_TYPE_DUPLICATED_PARAMETER_NAME, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_FUNCTION, EX_CODE_DUPLICATED_PARAMETER_NAME,exceptionParams);
                    break;
                case EX_MISSING_RETURN_VALUE:
                    reportException.creteReport(EX_TYPE_MISSING_RETURN_VALUE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_FUNCTION, EX_CODE_MISSING_RETURN_VALUE,exceptionParams);
                    break;
                // Four slots, in order: returned type, function, module, declared result type.
                case EX_INCOMPATIBLE_RETURN_TYPE:
                    reportException.creteReport(EX_TYPE_INCOMPATIBLE_RETURN_TYPE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_FUNCTION, EX_CODE_INCOMPATIBLE_RETURN_TYPE,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reports a return signal through the same machinery as real errors, under the return type and
     * code with the function heading.
     */
    public static class CustomExceptionReturn extends MatrException
    {
        public CustomExceptionReturn (String message)
        {
            // The exception text is the message exactly as given.
            super(message);
            reportException = new ReportException();
            // The formatter runs here with no params, so the message must contain no format
            // specifier or String.format throws MissingFormatArgumentException;
            // EX_RETURN_EXCEPTION has none.
            reportException.creteReport(EX_TYPE_RETURN_EXCEPTION, replaceParamsInMessage(message),
                    EX_MATR_MODEL,
                    EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_FUNCTION,  EX_CODE_RETURN_EXCEPTION,exceptionParams);
        }
    }

    /**
     * The method and event templates share the wrong-type code with the attribute template, under
     * the cloud-operation heading. Only the function template gets its own code and the function
     * heading; all three use one type name.
     */
    public static class MatrWrongTypeOfArgumentsException extends MatrException
    {
        public MatrWrongTypeOfArgumentsException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_WRONG_TYPE_OF_ARGUMENTS:
                case EX_WRONG_TYPE_OF_ARGUMENTS_EVENT:
                    reportException.creteReport(EX_TYPE_WRONG_TYPE_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_CLOUD_OPERATION, EX_CODE_WRONG_TYPE_OF_ARGUMENTS,exceptionParams);
                    break;
                case EX_WRONG_TYPE_OF_ARGUMENTS_FUNCTION:
                    reportException.creteReport(EX_TYPE_WRONG_TYPE_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_FUNCTION,  EX_CODE_WRONG_TYPE_OF_ARGUMENTS_FUNCTION,exceptionParams);
                    break;
                // Four slots: the action, the value's type, the attribute name, the attribute's
                // type.
                case EX_WRONG_TYPE_ATTRIBUTE_OF_ARGUMENTS:
                    reportException.creteReport(EX_TYPE_WRONG_TYPE_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CLOUD_OPERATION, EX_CODE_WRONG_TYPE_OF_ARGUMENTS,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats the message with no params for the exception text but passes it raw to the report.
     * With a slot-free template such as EX_WRONG_FIREBASE_CREDENTIALS the two texts are identical.
     */
    public static class MatrWrongFirebaseCredentialsError extends MatrException
    {
        public MatrWrongFirebaseCredentialsError( String message)
        {
            super(replaceParamsInMessage(message));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_WRONG_FIREBASE_CREDENTIALS, message,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_CLOUD_OPERATION, EX_CODE_WRONG_FIREBASE_CREDENTIALS,exceptionParams);
        }
    }

    /**
     * Any template is reported under the cloud-service type and code, with the broker label and
     * the service heading. With EX_CLOUD_SERVICE_ERROR, the single param is the name of the
     * failing method.
     */
    public static class MatrCloudServiceException extends MatrException
    {
        public MatrCloudServiceException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_CLOUD_SERVICE_ERROR, replaceParamsInMessage(message, params),
                    EX_BROKER_IMPLEMENTATION,
                    EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_SERVICE, EX_CODE_CLOUD_SERVICE_ERROR,exceptionParams);
        }
    }

    /**
     * Uses the message raw for both the exception text and the report, which suits the slot-free
     * EX_OUT_OF_BOUND_CLOUD_FILTER.
     */
    public static class MatrOutOfBoundCloudFilterError extends MatrException
    {
        public MatrOutOfBoundCloudFilterError( String message)
        {
            super(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_OUT_OF_BOUND_CLOUD_FILTER, message,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_FILTER, EX_CODE_OUT_OF_BOUNDS_CLOUD_FILTER,exceptionParams);
        }
    }

    /**
     * Any template goes under the page-fetcher type and code. EX_WRONG_PAGESIZE_PAGEFETCHER has no
     * slots, so any params are ignored.
     */
    public static class WrongPageSizeError extends MatrException
    {
        public WrongPageSizeError(String message, String... params)
        {
            super(replaceParamsInMessage(message,params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_WRONG_PAGE_SIZE_PAGEFETCHER, replaceParamsInMessage(message,params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_CLOUD_OPERATION, EX_CODE_WRONG_PAGE_SIZE_PAGEFETCHER,exceptionParams);
        }
    }

    /**
     * With EX_OUT_OF_BOUND_CLOUD_PAGES, the params are the requested index, then the page count.
     * For example, "4" and "3" give "...Index value: '4', pages: '3'.".
     */
    public static class MatrOutOfBoundPagesError extends MatrException
    {
        public MatrOutOfBoundPagesError(String message, String... params)
        {
            super(replaceParamsInMessage(message,params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_OUT_OF_BOUND_CLOUD_PAGES, replaceParamsInMessage(message,params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_CLOUD_OPERATION, EX_CODE_OUT_OF_BOUND_CLOUD_PAGES,exceptionParams);
        }
    }

    /**
     * With EX_CLOUD_OPERATION_ERROR, the single param is the operation name that fills "trying to
     * '%s'".
     */
    public static class MatrCloudOperationError extends MatrException
    {
        public MatrCloudOperationError(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_CLOUD_OPERATION_ERROR, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_CLOUD_OPERATION, EX_CODE_CLOUD_OPERATION_ERROR,exceptionParams);
        }
    }

    /**
     * Passes the type name a second time as the category argument, where most classes pass an
     * EX_ERROR_ heading. With EX_CLOUD_FILTER_ERROR_COMPARE_OPERATION, the params are attribute,
     * then model.
     */
    public static class MatrCloudFilterError extends MatrException
    {
        public MatrCloudFilterError( String message, String... params)
        {
            super(replaceParamsInMessage(message,params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_CLOUD_FILTER_ERROR, replaceParamsInMessage(message,params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_TYPE_CLOUD_FILTER_ERROR, EX_CODE_CLOUD_FILTER_ERROR,exceptionParams);
        }
    }

    /**
     * With EX_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD, the single param names the argument that
     * received a collection.
     */
    public static class MatrUnsupportedCollectionInCloudFilterError extends MatrException
    {
        public MatrUnsupportedCollectionInCloudFilterError(String message, String... params)
        {
            super(replaceParamsInMessage(message,params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD, replaceParamsInMessage(message,params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_FILTER, EX_CODE_UNSUPPORTED_COLLECTION_TYPE_IN_CLOUD,exceptionParams);
        }
    }

    /**
     * Routes layout, binding and UI-action templates under the navigate heading. This switch has
     * no default, so any other template leaves the fresh report unfilled.
     */
    public static class MatrNavigateException extends MatrException
    {
        public MatrNavigateException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_LAYOUT_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_LAYOUT_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NAVIGATE,EX_CODE_LAYOUT_NOT_FOUND,exceptionParams);
                    break;
                case EX_MAIN_LAYOUT_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_MAIN_LAYOUT_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NAVIGATE, EX_CODE_TEMPLATE_NOT_FOUND,exceptionParams);
                    break;
                case EX_LAYOUT_BIND:
                case EX_DATA_SOURCE_TYPE_MISMATCH:
                    reportException.creteReport(EX_TYPE_LAYOUT_BIND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NAVIGATE,EX_CODE_LAYOUT_BIND,exceptionParams);
                    break;
                // Both UI-action templates share the InvalidUIAction type and
                // EX_CODEX_INVALID_UI_ACTION. The selection template in the next case has no
                // slots, so its params are ignored.
                case EX_INVALID_UI_ACTION:
                    reportException.creteReport(EX_TYPE_INVALID_UI_ACTION, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NAVIGATE, EX_CODEX_INVALID_UI_ACTION,exceptionParams);
                    break;
                case EX_INVALID_UI_ACTION_SELECTION:
                    reportException.creteReport(EX_TYPE_INVALID_UI_ACTION, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NAVIGATE, EX_CODEX_INVALID_UI_ACTION,exceptionParams);
                    break;
            }
        }
    }

    /**
     * Any template is reported under the data-source-not-found type and code, with the data-source
     * heading. Its params are formatted in both places.
     */
    public static class MatrDataSourceNotFoundException extends MatrException
    {
        public MatrDataSourceNotFoundException(String message, String... params)
        {
            super(replaceParamsInMessage(message,params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_DATA_SOURCE_NOT_FOUND, replaceParamsInMessage(message,params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_DATA_SOURCE, EX_CODE_DATA_SOURCE_NOT_FOUND,exceptionParams);
        }
    }

    /**
     * Keeps the message unformatted for the exception text. The report is always built from
     * EX_ASSIGN_ATTRIBUTE_TYPE_MISMATCH, whatever message arrives, and is filed under the
     * variable-mismatch type but with the attribute code.
     */
    public static class MatrAssignAttributeException extends MatrException
    {
        public MatrAssignAttributeException(String message, String... params)
        {
            super(message);
            reportException = new ReportException();
            // Calls String.format directly, so the Null-literal lowercasing is skipped here.
            // Params "age", "Number", "String" give "Type mismatch in attribute 'age' of type
            // 'Number', when assigning value of type 'String'.".
            String fullMessage = String.format(EX_ASSIGN_ATTRIBUTE_TYPE_MISMATCH, params);
            reportException.creteReport(EX_TYPE_ASSIGN_TYPE_MISMATCH, fullMessage,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_ASSIGNMENT, EX_CODE_ASSIGN_ATTRIBUTE_TYPE_MISMATCH,exceptionParams);
        }
    }

    /**
     * Any template is reported under the model-not-found type and code, with the model heading.
     * With EX_MODEL_NOT_FOUND, the single param is the model name.
     */
    public static class MatrModelNotFoundException extends MatrException
    {
        public MatrModelNotFoundException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_MODEL_NOT_FOUND, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_MODEL,EX_CODE_MODEL_NOT_FOUND, exceptionParams);
        }
    }

    public static class MatrAttributeNotFoundException extends MatrException
    {
        public MatrAttributeNotFoundException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_ATTRIBUTE_NOT_FOUND, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_ATTRIBUTE,EX_CODE_ATTRIBUTE_NOT_FOUND, exceptionParams);
        }
    }

    /**
     * The last of params, the details, becomes HTTPErrorMessage; no params throws
     * ArrayIndexOutOfBoundsException after the exception text is already formatted.
     */
    public static class MatrHTTPException extends MatrException
    {
        /**
         * The Integer code is stored only in HTTPErrorCode and fills no slot. When the template
         * shows the code, callers must also pass it as a string param.
         */
        public MatrHTTPException(String message, Integer code, String... params)
        {
            super(replaceParamsInMessage(message,  params));
            HTTPErrorCode = code;
            // Example: EX_SERVICE_HTTP with "login", "500", "timeout" stores "timeout". This
            // static value replaces the one from any earlier HTTP failure.
            HTTPErrorMessage = params[params.length - 1];
            // Adds the raw template to the shared trace before the report is built. This report's
            // trace therefore already ends with it, and so does every later report until the trace
            // is cleared.
            addErrorTrace(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_SERVICE_HTTP, replaceParamsInMessage(message, params),
                    EX_MATR_INVOKE_SERVICE,
                    EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_SERVICE, EX_CODE_SERVICE_HTTP,exceptionParams);
        }
    }

    /**
     * Configuration and response templates each get their own type and code. The invalid-header
     * template reuses the wrong-config type and code but takes the call heading. There is no
     * default, so other templates leave the fresh report unfilled.
     */
    public static class MatrServiceException extends MatrException
    {
        public MatrServiceException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_SERVICE_WRONG_CONFIG:
                    reportException.creteReport(EX_TYPE_SERVICE_WRONG_CONFIG, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_SERVICE, EX_CODE_SERVICE_WRONG_CONFIG,exceptionParams);
                    break;
                case EX_SERVICE_EMPTY_HTTP_METHOD:
                    reportException.creteReport(EX_TYPE_SERVICE_WRONG_CONFIG, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_SERVICE, EX_CODE_SERVICE_EMPTY_HTTP_METHOD,exceptionParams);
                    break;
                // Two slots: the HTTP method, then the service.
                case EX_SERVICE_ERROR_INVALID_HEADER:
                    reportException.creteReport(EX_TYPE_SERVICE_WRONG_CONFIG, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_CALL, EX_CODE_SERVICE_WRONG_CONFIG,exceptionParams);
                    break;
                case EX_SERVICE_NOT_DECLARED:
                    reportException.creteReport(EX_TYPE_SERVICE_NOT_DECLARED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_SERVICE, EX_CODE_SERVICE_NOT_DECLARED,exceptionParams);
                    break;
                case EX_SERVICE_RESPONSE_ROOT_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_SERVICE_RESPONSE_ROOT_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_CALL, EX_CODE_SERVICE_RESPONSE_ROOT_NOT_FOUND,exceptionParams);
                    break;
                case EX_SERVICE_RESPONSE_TYPE_MISMATCH:
                    reportException.creteReport(EX_TYPE_SERVICE_RESPONSE_TYPE_MISMATCH, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_CALL, EX_CODE_SERVICE_RESPONSE_TYPE_MISMATCH,exceptionParams);
                    break;
                case EX_SERVICE_ERROR_CONSTRUCTION_BODY:
                    reportException.creteReport(EX_TYPE_SERVICE_ERROR_CONSTRUCTION_BODY, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_CALL, EX_CODE_SERVICE_ERROR_CONSTRUCTION_BODY,exceptionParams);
                    break;
                case EX_SERVICE_WRONG_JSON_RESPONSE:
                    reportException.creteReport(EX_TYPE_SERVICE_WRONG_JSON_RESPONSE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL,EX_NO_FATAL_ERROR,
                            errorTrace.toString(),
                            EX_ERROR_CALL, EX_CODE_SERVICE_WRONG_JSON_RESPONSE,exceptionParams);
                    break;
            }
        }
    }

    /**
     * Has no switch: every template it receives, whether a channel, device or permission error,
     * gets the same async type, service heading and code.
     */
    public static class MatrAsyncException extends MatrException
    {
        public MatrAsyncException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();

            reportException.creteReport(EX_TYPE_ASYNC_SERVICE_ERROR, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_SERVICE, EX_CODE_ASYNC_SERVICE_ERROR,exceptionParams);

        }
    }

    /**
     * Only the namespace and service-not-declared templates fill a report; the timeout template is
     * matched by MatrLocationException. With EX_BROKER_SERVICE_NOT_DECLARED, the params are the
     * service, then the namespace.
     */
    public static class MatrBrokerServiceException extends MatrException
    {
        public MatrBrokerServiceException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_BROKER_SERVICE_NAMESPACE_NOT_FOUND:
                    reportException .creteReport(EX_TYPE_BROKER_SERVICE_NAMESPACE_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_BROKER_SERVICE, EX_CODE_BROKER_SERVICE_NAMESPACE_NOT_FOUND,exceptionParams);
                    break;
                case EX_BROKER_SERVICE_NOT_DECLARED:
                    reportException .creteReport(EX_TYPE_BROKER_SERVICE_NOT_DECLARED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_BROKER_SERVICE, EX_CODE_BROKER_SERVICE_NOT_DECLARED,exceptionParams);
                    break;
            }
        }
    }

    /**
     * The caller supplies the report's type name as exceptionName; the template picks only the
     * heading. All three cases share EX_CODE_SEMANTIC_OPERATION_ERROR.
     */
    public static class MatrSemanticException extends MatrException
    {
        public MatrSemanticException(String exceptionName, String message, String... params)
        {
            // exceptionName takes no part in the exception text; it only reaches the report.
            // EX_SEMANTIC_CALL_OPERATION_ERROR has no slots, so its params are ignored.
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_SEMANTIC_ASSIGN_OPERATION_ERROR:
                    reportException .creteReport(exceptionName, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_ASSIGNMENT, EX_CODE_SEMANTIC_OPERATION_ERROR,exceptionParams);
                    break;
                case EX_SEMANTIC_CALL_OPERATION_ERROR:
                    reportException .creteReport(exceptionName, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALL, EX_CODE_SEMANTIC_OPERATION_ERROR,exceptionParams);
                    break;
                case EX_SEMANTIC_OPERATION_ERROR:
                    reportException .creteReport(exceptionName, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALL, EX_CODE_SEMANTIC_OPERATION_ERROR,exceptionParams);
                    break;
            }
        }
    }

    /**
     * Takes no params and matches slot-free media templates. It passes the message raw to both the
     * exception and the report, under the broker label and the media heading.
     */
    public static class MatrMediaException extends MatrException
    {
        public MatrMediaException(String message)
        {
            super(message);
            reportException = new ReportException();
            switch (message)
            {
                case EX_GALLERY_ACCESS_DENIED:
                    reportException.creteReport(EX_TYPE_GALLERY_ACCESS_DENIED, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_GALLERY_ACCESS_DENIED,exceptionParams);
                    break;
                case EX_CAMERA_ACCESS_DENIED:
                    reportException.creteReport(EX_TYPE_CAMERA_ACCESS_DENIED, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_CAMERA_ACCESS_DENIED,exceptionParams);
                    break;
                case EX_MEDIA_FILE_SAVE:
                    reportException.creteReport(EX_TYPE_MEDIA_FILE_SAVE, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_MEDIA_FILE_SAVE,exceptionParams);
                    break;
                case EX_REMOVE_TEMP_FILE:
                    reportException.creteReport(EX_TYPE_REMOVE_TEMP_FILE, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_REMOVE_TEMP_FILE,exceptionParams);
                    break;
                case EX_DEVICE_WITHOUT_CAMERA:
                    reportException.creteReport(EX_TYPE_DEVICE_WITHOUT_CAMERA, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_DEVICE_WITHOUT_CAMERA,exceptionParams);
                    break;
                case EX_GALLERY_FILE_SAVE :
                    reportException.creteReport(EX_TYPE_GALLERY_FILE_SAVE, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_GALLERY_FILE_SAVE,exceptionParams);
                    break;
                case EX_MEDIA_FILE_EXPORT :
                    reportException.creteReport(EX_TYPE_MEDIA_FILE_EXPORT, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_MEDIA, EX_CODE_MEDIA_FILE_EXPORT,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any message goes under the share-by-email type and code, used exactly as given with no
     * formatting.
     */
    public static class MatrShareException extends MatrException
    {
        public MatrShareException(String message)
        {
            super(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_SHARE_BY_EMAIL, message,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_SHARE, EX_CODE_SHARE_BY_EMAIL,exceptionParams);
        }
    }

    /**
     * Any message goes under the timer-delay type and code with the share heading. The message is
     * not formatted, which matches the slot-free EX_WRONG_TIMER_DELAY.
     */
    public static class MatrTimerException extends MatrException
    {
        public MatrTimerException(String message)
        {
            super(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_WRONG_TIMER_DELAY, message,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_SHARE, EX_CODE_WRONG_TIMER_DELAY,exceptionParams);
        }
    }

    /**
     * The three GPS templates pass the raw message to the report, which equals the formatted text
     * since they have no slots. The broker-timeout template is formatted with its service name.
     * All use the broker label; there is no default.
     */
    public static class MatrLocationException extends MatrException
    {
        public MatrLocationException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_LOCATION_WITHOUT_GPS:
                    reportException.creteReport(EX_TYPE_LOCATION_WITHOUT_GPS, message,
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_LOCATION, EX_CODE_LOCATION_WITHOUT_GPS, exceptionParams);
                    break;
                case EX_LOCATION_ACCESS_DENIED:
                    reportException.creteReport(EX_TYPE_LOCATION_ACCESS_DENIED, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_LOCATION, EX_CODE_LOCATION_ACCESS_DENIED,exceptionParams);
                    break;
                case EX_LOCATION_NOT_STARTED:
                    reportException.creteReport(EX_TYPE_LOCATION_NOT_STARTED, message,
                            EX_BROKER_IMPLEMENTATION,
                            EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_LOCATION, EX_CODE_LOCATION_NOT_STARTED,exceptionParams);
                    break;
                case EX_BROKER_SERVICE_TIMEOUT:
                    reportException.creteReport(EX_TYPE_BROKER_SERVICE_TIMEOUT, replaceParamsInMessage(message, params),
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR, errorTrace.toString(),
                            EX_ERROR_LOCATION, EX_CODE_BROKER_SERVICE_TIMEOUT,exceptionParams);
                    break;

            }
        }
    }

    /**
     * The three date-format templates share one type and code. The timezone-offset template gets
     * its own. All use the date-formatter heading, and a template with two slots needs both
     * params.
     */
    public static class MatrDateFormatException extends MatrException
    {
        public MatrDateFormatException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                // EX_DATE_FORMAT_ERROR takes the format. EX_DATE_FROM_STRING_FORMAT_ERROR takes
                // the string, then the format. EX_DATE_TO_STRING_FORMAT_ERROR takes the format
                // only.
                case EX_DATE_FORMAT_ERROR:
                case EX_DATE_FROM_STRING_FORMAT_ERROR:
                case EX_DATE_TO_STRING_FORMAT_ERROR:
                    reportException.creteReport(EX_TYPE_DATE_FORMAT_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_DATE_FORMATTER, EX_CODE_DATE_FORMAT_ERROR,exceptionParams);
                    break;
                case EX_DATE_TIME_ZONE_OFFESET_ERROR:
                    reportException.creteReport(EX_TYPE_TIME_ZONE_OFFESET_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_DATE_FORMATTER,EX_CODE_TIME_ZONE_OFFESET_ERROR,exceptionParams);
                    break;
            }
        }
    }

    /**
     * With EX_LIBRARY_NOT_FOUND, the single param is the library name. Any template is reported
     * under the library type with the call heading.
     */
    public static class MatrLibraryException extends MatrException
    {
        public MatrLibraryException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_LIBRARY_NOT_FOUND, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_CALL, EX_CODE_LIBRARY_NOT_FOUND,exceptionParams);
        }
    }

    /**
     * With EX_TEMPLATE_NOT_FOUND, four params fill binding path, UI element, layout and template
     * name, in that order, under the UI heading.
     */
    public static class MatrTemplateError  extends MatrException
    {
        public MatrTemplateError (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_TEMPLATE_NOT_FOUND, replaceParamsInMessage(message, params),
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_UI, EX_CODE_TEMPLATE_NOT_FOUND,exceptionParams);
        }
    }

    /**
     * Like MatrHTTPException, adds the raw template to the trace before building the report, so
     * the report's trace includes it. Every template is reported as rule-not-found;
     * EX_RULE_NOT_FOUND takes the rule name, then the context.
     */
    public static class MatrExecuteRuleException  extends MatrException
    {
        public MatrExecuteRuleException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            addErrorTrace(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_RULE_NOT_FOUND, replaceParamsInMessage(message, params),
                    EX_BROKER_IMPLEMENTATION,
                    EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_EXECUTE_RULE, EX_CODE_RULE_NOT_FOUND,exceptionParams);
        }
    }

    /**
     * The plain null-reference template has no slots and is passed raw. The variable and attribute
     * variants take the name. The null-argument template takes argument and method. Any unlisted
     * template leaves the fresh report unfilled.
     */
    public static class MatrNullException extends MatrException
    {
        public MatrNullException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_NULL_ARGUMENT_IN_CALL:
                    reportException.creteReport(EX_TYPE_NULL_ARGUMENT_IN_CALL, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NULL_ACCESS, EX_CODE_NULL_ARGUMENT_IN_CALL,exceptionParams);
                    break;
                case EX_NULL_REFERENCES_ACCESS:
                    reportException.creteReport(EX_TYPE_NULL_REFERENCES_ACCESS, message,
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NULL_ACCESS, EX_CODE_NULL_REFERENCES_ACCESS,exceptionParams);
                    break;
                case EX_NULL_REFERENCES_ACCESS_VARIABLE:
                case EX_NULL_REFERENCES_ACCESS_ATTRIBUTE:
                    reportException.creteReport(EX_TYPE_NULL_REFERENCES_ACCESS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_NULL_ACCESS, EX_CODE_NULL_REFERENCES_ACCESS,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parser errors use the broker label and the parse heading. The first two cases pass the raw
     * message; the rest format it.
     */
    public static class MatrParserException extends MatrException
    {
        public MatrParserException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_MODEL_PARSING:
                    // The category is EX_ERROR_PARSE run through the formatter. Having no slots,
                    // it comes back unchanged, but the call still lowercases any Null-literal
                    // param in place.
                    reportException.creteReport(EX_TYPE_MODEL_PARSING, message,
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), replaceParamsInMessage(EX_ERROR_PARSE, params), EX_CODE_MODEL_PARSING,exceptionParams);
                    break;
                case EX_MENU_NO_ITEMS:
                    reportException.creteReport(EX_TYPE_MENU_NO_ITEMS, message,
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PARSE, EX_CODE_MENU_NO_ITEMS,exceptionParams);
                    break;
                case EX_MENU_INVALID_SELECTED_ITEM:
                    reportException.creteReport(EX_TYPE_MENU_INVALID_SELECTED_ITEM, replaceParamsInMessage(message, params),
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PARSE, EX_CODE_MENU_INVALID_SELECTED_ITEM,exceptionParams);
                    break;
                case EX_MODEL_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_MODEL_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PARSE,EX_CODE_MODEL_NOT_FOUND,exceptionParams);
                    break;
                // Four slots: keypath, model, rule, context. The type constant used here has the
                // same text as the attribute-not-found type.
                case EX_KEYPATH_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_KEYPATH_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PARSE,EX_CODE_KEYPATH_NOT_FOUND,exceptionParams);
                    break;
                case EX_DATA_SOURCE_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_DATA_SOURCE_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_BROKER_IMPLEMENTATION, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PARSE, EX_CODE_DATA_SOURCE_NOT_FOUND,exceptionParams);
                    break;
            }
        }
    }

    /**
     * Any message is reported under the rule-stack-overflow type with the expression heading, used
     * raw with no formatting.
     */
    public static class MatrRecursiveException extends MatrException
    {
        public MatrRecursiveException(String message)
        {
            super(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_RULE_STACK_OVERFLOW, message,
                    EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                    errorTrace.toString(), EX_ERROR_EXPRESSION, EX_CODE_RULE_STACK_OVERFLOW,exceptionParams);
        }
    }

    /**
     * Any message is reported under the semantic-error type with the expression heading, used raw.
     */
    public static class MatrSemanticExpressionException extends MatrException
    {
        public MatrSemanticExpressionException(String message)
        {
            super(message);
            reportException = new ReportException();
            reportException.creteReport(EX_TYPE_SEMANTIC_ERROR, message,
                    EX_MATR_MODEL,
                    EX_NO_FATAL_ERROR, errorTrace.toString(),
                    EX_ERROR_EXPRESSION, EX_CODE_SEMANTIC_EXPRESSION,exceptionParams);
        }
    }

    /**
     * Covers argument counts, method lookup, index bounds, empty collections, key lookup,
     * collection adds and internal failures. The two index templates share one type and code; the
     * function argument-count template takes the function heading.
     */
    public static class MatrCallableMethodException extends MatrException
    {
        public MatrCallableMethodException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                // One slot, the method name. The navigate variant two cases below takes the layout
                // name instead.
                case EX_WRONG_NUMBER_OF_ARGUMENTS:
                    reportException.creteReport(EX_TYPE_WRONG_NUMBER_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_WRONG_NUMBER_OF_ARGUMENTS,exceptionParams);
                    break;
                case EX_WRONG_NUMBER_OF_ARGUMENTS_FUNCTION:
                    reportException.creteReport(EX_TYPE_WRONG_NUMBER_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_FUNCTION, EX_CODE_WRONG_NUMBER_OF_ARGUMENTS_FUNCTION,exceptionParams);
                    break;
                case EX_WRONG_NUMBER_OF_ARGUMENTS_NAVIGATE:
                    reportException.creteReport(EX_TYPE_WRONG_NUMBER_OF_ARGUMENTS, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_WRONG_NUMBER_OF_ARGUMENTS_NAVIGATE,exceptionParams);
                    break;
                case EX_METHOD_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_METHOD_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_METHOD_NOT_FOUND,exceptionParams);
                    break;
                case EX_INDEX_OUT_OF_BOUND_SELECTED:
                case EX_INDEX_OUT_OF_BOUND:
                    reportException.creteReport(EX_TYPE_INDEX_OUT_OF_BOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_INDEX_OUT_OF_BOUND,exceptionParams);
                    break;
                case EX_EMPTY_COLLECTION:
                    reportException.creteReport(EX_TYPE_EMPTY_COLLECTION, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_EMPTY_COLLECTION,exceptionParams);
                    break;
                case EX_COLLECTION_KEY_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_COLLECTION_KEY_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_COLLECTION_KEY_NOT_FOUND,exceptionParams);
                    break;
                // The type-mismatch template passes its raw text to the report. The internal
                // template is formatted with params for the report, as for the exception text.
                case EX_ADD_IN_COLLECTION:
                    reportException.creteReport(EX_TYPE_ADD_IN_COLLECTION, message,
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_ADD_IN_COLLECTION,exceptionParams);
                    break;
                case EX_INVOCATION_CALLABLE:
                    reportException.creteReport(EX_TYPE_INVOCATION_CALLABLE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_CALLABLE_METHOD, EX_CODE_INVOCATION_CALLABLE,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    public static class MatrLocalPersistenceException extends MatrException
    {
        /**
         * Persistence errors, all under the persistence heading. Key-not-found takes the key. Fail
         * takes the method, then the key. The two unsupported-type templates take the type and
         * share one type name with separate codes.
         */
        public MatrLocalPersistenceException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_LOCAL_PERSISTENCE_KEY_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_LOCAL_PERSISTENCE_KEY_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_LOCAL_PERSISTENCE_KEY_NOT_FOUND,exceptionParams);
                    break;
                case EX_LOCAL_PERSISTENCE_FAIL:
                    reportException.creteReport(EX_TYPE_LOCAL_PERSISTENCE_FAIL, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_LOCAL_PERSISTENCE_FAIL,exceptionParams);
                    break;
                case EX_UNSUPPORTED_TYPE_PERSISTENCE:
                    reportException.creteReport(EX_TYPE_UNSUPPORTED_TYPE_PERSISTENCE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_UNSUPPORTED_TYPE_PERSISTENCE ,exceptionParams);
                    break;
                case EX_UNSUPPORTED_TYPE_GET_PERSISTENCE:
                    reportException.creteReport(EX_TYPE_UNSUPPORTED_TYPE_GET_PERSISTENCE, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_UNSUPPORTED_TYPE_GET_PERSISTENCE,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    public static class MatrLocalKeychainException extends MatrException
    {
        /**
         * Key-not-found takes the key; fail takes the method, then the key. Both use the
         * persistence heading, and unlisted templates leave the fresh report unfilled.
         */
        public MatrLocalKeychainException(String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_LOCAL_KEYCHAIN_KEY_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_LOCAL_KEYCHAIN_KEY_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_LOCAL_KEYCHAIN_KEY_NOT_FOUND,exceptionParams);
                    break;
                case EX_LOCAL_KEYCHAIN_FAIL:
                    reportException.creteReport(EX_TYPE_LOCAL_KEYCHAIN_FAIL, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_PERSISTENCE, EX_CODE_LOCAL_KEYCHAIN_FAIL,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the message unformatted as the exception text. getMessage() of an
     * unsupported-operation exception therefore keeps its %s slots while the report holds the
     * formatted text. Overflow and division-by-zero have no slots, so their two texts are the
     * same.
     */
    public static class MatrOperationException extends MatrException
    {
        public MatrOperationException(String message, String... params)
        {
            super(message);
            reportException = new ReportException();
            switch (message)
            {
                case EX_ARITHMETIC_OPERATION_OVERFLOW:
                    reportException.creteReport(EX_TYPE_ARITHMETIC_OPERATION_OVERFLOW, message,
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_OPERATION, EX_CODE_ARITHMETIC_OPERATION_OVERFLOW,exceptionParams);
                    break;
                case EX_DIVISION_BY_ZERO:
                    reportException.creteReport(EX_TYPE_DIVISION_BY_ZERO, message,
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_OPERATION, EX_CODE_DIVISION_BY_ZERO,exceptionParams);
                    break;
                case EX_OPERATION_NOT_SUPPORTED:
                    // Params: operator, left type, right type. For example, "+", "Bool", "Date"
                    // give "Operation '+' not supported between left value type 'Bool' and right
                    // value type 'Date'.".
                    reportException.creteReport(EX_TYPE_OPERATION_NOT_SUPPORTED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_OPERATION, EX_CODE_OPERATION_NOT_SUPPORTED,exceptionParams);
                    break;
                case EX_UNARY_OPERATION_NOT_SUPPORTED:
                    reportException.creteReport(EX_TYPE_UNARY_OPERATION_NOT_SUPPORTED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_OPERATION, EX_CODE_UNARY_OPERATION_NOT_SUPPORTED,exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Variable errors use the variable heading. Reference-not-found takes the
     * variable-not-declared code. Already-taken takes the invalid-variable-name type and code.
     * Duplicates get their own type and code.
     */
    public static class MatrVariableException extends MatrException
    {
        public MatrVariableException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_REFERENCE_NOT_FOUND:
                    reportException.creteReport(EX_TYPE_REFERENCE_NOT_FOUND, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_VAR_NOT_DECLARED, exceptionParams);
                    break;
                case EX_ASSIGN_TYPE_MISMATCH:
                    // Runs after super has formatted the exception text, so that text keeps the
                    // raw type while the report gets the readable one. It writes into the caller's
                    // params array and needs at least three params.
                    params[2] = MatrUtils.getReadableGenericArgumentType(params[2]);
                    reportException.creteReport(EX_TYPE_ASSIGN_TYPE_MISMATCH, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_ASSIGN_TYPE_MISMATCH, exceptionParams);
                    break;
                case EX_VAR_DUPLICATED:
                    reportException.creteReport(EX_TYPE_VAR_DUPLICATED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_VAR_DUPLICATED, exceptionParams);
                    break;
                case EX_VAR_ALREADY_TAKEN:
                    reportException.creteReport(EX_TYPE_INVALID_VARIABLE_NAME_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_INVALID_VARIABLE_NAME_ERROR, exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Constant errors use the variable heading. Already-taken reuses the invalid-constant-name
     * type and code; duplicated and cannot-be-modified each get their own. Every template here
     * takes the constant name as its single param.
     */
    public static class MatrConstantException extends MatrException
    {
        public MatrConstantException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_CONSTANT_DUPLICATED:
                    reportException.creteReport(EX_TYPE_CONSTANT_DUPLICATED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_CONSTANT_DUPLICATED, exceptionParams);
                    break;
                case EX_CONSTANT_ALREADY_TAKEN:
                    reportException.creteReport(EX_TYPE_INVALID_CONSTANT_NAME_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_INVALID_CONSTANT_NAME_ERROR, exceptionParams);
                    break;
                case EX_CONSTANT_CANNOT_BE_MODIFIED:
                    reportException.creteReport(EX_TYPE_CONSTANT_CANNOT_BE_MODIFIED, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_VARIABLE,EX_CODE_CONSTANT_CANNOT_BE_MODIFIED, exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Serialization errors use the assignment heading. Both deserialization templates share one
     * type with separate codes; the keypath and circular-reference templates have their own types.
     * The circular template takes the value, then the keypath.
     */
    public static class MatrSerializationException extends MatrException
    {
        public MatrSerializationException (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_DESERIALIZATION_TYPE_MISMATCH:
                    reportException.creteReport(EX_TYPE_DESERIALIZATION_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_ASSIGNMENT,EX_CODE_DESERIALIZATION_TYPE_MISMATCH, exceptionParams);
                    break;
                case EX_DESERIALIZATION_TYPE_MISMATCH_READ:
                    reportException.creteReport(EX_TYPE_DESERIALIZATION_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_ASSIGNMENT,EX_CODE_DESERIALIZATION_TYPE_MISMATCH_READ, exceptionParams);
                    break;
                case EX_INVALID_KEYPATH_ERROR :
                    reportException.creteReport(EX_TYPE_INVALID_KEYPATH_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_ASSIGNMENT,EX_CODE_INVALID_KEYPATH_ERROR, exceptionParams);
                    break;
                case EX_SERIALIZATION_CIRCULAR_REFERENCE:
                    reportException.creteReport(EX_TYPE_SERIALIZATION_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_ASSIGNMENT,EX_CODE_SERIALIZATION_CIRCULAR_REFERENCE, exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The four UI-binding templates differ only in their slots and all share one type, code and UI
     * heading, so callers must pass each template's own param count. Unlisted templates leave the
     * report unfilled.
     */
    public static class MatrBindingError extends MatrException
    {
        public MatrBindingError (String message, String... params)
        {
            super(replaceParamsInMessage(message, params));
            reportException = new ReportException();
            switch (message)
            {
                case EX_DATA_TYPE_UI_BINDING_ERROR:
                case EX_DATA_TYPE_UI_BINDING_WITHOUT_TEMPLATE_ERROR:
                case EX_DATA_TYPE_UI_BINDING_WITH_TEMPLATE_ERROR:
                case EX_DATA_TYPE_UI_BINDING_STATIC_ERROR:
                    reportException.creteReport(EX_TYPE_DATA_TYPE_UI_BINDING_ERROR, replaceParamsInMessage(message, params),
                            EX_MATR_MODEL, EX_NO_FATAL_ERROR,
                            errorTrace.toString(), EX_ERROR_UI,EX_CODE_DATA_TYPE_UI_BINDING_ERROR, exceptionParams);
                    break;
                default:
                    break;
            }
        }
    }
}
