/*
 * Turns JSON-like responses (maps and lists) into SCLiteral values shaped by model templates from
 * SCDataSourceRepository, and resolves dotted paths to models and their attributes. parseService
 * and deserializeModel are the entry points. parseModel fills a template copy attribute by
 * attribute, either through an equivalence map or by matching names directly. parseModelContent
 * sends each value to parseModel, parseList or parseMap according to the attribute's type, so
 * nested models, lists and maps recurse through these methods. removeCloudId walks a finished
 * literal tree and clears cloudId on every model it reaches.
 */
package com.calsavio.matrrulerunner;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.EquivMapResolver;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Configuration;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MapUtil;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.rits.cloning.Cloner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelHelper {
    /**
     * Walks the dot-separated segments from left to right. A segment that names a data source
     * template replaces the result. A segment that names an attribute of the current Model moves
     * the result to that attribute. Any other segment is skipped. For "Person.name" the result is
     * the Person template and then its "name" attribute. Once the result is an attribute rather
     * than a Model, later attribute names no longer match.
     */
    public static Object getModelAttribute(String findmePath) {
        Object lastFound = null;
        try {
            String[] finders = findmePath.split("\\.");
            if (finders.length >= 1) {
                for (String finder : finders) {
                    // A template that is not a Model fails this cast, and the catch below turns
                    // that into a null result.
                    Model ds = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(finder);
                    if (ds != null) //Is a Model
                    {
                        lastFound = ds;
                        continue;
                    }

                    // This lookup only runs when the segment matched no template name, so template
                    // names take precedence over attribute names.
                    if (lastFound instanceof Model && ((Model) lastFound).getAttributes().containsKey(finder)) {
                        lastFound = ((Model) lastFound).getAttributes().get(finder);
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null path, is logged outside standalone mode and yields
            // null.
            if (!Configuration.isStandaLoneMode())
                Log.e(ModelHelper.class.getName(), e.getMessage(), e);
            return null;
        }
        return lastFound;
    }

    /**
     * Returns the segment at the given index, but only for paths with at least two segments. For
     * example, "Person.name" with index 1 gives "name", while "Person" alone gives null. An index
     * out of range is caught and also yields null.
     */
    public static String getModelAttribute(String findmePath, int index) {
        try {
            String[] finders = findmePath.split("\\.");
            if (finders.length > 1)
                return finders[index];
        } catch (Exception e) {
            if (!Configuration.isStandaLoneMode())
                Log.e(ModelHelper.class.getName(), e.getMessage(), e);
            return null;
        }
        return null;
    }

    /**
     * Input that is not a Map produces SCNull without consulting the repository.
     */
    public static  SCLiteral deserializeModel(String modelName,Object jsonObject,LinkedHashMap<String,LinkedHashMap> equivMap) throws MatrException{
        if (!(jsonObject instanceof Map))
            return new SCNull();
        
        // A template copy is used, so parsing fills this copy and leaves the repository's template
        // unchanged.
        Model model =  (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(modelName);        
        return parseModel(model, jsonObject, equivMap );
    }
    
    /**
     * The case-insensitive returnType selects the parse mode. A model template found for
     * returnTypeName allows MODEL, LIST or NONE. Without a template, only NONE is accepted. Every
     * other combination ends in the service exception.
     */
    public static SCLiteral parseService(String returnType, String returnTypeName,Object responseObj, LinkedHashMap transfMap, String serviceName) throws MatrException 
    {
        Model returnTypeModel = (Model)SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(returnTypeName);
        
        if (returnTypeModel != null) {
            try 
            {
                // For LIST, returnTypeModel serves as the template for each element rather than
                // for the response as a whole.
                if (returnType.toUpperCase().equals(Enums.ReturnType.MODEL.toString())) 
                    return parseModel(returnTypeModel, responseObj, transfMap);
                else if (returnType.toUpperCase().equals(Enums.ReturnType.LIST.toString())) 
                    return parseList(returnTypeModel, responseObj, transfMap);
                else if (returnType.toUpperCase().equals(Enums.ReturnType.NONE.toString())) //Hay model de retorno, pero vino none
                    return new SCNull();
            }
            catch (Exception e) 
            {
                // Every failure inside the parse, including a MatrException raised by a nested
                // parse, is replaced by this service-level type mismatch.
                throw new MatrException.MatrServiceException("Type mismatch when parsing json response of HTTP service '%s'.", serviceName);
            }
        } else if (returnType.toUpperCase().equals(Enums.ReturnType.NONE.toString())) //No hay model de retorno, y vino None
                    return new SCNull();
        // Also reached when a template exists but returnType is none of MODEL, LIST or NONE.
        throw new MatrException.MatrServiceException("Type mismatch when parsing json response of HTTP service '%s'.", serviceName);
    }
    
    /**
     * Fills the given model in place and wraps it. A null map gives a literal built from the model
     * name alone. An empty map returns the model with its template values untouched. Only a
     * non-empty map assigns attributes.
     */
    private static SCModelLiteral parseModel(Model model, Object responseObj, LinkedHashMap transfMap) throws MatrException {
        LinkedHashMap<String,Object> jsonResponseMap = MapUtil.getMap(responseObj);
        
        if (jsonResponseMap != null && jsonResponseMap.size() > 0) {
            //jsonResponseMap NO EST NULL, LUEGO PUEDEN HABER VIENIDO ATTRIBUTOS
            
            LinkedHashMap transfMapForModelName = new EquivMapResolver(transfMap).getEquivMapForModelName(model.getName());
            // Each entry maps a model attribute name (key) to a possibly nested JSON key path
            // (value). An entry is applied only when both the path and the attribute exist.
            if (transfMapForModelName != null) {
                for (Map.Entry transf : (Set<Map.Entry>) transfMapForModelName.entrySet()) {
                    if (Serialization.containsComplexKey(jsonResponseMap,(String)transf.getValue() ) && model.getAttributes().containsKey(transf.getKey())) 
                    {
                        Attribute modelAttribute =  (Attribute) model.getAttributes().get(transf.getKey());
                        Object jsonObjectContent = Serialization.getWithComplexKey(jsonResponseMap, (String)transf.getValue());
                        // A JSON null becomes SCNull so that parseModelContent can still
                        // type-check and assign it.
                        if (jsonObjectContent == null)
                            jsonObjectContent = new SCNull();
                        
                        parseModelContent(modelAttribute, jsonObjectContent, transfMap);
                    }
                }
            } else {
                //Parseo automtico (no hay transformaciones)
                for (Attribute attribute : model.getAttributes().values()) {
                    // With no equivalence map, JSON keys must equal attribute names exactly. Null
                    // is passed down, so nested models are also matched by name.
                    if (jsonResponseMap.containsKey(attribute.getName())) {
                        Object jsonObjectContent = jsonResponseMap.get(attribute.getName());
                        if (jsonObjectContent == null)
                            jsonObjectContent = new SCNull();
                        
                        parseModelContent(attribute, jsonObjectContent, null);
                    }
                }
            }
        } else if (jsonResponseMap == null ) //jsonResponseMap NO vino, esto significa que no tiene contenido definido, por lo tanto retorno el placeholder del servicio
        {
            return new SCModelLiteral(model.getName()) ;
        }
        return new SCModelLiteral(model);
    }
    
    /**
     * Each element gets its own deep clone of the template, so elements never share attribute
     * state with each other or with the template.
     */
    private static SCList parseList(Model modelTemplate, Object listResponse,LinkedHashMap<String,String> transfMap) throws MatrException{
        List<Object> list = new ArrayList<Object>();
        
        // Only an ArrayList is accepted; any other response, including another List type, is
        // reported as a type mismatch using its SCLiteral type, or its object type when it is not
        // a literal.
        if (listResponse instanceof ArrayList )
            for (Object element : (ArrayList)listResponse)
            {
                    Model model  = new Cloner().deepClone(modelTemplate);
                    if (model != null)
                    {
                        // addListenerObservers is called on every clone before it is filled.
                        model.addListenerObservers();
                        if (MatrUtils.checkCompatibleType (Enums.LiteralType.Model.toString(), element))
                            list.add(parseModel(model,element, transfMap));
                        else
                            throw new MatrException.MatrSerializationException("Trying to deserialize '%s' with object of type: '%s'.", model.getName(), MatrUtils.getObjectType(element));
                    }
            }
        else 
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.",modelTemplate.getName(),Enums.LiteralType.Model.toString(), (listResponse instanceof SCLiteral) ? ((SCLiteral)listResponse).getType() : MatrUtils.getObjectType(listResponse));
        
        return new SCList(list);
    }
    /**
     * Element types that name a model template are delegated to the model overload. Other types
     * are parsed per element through Value.parseValue after a compatibility check.
     */
    private static SCList parseList(String type, Object listResponse,LinkedHashMap<String,String> transfMap) throws MatrException{
        
        Model modelTemplate =(Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(type);
        
        if (modelTemplate != null)
            return parseList(modelTemplate, listResponse, transfMap);
        else
        {
            List<Object> list = new ArrayList<Object>();
            // Unlike the model overload, a response that is not an ArrayList produces an empty
            // SCList instead of an exception.
            if (listResponse instanceof ArrayList )
            for (Object element : ((ArrayList)listResponse)) {
                    if (MatrUtils.checkCompatibleType (type, element))
                        list.add(Value.parseValue(element, type,null));
                    else
                        throw new MatrException.MatrSerializationException("Trying to deserialize '%s' with object of type: '%s'.", type, MatrUtils.getObjectType(element));
                }
            
            return new SCList(list);
        }
        
        
    }
    /**
     * Adds the response entries into the given SCMap and returns that same instance. The element
     * type comes from map.getOf(). Responses other than LinkedHashMap or Gson's LinkedTreeMap
     * leave the map unchanged. Keys are stored through toString, and entries already in the map
     * are kept unless a key is overwritten.
     */
    private static SCMap parseMap(SCMap map,Object mapReponse,LinkedHashMap transfMap) throws MatrException{
        Map<String,Object> mapResponse = MapUtil.getMap(mapReponse);
        if (mapReponse instanceof LinkedHashMap ||mapReponse instanceof LinkedTreeMap)
        {
            // Processing any entry needs getOf() to be set, because the branches after the first
            // call getType on it.
            for (Map.Entry entry : mapResponse.entrySet()) {
                //Si el contenido del mapa es un modelo, reemplazo el SCMap por un map de modelos
                if (map.getOf() != null && SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(map.getOf().getType()) != null) {
                    // A fresh template copy is taken for each entry, so every value is an
                    // independent model.
                    Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(map.getOf().getType());
                    map.setMap (map.getMap() == null ? new LinkedHashMap<String, Object>() : map.getMap());
                    map.getMap().put(entry.getKey().toString(), parseModel(model, entry.getValue(), transfMap));
                } else if (map.getOf() instanceof SCList ||map.getOf().getType().equals("Array")) {
                    Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(map.getOf().getType());
                    map.setMap (map.getMap() == null ? new LinkedHashMap<String, Object>() : map.getMap());
                    // With no model for the list type, the element type is read one level deeper,
                    // from the list literal's own of.
                    if (model == null)
                        map.getMap().put(entry.getKey().toString(),  parseList(map.getOf().getOf().getType(), entry.getValue(), transfMap));
                    else
                        map.getMap().put(entry.getKey().toString(),  parseList(model, entry.getValue(), transfMap));
                } else if (map.getOf() instanceof SCMap ||map.getOf().getType().equals("Map")) {
                    map.setMap (map.getMap() == null ? new LinkedHashMap<String, Object>() : map.getMap());
                    // The nested map template is deep-cloned for each entry, so entries never
                    // share or modify the element SCMap.
                    map.getMap().put(entry.getKey().toString(),  parseMap(new Cloner().deepClone((SCMap)map.getOf()), entry.getValue(), transfMap));
                } else //sino, simplemente vuelco la informacion.
                {
                    map.setMap ( map.getMap() == null ? new LinkedHashMap<String, Object>() : map.getMap() ); 
                    // Scalar values are converted to the declared element type.
                    map.getMap().put(entry.getKey().toString(), Value.parseValue(entry.getValue(),map.getOf().getType(), null));
                }
            }
            
            //Hago esto incluso si es un mapa vacio (no tiene ninguna entrada) ya que voy a devolver un SCMap no vaci
            if (((AbstractMap) mapReponse).isEmpty() ) 
                map.setMap ( map.getMap() == null ? new LinkedHashMap<String, Object>() : map.getMap() );
        }
            
        // An empty response still leaves a non-null, empty inner map.
        return map;
    }
    /**
     * Sets the attribute's value based on its declared type. A type naming a model is parsed as a
     * nested model. Array types go through parseList and Map types through parseMap. Any other
     * value is assigned as is if it is compatible with the current literal's type, and otherwise
     * an assign or serialization exception is thrown.
     */
    private static void parseModelContent(Attribute attribute, Object jsonResponseValue,LinkedHashMap transfMap) throws MatrException{
        Model internalModel = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(attribute.getType());
         // The copy fetched here is only a presence check; a second copy is the one that gets
         // parsed.
         if (internalModel != null) 
                attribute.setValue(parseModel((Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(attribute.getType()), jsonResponseValue, transfMap));
        else if ((attribute.getLiteral() instanceof SCList) ||attribute.getType().equals("Array"))
                {
                    // A list's element type comes from attribute.getOf(). A model element type
                    // takes the template overload, and anything else takes the scalar overload.
                    Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(attribute.getOf().getType());
                    if (model != null)
                        attribute.setValue(parseList(model,jsonResponseValue,transfMap));
                    else
                        attribute.setValue(parseList(attribute.getOf().getType(),jsonResponseValue,transfMap));
                }
            else if ((attribute.getLiteral() instanceof SCMap) ||attribute.getType().equals("Map"))
            {
                // A Map-typed attribute that still holds SCNull gets a new SCMap carrying the
                // attribute's element type. Otherwise the existing SCMap literal is filled in
                // place.
                if (attribute.getLiteral() instanceof SCNull)
                {
                    SCMap sCMap = new SCMap();
                    sCMap.setOf(attribute.getOf()); //Pass of type type to be evaluated in parseMap() method
                    attribute.setValue(parseMap(sCMap,jsonResponseValue,transfMap));
                }
                else
                    attribute.setValue(parseMap((SCMap)attribute.getLiteral(),jsonResponseValue,transfMap));
            }
            else if (MatrUtils.checkCompatibleType(attribute.getLiteral().getType(), (jsonResponseValue instanceof SCNull)?null:jsonResponseValue  ) )
                {
                    //No hace falta parsear el valor, ya fue parseado por la transformacin definida.
                    attribute.setValue(jsonResponseValue);
                }
            else
                if (jsonResponseValue instanceof SCLiteral)
                    throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.", attribute.getName(), attribute.getType(), ((SCLiteral)jsonResponseValue).getType());
                else
                throw new MatrException.MatrSerializationException("Trying to deserialize '%s' with object of type: '%s'.", attribute.getType(),  MatrUtils.getObjectType(jsonResponseValue));
    }
    
    
    /**
     * Clears cloudId through models, list elements and map values. List elements and map values
     * must be SCLiteral instances.
     */
    public static void removeCloudId(SCLiteral literal ){
        if (literal instanceof SCModelLiteral)
        {
            Model model = ((SCModelLiteral)literal).getValue();
            // Recursion goes on only when a cloudId was set, so nested attributes of a model whose
            // cloudId is already null are not visited. Because the id is cleared before recursing,
            // reaching the same model again stops at this check.
            if (model.cloudId != null){
                model.cloudId = null;
                for (Attribute attribute : model.getAttributes().values()) 
                    removeCloudId(attribute.getLiteral() );
            }
        }
        else if (literal instanceof SCList)
        {
            // The list is cast to SCLiteral elements without a per-element type check.
            for (SCLiteral scLiteral : (List<SCLiteral>) (List) ((SCList)literal).getList()) {
                removeCloudId(scLiteral);
            }
        }
        else if (literal instanceof SCMap)
        {
            Map<String,Object> map = ((SCMap)literal).getMap();
            // Keys are copied into an array first, and a null inner map yields no keys.
            Object[] keys = map == null ? new Object[0] : map.keySet().toArray();
            for (Object key : keys) 
                removeCloudId((SCLiteral)map.get(key) );
            
               
        }
    }
}
