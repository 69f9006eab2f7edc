/*
 * Implemented by UI nodes that pass themselves to the matching validator method.
 */
package com.calsavio.matrui.validators;

import com.calsavio.matrutil.MatrException;

public interface ISCUIValidate {
	
	public void validate (ISCUIValidator validator) throws MatrException;
}
