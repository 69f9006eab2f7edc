/*
 * Builds a Filter literal from one required modelName argument, and fails unless the data-source
 * repository knows a model with that name. The repository is used only to check that the model
 * exists. The resulting literal keeps just the name string, not the model copy it looked up.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.complex;

import com.calsavio.matrdatasource.SCDataSourceRepository;
import com.calsavio.matrrulerunner.model.core.rule.expression.SCExpression;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.SCLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCFilterLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCSimpleLiteral;
import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString;
import com.calsavio.matrrulerunner.model.custom.Model;
import com.calsavio.matrutil.Enums.LiteralType;
import com.calsavio.matrutil.MatrException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class SCFilterConstructor extends SCInstanceConstructor {

    public static final String  modelName = "modelName";

    private LinkedHashMap<String,SCExpression> params;

    /**
     * The String type check in evaluateParamName, together with its rejection of Null, makes the
     * cast to SCString hold. An unknown model name raises MatrModelNotFoundException instead of
     * returning a literal.
     */
    @Override
    public SCLiteral evaluate() throws MatrException {

        evaluateNumberOfParams(new ArrayList(Arrays.asList(modelName)));
        SCSimpleLiteral modelNameLiteral = this.evaluateParamName(modelName,false,false,new ArrayList(Arrays.asList(LiteralType.String.toString())));
        // This local variable hides the static constant of the same name. From here on, modelName
        // means the evaluated argument value, not the key "modelName".
        String modelName = ((SCString)modelNameLiteral).getString();
        Model model = (Model) SCDataSourceRepository.getInstance().getDataSourceTemplateCopy(modelName);
        if (model != null){
            return new SCFilterLiteral(modelName);
        }
        throw new MatrException.MatrModelNotFoundException("Model '%s' not found.",modelName);
    }



    @Override
    protected String getConstructorName() {
        return "Filter()";
    }

    public LinkedHashMap<String, SCExpression> getParams() {
        return params;
    }
}
