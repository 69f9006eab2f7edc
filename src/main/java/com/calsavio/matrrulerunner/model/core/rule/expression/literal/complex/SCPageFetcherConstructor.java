/*
 * Builds a PageFetcher literal from two required arguments: a Filter literal and a strictly
 * positive Integer page size. Arguments are checked and evaluated through the inherited helpers
 * before the size limit is applied.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFilterLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCPageFetcherLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;

public class SCPageFetcherConstructor extends SCInstanceConstructor {

    public static final String pageSize = "pageSize";
    public static final String filter = "filter";

    @Override
    public SCLiteral evaluate() throws MatrException {

        evaluateNumberOfParams(new ArrayList(Arrays.asList( pageSize, filter)));

        // Only Integer is accepted here. A Double page size such as 10.0 fails the type check,
        // unlike the Date() fields, which also take Doubles.
        ArrayList numericTypes = new ArrayList(Arrays.asList(LiteralType.Integer.toString()));
        ArrayList stringTypes = new ArrayList(Arrays.asList(LiteralType.Filter.toString()));

        SCSimpleLiteral pageSizeLiteral = evaluateParamName(pageSize,false,false,numericTypes);
        SCSimpleLiteral filterLiteral = evaluateParamName(filter,false,false,stringTypes);

        SCInteger pageSizeF = (SCInteger)pageSizeLiteral;
        int pageSizeI = pageSizeF.getNumber();
        // A size of 0 or -5 throws WrongPageSizeError, and a size of 25 builds the fetcher.
        if (pageSizeI <= 0) {
            throw new MatrException.WrongPageSizeError("'pageSize' cannot be negative or zero value.");
        }

        return new SCPageFetcherLiteral((SCFilterLiteral) filterLiteral, pageSizeI);

    }


    @Override
    protected String getConstructorName() {
        return "PageFetcher()";
    }

}
