/*
 * Keeps, for each signature name, the list of method arrays registered under it, in registration
 * order and with duplicates kept. Lookup returns that stored list, or null for a name that was
 * never registered.
 */
package com.calsavio.matrrulerunner.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of methods grouped by signature name.
 */

public class BrokerService {

    private Map<String, List<Object[]>> methodMap = new HashMap<>();

    public void registerMethodToSignatureName(Object[] method, String signatureName){

        List<Object[]> list;

        if(methodMap.containsKey(signatureName)){
            list = methodMap.get(signatureName);
        } else {
            list = new ArrayList<>();
        }

        list.add(method);

        methodMap.put(signatureName, list);
    }

    public List<Object[]> methodForSignatureName(String signatureName){
        return methodMap.get(signatureName);
    }
}
