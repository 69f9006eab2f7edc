/*
 * Static helpers that copy an untyped map into an insertion-ordered LinkedHashMap and insert an
 * entry at a chosen position.
 */
package com.calsavio.matrutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class MapUtil {

    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, Object> getMap(Object obj) {
        // Stays null for any obj that is not a Map, including null; keys are cast to String, not
        // checked.
        LinkedHashMap<String, Object> mapResult = null;

        if (obj instanceof Map) {
            mapResult = new LinkedHashMap();

            for (Map.Entry<String, Object> en : ((Map<String, Object>) obj).entrySet()) {
                mapResult.put(en.getKey(), en.getValue());
            }
        }

        return mapResult;
    }

    /**
     * Places key at position index in three steps: it collects the entries from index onward, adds
     * key, then removes and re-adds each collected entry so it moves behind key. For example,
     * {a,b,c} with index 1 and key x gives {a,x,b,c}. An index past the end just appends key.
     */
    public static <K, V> void put(LinkedHashMap<K, V> linkedMap, int index, K key, V value) {
        //OBTENGO LOS ELEMENTOS DE LA LISTA DE ACUERD AL INDEX EN ADELANTE
        List<Map.Entry<K, V>> next = new ArrayList();

        int iIndex = 0;

        for (Map.Entry<K, V> en : linkedMap.entrySet()) {
            if (iIndex++ >= index) {
                next.add(en);
            }
        }
        //AGREGO LO NUEVO
        linkedMap.put(key, value);
        //AGREGO LOS POSTERIROES
        for (int i = 0; i < next.size(); i++) {
            Map.Entry<K, V> en = next.get(i);
            linkedMap.remove(en.getKey());
            linkedMap.put(en.getKey(), en.getValue());
        }
    }
}
