/*
 * A named data source whose attributes are read, typed and written by dotted paths such as
 * "a.b.c". Each intermediate attribute holds an SCModelLiteral whose value is the next Model, and
 * an SCNull ends the walk. Writes through setValueForAttribute run on a new thread and report
 * failures with showReport rather than throwing. Observers are kept per path in modelObservers,
 * filled from instanceObservers by addListenerObservers. notifyObservers signals the changed path
 * and its descendants, then the immediate parent path, then each referencing model with the path
 * prefixed by the reference name.
 */
package com.calsavio.matrrulerunner.model.custom;

import com.calsavio.matrdatasource.ISCDataSource;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.SCReferences;
import com.calsavio.matrrulerunner.model.ISCReference;
import com.calsavio.matrrulerunner.model.core.InstanceObserverInfo;
import com.calsavio.matrrulerunner.model.core.ModelObserver;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCNull;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.MapUtil;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Model implements ISCDataSource, ISCReference {

    private String id;
    private String name;
    private boolean transition;
    /**
     * Keyed by attribute name. The path methods call getAttributes() without a null check, so this
     * must be set before any lookup.
     */
    private LinkedHashMap<String, Attribute> attributes;
    private ArrayList metadata;
    public String deviceId;
    public String cloudId;
    public boolean hasBeenLoadedFromFirebase;

    //Conjunto de obervadores que tiene todo el modelo
    private List<LinkedHashMap<String, InstanceObserverInfo>> instanceObservers = new ArrayList<LinkedHashMap<String, InstanceObserverInfo>>();
    //Listado de observadores de cada atributo, por path
    private LinkedHashMap<String, List<ModelObserver>> modelObservers = new LinkedHashMap<String, List<ModelObserver>>();

    /**
     * Hash codes of models already notified during the current notifyReferences pass; emptied at
     * the end of each pass.
     */
    private List<Integer> registeredModel = new ArrayList<>();
    // LinkedHashMap referencia--modelos, lanzar alerts para modics en cadena
    private LinkedHashMap< String, List<Model> > references = new LinkedHashMap< String, List<Model> >();

    public String getId() { return this.id; }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTransition() { return this.transition; }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    public LinkedHashMap<String, Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(LinkedHashMap<String, Attribute> attributes) {
        this.attributes = attributes;
    }

    public List<LinkedHashMap<String, InstanceObserverInfo>> getInstanceObservers() { return instanceObservers; }

    public void setInstanceObservers(List<LinkedHashMap<String, InstanceObserverInfo>> instanceObservers) {
        this.instanceObservers = instanceObservers;
    }

    public void setMetadata(ArrayList metadata) {
        this.metadata = metadata;
    }

    public ArrayList getMetadata() {
        return this.metadata;
    }

    /**
     * Creates the list on first use, then appends every element of the argument.
     */
    public void addMetadata(ArrayList metadata) {
        if(this.metadata==null) this.metadata = new ArrayList();
        this.metadata.addAll(metadata);
    }

    public LinkedHashMap<String, List<ModelObserver>> getModelObservers()
    {
        return modelObservers;
    }

    public LinkedHashMap<String, List<Model>> getReferences() {
        return references;
    }

    /**
     * True on an equals match. Otherwise it needs equal names, equal attribute counts and, for
     * each key, Attribute.isEqualTo against the attribute under the same key in sc. Exceptions are
     * rethrown unchanged.
     */
    public boolean isEqualTo(Model sc) throws MatrException
    {
        try
        {
            if (this.equals(sc)) return true;

            if (!this.name.equals(sc.getName())) return false;

            if (this.attributes.size() != sc.attributes.size()) return false;

            for (String nameAttribute : this.attributes.keySet())
            {
                if (!this.attributes.get(nameAttribute).isEqualTo(sc.attributes.get(nameAttribute))) return false;
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }

        return true;
    }

    /**
     * Returns the first path segment, e.g. "address.street" gives "address"; a path without dots
     * comes back whole.
     */
    public String getNameAttributeInModel(String path) {
        return path.split("\\.")[0];
    }

    /**
     * For "a.b.c" it resolves a, then b, and returns c from the model that b holds. If an
     * intermediate value is SCNull, that intermediate attribute is returned instead of the leaf; a
     * single missing name returns null.
     */
    public Attribute getAttribute(String path)
    {
        SCLiteral simpleLiteral;

        String[] descompose = path.split("\\.");

        if (descompose.length==1)
        {
            if(getAttributes().containsKey(path))
                return getAttributes().get(path);
            else
                return null;
        }

        Model currModel = this;

        for (int i=0; i<=descompose.length-2; i++)
        {
            Attribute attribute = currModel.getAttribute(descompose[i]);
            try {
                simpleLiteral = attribute.getLiteral().getSimpleLiteral();
            } catch (MatrException.MatrVariableException e) {
                e.printStackTrace();
                simpleLiteral = null;
            }
            if (simpleLiteral instanceof SCNull)
            {
                return attribute;
            }
            else
            {
                // The intermediate value is taken as an SCModelLiteral, whose value is the nested
                // Model used for the next segment.
                currModel = ((SCModelLiteral)simpleLiteral).getValue();
            }
        }

        return currModel.getAttribute(descompose[descompose.length-1]);
    }

    /**
     * Walks the path the same way as getAttribute but returns literals: the leaf's simple literal,
     * null for a missing single name, or the SCNull found at an intermediate segment.
     */
    @Override
    public ISCDataSourceObject getValueForAttribute(String path)
    {
        SCLiteral simpleLiteral;

        String[] descompose = path.split("\\.");

        if (descompose.length==1)
        {
            if(getAttributes().containsKey(path))
            {
                Attribute attr = getAttributes().get(path);

                try {
                    simpleLiteral = attr.getLiteral().getSimpleLiteral();
                } catch (MatrException.MatrVariableException e) {
                    e.printStackTrace();
                    simpleLiteral = null;
                }
                return (SCSimpleLiteral)simpleLiteral;
            }
            else
                return null;
        }

        Model currModel = this;

        for (int i=0; i<=descompose.length-2; i++)
        {
            simpleLiteral = (SCLiteral)currModel.getValueForAttribute(descompose[i]);
            if (simpleLiteral instanceof SCNull)
            {
                return (SCNull)simpleLiteral;
            }
            else
            {
                currModel = ((SCModelLiteral)simpleLiteral).getValue();
            }
        }

        return currModel.getValueForAttribute(descompose[descompose.length-1]);
    }

    /**
     * Copies each attribute value of sc onto the attribute of the same name. Each copy runs
     * asynchronously, so the values may not be applied yet when this returns.
     */
    public void updateWithModel(Model sc)
    {
        for (Map.Entry<String, Attribute> entry : sc.attributes.entrySet()) {
            this.setValueForAttribute(entry.getValue().getName(), entry.getValue().getValue());
        }
    }

    /**
     * Returns at once; the assignment happens on a new thread, so callers cannot count on the
     * value being set on return. Errors are shown through showReport, not thrown, and an unknown
     * single name is ignored.
     */
    @Override
    public void setValueForAttribute(final String attributeName, final Object value)
    {
        // Inside the anonymous Runnable, this would refer to the Runnable, so the model is
        // captured here for the path walk.
        final Model context = this;
        Thread t = new Thread(new Runnable(){
            public void run() {
                String[] descompose = attributeName.split("\\.");

                if (descompose.length==1)
                {
                    if(getAttributes().containsKey(attributeName))
                    {
                        Attribute attr = getAttributes().get(attributeName);
                        try {
                            attr.setValue(value);
                        } catch (Exception exception) {
                            if(exception instanceof MatrException) ((MatrException) exception).showReport();
                            else {
                                (new MatrException("Unexpected internal exception in '%s'. Details: '%s'.","Update Model",exception.getMessage())).showReport();
                            }
                        }
                    }
                }
                else {
                    Model currModel = context;
                    try {
                        for (int i=0; i<=descompose.length-2; i++)
                        {
                            SCLiteral simpleLiteral = ((SCLiteral)currModel.getValueForAttribute(descompose[i]));
                            if(simpleLiteral instanceof SCNull)
                            {
                                // Writing beneath a null intermediate is reported as a
                                // MatrNullException.
                                throw new MatrException.MatrNullException("Error when trying to access a null reference in attribute name '%s'.", descompose[i]);
                            }
                            currModel = ((SCModelLiteral)simpleLiteral).getValue();
                        }
                        // The leaf is set by a recursive call, which starts a further thread.
                        currModel.setValueForAttribute(descompose[descompose.length-1], value);
                    } catch (Exception exception) {
                        if(exception instanceof MatrException) ((MatrException) exception).showReport();
                        else {
                            (new MatrException("Unexpected internal exception in '%s'. Details: '%s'.","Update Model",exception.getMessage())).showReport();
                        }
                    }
                }
            }
        });
        t.start();
    }

    @Override
    public String getDataSourceName(){
        return this.name;
    }

    @Override
    public boolean hasValueForAttribute(String attributeName) {
        if(getAttributes().containsKey(attributeName))
        {
            return true;
        }
        return false;
    }

    @Override
    public String getTypeForAttribute(String path)
    {
        try {
            // Splitting with a limit of 2 keeps the rest of the path intact, e.g. "a.b.c" becomes
            // "a" and "b.c".
            String[] descompose = path.split("\\.",2);
            String modelAttribute = descompose[0];
            if (descompose.length>0 && getAttributes().containsKey(modelAttribute))
            {
                Attribute attr = getAttributes().get(modelAttribute);
                if(attr != null) {

                    if (descompose.length==1) return attr.getOfType();

                    SCLiteral literal = Value.parseValue(attr.getValue(), attr.getType(), attr.getOf());
                    if (literal instanceof SCModelLiteral) {
                        // Nested types are resolved on the repository's template for the literal's
                        // type, not on this instance's nested value.
                        Model modelNext = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(literal.getType());
                        return modelNext.getTypeForAttribute(descompose[1]);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        // Reached for a missing key, a value that is not a model literal, or any exception.
        return null;
    }

    @Override
    public boolean hasAttributeInPath(String path) {
        try {
            String[] descompose = path.split("\\.",2);
            String modelAttribute = descompose[0];
            if (descompose.length>0 && getAttributes().containsKey(modelAttribute))
            {
                Attribute attr = getAttributes().get(modelAttribute);
                if(attr != null) {

                    // A one-segment path only needs the key to exist. Deeper paths continue in the
                    // template model, as in getTypeForAttribute, and any exception or non-model
                    // value gives false.
                    if (descompose.length==1) return true;

                    SCLiteral literal = Value.parseValue(attr.getValue(), attr.getType(), attr.getOf());
                    if (literal instanceof SCModelLiteral) {
                        Model modelNext = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplate(literal.getType());
                        return modelNext.hasAttributeInPath(descompose[1]);
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Turns every path entry of every instance observer map into a ModelObserver bound to this
     * model, and registers it through addObserverInOrder.
     */
    @Override
    public void addListenerObservers() {
        if(this.instanceObservers.size()>0) {
            for(LinkedHashMap<String, InstanceObserverInfo> item: this.instanceObservers){
                for(String path:item.keySet()){
                    this.addObserverInOrder( item.get(path).createModelObserverWithObservedModel(this), path );
                }
            }
        }
    }

    /*
    Agrega el modelObserver en el mapa según el path al cual asociamos el observador.
    Un path nuevo se inserta detrás de las keys con igual o mayor número de niveles.
     */
    public void addObserverInOrder(ModelObserver modelObserver, String path) {
        List<ModelObserver> observers= this.modelObservers.get(path);
        if(observers==null) observers = new ArrayList<ModelObserver>();

        // indexOf uses equals, so an observer already on this path is not added twice.
        int index = observers.indexOf(modelObserver);
        if(index < 0) observers.add(modelObserver);

        // For a known path, put only replaces the value and keeps its position in the
        // LinkedHashMap.
        if(this.modelObservers.containsKey(path)){
            this.modelObservers.put(path, observers);
        } else {
            // Counts the existing keys with at least as many segments as the new path; e.g. keys
            // "a", "a.b" and "c.d.e" with new path "x.y" give 2, which MapUtil.put takes as the
            // position.
            int numberPoint=0;
            String[] arrayAttributes = path.split("\\.");
            for(String item: this.modelObservers.keySet()){
                String[] arrayKey = item.split("\\.");
                if(arrayKey.length>=arrayAttributes.length) numberPoint++;
            }
            MapUtil.put(this.modelObservers, numberPoint, path, observers);
        }
    }

    /**
     * Exceptions from any observer propagate and skip the remaining steps.
     */
    public void notifyObservers(String attributePath) throws MatrException {
        //notificamos hijos
        this.notifyChildAttributes(attributePath);

        //notificamos padres
        this.notifyRootAttributes(attributePath);

        //notificamos a referencias
        this.notifyReferences(attributePath);
    }

    /**
     * Notifica todos los atributos que cuelgan de este variable en el tree con su path
     *
     * @param attributePath
     */
    private void notifyChildAttributes(String attributePath) throws MatrException {
        List<ModelObserver> childObservers;

        for(String key: this.modelObservers.keySet()){
            // A key matches when it equals the path or starts with the path followed by a dot;
            // e.g. for "a" the keys "a" and "a.b" match but "ab" does not.
            if(this.attributeInChild(key, attributePath)){
                childObservers = this.modelObservers.get(key);
                if(childObservers!=null)
                    if(childObservers.size()>0){
                        // Each observer receives this model, not the changed path.
                        for(ModelObserver childObserver: childObservers) childObserver.notifyModel(this);
                    }
            }
        }
    }

    /**
     * Necesitamos notificar al variable padre
     * Si no tenemos porqué hacer nada.
     *
     * @param attributePath
     */
    private void notifyRootAttributes(String attributePath) throws MatrException {
        List<ModelObserver> rootObservers;

        if(attributePath.contains(".")){ //tengo que subir el tree
            // Only the immediate parent is signalled, e.g. "a.b.c" notifies "a.b" but not "a"; a
            // single-segment path has no parent step.
            String partialPath = attributePath.substring(0, attributePath.lastIndexOf('.'));
            rootObservers = this.modelObservers.get(partialPath);
            if(rootObservers!=null)
                if(rootObservers.size()>0) {
                    for(ModelObserver rootObserver: rootObservers) rootObserver.notifyModel(this);
                }
        }
    }

    /**
     * Controlamos los modelos ya notificados para evitar stack de referencias ciclicas
     *
     * @param attributePath
     */
    private void notifyReferences(String attributePath) throws MatrException {

        if(this.references!=null){
            if(this.references.size()>0){
                //array de registrados para evitar overflow
                //lanzar evento a todos los modelos de referencia
                for (Map.Entry<String, List<Model>> entries : this.references.entrySet()) {
                    for (Model currentModel: entries.getValue()) {
                        // This check stops loops. If A and B reference each other, A notifies B
                        // and B notifies A. The nested A pass then skips B, because B's hash code
                        // is already in A's list.
                        if(!this.registeredModel.contains(currentModel.hashCode())){
                            this.registeredModel.add(currentModel.hashCode());
                            // The reference name prefixes the path, e.g. reference "owner" and
                            // path "name" give "owner.name" in the referencing model.
                            currentModel.notifyObservers(entries.getKey()+"."+attributePath);
                        }
                    }
                }
            }
        }
        // Cleared after every pass, including nested passes that referencing models start back
        // into this one.
        this.registeredModel.clear();
    }

    /**
     * Averigua si el concepto que nos pasan es contenido del modelOwner
     * Se utiliza para ver a quién avisamos guardado en el LinkedHashMap de los
     * modelObservers.
     *
     * @param linkedHashKey
     * @param attributePath
     * @return
     */
    private boolean attributeInChild(String linkedHashKey, String attributePath) {

        // E.g. key "a.b" with path "a" is true because index 1 of the key is a dot. Key "ab" is
        // false, and any key shorter than the path is false.
        if(attributePath.equals(linkedHashKey)) return true;
        if(attributePath.length() < linkedHashKey.length()){
            if(linkedHashKey.charAt(attributePath.length())!='.') return false;
            else return true;
        } else { return false; }
    }

    public String getMetadataFullPath(String folder, String metadataKey) {
        // Drops the first two characters of folder and turns each "--" in the key into a slash,
        // e.g. "./data" and "img--a.png" give "data/img/a.png". A folder shorter than two
        // characters makes substring throw.
        folder = folder.substring(2);
        metadataKey = metadataKey.replace("--","/");
        return folder+"/"+metadataKey;
    }

    /**
     * Registramos las referencias
     * @param reference
     * @param model
     */
    @Override
    public void addReference(String reference, Model model) {
        // The entry goes into references, which notifyReferences walks when an attribute changes.
        SCReferences.getInstance().addReference(this.references, reference, model);
    }

    /**
     * Desregistramos las referencias
     * @param reference
     * @param model
     */
    @Override
    public void removeReference(String reference, Model model) {
        // Removal from this model's references map is handed to the SCReferences singleton.
        SCReferences.getInstance().removeReference(this.references, reference, model);
    }

}
