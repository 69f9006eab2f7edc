/*
 * Evaluates each keyed expression into a map literal, keeping the key order, and works out a
 * single element type for it. Null values are stored but play no part in the type. The first
 * non-Null type sets the element type, and later values must be compatible with it, or a
 * MatrCallableMethodException is thrown. The last compatible type whose name does not contain
 * "Any" is what the map reports through setOf.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCMap;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.MatrException;
import com.calsavio.matrutil.MatrUtils;

import java.util.LinkedHashMap;

public class SCMapConstructor extends SCComplexLiteral {

    LinkedHashMap<String,SCExpression> params;

    @Override
    public SCLiteral evaluate() throws MatrException {
        LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
        SCLiteral ofLiteral = null;
        String ofType = null;

        // params must be set before evaluate is called. An empty map yields an SCMap whose element
        // type is null.
        for (String key : this.params.keySet()) {
            SCExpression exp = this.params.get(key);
            exp.scope = this.scope;
            SCLiteral expLiteral = exp.evaluate();
            SCLiteral literal = expLiteral.getSimpleLiteral();
            String type = literal.getType();
            if (ofType != null){
                if (!type.equals(LiteralType.Null.toString())){
                    if (!MatrUtils.isCompatibleType(ofType,type)){
                        throw new MatrException.MatrCallableMethodException("Type mismatch adding an element value of different type in a collection.");
                    } else {
                        // Values typed Integer, Null, Integer end with ofType Integer, since the
                        // Null is skipped. A compatible type containing "Any" leaves the earlier
                        // element type in place.
                        if (!type.contains("Any")){
                            ofType = type;
                            ofLiteral = literal;
                        }
                    }
                }
            } else {
                if (!type.equals(LiteralType.Null.toString())){
                    ofType = type;
                    ofLiteral = literal;
                }
            }
            map.put(key,literal);
        }

        SCMap mapLiteral = new SCMap(map);
        mapLiteral.setOf(ofLiteral);
        return mapLiteral;

    }

    public LinkedHashMap<String, SCExpression> getParams() {
        return params;
    }

    public void setParams(LinkedHashMap<String, SCExpression> params) {
        this.params = params;
    }

}
