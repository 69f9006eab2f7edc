/*
 * Wraps a Java list so rule scripts can treat it as an array value, with an optional element-type
 * literal, a set of selected positions and a change flag. The constructors register each
 * script-callable method by name and signature, after which calls reach the public methods. Most
 * mutators reset didChange, change the backing list in place, set didChange when something changed
 * and call notifyReferences. A null backing list stands for a null array: size reports 0, and add,
 * append and unshift replace it with an empty list before writing. Copying methods differ in
 * depth: evaluate copies references, while clone and concat deep-clone this list's elements.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.ISCDataSourceListCollection;
import com.calsavio.matrdatasource.ISCDataSourceObject;
import com.calsavio.matrdatasource.SCDataSourceTypes;
import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrrulerunner.ModelHelper;
import com.calsavio.matrrulerunner.SCRuleRunnerRepository;
import com.calsavio.matrrulerunner.model.ISCAssignable;
import com.calsavio.matrrulerunner.model.ISCCallable;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Value;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SCList extends SCCollection implements ISCDataSourceListCollection,
        ISCCallable, ISCAssignable, SCIItemDataSourceObject {


    /**
     * Null means the array value itself is null (see isNull), which is different from an empty
     * list.
     */
    private List<Object> list = null;
    /**
     * Positions chosen through setSelected or setSelectedIndexes; checkIndexSelection trims
     * entries that fall past the end after removals.
     */
    private List<Integer> selectedIndexes;
    /**
     * Set by the mutating methods; most of them reset it to false first, so it reflects only the
     * latest call.
     */
    private boolean didChange;
    /**
     * Element-type literal; getType and the SCNull stamping in get and add read their type from
     * it.
     */
    private SCLiteral of;

    /**
     * Wraps the given list directly rather than copying it, so later changes to that list show
     * through this literal.
     */
    public SCList(List<Object> list) {
        this.list = list;
        registerMethods();
    }

    public SCList() {
        registerMethods();
    }

    @Override
    public SCLiteral getOf() {
        return this.of;
    }

    /**
     * Besides storing the literal, this adds its type to the parent's generic list and registers
     * the literal with the parent; a null argument only clears the field.
     */
    @Override
    public void setOf(SCLiteral of) {
        this.of = of;
        if (of != null) {
            super.getOfGeneric().add(of.getType());
            super.addOfGeneric(of);
        }
    }

    /**
     * Returns a new SCList over a new ArrayList that holds the same element references, so
     * structural changes to the result leave this list alone, but the elements themselves are
     * shared. A null list stays null.
     */
    @Override
    public SCLiteral evaluate() throws MatrException {
        SCList list = new SCList();
        list.setList(this.getList() != null ? new ArrayList<Object>(this.getList()) : null);
        if(this.getOf() != null) {
            list.setOf(this.getOf());
        }
        return list;
    }

    /**
     * Each entry is an array of name, argument classes and, for methods that take arguments, a
     * boolean per argument, keyed by the same name. Because this runs from the constructors, the
     * getType passed for isEqualTo is read before setOf can run, so it is Array<Any> at that
     * point.
     */
    public void registerMethods() {
        Class[] integerArguments = new Class[1];
        integerArguments[0] = SCInteger.class;
        Class[] functionArguments = new Class[1];
        functionArguments[0] = SCFunctionReference.class;


        Class[] objectArguments = new Class[1];
        objectArguments[0] = Object.class;

        Class[] functionAndObjectArguments = new Class[2];
        functionAndObjectArguments[0] = SCFunctionReference.class;
        functionAndObjectArguments[1] = Object.class;

        Class[] noArguments = new Class[0];

        Class[] intAndObjectArguments = new Class[2];
        intAndObjectArguments[0] = SCInteger.class;
        intAndObjectArguments[1] = Object.class;

        Class[] twoIntegerArguments = new Class[2];
        twoIntegerArguments[0] = SCInteger.class;
        twoIntegerArguments[1] = SCInteger.class;

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.get.toString(), integerArguments, new boolean[]{false}},
                Enums.CallMethod.get.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.add.toString(), objectArguments, new boolean[]{true}},
                Enums.CallMethod.add.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.set.toString(), intAndObjectArguments, new boolean[]{false, true}},
                Enums.CallMethod.set.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.size.toString(), noArguments},
                Enums.CallMethod.size.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.remove.toString(), integerArguments, new boolean[]{false}},
                Enums.CallMethod.remove.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.subarrayBetweenIndexes.toString(), twoIntegerArguments, new boolean[]{false, false}},
                Enums.CallMethod.subarrayBetweenIndexes.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.selected.toString(), noArguments},
                Enums.CallMethod.selected.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.setSelected.toString(), objectArguments, new boolean[]{false}},
                Enums.CallMethod.setSelected.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.indexOf.toString(), objectArguments, new boolean[]{true}},
                Enums.CallMethod.indexOf.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.push.toString(), objectArguments, new boolean[]{true}},
                Enums.CallMethod.push.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.pop.toString(), noArguments},
                Enums.CallMethod.pop.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.unshift.toString(), objectArguments, new boolean[]{true}},
                Enums.CallMethod.unshift.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.shift.toString(), noArguments},
                Enums.CallMethod.shift.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.concat.toString(), objectArguments, new boolean[]{false}},
                Enums.CallMethod.concat.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.append.toString(), objectArguments, new boolean[]{false}},
                Enums.CallMethod.append.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.map.toString(), functionArguments, new boolean[]{false}},
                Enums.CallMethod.map.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.reduce.toString(), functionAndObjectArguments, new boolean[]{false,false}},
                Enums.CallMethod.reduce.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.sort.toString(), noArguments},
                Enums.CallMethod.sort.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.reverse.toString(), noArguments},
                Enums.CallMethod.reverse.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.removeAll.toString(), noArguments},
                Enums.CallMethod.removeAll.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.clone.toString(), noArguments},
                Enums.CallMethod.clone.toString());

        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), objectArguments, new boolean[]{true}, new String[]{this.getType()}},
                Enums.CallMethod.isEqualTo.toString());
    }

    //region Methods
    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    /**
     * Bounds are checked against size(), so a null list (size 0) rejects every index. Elements are
     * cast to SCLiteral, so the list is expected to hold literals only.
     */
    public Object get(SCInteger index) throws MatrException.MatrCallableMethodException {
        if (index == null || index.getNumber() < 0 || index.getNumber() >= this.size().getNumber()) {
            throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                    "Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.size().getNumber().toString());
        }
        Object value = this.list.get(index.getNumber());
        Value.setOfEmptyValue(this.getOf(), (SCLiteral) value);
        // A stored null literal is stamped with the list's element type, when it has one, on every
        // read.
        if (value instanceof SCNull && this.getOf() != null) {
            ((SCNull) value).setLiteralType(this.getOf().getType());
        }
        return value;
    }

    /**
     * A null list is first replaced by an empty one, so add on a null array yields a one-element
     * array.
     */
    public void add(Object object) throws MatrException {

        if(this.isNull()) {
            this.list = new ArrayList<Object>();
        }
        // Any incoming null is replaced by a fresh SCNull typed with the list's element type, if
        // any, so the caller's object is never the one stored.
        if (object instanceof SCNull) {
            SCNull n = new SCNull();
            object = n;
            n.setLiteralType(this.getOf() != null ? this.getOf().getType() : null);
        }
        // A model literal whose value is null is stored as an SCNull typed with that model's type
        // instead of the model literal itself.
        if(object instanceof SCModelLiteral) {
            SCModelLiteral modelLiteral = (SCModelLiteral)object;
            if(modelLiteral.getValue() == null) {
                SCNull n = new SCNull();
                object = n;
                n.setLiteralType(modelLiteral.getType());
            }
        }
        this.list.add(object);
        this.didChange = true;
        this.notifyReferences();
    }

    /**
     * Only an SCList argument adds anything; its elements are added by reference, e.g. [1] append
     * [2,3] gives [1,2,3]. Any other argument leaves the elements unchanged and didChange false,
     * though a null list still becomes empty.
     */
    public void append(Object object) throws MatrException {
        this.didChange = false;
        if(this.isNull()) {
            this.list = new ArrayList<Object>();
        }
        if((object instanceof SCList)) {
            this.list.addAll(((SCList)object).list);
            this.didChange = true;
            this.notifyReferences();
        }
    }

    /**
     * The object is stored as given, without the SCNull replacement that add performs. The range
     * check runs before get, so an invalid index throws here.
     */
    public void set(SCInteger index, Object object) throws MatrException {
        this.didChange = false;
        if (index == null || index.getNumber() < 0 || index.getNumber() >= this.size().getNumber()) {
            throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                    "Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.size().getNumber().toString());
        }
        SCSimpleLiteral simpleLiteral = (SCSimpleLiteral) this.get(index);
        this.list.set(index.getNumber(), object);
        this.didChange = true;
        this.notifyReferences();
    }

    /**
     * A new SCInteger is built on each call; a null list counts as 0 elements.
     */
    public SCInteger size() {
        if(this.isNull()) {
            return new SCInteger(0);
        }
        return new SCInteger(this.list.size());
    }

    public void remove(SCInteger index) throws MatrException {
        this.didChange = false;
        if (index == null || index.getNumber() < 0 || index.getNumber() >= this.size().getNumber()) {
            throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                    "Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.size().getNumber().toString());
        }

        // intValue() makes Java pick List.remove(int), which removes by position; passing the
        // Integer would pick remove(Object) and search for an equal element instead.
        this.list.remove(index.getNumber().intValue());
        this.didChange = true;
        this.notifyReferences();
        // Indexes are not renumbered after the removal; only selected positions now at or past the
        // end are dropped.
        this.checkIndexSelection();
    }

    /**
     * Returns a fresh list of SCInteger positions, empty when nothing was ever selected, so
     * changing the result does not touch the selection.
     */
    public SCList selected() {
        List<Object> selectedList = new ArrayList<Object>();

        if(this.selectedIndexes != null) {
            for (int i : this.selectedIndexes) {
                selectedList.add(new SCInteger(i));
            }
            return new SCList(selectedList);
        }
        return new SCList(new ArrayList<Object>());
    }

    /**
     * Validation runs before anything is stored, so an out-of-range entry throws and leaves the
     * old selection in place. Non-integer entries are skipped, and a non-list argument replaces
     * the selection with an empty one.
     */
    public void setSelected(Object object) throws MatrException.MatrCallableMethodException {
        List<Integer> selectedList = new ArrayList<Integer>();

        if(object != null && object instanceof SCList) {
            this.validateIndexSelection(object);
            for(int i = 0; i < ((SCList)object).size().getNumber(); i++) {
                SCLiteral literal = (SCLiteral) ((SCList)object).get(new SCInteger(i));
                if(literal instanceof SCInteger) {
                    selectedList.add(((SCInteger) literal).getNumber());
                }
            }
        }
        this.selectedIndexes = selectedList;
    }

    /**
     * Only SCInteger entries are checked; each must satisfy 0 <= value < size(), e.g. with 3
     * elements, 3 fails while 2 passes.
     */
    private void validateIndexSelection(Object object) throws MatrException.MatrCallableMethodException {
        for(int i = 0; i < ((SCList)object).size().getNumber(); i++) {
            SCLiteral literal = (SCLiteral) ((SCList)object).get(new SCInteger(i));
            if(literal instanceof SCInteger) {
                if (literal == null || ((SCInteger)literal).getNumber().intValue() < 0 || ((SCInteger)literal).getNumber().intValue() >= this.size().getNumber()) {
                    throw new MatrException.MatrCallableMethodException("Error trying to set selected indexes with an out of bound index. " +
                            "Index value: '%s', collection size: '%s'.", ((SCInteger)literal).getNumber().toString(), this.size().getNumber().toString());
                }
            }
        }
    }

    /**
     * Returns the first position whose element compareTo accepts, or -1 when none does or the list
     * is null. Both the elements and the argument are cast to SCSimpleLiteral.
     */
    public SCInteger indexOf(Object object) {
        if(!this.isNull()) {
            for (int i = 0; i < this.list.size(); i++) {
                SCSimpleLiteral literal = (SCSimpleLiteral) this.list.get(i);
                if (literal.compareTo((SCSimpleLiteral)object)) {
                    return new SCInteger(i);
                }
            }
        }
        return new SCInteger(-1);
    }

    /**
     * Returns the size after adding, e.g. pushing onto a 2-element list returns 3.
     */
    public SCInteger push(Object object) throws MatrException {
        this.add(object);
        return new SCInteger(this.list.size());
    }

    /**
     * A null list returns null without error, while an empty list throws; otherwise the last
     * element is removed and returned.
     */
    public Object pop() throws MatrException {
        this.didChange = false;
        if (!this.isNull() && this.list.size() > 0) {
            this.didChange = true;
            Object value = this.list.remove(this.list.size() - 1);
            this.checkIndexSelection();
            this.notifyReferences();
            return value;
        } else if(!this.isNull() && this.list.size() == 0) {
            throw new MatrException.MatrCallableMethodException("Error trying to execute '%s' method on " +
                    "empty collection.", Enums.CallMethod.pop.toString());
        }
        return null;
    }

    /**
     * Inserts at position 0 and returns the new size. Unlike add, the object is stored as given,
     * with no SCNull replacement.
     */
    public SCInteger unshift(Object object) throws MatrException {
        this.didChange = false;

        if(this.isNull()) {
            this.list = new ArrayList<Object>();
        }
        this.list.add(0, object);
        this.didChange = true;
        this.notifyReferences();
        return new SCInteger(this.list.size());
    }

    /**
     * Same null and empty handling as pop, but removes the first element, so every remaining
     * element moves down by one while selected indexes keep their values.
     */
    public Object shift() throws MatrException {
        this.didChange = false;
        if (!this.isNull() && this.list.size() > 0) {
            this.didChange = true;
            Object value = this.list.remove(0);
            this.checkIndexSelection();
            this.notifyReferences();
            return value;
        } else if(!this.isNull() && this.list.size() == 0) {
            throw new MatrException.MatrCallableMethodException("Error trying to execute '%s' method on " +
                    "empty collection.",Enums.CallMethod.shift.toString());
        }
        return null;
    }

    private void checkIndexSelection() {
        if(this.selectedIndexes != null) {
            // Drop selected indexes that no longer fall inside the list
            Iterator<Integer> iterator = this.selectedIndexes.iterator();
            while (iterator.hasNext()) {
                Integer index = iterator.next();
                if(index >= this.list.size()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Builds a new list from a deep clone of this list's elements followed by the other list's
     * elements as they are, not cloned; this list is not changed. A non-list argument yields an
     * empty SCList, and no element type is set on the result.
     */
    public Object concat(Object object) {
        this.didChange = false;
        List<Object> copiedList = new ArrayList<Object>();
        if (object instanceof SCList) {
            SCList copiedObject = (SCList) object;
            Cloner cloner=new Cloner();
            copiedList = this.isNull() ? new ArrayList<Object>() : cloner.deepClone(this.list);
            copiedList.addAll(copiedObject.list);
        }
        return new SCList(copiedList);
    }

    /**
     * Both bounds may equal size, e.g. on 5 elements start 1 and end 5 gives positions 1 to 4. The
     * result wraps List.subList, a view backed by this list, and start greater than end makes
     * subList throw IllegalArgumentException.
     */
    public Object subarrayBetweenIndexes(SCInteger start, SCInteger end) throws MatrException.MatrCallableMethodException {
        this.didChange = false;
        if(this.size().getNumber() < start.getNumber() || start.getNumber() < 0) {
            throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                    "Index value: '%s', collection size: '%s'.", start.getNumber().toString(), this.size().getNumber().toString());
        }

        if(this.size().getNumber() < end.getNumber() || end.getNumber() < 0) {
            throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                    "Index value: '%s', collection size: '%s'.", end.getNumber().toString(), this.size().getNumber().toString());
        }
        return new SCList(this.getList().subList(start.getNumber(), end.getNumber()));
    }


    /**
     * The module is looked up by name in the repository and the named function is called with each
     * element as its only argument. A result that is SCNull keeps the original element in its
     * place.
     */
    public Object map(SCFunctionReference functionReference) throws MatrException {
        this.didChange = false;

        SCModuleLiteral module = (SCModuleLiteral) SCRuleRunnerRepository.getInstance().getModules().get(functionReference.getModuleName());

        List<Object> modifiedResultList = new ArrayList<Object>();
        for (Object value : this.getList()) {
            Object[] arguments = new Object[]{value};

            Object literal = module.invokeFunctionCallSignature(functionReference.getFunctionName(), arguments);
            if(literal instanceof SCNull) {
                literal = arguments[0];
            }

            modifiedResultList.add(literal);
        }
        SCList currentCallableMethodList = new SCList(modifiedResultList);
        // The result's element type comes from the first mapped value's simple literal, or SCNull
        // when the list is empty.
        currentCallableMethodList.setOf(modifiedResultList.size() > 0 ? ((SCLiteral)modifiedResultList.get(0)).getSimpleLiteral() : new SCNull());
        return currentCallableMethodList;
    }


    /**
     * The accumulator starts as the given object and each call receives (element, accumulator),
     * e.g. a summing function over [1,2,3] from 0 gives 1, 3, then 6. On an empty list the
     * starting object is returned unchanged.
     */
    public Object reduce(SCFunctionReference functionReference, Object object) throws MatrException {
        this.didChange = false;

        SCLiteral literal = (SCSimpleLiteral) object;

        SCModuleLiteral module = (SCModuleLiteral) SCRuleRunnerRepository.getInstance().getModules().get(functionReference.getModuleName());
        for (Object value : this.getList()) {
            Object[] arguments = new Object[]{value, literal};

            literal = module.invokeFunctionCallSignature(functionReference.getFunctionName(), arguments);

        }
        return literal;
    }

    public void sort() throws MatrException.MatrNullException {
        this.didChange = false;

        // A deep-cloned snapshot taken before sorting is compared afterwards to decide whether the
        // order changed.
        Cloner cloner=new Cloner();
        List<Object> currentList = cloner.deepClone(this.list);
        SCList currentCallableMethodList = new SCList(currentList);

        if(!this.isNull() && this.list.size() > 0) {
            // Collections.sort is stable, so elements the comparator ranks equal keep their order;
            // elements that implement Comparator go first, ordered by the first one's own compare.
            Collections.sort(this.list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof Comparator && o2 instanceof Comparator) {
                        return ((Comparator) o1).compare(o1, o2);
                    } else if (o1 instanceof Comparator && !(o2 instanceof Comparator)) {
                        return -1;
                    } else if (!(o1 instanceof Comparator) && o2 instanceof Comparator) {
                        return 1;
                    }
                    return 0;
                }
            });
            // Uses compareTo, which matches on hash codes, so didChange follows whatever hashCode
            // the two lists report.
            if (!currentCallableMethodList.compareTo(this)) {
                this.didChange = true;
            }
        }
    }

    /**
     * Sorts this list in place by the string form of the attribute named by filter, and only when
     * both elements are model literals holding that key; every other pair counts as equal. Strings
     * compare lexicographically, so "10" sorts before "9".
     */
    public Object sortBy(SCString filter) throws MatrException {

        this.didChange = false;

        Cloner cloner=new Cloner();
        List<Object> currentList = cloner.deepClone(this.list);
        SCList currentCallableMethodList = new SCList(currentList);

        SCList list = new SCList();
        if(!this.isNull() && this.list.size() > 0) {
            Collections.sort(this.list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof SCModelLiteral && o2 instanceof SCModelLiteral) {
                        if (((SCModelLiteral) o1).getValue().getAttributes().containsKey(filter) &&
                                ((SCModelLiteral) o2).getValue().getAttributes().containsKey(filter)) {
                            return ((SCModelLiteral) o1).getValue().getAttributes().get(filter).toString().compareTo(
                                    ((SCModelLiteral) o2).getValue().getAttributes().get(filter).toString());
                        }
                    }
                    return 0;
                }
            });
            // The returned SCList shares this list's backing list rather than copying it. For a
            // null or empty list, the returned one is instead a new SCList with a null list.
            list = new SCList(this.list);
            if(!currentCallableMethodList.compareTo(list)) {
                this.didChange = true;
                this.notifyReferences();
            }
        }
        list.setOf(this.getOf());
        return list;
    }

    /**
     * Reverses in place; didChange is set only when the deep-cloned snapshot differs afterwards,
     * so a list that reads the same both ways, or one with a single element, reports no change.
     */
    public void reverse() throws MatrException {
        this.didChange = false;
        Cloner cloner=new Cloner();
        List<Object> currentList = cloner.deepClone(this.list);
        SCList currentCallableMethodList = new SCList(currentList);

        if(!this.isNull()) {
            Collections.reverse(this.list);
        }

        if(!this.isNull() &&  !currentCallableMethodList.compareTo(this)) {
            this.didChange = true;
            this.notifyReferences();
        }
    }

    /**
     * An already empty or null list leaves didChange false and sends no notification; otherwise
     * both the elements and any selection are cleared.
     */
    public void removeAll() throws MatrException {
        this.didChange = false;

        if(!this.isNull() && this.list.size() > 0) {
            this.list.clear();
            if(this.selectedIndexes != null) {
                this.selectedIndexes.clear();
            }
            this.didChange = true;
            this.notifyReferences();
        }
    }

    /**
     * The element list is deep-cloned, but the element type in of is not carried over to the copy,
     * and the selection and didChange are left behind too.
     */
    @Override
    public SCLiteral clone() {
        Cloner cloner=new Cloner();
        List<Object> currentList = cloner.deepClone(this.list);
        SCList cloned = new SCList(currentList);
        ModelHelper.removeCloudId(cloned);
        return cloned;
    }

    //endregion

    //region Getters and Setters
    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    /**
     * Writes straight to the list, with no null-list handling, didChange update or notification.
     */
    @Override
    public void addObject(ISCDataSourceObject object) {
        this.list.add(object);
    }

    /**
     * List.remove(Object) drops only the first element equal to the argument.
     */
    @Override
    public void removeObject(ISCDataSourceObject object) {
        if(this.list.contains(object)) {
            this.list.remove(object);
        }
    }

    /**
     * An out-of-range index does not reach the caller as an error; the exception is built, caught
     * and printed, and the list stays unchanged.
     */
    @Override
    public void setObjectAtIndex(int index, ISCDataSourceObject object) {
        if(index >= 0 && index < this.size().getNumber()) {
            this.list.set(index, object);
        } else {
            try {
                throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                        "Index value: '%s', collection size: '%s'.", new Integer(index).toString(), this.size().getNumber().toString());
            } catch (MatrException.MatrCallableMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Out-of-range positions print a stack trace and return null; in-range elements are cast to
     * ISCDataSourceObject.
     */
    @Override
    public ISCDataSourceObject getObjectAtIndex(int index) {
        if(index >= 0 && index < this.list.size()) {
            return (ISCDataSourceObject) this.list.get(index);
        } else {
            try {
                throw new MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. " +
                        "Index value: '%s', collection size: '%s'.", new Integer(index).toString(), this.size().getNumber().toString());
            } catch (MatrException.MatrCallableMethodException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int numberOfObject() {
        return this.list != null ? this.list.size() : 0;
    }

    @Override
    public void setSelectedIndexes(List<Integer> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
    }

    /**
     * Anything other than an SCList throws a type-mismatch error. Otherwise this literal takes the
     * other list's backing list by reference, so later changes through either literal are seen by
     * both; of and the selection are kept.
     */
    @Override
    public SCLiteral assignLiteral(SCLiteral literal) throws MatrException {
        if (!(literal instanceof SCList)) {
            throw new MatrException.MatrAssignAttributeException("Type mismatch in variable '%s' of type '%s', when assigning value of type '%s'.",
                    Enums.LiteralType.Array.toString(), this.getType(), literal.getType());
        }

        this.setList(((SCList)literal).getList());

        return this;
    }

    /**
     * Gives Array<T>, where T is the element literal's own getType, or Array<Any> when no element
     * type is set.
     */
    @Override
    public String getType() {
        if(this.of != null) {
            return "Array<" + this.of.getType() + ">";
        }
        return "Array<" + "Any" + ">";
    }

    /**
     * Recurses through nested collections and ends in Any, e.g. a list whose element literal is a
     * list of integers gives Array<Array<Any>>; null or non-collection input gives Any.
     */
    @Override
    public String getTypeGeneric(SCLiteral literal) {
        if(literal instanceof SCCollection) {
            return "Array<" + this.getTypeGeneric(((SCCollection) literal).getOf()) + ">";
        }
        return "Any";
    }

    @Override
    public boolean isNull() {
        return this.list == null;
    }

    /**
     * A null list is false; any non-null list, empty or not, is true.
     */
    @Override
    public boolean asBoolean() {
        if(this.isNull()) {
            return false;
        }
        return this.list.isEmpty() || this.list.size() > 0;
    }

    /**
     * Two empty lists are equal, and a null list counts as empty here since size gives 0.
     * Otherwise sizes must match and each pair must satisfy the element's own isEqualTo; a null
     * element on either side makes the result false, as does a non-list argument.
     */
    @Override
    public SCBoolean isEqualTo(Object object) throws MatrException {

        if (object instanceof SCList) {
            SCList otherList = (SCList) object;
            if (this.size().getNumber() == 0 && otherList.size().getNumber() == 0) {
                return new SCBoolean(true);
            }
            if (this.size().getNumber().intValue() != otherList.size().getNumber().intValue()) {
                return new SCBoolean(false);
            }

            for (int i = 0; i < this.size().getNumber(); i++) {
                SCSimpleLiteral leftObject = (SCSimpleLiteral) this.get(new SCInteger(i));
                SCSimpleLiteral rightObject = (SCSimpleLiteral) otherList.get(new SCInteger(i));

                if(leftObject != null && rightObject != null) {
                    if(!leftObject.isEqualTo(rightObject).asBoolean()) {
                        return new SCBoolean(false);
                    }
                } else {
                    return new SCBoolean(false);
                }
            }

            return new SCBoolean(true);
        }
        return new SCBoolean(false);
    }

    /**
     * Equality here is decided by hash codes alone, not by walking the elements as isEqualTo does.
     */
    @Override
    public boolean compareTo(SCSimpleLiteral other) {
        if (!(other instanceof SCList)) {
            return false;
        }
        return this.hashCode() == ((SCList)other).hashCode();
    }

    /**
     * Arrays have no ordering, so this and the three methods after it always throw with the
     * operator symbol and both type names.
     */
    @Override
    public boolean compareGreaterThan(SCSimpleLiteral simpleLiteral) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">", this.getType(), simpleLiteral.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral simpleLiteral) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<", this.getType(), simpleLiteral.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral simpleLiteral) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                ">=", this.getType(), simpleLiteral.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral simpleLiteral) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.",
                "<=", this.getType(), simpleLiteral.getType());
    }
    @Override
    public SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {
        return SCDataSourceTypes.DSBasicTypes.DS_TYPE_NONBASIC;
    }

    @Override
    public String getTypeRoot() {
        return "Array";
    }

//endregion
}
