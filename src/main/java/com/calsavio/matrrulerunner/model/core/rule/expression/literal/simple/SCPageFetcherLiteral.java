/*
 * Splits a list of model objects into fixed-size, 1-based pages for rule scripts. pages and
 * collectionSize are registered as script methods along with isEqualTo. getNextPage and
 * getPreviousPage move a current-page cursor and return a slice of the list. The list is assigned
 * from outside this class, and the filter literal decides whether the fetcher counts as null.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrutil.Enums;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.List;

public class SCPageFetcherLiteral extends SCSimpleCallableLiteral {

    /**
     * Page last returned by getPage; it starts at 0, before the first page.
     */
    int currentPage;

    /**
     * Items to page over. pages and collectionSize treat null as zero, but getPage needs it
     * non-null.
     */
    List modelList;
    public int pageSize;
    public SCFilterLiteral filterLiteral;

    @Override
    public String getType() {
        return Enums.LiteralType.PageFetcher.toString();
    }

    public SCPageFetcherLiteral()
    {
        registerMethods();
    }
    public SCPageFetcherLiteral(SCFilterLiteral filterLiteral, int pageSize) {
        this.pageSize = pageSize;
        this.filterLiteral = filterLiteral;
        registerMethods();
    }

    public SCFilterLiteral getFilterLiteral() {
        return filterLiteral;
    }

    public void registerMethods() {

        Object[] objs = new Object[2];
        objs[0] = Enums.PageFetcher.pages.toString();
        Class[] classes = new Class[]{};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.PageFetcher.pages.toString());
        objs = new Object[2];
        objs[0] = Enums.PageFetcher.collectionSize.toString();
        classes = new Class[]{};
        objs[1] = classes;
        registerMethodToSignatureName(objs, Enums.PageFetcher.collectionSize.toString());
        // isEqualTo gets a four-slot signature whose flag array and type array mark its single
        // Object parameter with this literal's PageFetcher type.
        objs = new Object[4];
        objs[0] = Enums.CallMethod.isEqualTo.toString();
        classes = new Class[]{Object.class};
        objs[1] = classes;
        boolean[] templates = new boolean[]{true};
        objs[2] = templates;
        String[] types = new String[]{getType()};
        objs[3] = types;
        registerMethodToSignatureName(objs, Enums.CallMethod.isEqualTo.toString());
    }

    /**
     * Past the last page it asks for the page just beyond the end, which is empty. With 10 items
     * and pageSize 4 there are 3 pages, so from page 3 the request is page 4, starting at index
     * 12; it returns nothing and leaves currentPage at 4.
     */
    public List getNextPage() {
        int nextpage = currentPage + 1;
        if (nextpage > pages().getNumber().intValue()) {
            return getPage(pages().getNumber().intValue() + 1);
        } else {
            return getPage(nextpage);
        }
    }

    /**
     * From page 1 this asks for page 0, whose start index is negative, so it returns an empty list
     * and sets currentPage to 0.
     */
    public List getPreviousPage() {
        int prevpage = currentPage - 1;
        if (prevpage < 0) {
            return new ArrayList();
        } else {
            return getPage(prevpage);
        }
    }

    /**
     * Page n covers indices (n-1)*pageSize up to n*pageSize, clipped to the list size, so page 3
     * of 10 items at pageSize 4 is indices 8 and 9. The result is a subList view backed by
     * modelList, and currentPage is updated even when the page is empty.
     */
    private List getPage(int page) {
        List list = new ArrayList();
        int limit = pageSize;
        int startindex = (page - 1) * limit;
        int endIndex = startindex + limit;
        if (startindex >= 0 && startindex < modelList.size()) {
            if (endIndex > modelList.size()) {
                endIndex = modelList.size();
            }
            list = modelList.subList(startindex, endIndex);
        }
        currentPage = page;
        return list;
    }

    public SCInteger pages() {
        if (modelList == null) {
            return new SCInteger(Integer.valueOf(0));
        }
        // Rounds up so a partial last page counts: 10 / 4.0 = 2.5 gives 3.
        return new SCInteger(Double.valueOf(Math.ceil(modelList.size() / (float) pageSize)));
    }

    public SCInteger collectionSize() {
        if (modelList == null) {
            return new SCInteger(Integer.valueOf(0));
        }
        return new SCInteger(Integer.valueOf(modelList.size()));
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), other.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), other.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), other.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral other) throws MatrException.MatrOperationException {
        throw new MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), other.getType());
    }

    @Override
    public boolean isNull() {
        // Needs a filter literal, which the no-argument constructor leaves null.
        return getFilterLiteral().isNull();
    }

    @Override
    public boolean asBoolean() {
        return super.asBoolean();
    }


    @Override
    public SCBoolean isEqualTo(Object object) throws MatrException {

        if(object instanceof SCPageFetcherLiteral)
        {
            SCPageFetcherLiteral literal = (SCPageFetcherLiteral) object;
            if(currentPage==literal.currentPage && pageSize==literal.pageSize && filterLiteral.modelName.equals(literal.filterLiteral.modelName))
            {
                return new SCBoolean(Boolean.valueOf(true));
            }
        }
        return new SCBoolean(Boolean.valueOf(false));
    }

    @Override
    public boolean compareTo(SCSimpleLiteral literal) {

        if(literal instanceof SCPageFetcherLiteral)
        {
            if(hashCode()==literal.hashCode())
                return true;
        }
        return false;
    }
}
