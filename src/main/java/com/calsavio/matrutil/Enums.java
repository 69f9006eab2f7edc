/*
 * Holds shared operator and label strings, plus nested enums naming operators, value kinds,
 * methods, services and UI elements, with a contains helper that tests whether a string is exactly
 * the name of a constant in a given enum. The nested enums declare no fields or methods, so each
 * is defined only by its constant names and their order. contains goes through Enum.valueOf, so a
 * string must match a constant's spelling and case; renaming a constant changes which strings are
 * accepted, while reordering changes only ordinal() and compareTo results.
 */
package com.calsavio.matrutil;

import java.util.EnumSet;

/**
 * All members are static and reached as Enums.X without an instance.
 */
public class Enums {

    // Operators
    public static final String AND_OPERATOR = "&&";
    /**
     * Some values are prefixes of others (">" of ">=", "<" of "<=", "-" of "--", "=" of "=="), so
     * any prefix match over these strings has to try the longer form first.
     */
    public static final String OR_OPERATOR = "||";
    public static final String ASSIGN_OPERATOR = "=";
    public static final String PLUS_OPERATOR = "+";
    public static final String MINUS_OPERATOR = "-";
    public static final String MULTIPLY_OPERATOR = "*";
    public static final String DIVIDE_OPERATOR = "/";
    public static final String MODULUS_OPERATOR = "%";
    public static final String EQ_OPERATOR = "==";
    public static final String NOT_EQ_OPERATOR = "!=";
    public static final String GT_OPERATOR = ">";
    public static final String GTE_OPERATOR = ">=";
    public static final String LT_OPERATOR = "<";
    public static final String LTE_OPERATOR = "<=";
    public static final String DEC_OPERATOR = "--";
    public static final String INC_OPERATOR = "++";
    /**
     * Same text as MINUS_OPERATOR, so the string alone cannot tell negation from subtraction;
     * RuleRunner keeps them apart as MINUS and NEGATIVE.
     */
    public static final String NEGATIVE_OPERATOR = "-";
    public static final String NOT_OPERATOR = "!";

    // Statics
    public static final String TIMER_CONSTRUCTOR = "Timer()";
    public static final String DATE_CONSTRUCTOR = "Date()";
    public static final String DATE_FORMATTER_CONSTRUCTOR = "DateFormatter()";
    public static final String PAGE_FETCHER_CONSTRUCTOR = "PageFetcher()";
    public static final String FILTER_CONSTRUCTOR = "Filter()";
    public static final String ARRAY_EMAIL = "Array<String>";
    /**
     * These labels contain spaces, which no enum constant name can, so they can only be compared
     * as plain strings, never looked up with contains.
     */
    public static final String CALL_SERVICE = "Call Service";
    public static final String CREATE_UI = "Create UI";
    public static final String CALL_METHOD = "Call method";
    public static final String UPDATE_MODEL = "Update Model";
    public static final String LOAD_APP = "Load app";


    /**
     * Names start with a capital On, unlike the lower-case constants of LifeCycleApplication and
     * LifeCycle, and contains is case-sensitive, so strings do not carry across them.
     */
    public static enum EventBlock {
        OnInitApplication,
        OnResumeApplication,
        OnEnterBackgroundApplication,
        OnCreateExperience,
        OnResumeExperience,
        OnDestroyExperience;
    }

    /**
     * onResume exists here and in LifeCycle; they are distinct types, so which one a string
     * matches depends on the Class given to contains.
     */
    public static enum LifeCycleApplication {
        onInit,
        onResume,
        onEnterBackground;
    }

    public static enum LifeCycle {
        onCreate,
        onResume,
        onDestroy,
        onInitialExperience;
    }

    public static enum SelectionMode {
        Date,
        Time,
        DateAndTime;
    }

    /**
     * Ordinals run from NoStyle at 0 to Full at 4 in declaration order.
     */
    public static enum DateStyle {
        NoStyle,
        Short,
        Medium,
        Long,
        Full;
    }

    public static enum CameraPathFolder {
        MyImages,
        MyVideos;
    }

    /**
     * Upper-case names: contains(ReturnType.class, "MODEL") is true, but "model" gives false.
     */
    public static enum ReturnType {
        MODEL,
        LIST,
        NONE;
    }

    /**
     * UTCOffset and utcTimeZoneOffset are separate constants, and a string such as "utcOffset"
     * matches neither.
     */
    public static enum PropertiesDate {
        timeIntervalSinceNow,
        timeIntervalSince1970,
        year,
        month,
        day,
        hour,
        minutes,
        seconds,
        UTCOffset,
        format,
        utcTimeZoneOffset;
    }

    /**
     * The constants String, Boolean and Array are fields of this enum, written JsonTypes.String
     * and so on, and are unrelated to the java.lang types of those names.
     */
    public static enum JsonTypes{
        Numeric,
        String,
        Boolean,
        Array,
        Dictionary;
    }

    public static enum ConstructorParams {
        filter,
        pageSize;
    }

    public static enum UIComponents{
        Button,
        Image,
        Label,
        List,
        MapView,
        PDF,
        Spinner,
        Stepper,
        TextField,
        Checkbox,
        Video;
    }

    public static enum PageFetcher {
        pages,
        collectionSize;
    }

    /**
     * Many of these names, such as getWithFilter, getNextPage and increment, also appear in
     * CallMethod, but load, isLoaded, transaction, filter and saveCollection do not, so checks
     * against the two enums can disagree.
     */
    public static enum CloudPersistence {
        save,
        get,
        remove,
        getWithFilter,
        getNextPage,
        getPreviousPage,
        resetPages,
        appendToArray,
        removeFromArray,
        increment,
        appendToMap,
        removeFromMap,
        filter,
        transaction,
        isLoaded,
        load,
        saveCollection;
    }

    /**
     * Location, PageFetcher and DateFormatter are also the names of nested enums in this class;
     * LiteralType.Location is a constant, while Enums.Location is a type.
     */
    public static enum LiteralType {
        Integer,
        Bool,
        Date,
        Double,
        String,
        Array,
        Map,
        Void,
        Null,
        Filter,
        Location,
        PageFetcher,
        MediaGalleryConfigure,
        MediaCameraConfigure,
        DateFormatter,
        MediaFile,
        ShareConfigure,
        Exception,
        Model,
        Numeric,
        Timer,
        FunctionRef,
        DeviceAccess,
        DeviceData;
    }

    /**
     * getLocation also appears in BrokerService, so the same string passes contains for both.
     */
    public static enum Location {
        hasGPS,
        hasGPSAccess,
        start,
        stop,
        isReady,
        getLocation,
        getTime,
        calculateDistance;
    }

    /**
     * Same five constants in the same order as LocalPersistence, so ordinals line up one to one,
     * though the two remain distinct types.
     */
    public static enum LocalKeychain {
        save,
        get,
        hasKey,
        remove,
        removeAll;
    }

    public static enum LocalPersistence {
        save,
        get,
        hasKey,
        remove,
        removeAll;
    }

    /**
     * All three names also appear at the end of CallMethod.
     */
    public static enum TimerMethods {
        start,
        stop,
        fire;
    }

    /**
     * All eight names also appear in CallMethod, but in a different order, so their ordinals do
     * not correspond.
     */
    public static enum FilterMethods {
        equalTo,
        lessThanOrEqual,
        greaterThanOrEqual,
        lessThan,
        greaterThan,
        limit,
        ascendingOrderBy,
        descendingOrderBy;
    }

    public static enum EndpointMethods {
        setHeader,
        removeHeader,
        setBody,
        addMediaFile,
        callService,
        setDateFormatter,
        setFinalURL,
        setURL;
    }

    public static enum ContainerType {
        root,
        horizontalContainer,
        verticalContainer,
        elementContainer,
        verticalParent,
        horizontalParent;
    }

    /**
     * Thirteen lower-camel-case constants; a lookup string must use the same case, e.g.
     * "localKeychain" rather than "LocalKeychain".
     */
    public static enum NamespaceService {
        ui, core, oauth, share, localPersistence, localKeychain, cloudPersistence, cloudPrivatePersistence, media, location, system, async, pn;
    }

    /**
     * removeTemporaryFiles also appears in CallMethod, and getLocation in Location, so a string
     * can be accepted by more than one enum; the Class passed to contains decides.
     */
    public static enum BrokerService {
        push,
        present,
        pop,
        dismiss,
        showAlert,
        applyStyle,
        getStyles,
        authenticate,
        getDataSource,
        initialize,
        appVersion,
        open,
        hasGalleryAccess,
        hasCameraAccess,
        hasCamera,
        removeTemporaryFiles,
        shareText,
        shareMediaFile,
        shareTextAndMediaFile,
        canShareByEmail,
        shareByEmail,
        systemTimeZoneUTCOffset,
        platform,
        deviceModelName,
        osVersion,
        userTimeZoneUTCOffset,
        getLocation,
        subscribe,
        publish,
        unsubscribe,
        connect,
        disconnect,
        getDevices,
        initializeAsync,
        createChannel,
        deleteChannel,
        getChannels,
        addDeviceToChannel,
        updateDeviceInChannel,
        replaceDevicesInChannel,
        removeDeviceFromChannel,
        registerForPushNotifications,
        unregisterForPushNotifications,
        isEnabled,
        isRegistered,
        showLoading,
        hideLoading,
        setInitialExperience;
    }

    /**
     * Both constants also appear in CallMethod; the enum shares its name with the
     * LiteralType.DateFormatter constant but is a separate type.
     */
    public static enum DateFormatter {
        stringFromDate,
        dateFromString;

    }

    /**
     * CallMethod contains every name here except dayOfWeek.
     */
    public static enum DateMethods {
        year,
        month,
        day,
        hour,
        minutes,
        seconds,
        dayOfWeek,
        timeIntervalSinceNow,
        timeIntervalSince1970,
        timeIntervalSinceDate,
        dateByAddingTimeInterval,
        /**
         * A constant named toString is only a static field and does not replace Enum.toString();
         * DateMethods.toString.toString() returns "toString".
         */
        toString;
    }

    public static enum BooleanMethods {
        toString;
    }

    /**
     * Every name here also appears in CallMethod.
     */
    public static enum DoubleMethods {
        decimals,
        round,
        floor,
        abs,
        toString;
    }

    public static enum ExceptionMethods {
        /**
         * A constant named name does not clash with the final method name();
         * ExceptionMethods.name.name() returns "name".
         */
        name,
        stackTrace,
        reason,
        httpErrorMessage,
        httpStatusCode;
    }

    public static enum IntegerMethods {
        abs,
        toString;
    }

    /**
     * Every name but length and toMD5String also appears in CallMethod, which uses size where this
     * enum has length.
     */
    public static enum StringMethods {
        length,
        replace,
        charAt,
        indexOf,
        lastIndexOf,
        substringFromIndex,
        substringToIndex,
        capitalize,
        toLowerCase,
        toUpperCase,
        isAlpha,
        isAlphaNumeric,
        trim,
        split,
        reverse,
        toMD5String;
    }

    /**
     * Each method name appears once, however many value kinds it serves: reverse, indexOf, get and
     * toString are each single constants here.
     */
    public static enum CallMethod {
        add,
        remove,
        get,
        size,
        selected,
        setSelected,
        indexOf,
        set,
        push,
        pop,
        unshift,
        shift,
        concat,
        append,
        map,
        reduce,
        subarrayBetweenIndexes,
        sort,
        sortBy,
        keys,
        values,
        hasKey,
        reverse,
        removeAll,
        clone,
        replace,
        charAt,
        lastIndexOf,
        substringFromIndex,
        substringToIndex,
        split,
        capitalize,
        toLowerCase,
        toUpperCase,
        isAlpha,
        isAlphaNumeric,
        trim,
        abs,
        toString,
        decimals,
        round,
        floor,
        save,
        setOnlyPhotosCameraMode,
        setOnlyVideosCameraMode,
        setFrontCameraAsDefault,
        setBackCameraAsDefault,
        setPhotosOrVideosGalleryMode,
        setOnlyPhotosGalleryMode,
        setOnlyVideosGalleryMode,
        getURL,
        saveInGallery,
        isPhoto,
        fileExists,
        isVideo,
        removeTemporaryFiles,
        setTitle,
        setText,
        setURLImage,
        setEmailAddresses,
        setSubject,
        setURLLink,
        setMediaFile,
        addMediaFile,
        stringFromDate,
        dateFromString,
        year,
        month,
        day,
        hour,
        minutes,
        seconds,
        timeIntervalSinceNow,
        timeIntervalSince1970,
        dateByAddingTimeInterval,
        timeIntervalSinceDate,
        getWithFilter,
        getNextPage,
        getPreviousPage,
        resetPages,
        appendToArray,
        appendToMap,
        removeFromArray,
        removeFromMap,
        increment,
        equalTo,
        greaterThanOrEqual,
        lessThanOrEqual,
        greaterThan,
        lessThan,
        limit,
        ascendingOrderBy,
        descendingOrderBy,
        isEqualTo,
        setCompressionLevel,
        start,
        stop,
        fire;
    }

    /**
     * Has XOR, which MatrOperator and RuleRunner lack, but no modulus constant, which both of them
     * have; it also spells negation NEG where RuleRunner uses NEGATIVE, so name-based conversion
     * between them fails for those constants.
     */
    public static enum ModellerOperator {
        AND,
        OR,
        XOR,
        ASSIGN,
        PLUS,
        MINUS,
        MULTIPLY,
        DIVIDE,
        EQ,
        NOT_EQ,
        GT,
        GTE,
        LT,
        LTE,
        CALL,
        DEC,
        INC,
        NEG,
        NOT
    }

    public static enum ModellerName {
        INTEGER,
        DOUBLE,
        STRING,
        BOOL,
        DATE,
        DATEFORMATTER,
        ARRAY,
        MAP,
        ID,
        VARDEF,
        VARREF,
        METHOD,
        ATTRIBUTE,
        EXCEPTION,
        NULL,
        FILTER,
        PAGEFETCHER,
        MEDIAGALLERYCONFIGURE,
        MEDIACAMERACONFIGURE,
        MEDIAFILE,
        SHARECONFIGURE,
        ERROR,
        TIMER
    }

    /**
     * Nineteen constants, like ModellerOperator, but ordinals differ because ModellerOperator has
     * XOR at index 2: SCAssignOperator is 2, while ModellerOperator.ASSIGN is 3.
     */
    public static enum MatrOperator {
        SCAndOperator,
        SCOrOperator,
        SCAssignOperator,
        SCSumOperator,
        SCSubtractOperator,
        SCMultiplyOperator,
        SCDivideOperator,
        SCModulusOperator,
        SCEqualOperator,
        SCNotEqualOperator,
        SCGreaterThanOperator,
        SCGreaterThanOrEqualOperator,
        SCLessThanOperator,
        SCLessThanOrEqualOperator,
        SCCallOperator,
        SCDecOperator,
        SCIncOperator,
        SCNegOperator,
        SCNotOperator;

    }

    /**
     * Every constant carries the SC prefix, so a bare "Integer" matches LiteralType but not
     * MatrClass.
     */
    public static enum MatrClass {
        SCInteger,
        SCDouble,
        SCBoolean,
        SCString,
        SCList,
        SCMap,
        SCNull,
        SCModelLiteral,
        SCVarDef,
        SCVarRef,
        SCIdentifier,
        SCAttributeLiteral,
        SCCallMethod,
        SCCallAttribute,
        SCCallBrokerService,
        SCEndpointLiteral,
        SCLocalPersistence,
        SCLocalKeychain,
        SCCloudPublicPersistence,
        SCCloudPrivatePersistence,
        SCFilterLiteral,
        SCPageFetcherLiteral,
        SCLocation,
        SCDate;
    }

    public static enum IfBlock {
        IF,
        THEN,
        ELSE;
    }

    public static enum ContentType {
        FORM,
        JSON,
        MULTIPART;
    }

    /**
     * Upper-case only: contains(Rest.class, "get") is false, so a lower-case method string has to
     * be upper-cased first.
     */
    public static enum Rest {
        GET,
        POST,
        PUT,
        PATCH,
        DELETE;
    }

    /**
     * Uses all-caps names such as TEXTFIELD, whereas UIComponents spells the same element
     * TextField, so a string matches only one of the two.
     */
    public static enum UIParserTypes {
        TABLE,
        HORIZONTALCONTAINER,
        VERTICALCONTAINER,
        ELEMENTCONTAINER,
        NAVIGATIONBAR,
        LABEL,
        IMAGE,
        TEXTFIELD,
        BUTTON,
        MULTIBUTTON,
        STEPPER,
        TAPEVENT,
        LONGPRESSEVENT,
        NAVIGATEACTION,
        SHOWALERTACTION,
        RUNRULEACTION,
        INVOKEFUNCTIONACTION,
        SELECT,
        LIST,
        SWITCH,
        CHECKBOX,
        CROSSMENU,
        MAPVIEW,
        VIDEO,
        PDF;
    }

    /**
     * Its operator constants include MODULUS and NEGATIVE and omit XOR, so they do not map one to
     * one onto ModellerOperator.
     */
    public static enum RuleRunner {
        OPERATION,
        REFERENCE,
        UNARY_OPERATION,
        IFCONDITION,
        CONSTRUCTOR,
        DATECONSTRUCTOR,
        FILTERCONSTRUCTOR,
        TIMERCONSTRUCTOR,
        TIMER,
        FUNCTIONREF,
        DATEFORMATTERCONSTRUCTOR,
        PAGEFETCHERCONSTRUCTOR,
        RETURN,
        ARRAYCONSTRUCTOR,
        MAPCONSTRUCTOR,
        FOR,
        WHILE,
        ID,
        STRING,
        INTEGER,
        DOUBLE,
        BOOL,
        DATE,
        ARRAY,
        MAP,
        NULL,
        VOID,
        DATEFORMATTER,
        MEDIAGALLERYCONFIGURE,
        MEDIACAMERACONFIGURE,
        MEDIAFILE,
        SHARECONFIGURE,
        EXCEPTION,
        VAR_DEF,
        VAR_REF,
        SERVICE,
        BROKERSERVICE,
        METHOD,
        ATTRIBUTE,
        TRYCATCH,
        FILTER,
        PAGEFETCHER,
        AND,
        OR,
        ASSIGN,
        PLUS,
        MINUS,
        MULTIPLY,
        DIVIDE,
        MODULUS,
        EQ,
        NOT_EQ,
        GT,
        GTE,
        LT,
        LTE,
        CALL,
        DEC,
        INC,
        NEGATIVE,
        NOT,
        CONST;
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
     * null, and both become false. Any constant it returns is in allOf, so success means true.
     * Example: contains(Rest.class, "PUT") is true, while "put" gives false.
     */
    public static <E extends Enum<E>> boolean contains(Class<E> type, String v) {
        try {
            return EnumSet.allOf(type).contains(Enum.valueOf(type, v));
        } catch (Exception e) {
            return false;
        }
    }
}
