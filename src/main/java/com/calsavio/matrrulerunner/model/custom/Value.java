/*
 * Converts between plain Java values, serialized maps and the SC literal classes used by rules.
 * getValue and getType read a literal back out as a raw value and a type name. parseValue(Object)
 * reads a map with "type", "value" and optional "of" keys, builds the element template with
 * parseOf, and hands other types to the three-argument parseValue, which switches on the
 * upper-cased type name and recurses through parseArray and parseMap for collections. Type names
 * that match no built-in case are looked up as model templates in the SCDataSourceRepository
 * singleton and deep-cloned before use, and addDummyModel registers a placeholder model there.
 * parseNullValue and parseConstructorLiteral give default literals for a type, and the setOf
 * helpers copy an element template ("of") from a declared variable onto collection values that
 * lack one.
 */
package com.calsavio.matrrulerunner.model.custom;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex.SCIdentifier;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCCollection;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDate;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDateFormatter;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCDouble;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCException;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFilterLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNumeric;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCPageFetcherLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCShareConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCTimerLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaCameraConfigure;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaGalleryConfigure;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MapUtil;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.StringUtil;
import com.rits.cloning.Cloner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc Parsing class to mapping a value for different types
 * @types {PAGEFETCHER, INTEGER, BOOL, DOUBLE, STRING, DATE, ARRAY, MAP, NULL, EXCEPTION, ... , "Any", "Void"}
 */
public class Value {
    /**
     * Name under which addDummyModel registers its placeholder model in the data source
     * repository.
     */
    public static final String DUMMY_MODEL = "DummyModel";
    /**
     * Name of the placeholder model's only attribute, which is also its key in the attribute map.
     */
    public static final String DUMMY_ATTRIBUTE = "DummyAttribute";
    /**
     * Text of the single string element stored in the placeholder attribute's list.
     */
    public static final String K_NO_VALUES = "No values";

    /**
     * Unwraps a literal into its plain Java value by checking its class in order, so the first
     * matching instanceof wins if one literal class extends another in the chain. A literal of any
     * class not listed here, such as SCException, a media literal or a timer, yields null, and so
     * does a model literal whose own value is null.
     */
    public static Object getValue(Object object){
        Object value = null;
        if(object instanceof SCInteger){
            value = ((SCInteger) object).getNumber();
        }
        else if(object instanceof SCDouble){
            value = ((SCDouble) object).getNumber();
        }
        else if(object instanceof SCString){
            value = ((SCString) object).getString();
        }
        else if(object instanceof SCBoolean){
            value = ((SCBoolean) object).isBool();
        }
        else if(object instanceof SCDate){
            value = ((SCDate) object).getDate();
        }
        else if(object instanceof SCDateFormatter){
            value = ((SCDateFormatter) object).getDateFormat();
        }
        else if(object instanceof SCList){
            value = ((SCList) object).getList();
        }
        else if(object instanceof SCMap){
            value = ((SCMap) object).getMap();
        }
        else if(object instanceof SCIdentifier){
            // Identifiers are returned in their dictionary form rather than as a single scalar.
            value = ((SCIdentifier) object).toDictionary();
        }
        else if(object instanceof SCModelLiteral){
            SCModelLiteral scModelLiteral = (SCModelLiteral)object;
            if (scModelLiteral.getValue() != null)
                value = Serialization.getValueAsRaw(scModelLiteral);
        }
        else if(object instanceof SCNull){
            value = ((SCNull) object).getValue();
        }
        return value;
    }

    /**
     * Maps a literal to its type name by the same first-match instanceof chain. Scalar and media
     * literals get a fixed enum name, while lists, maps and model literals report their own
     * getType, which can carry an element type or a model name. Any class not listed, or a null
     * argument, gives null.
     */
    public static String getType(Object object){
        String type = null;
        if(object instanceof SCInteger){
            type = Enums.ModellerName.INTEGER.toString();
        }
        else if(object instanceof SCDouble){
            type = Enums.ModellerName.DOUBLE.toString();
        }
        else if(object instanceof SCString){
            type = Enums.ModellerName.STRING.toString();
        }
        else if(object instanceof SCBoolean){
            type = Enums.ModellerName.BOOL.toString();
        }
        else if(object instanceof SCDate){
            type = Enums.ModellerName.DATE.toString();
        }
        else if(object instanceof SCDateFormatter){
            type = Enums.ModellerName.DATEFORMATTER.toString();
        }
        else if(object instanceof SCMediaGalleryConfigure){
            type = Enums.ModellerName.MEDIAGALLERYCONFIGURE.toString();
        }
        else if(object instanceof SCMediaCameraConfigure){
            type = Enums.ModellerName.MEDIACAMERACONFIGURE.toString();
        }
        else if(object instanceof SCMediaFile){
            type = Enums.ModellerName.MEDIAFILE.toString();
        }
        else if(object instanceof SCShareConfigure){
            type = Enums.ModellerName.SHARECONFIGURE.toString();
        }
        else if(object instanceof SCList){
            type = ((SCList) object).getType();
        }
        else if(object instanceof SCMap){
            type = ((SCMap) object).getType();
        }
        else if(object instanceof SCIdentifier){
            type = Enums.ModellerName.ID.toString();
        }
        else if(object instanceof SCModelLiteral){
            type = ((SCModelLiteral) object).getType();
        }
        else if(object instanceof SCException){
            type = Enums.ModellerName.EXCEPTION.toString();
        }
        else if(object instanceof SCNull){
            type = Enums.ModellerName.NULL.toString();
        }
        else if (object instanceof SCTimerLiteral){
            type = Enums.ModellerName.TIMER.toString();
        }
        return type;
    }

    /**
     * Builds an empty default literal from a map such as {"type": "MediaFile"}. Only the seven
     * types in the switch produce a literal, and only when the map's "value" is absent or null.
     * Any other argument, a map without "type", or an empty type name returns null.
     */
    public static SCLiteral parseConstructorLiteral(Object value) {
        SCLiteral literal = null;
        if (value instanceof LinkedHashMap) {
            LinkedHashMap hash = (LinkedHashMap)value;
            if(hash.containsKey("type")){
                value = hash.get("value");
                String type = hash.get("type").toString();
                if(!StringUtil.isNullOrEmpty(type)){
                    // Enum valueOf throws IllegalArgumentException when the upper-cased name
                    // matches no constant, so an unknown type name fails here instead of returning
                    // null.
                    Enums.RuleRunner ruleRunner = Enums.RuleRunner.valueOf(type.toUpperCase());
                    // An SCNull stored under "value" is returned unchanged whatever the declared
                    // type is.
                    if (value instanceof SCNull){
                        literal = (SCLiteral)value;
                    }
                    else switch (ruleRunner){
                        case MEDIAGALLERYCONFIGURE:
                            if(value == null) {
                                literal = new SCMediaGalleryConfigure();
                            }
                            break;
                        case MEDIACAMERACONFIGURE:
                            if(value == null) {
                                literal = new SCMediaCameraConfigure();
                            }
                            break;
                        case MEDIAFILE:
                            if(value == null) {
                                literal = new SCMediaFile();
                            }
                            break;
                        case SHARECONFIGURE:
                            if(value == null) {
                                literal = new SCShareConfigure();
                            }
                            break;
                        case DATEFORMATTER:
                            if(value == null) {
                                literal = new SCDateFormatter();
                            }
                            break;
                        case FILTER:
                            if(value == null) {
                                literal = new SCFilterLiteral();
                            }
                            break;
                        case PAGEFETCHER:
                            if(value == null) {
                                literal = new SCPageFetcherLiteral();
                            }
                    } // Any other type, or a non-null value, leaves the literal null
                }
            }
        }
        return literal;
    }

    /**
     * Builds a literal of the named type from a raw value, matching the type case-insensitively.
     * For most types a null value gives an SCNull tagged with that literal type, an SCNull value
     * is passed through unchanged, and an existing literal of the right class is reused.
     * Collections recurse through parseArray and parseMap, with of as the element template, and
     * names that match no case are treated as Map<...>, Array<...> or model names. A null or empty
     * type returns null.
     */
    public static SCLiteral parseValue(Object value, String type, SCLiteral of) throws MatrException {
        SCLiteral literal = null;

        if (!StringUtil.isNullOrEmpty(type)){
            switch (type.toUpperCase()){
                // Only the null checks read the value; any other value gives a fresh
                // SCTimerLiteral with nothing taken from it.
                case "TIMER":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Timer.toString());
                    } else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    } else {
                        literal = new SCTimerLiteral();
                    }
                    break;
                // Integer, Double, Long and String inputs are converted through the matching
                // SCInteger constructor, and a Double is handed to the Double constructor instead
                // of being cast.
                case "INTEGER":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Integer.toString());
                        break;
                    } else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    } else if (value instanceof SCInteger) {
                        literal = (SCInteger) value;
                    }
                    else if (value instanceof Integer || value instanceof Double) {
                        if (value instanceof Integer || value instanceof Long)
                            literal = new SCInteger((Integer) value);
                        else
                            literal = new SCInteger((Double) value);
                    }
                    else if (value instanceof Long) {
                        literal = new SCInteger((Long) value);
                    }
                    else if (value instanceof String) {
                        literal = new SCInteger((String) value);
                    }
                    // When no branch above matched, literal is still null and the missing break
                    // lets control fall into the DOUBLE case and then into STRING. For example, a
                    // Boolean true with type "Integer" matches nothing here or in DOUBLE and ends
                    // as SCString "true". An SCDouble with type "Integer" is kept as the SCDouble.
                    if (literal != null)
                        break;
                    // any other value is tried as Double, then as String

                case "DOUBLE":
                    // Same pattern as INTEGER but for SCDouble. Integer, Double and String convert
                    // here, and other values fall through to STRING.
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Double.toString());
                        break;
                    } else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    } else if (value instanceof SCDouble) {
                        literal = (SCDouble) value;
                    }
                    else if (value instanceof Integer || value instanceof Double) {
                        if (value instanceof Integer )
                            literal = new SCDouble((Integer) value);
                        else
                            literal = new SCDouble((Double) value);
                    }
                     else if (value instanceof String) {
                        literal = new SCDouble((String) value);
                    }
                    if (literal != null)
                        break;
                    // any other value is taken as String
                case "STRING":
                    // Integer and Double values are printed with trailing fractional zeros
                    // stripped: 3.0 becomes "3." after the first regex and then "3" after the
                    // second, while 10 has no dot and stays "10". Any other non-null value is
                    // stored as its toString text.
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.String.toString());
                        break;
                    } else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }else if(value instanceof SCString) {
                        literal = (SCString)value;
                    } else if (value instanceof Integer || value instanceof Double)
                        literal = new SCString(String.valueOf(value).replaceAll("(\\.\\d*?)0+$","$1").replaceAll("\\.$",""));
                    else
                        literal = new SCString(value.toString());
                    break;
                // The value is ignored and an SCString typed Void is returned. That includes null,
                // so VOID never produces an SCNull.
                case "VOID": {
                    SCString scString = new SCString();
                    scString.setType(Enums.LiteralType.Void.toString());
                    literal = scString;
                    break;
                }
                // Any value other than null, SCNull, SCBoolean or Boolean is cast to String for
                // the SCBoolean constructor, so a non-String value here raises ClassCastException.
                case "BOOL":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Bool.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else if (value instanceof SCBoolean) {
                        literal = (SCBoolean) value;
                    }
                    else if (value instanceof Boolean) {
                         literal = new SCBoolean((Boolean)value);
                    }
                    else
                        literal = new SCBoolean((String)value);

                    break;
                // Numbers are read as milliseconds since the epoch, and a Double is truncated:
                // 1500.9 becomes new Date(1500). A value of any other unlisted type is dropped and
                // gives a default SCDate().
                case "DATE":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Date.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else if (value instanceof  SCDate) {
                        literal = (SCDate) value;
                    }
                    else if (value instanceof Date) {
                        literal = new SCDate((Date) value);
                    }
                    else if (value instanceof String) {
                        literal = new SCDate((String)value);
                    }
                    else if (value instanceof Long) {
                        literal = new SCDate(new Date((long)value));
                    }
                    else if (value instanceof Integer) {
                        literal = new SCDate(new Date((int)value));
                    }
                    else if (value instanceof Double) {
                        literal = new SCDate(new Date((long)(double)value));
                    }
                    else
                        literal = new SCDate();

                    break;
                // Only a SimpleDateFormat or an existing SCDateFormatter carries a format in; any
                // other non-null value gives a default SCDateFormatter.
                case "DATEFORMATTER":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.DateFormatter.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else if (value instanceof SCDateFormatter) {
                        literal = (SCDateFormatter) value;
                    }
                    else if (value instanceof SimpleDateFormat) {
                        literal = new SCDateFormatter((SimpleDateFormat) value);
                    }
                    else
                        literal = new SCDateFormatter();
                    break;

                // This and the following four object-like cases share one shape: null gives a
                // typed SCNull, an SCNull passes through, and any other value is discarded in
                // favour of a new default literal of the type.
                case "MEDIAGALLERYCONFIGURE":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.MediaGalleryConfigure.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCMediaGalleryConfigure();
                    break;

                case "MEDIACAMERACONFIGURE":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.MediaCameraConfigure.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCMediaCameraConfigure();
                    break;

                case "MEDIAFILE":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.MediaFile.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCMediaFile();
                    break;

                case "SHARECONFIGURE":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.ShareConfigure.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCShareConfigure();
                    break;

                // The value itself is not used; a non-null value always yields a filter literal
                // built from an empty string.
                case "FILTER":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.Filter.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCFilterLiteral("");
                    break;

                case "PAGEFETCHER":
                    if(value == null){
                        literal = new SCNull();
                        ((SCNull) literal).setLiteralType(Enums.LiteralType.PageFetcher.toString());
                        break;
                    }
                    else if(value instanceof SCNull) {
                        // type is know from type of the variable rather than this new SCNull(), model will display same literal-type
                        literal = (SCNull)value;
                    }
                    else
                        literal = new SCPageFetcherLiteral();
                    break;

                // The original type string and element template are handed to parseArray; for a
                // null or empty value this gives an empty list carrying of.
                case "ARRAY":
                    literal = parseArray(value, type, of);
                    break;

                case "MAP":
                    literal = parseMap(value, type, of);
                    break;

                // EXCEPTION and NULL ignore the value. Unlike the typed SCNulls above, the SCNull
                // from NULL has no literal type set.
                case "EXCEPTION":
                    literal = new SCException();
                    break;
                case "NULL":
                    literal = new SCNull();
                    break;
                // Generic collection names are matched by prefix. Other names are treated as model
                // names.
                default: {
                    if(type.toUpperCase().startsWith("MAP<")){
                        // For "Map<Integer>" getCollectionType gives "INTEGER". Serialization
                        // builds the element template from it, and the call recurses as a plain
                        // MAP with that template. If the text lacks either angle bracket, the
                        // given of is kept.
                        String collectionType = getCollectionType("Map", type);
                        if(collectionType != null){
                            SCLiteral scLiteral = Serialization.getValueAsLiteral(value, collectionType, type);
                            literal = parseValue(value, "MAP", scLiteral);
                        } else {
                            literal = parseMap(value, type, of);
                        }
                    }
                    else if (type.toUpperCase().startsWith("ARRAY<")){
                        // For "Array<String>" the element type "STRING" becomes a template through
                        // Serialization.buildOf, and the value is then parsed as a plain ARRAY.
                        String collectionType = getCollectionType("Array", type);
                        if(collectionType != null){
                            SCLiteral ofLiteral = Serialization.buildOf(collectionType);
                            literal = parseValue(value, "ARRAY", ofLiteral);
                        }else {
                            literal = parseArray(value, type, of);
                        }
                    }
                    else {
                        // The type name is looked up as a model template in the shared repository.
                        SCDataSourceRepository services = SCDataSourceRepository.getInstance();
                        Model model = (Model) services.getDataSourceTemplate(type);
                        if(model != null) {
                            // Deep-cloning before attributes are set keeps the stored template
                            // unchanged for later lookups and for other literals built from it.
                            Cloner cloner = new Cloner();
                            model = cloner.deepClone(model);
                            if(value != null){
                                // A list value is read as serialized attributes. For each model
                                // attribute, the first list element whose "name" equals the
                                // attribute name supplies the value, parsed with the one-argument
                                // parseValue. Each list element must be a LinkedHashMap or the
                                // cast throws ClassCastException.
                                if(value instanceof ArrayList) {
                                    for (Attribute attribute : model.getAttributes().values()) {
                                        for (Object object : (ArrayList)value) {
                                            LinkedHashMap hash = (LinkedHashMap)object;
                                            if(attribute.getName().equals(hash.get("name"))){
                                                try {
                                                    attribute.setValue(Value.parseValue(object));
                                                } catch (MatrException.MatrModelNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // A non-null value that is not a list still yields the cloned
                                // template with its default attribute values.
                                literal = new SCModelLiteral(model);
                            }
                        }
                        // A null value, or a name the repository does not know, gives a model
                        // literal that carries only the type name.
                        if(literal == null) {
                            literal = new SCModelLiteral(type);
                        }
                    }
                }
            }
        }
        return literal;
    }

    /**
     * Strips the outer collection name and its closing bracket and upper-cases the rest.
     * "Array<Map<String>>" loses "Array<" to give "Map<String>>", then loses its last ">" to give
     * "MAP<STRING>". The prefix match is case-sensitive, and null is returned unless both angle
     * brackets occur.
     */
    private static String getCollectionType(String collection, String fullType){
        String type = null;
        if (fullType.contains("<") && fullType.contains(">")){
            fullType = fullType.replaceFirst(collection + "<", "");
            fullType = replaceLastPart(fullType, ">", "");
            type = fullType.toUpperCase();
        }
        return type;
    }

    /**
     * Removes exactly one character at the last occurrence of what, so what must be a single
     * character and must occur in text. If it is absent, lastIndexOf returns -1 and substring
     * throws.
     */
    private static String replaceLastPart(String text, String what, String by){
        return text.substring(0, text.lastIndexOf(what)) + by + text.substring(text.lastIndexOf(what) + 1);
    }
    /**
     * Builds an SCList with of as its element template. A null or empty-string value gives an
     * empty list, and any other value that is not an ArrayList gives an untyped SCNull.
     */
    private static SCLiteral parseArray(Object value, String type, SCLiteral of) throws MatrException {
        SCLiteral literal;
        if(value != null && !value.equals("")){
            if(value instanceof ArrayList){
                List<Object> list = new ArrayList<>();
                for(Object object : (ArrayList)value){
                    // An element that MapUtil turns into a map is parsed with its own "type" and
                    // "value", and that map must contain "type" or toString throws
                    // NullPointerException. A plain element is parsed with the element template's
                    // type, so of must be non-null whenever the list holds plain elements.
                    LinkedHashMap hash = MapUtil.getMap(object);
                    if (hash != null){
                        Object valueValue = hash.get("value");
                        String typeValue = hash.get("type").toString();
                        list.add(parseValue(valueValue, typeValue, null));
                    } else {
                        list.add(parseValue(object, of.getType(), of));
                    }
                }
                SCList scList = new SCList(list);
                scList.setOf(of);
                literal = scList;
            } else  {
                literal = new SCNull();
            }
        } else {
            // An empty list still gets the template, so later setOf helpers and type checks can
            // see its element type.
            SCList scList = new SCList();
            scList.setOf(of);
            literal = scList;
        }
        return literal;
    }
    /**
     * Builds an SCMap in the same way as parseArray. Keys are stored by their toString, a null or
     * empty-string value gives an empty map carrying of, and a value that is not a LinkedHashMap
     * gives an untyped SCNull.
     */
    private static SCLiteral parseMap(Object value, String type, SCLiteral of) throws MatrException {
        SCLiteral literal;
        if(value != null && !value.equals("")){
            if(value instanceof LinkedHashMap){
                LinkedHashMap<String,Object> map = new LinkedHashMap<>();
                for(Object entry : ((LinkedHashMap)value).entrySet()){
                    if(((Map.Entry) entry).getValue() instanceof LinkedHashMap){ //get some time values in this format but also in other "normal" format
                        LinkedHashMap linkedHashMap = (LinkedHashMap) ((Map.Entry) entry).getValue();
                        if(linkedHashMap.containsKey("value")){//entering here i can say that ((Map.Entry) entry).getValue() it's not an object by mistake or simply omitting type
                            // An entry of the form {"type": ..., "value": ...} is parsed with its
                            // own type and needs a "type" key. Nested values are parsed with a
                            // null template.
                            map.put(((Map.Entry) entry).getKey().toString(), parseValue(linkedHashMap.get("value"), linkedHashMap.get("type").toString(),null ));
                        } else {
                            // A nested map without a "value" key is parsed as a whole using the
                            // template's type, so of must be non-null here and on the plain-value
                            // branch below.
                            map.put(((Map.Entry) entry).getKey().toString(), parseValue(((Map.Entry) entry).getValue(), of.getType(), null));
                        }
                    } else {
                        map.put(((Map.Entry) entry).getKey().toString(), parseValue(((Map.Entry) entry).getValue(), of.getType(), null));
                    }
                }
                SCMap scMap = new SCMap(map);
                scMap.setOf(of);
                literal = scMap;
            } else  {
                // Non-map input such as a list or a number is not converted; it becomes an SCNull
                // with no literal type.
                literal = new SCNull();
            }
        } else {
            SCMap scMap = new SCMap();
            scMap.setOf(of);
            literal = scMap;
        }
        return literal;
    }

    /**
     * Builds an element template from a nested {"type", "of"} map, resolving the innermost "of"
     * first. For {"type": "Array", "of": {"type": "Map", "of": {"type": "String"}}}, the String
     * template is built first, the Map template gets it as its of, and the Array template gets the
     * Map one. Each level parses an empty string, so collections come back empty. Anything that is
     * not a map, or a map without "type", gives null.
     */
    public static SCLiteral parseOf(Object object) throws MatrException {
        SCLiteral of = null;
        if (object instanceof LinkedHashMap) {
            LinkedHashMap hash = (LinkedHashMap) object;
            if (hash.containsKey("of")) {
                SCLiteral ofPrevious = parseOf(hash.get("of"));
                String type = hash.get("type").toString();
                of = parseValue("", type, ofPrevious);
            } else if (hash.containsKey("type")) {
                String type = hash.get("type").toString();
                of = parseValue("", type, null);
            }
        }
        return of;
    }

    /**
     * Turns a generic type string into the nested map that parseOf reads. "Array<Map<String>>"
     * splits at the first "<" into "Array" and "Map<String>>", then into "Map" and "String>>", and
     * the innermost part loses every ">" to give {"type": "Array", "of": {"type": "Map", "of":
     * {"type": "String"}}}.
     */
    public static LinkedHashMap convertStringToLinkedHashMap(String string) {
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();
        int pos = string.indexOf("<");
        if (pos >= 0) {
            String type = string.substring(0, pos);
            String typeOf = string.substring(pos + 1);
            linkedHashMap.put("type", type);
            linkedHashMap.put("of", convertStringToLinkedHashMap(typeOf));
        } else {
            linkedHashMap.put("type", string.replace(">", ""));
        }
        return linkedHashMap;
    }
    /**
     * Parses one serialized literal map. "type" values "ARRAY" and "MAP" (any case, but not
     * generic forms such as "Array<Integer>") are built here with their "of" template, and every
     * other type goes to the three-argument parseValue with a null template. A non-map argument or
     * a map without "type" returns null.
     */
    public static SCLiteral parseValue(Object object) throws MatrException {
        SCLiteral literal = null;
        if (object instanceof LinkedHashMap){
            LinkedHashMap hash = (LinkedHashMap)object;
            if(hash.containsKey("type")){
                if(hash.get("type").toString().toUpperCase().equals("ARRAY")) {
                    SCLiteral of = parseOf(hash.get("of"));
                    List<Object> list = new ArrayList<>();
                    if(hash.containsKey("value")){
                        // A present "value" must be an ArrayList. Each element is parsed by this
                        // same method, so an element that is not a map with "type" adds a null
                        // entry.
                        ArrayList array = (ArrayList) hash.get("value");
                        for(Object objectArray : array){
                            list.add(parseValue(objectArray));
                        }
                    }
                    SCList scList = new SCList(list);
                    scList.setOf(of);
                    literal = scList;
                } else  if(hash.get("type").toString().toUpperCase().equals("MAP")) {
                    // Map values are parsed recursively by this method, while keys are kept as
                    // their toString; a null "value" gives an empty map.
                    SCLiteral of = parseOf(hash.get("of"));
                    LinkedHashMap<String, Object> keyValues = new LinkedHashMap<>();
                    if(hash.containsKey("value")){
                        LinkedHashMap array = (LinkedHashMap) hash.get("value");
                        if (array != null){
                            for(Object objectArray : array.entrySet()) {
                                SCLiteral valueValue = parseValue(((Map.Entry) objectArray).getValue());
                                keyValues.put(((Map.Entry) objectArray).getKey().toString(), valueValue);
                            }
                        }
                    }
                    SCMap scMap = new SCMap(keyValues);
                    scMap.setOf(of);
                    literal = scMap;
                } else {
                    Object value = hash.get("value");
                    String type = hash.get("type").toString();
                    literal = parseValue(value, type, null);
                }
            }
        }
        return literal;
    }

    /**
     * Gives a default-constructed literal of the named type rather than an SCNull, except for the
     * NULL case. Collections get the supplied element template, and for an unknown name it prefers
     * a deep clone of the repository's model template and otherwise uses a fresh Model named after
     * the type. A null or empty type returns null.
     */
    public static SCLiteral parseNullValue(String type, SCLiteral of){
        if (!StringUtil.isNullOrEmpty(type)){
            switch (type.toUpperCase()){
                case "INTEGER":
                    return new SCInteger();
                case "DOUBLE":
                    return new SCDouble();
                case "STRING":
                    return new SCString();
                case "BOOL":
                    return new SCBoolean();
                case "DATE":
                    return new SCDate();
                case "ARRAY": {
                    SCList scList = new SCList();
                    scList.setOf(of);
                    return scList;
                }
                case "MAP": {
                    SCMap scMap = new SCMap();
                    scMap.setOf(of);
                    return scMap;
                }
                case "NULL":
                    return new SCNull();
                case "EXCEPTION":
                    return new SCException();
                case "MEDIAGALLERYCONFIGURE":
                    return new SCMediaGalleryConfigure();
                case "MEDIACAMERACONFIGURE":
                    return new SCMediaCameraConfigure();
                case "MEDIAFILE":
                    return new SCMediaFile();
                case "SHARECONFIGURE":
                    return new SCShareConfigure();
                case "DATEFORMATTER":
                    return new SCDateFormatter();
                case "TIMER":
                    return new SCTimerLiteral();
                default: {
                    if(type.toUpperCase().startsWith("MAP<")){
                        SCMap scMap = new SCMap();
                        scMap.setOf(of);
                        return scMap;
                    }
                    else if (type.toUpperCase().startsWith("ARRAY<")){
                        SCList scList = new SCList();
                        scList.setOf(of);
                        return scList;
                    }
                    else {
                        SCDataSourceRepository services = SCDataSourceRepository.getInstance();
                        Model model = (Model) services.getDataSourceTemplate(type);
                        Cloner cloner = new Cloner();
                        model = cloner.deepClone(model);

                        if(model != null) {
                            return new SCModelLiteral(model);
                        }
                        else {
                            // An unregistered name still yields a model literal whose model is
                            // empty apart from its name.
                            Model dummyModel = new Model();
                            dummyModel.setName(type);
                            return new SCModelLiteral(dummyModel);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Re-parses a numeric literal as expectedType: its raw number goes back through parseValue, so
     * the conversion follows that type's case. A numeric literal with a null value, and any
     * non-numeric literal, are returned unchanged.
     */
    public static SCLiteral validateNumeric(SCLiteral literal, String expectedType) throws MatrException {
        if  ( literal instanceof SCNumeric ) {
            Object literalValue = getValue(literal);
            if(literalValue == null){
                return literal;
            }

            return parseValue(getValue(literal), expectedType, null);
        }
        return literal;
    }

    /*
    * @param attribute Model's attribute to set type and value
    * @param literal value to give to the attribute
    * The point of this function is to give or override value to an attribute where value is an empty array/map
    * */
    public static void setOfEmptyValue(Attribute variable, SCLiteral value) {
        // Nothing happens unless the attribute declares an element template and the value is a
        // collection. A template already on the value is replaced only when the value's type name
        // contains "Any".
        if(variable.getOf() != null && value instanceof SCCollection){
            SCCollection attributeValue = (SCCollection) value;
            if(attributeValue.getOf() == null ||  //null for emtpy-array/emtpy-map
                (value.getType().contains("Any"))) {
                attributeValue.setOf(variable.getOf());
            }
        }
    }

    /*
     * @param variable:Input.the "of" value will be taken not empty
     * @param value: Input/Output.the "of" value will be given to it if it is an empty array/map
     * Returns false when both are collections of different kinds
     * */
    public static boolean setOfEmptyValue(SCLiteral variable, SCLiteral value) {
        // Returns true when either argument is not a collection, or when both are of the same
        // kind.
        if(variable instanceof SCCollection && value instanceof SCCollection) {
            if ((!(variable instanceof SCList && value instanceof SCList)) && (!(variable instanceof SCMap && value instanceof SCMap))) {
                return false;
            } else {
                // The template is copied when the value has none, or when its type contains "Any"
                // and its current template is not itself a collection, so a nested collection
                // template is never overwritten here.
                if (value.getOf() == null || (!(value.getOf() instanceof SCCollection) && value.getType().contains("Any"))) {
                    ((SCCollection) value).setOf(((SCCollection) variable).getOf());
                }
            }
        }
        return true;
    }

    /**
     * Like the two-literal setOfEmptyValue but without the nested-collection guard: a value whose
     * type contains "Any" has its template replaced even when that template is a collection.
     * Mismatched kinds are ignored silently instead of reported.
     */
    public static void setOfForcedEmptyValue(SCLiteral variable, SCLiteral value) {
        if(variable instanceof SCCollection && value instanceof SCCollection) {
            if ((variable instanceof SCList && value instanceof SCList) || (variable instanceof SCMap && value instanceof SCMap)) {
                if ((value.getOf() == null || value.getType().contains("Any"))) {
                    ((SCCollection) value).setOf(variable.getOf());
                }
            }
        }
    }

    /**
     * @param returnType literal we want to give as value
     * @param returnValue literal will take returnType/literalType so it will be shown in model as Integer, Double, String, Bool etc...
     * */
    public static void setTypeLiteralForNull(SCLiteral returnType, SCLiteral returnValue) {
        // Only an SCNull with no literal type yet is tagged, so a type already set by parseValue
        // for a typed null is kept.
        if(returnType != null && returnValue instanceof SCNull){
            String returnTypeValue = returnType.getType();
            SCNull scNull = (SCNull)returnValue;
            if(scNull.getLiteralType() == null){
                scNull.setLiteralType(returnTypeValue);
            }
        }
    }

    /**
     * Registers the placeholder model under DUMMY_MODEL: one Array<String> attribute whose
     * template is an empty SCString and whose value is a one-element list holding K_NO_VALUES. A
     * model-not-found failure during registration is printed and not rethrown.
     */
    public static void addDummyModel() throws MatrException {
        try {
            Model model = new Model();
            model.setName(DUMMY_MODEL);

            Attribute attribute = new Attribute();
            attribute.setType("Array<String>");
            attribute.setOf(new SCString(""));
            SCString scString = new SCString(K_NO_VALUES);
            List list = Arrays.asList(scString);
            SCList sCList = new SCList(list);
            attribute.setValue(sCList);
            attribute.setName(DUMMY_ATTRIBUTE);
            LinkedHashMap<String, Attribute> attributes = new LinkedHashMap<>();
            attributes.put(attribute.getName(), attribute);
            model.setAttributes(attributes);
            SCDataSourceRepository services = SCDataSourceRepository.getInstance();
            // The model is stored under its own name, so a later parseValue or parseNullValue call
            // with type "DummyModel" finds and clones it.
            services.addDataSource(model.getName(), model);
        } catch (MatrException.MatrModelNotFoundException e) {
            e.printStackTrace();
        }
    }
}
