/*
 * Builds a list of query filters against one named data-source model, acting as a literal whose
 * methods can be called by name from rules. The comparison methods (equalTo, lessThan and the
 * rest) check the attribute and value against a template copy of the model taken from
 * SCDataSourceRepository, then append a filter or update an existing one. Limit and ordering
 * filters are checked separately and are always appended. The filters list keeps call order, while
 * the per-comparison maps give each attribute at most one filter of each comparison kind.
 * Evaluating the literal returns a deep copy, so later changes to the copy leave this instance
 * untouched.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.custom.Attribute;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;
import com.calsavio.matrutil.StringUtil;
import com.rits.cloning.Cloner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class SCFilterLiteral extends SCSimpleCallableLiteral
{
    /**
     * Name used to fetch the model template for every attribute check; equality and isNull depend
     * only on this field.
     */
    public String modelName;

    /**
     * Filters in the order they were first added; updating an existing comparison filter keeps its
     * original position.
     */
    private ArrayList<SCFilter> filters;

    public ArrayList<SCFilter> getFilters()
    {
        return this.filters;
    }

    //keyed by attribute name, so a repeated filter on the same attribute only updates its value
    private Map<String, SCFilterEqualTo> filtersEqualMap;
    private Map<String, SCFilterLessThan> filtersLessMap;
    private Map<String, SCFilterLessThanOrEqual> filtersLessEqualMap;
    private Map<String, SCFilterGreaterThan> filtersGreatMap;
    private Map<String, SCFilterGreaterThanOrEqual> filtersGreatEqualMap;

    private boolean didChange = false;
    public boolean isDidChange()
    {
        return didChange;
    }

    public void setDidChange(boolean didChange)
    {
        this.didChange = didChange;
    }

    /**
     * Both constructors create the same empty collections and register the callable methods; this
     * one also binds the model the filters apply to.
     */
    public SCFilterLiteral(String theModelName)
    {
        this.modelName = theModelName;
        this.filters = new ArrayList<SCFilter>();

        this.filtersEqualMap = new LinkedHashMap<String, SCFilterEqualTo>();
        this.filtersLessMap = new LinkedHashMap<String, SCFilterLessThan>();
        this.filtersLessEqualMap = new LinkedHashMap<String, SCFilterLessThanOrEqual>();
        this.filtersGreatMap = new LinkedHashMap<String, SCFilterGreaterThan>();
        this.filtersGreatEqualMap = new LinkedHashMap<String, SCFilterGreaterThanOrEqual>();

        this.registerMethods();
    }

    /**
     * Leaves modelName null, so isNull reports true until a name is assigned.
     */
    public SCFilterLiteral()
    {
        this.filters = new ArrayList<SCFilter>();

        this.filtersEqualMap = new LinkedHashMap<String, SCFilterEqualTo>();
        this.filtersLessMap = new LinkedHashMap<String, SCFilterLessThan>();
        this.filtersLessEqualMap = new LinkedHashMap<String, SCFilterLessThanOrEqual>();
        this.filtersGreatMap = new LinkedHashMap<String, SCFilterGreaterThan>();
        this.filtersGreatEqualMap = new LinkedHashMap<String, SCFilterGreaterThanOrEqual>();

        this.registerMethods();
    }

    @Override
    public String getType()
    {
        return Enums.LiteralType.Filter.toString();
    }

    /**
     * Each entry is the method name, the argument classes, one flag per argument and, for
     * isEqualTo only, a list of type names; each entry is registered under its own method name.
     */
    public void registerMethods()
    {
        Class[] SCIntArgList = new Class[] { SCInteger.class };
        Class[] objectArgList = new Class[] { Object.class };
        Class[] SCStringArgList = new Class[] { SCString.class };
        Class[] SCStringObjectArgList = new Class[] { SCString.class, Object.class };
        String[] typeNameArgList = new String[] { getType() };

        //registering new method callback called 'equalTo', array list below is argument signature for a call
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.equalTo.toString(), SCStringObjectArgList, new boolean[] { false, false }}, Enums.FilterMethods.equalTo.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.greaterThanOrEqual.toString(), SCStringObjectArgList, new boolean[] { false, false }}, Enums.FilterMethods.greaterThanOrEqual.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.lessThanOrEqual.toString(), SCStringObjectArgList, new boolean[] { false, false }}, Enums.FilterMethods.lessThanOrEqual.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.greaterThan.toString(), SCStringObjectArgList, new boolean[] { false, false }}, Enums.FilterMethods.greaterThan.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.lessThan.toString(), SCStringObjectArgList, new boolean[] { false, false }}, Enums.FilterMethods.lessThan.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.limit.toString(), SCIntArgList, new boolean[] { false }}, Enums.FilterMethods.limit.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.ascendingOrderBy.toString(), SCStringArgList, new boolean[] { false }}, Enums.FilterMethods.ascendingOrderBy.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.FilterMethods.descendingOrderBy.toString(), SCStringArgList, new boolean[] { false }}, Enums.FilterMethods.descendingOrderBy.toString());
        this.registerMethodToSignatureName(new Object[]{Enums.CallMethod.isEqualTo.toString(), objectArgList, new boolean[] { true }, typeNameArgList}, Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * Order filters pass the raw argument to checkFilterOrderType, which checks its type itself;
     * the value filters cast the first argument to SCString and check the attribute together with
     * the value.
     */
    private boolean validateFilters(Object firstValue, Object secondValue, SCFilter.FilterType type) throws MatrException
    {
        if(type == SCFilter.FilterType.ascendingOrderBy || type == SCFilter.FilterType.descendingOrderBy)
        {
            return checkFilterOrderType(firstValue, type);
        }
        else
        {
            return checkFilterValueType(((SCString) firstValue).getString(), secondValue, type);
        }
    }

    /**
     * Every check either returns true or throws, so the filter is stored only when no exception
     * was raised.
     */
    public void equalTo(SCString attributeName, Object value) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, value, SCFilter.FilterType.equalTo);
        if (isValid)
        {
            setEqualTo(attributeName.getString(), value);
        }
    }

    /**
     * Skips validation entirely, so callers that use it directly must already know the attribute
     * and value match the model.
     */
    public void setEqualTo(String attributeNameString, Object value)
    {
        SCFilterEqualTo filter = this.filtersEqualMap.get(attributeNameString);
        if(null == filter)
        {
            filter = new SCFilterEqualTo();
            filter.attributeName = attributeNameString;
            filter.value = value;
            this.filters.add(filter);
            this.filtersEqualMap.put(attributeNameString, filter);
        }
        else
        {
            filter.value = value;
        }
    }

    /**
     * Uses the same pattern as equalTo with its own map: greaterThanOrEqual("age", 10) followed by
     * greaterThanOrEqual("age", 20) leaves a single filter holding 20 at the first call's index,
     * while a lessThan("age", …) on the same attribute is kept as a separate filter.
     */
    public void greaterThanOrEqual(SCString attributeName, Object value) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, value, SCFilter.FilterType.greaterThanOrEqual);
        if (isValid)
        {
            SCFilterGreaterThanOrEqual filter = this.filtersGreatEqualMap.get(attributeName.getString());
            if(null == filter)
            {
                filter = new SCFilterGreaterThanOrEqual();
                filter.attributeName = attributeName.getString();
                filter.value = value;
                this.filters.add(filter);
                this.filtersGreatEqualMap.put(attributeName.getString(), filter);
            }
            else
            {
                filter.value = value;
            }
        }
    }

    public void lessThanOrEqual(SCString attributeName, Object value) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, value, SCFilter.FilterType.lessThanOrEqual);
        if (isValid)
        {
            SCFilterLessThanOrEqual filter = this.filtersLessEqualMap.get(attributeName.getString());
            if (null == filter)
            {
                filter = new SCFilterLessThanOrEqual();
                filter.attributeName = attributeName.getString();
                filter.value = value;
                this.filters.add(filter);
                this.filtersLessEqualMap.put(attributeName.getString(), filter);
            }
            else
            {
                filter.value = value;
            }
        }
    }

    public void greaterThan(SCString attributeName, Object value) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, value, SCFilter.FilterType.greaterThan);
        if (isValid)
        {
            SCFilterGreaterThan filter = this.filtersGreatMap.get(attributeName.getString());
            if (null == filter)
            {
                filter = new SCFilterGreaterThan();
                filter.attributeName = attributeName.getString();
                filter.value = value;
                this.filters.add(filter);
                this.filtersGreatMap.put(attributeName.getString(), filter);
            }
            else
            {
                filter.value = value;
            }
        }
    }

    public void lessThan(SCString attributeName, Object value) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, value, SCFilter.FilterType.lessThan);
        if (isValid)
        {
            SCFilterLessThan filter = this.filtersLessMap.get(attributeName.getString());
            if (null == filter)
            {
                filter = new SCFilterLessThan();
                filter.attributeName = attributeName.getString();
                filter.value = value;
                this.filters.add(filter);
                this.filtersLessMap.put(attributeName.getString(), filter);
            }
            else
            {
                filter.value = value;
            }
        }
    }

    /**
     * Limits are not keyed, so each successful call appends a further limit filter; the value is
     * read before it is checked, so an invalid limit throws and nothing is added.
     */
    public void limit(SCInteger limit) throws MatrException
    {
        SCFilterLimit filter = new SCFilterLimit();
        filter.limit = limit.getNumber();
        boolean isValid = checkFilterLimitType(filter);
        if(isValid)
        {
            this.filters.add(filter);
        }
    }

    /**
     * Ordering filters have no map either, so ordering twice by the same attribute appends two
     * entries, which are applied in list order.
     */
    public void ascendingOrderBy(SCString attributeName) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, null, SCFilter.FilterType.ascendingOrderBy);
        if(isValid)
        {
            SCFilterAscendingOrderBy filter = new SCFilterAscendingOrderBy();
            filter.attributeName = attributeName.getString();
            this.filters.add(filter);
        }
    }

    public void descendingOrderBy(SCString attributeName) throws MatrException
    {
        boolean isValid = validateFilters(attributeName, null, SCFilter.FilterType.descendingOrderBy);
        if(isValid)
        {
            SCFilterDescendingOrderBy filter = new SCFilterDescendingOrderBy();
            filter.attributeName = attributeName.getString();
            this.filters.add(filter);
        }
    }

    /**
     * Checks run in a fixed order: the attribute must exist, the value must not be a collection,
     * the value's type must match the attribute's type, and a model value must already have a
     * cloudId.
     */
    public boolean checkFilterValueType(String attributeName, Object value, SCFilter.FilterType type) throws MatrException
    {
        // Looks the model up on every call rather than caching it, so each filter is validated
        // against the repository's current template.
        Model model = (Model)SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(this.modelName);
        Attribute attribute = (Attribute) model.getAttributes().get(attributeName);
        if(null == attribute)
        {
            throw new MatrException.MatrAttributeNotFoundException("Attribute '%s' not found in model '%s'.", attributeName, this.modelName);
        }
        // This check has to come before the cast below, which would otherwise receive a
        // collection.
        if(value instanceof SCCollection)
        {
            throw new MatrException.MatrUnsupportedCollectionInCloudFilterError("Collections are not supported as '%s' argument.",Enums.CloudPersistence.filter.toString());
        }
        SCSimpleLiteral valueLiteral = (SCSimpleLiteral)value;
        //check if value is the same attribute type as model
        if(!attribute.getType().equals(valueLiteral.getType()))
        {
            // The argument position is reported as the second because the attribute name is the
            // first argument of the calling method.
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(2), valueLiteral.getType(), attribute.getType(), type.toString());
        }

        // A model-typed value can only be filtered once it has been stored in the cloud; a local
        // model with a null cloudId is rejected.
        if(value instanceof SCModelLiteral && ((SCModelLiteral) value).getValue().cloudId == null)
        {
            throw new MatrException.MatrCloudOperationError("Error when trying to '%s' a not cloud model value.", Enums.CloudPersistence.getWithFilter.toString());
        }

        return true;
    }

    /**
     * The argument must be an SCString that names an existing attribute of the model; there is no
     * value to check.
     */
    public boolean checkFilterOrderType(Object attributeName, SCFilter.FilterType type) throws MatrException
    {
        SCSimpleLiteral attribute = (SCSimpleLiteral) attributeName;
        if(!(attributeName instanceof SCString))
        {
            throw new MatrException.MatrWrongTypeOfArgumentsException("Wrong '%s' argument type. Found '%s', required: '%s' in call of method '%s'.", MatrUtils.ordinal(1), attribute.getType(), Enums.LiteralType.String.toString(), type.toString());
        }
        Model model = (Model)SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(this.modelName);
        Attribute attr = (Attribute) model.getAttributes().get(((SCString)attributeName).getString());
        if(null == attr)
        {
            throw new MatrException.MatrAttributeNotFoundException("Attribute '%s' not found in model '%s'.", ((SCString)attributeName).getString(), this.modelName);
        }

        return true;
    }

    /**
     * Accepts only strictly positive limits: 1 passes, while 0 and -5 throw
     * MatrOutOfBoundCloudFilterError.
     */
    public boolean checkFilterLimitType(SCFilterLimit filter) throws MatrException.MatrOutOfBoundCloudFilterError
    {
        if(filter.limit <= 0)
        {
            throw new MatrException.MatrOutOfBoundCloudFilterError("Limit cannot be negative or zero value.");
        }

        return true;
    }

    /**
     * Casts the argument to SCSimpleLiteral and reports that literal's own null state.
     */
    public boolean checkIfNull(Object nullValueLiteral) throws MatrException.MatrNullException
    {
        SCSimpleLiteral nullLiteral = (SCSimpleLiteral)nullValueLiteral;
        if (nullLiteral.isNull())
        {
            return true;
        }
        return false;
    }

	/**
	 * Returns a deep clone with its own filters list and maps, so adding filters to the result
	 * does not change this literal.
	 */
	@Override
	public SCLiteral evaluate() throws MatrException
    {
        return new Cloner().deepClone(this);
	}

	/**
	 * Null when no model name is set or the name is empty, regardless of how many filters exist.
	 */
	@Override
	public boolean isNull()
    {
        return StringUtil.isNullOrEmpty(this.modelName);
	}

	@Override
	public boolean asBoolean()
    {
		return super.asBoolean();
	}

	/**
	 * Two filter literals count as equal when their model names match, whatever their filters;
	 * every other type gives false.
	 */
	@Override
	public SCBoolean isEqualTo(Object rightHandSide) throws MatrException
    {
        if(rightHandSide instanceof SCFilterLiteral)
        {
            SCFilterLiteral rightFilter = (SCFilterLiteral) rightHandSide;
            if(this.modelName.equals(rightFilter.modelName))
            {
                return new SCBoolean(true);
            }
            else return new SCBoolean(false);
        }
        else
        {
            return new SCBoolean(false);
        }
    }

	/**
	 * Unlike isEqualTo, this relies on hashCode, not on the model name.
	 */
	@Override
	public boolean compareTo(SCSimpleLiteral rightHandSide) {

    	return (rightHandSide instanceof SCFilterLiteral) && this.hashCode() == rightHandSide.hashCode();
    }
}
