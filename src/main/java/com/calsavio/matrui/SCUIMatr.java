package com.calsavio.matrui;

import com.calsavio.matrui.views.SCUIElementVM;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SCUIMatr {

    /**
     * Busca los elementos con el identificador <strong>identifier</strong>, que puede ser de una vista independiente,
     * de un grupo o de un modelo, y el contenedor con ese identificador. El cambio de estilo aún no se aplica.
     *
     * @param styles     Estilos que se aplicaran al elemento
     * @param identifier Identificador que puede ser el identificador de la vista, grupo o modelo
     */
    public void changeStyleToElementForIdentifier(LinkedHashMap<String, String> styles, String identifier) throws NoSuchMethodException, NoSuchFieldException, IllegalAccessException, InvocationTargetException {

        // Lookup order is element id, then group, then model attribute; see
        // getElementsWithIdentifier.
        List<SCUIElementVM> viewList = getElementsWithIdentifier(identifier);

        //todo cambiar estilo


        //buscar tambien si es un contenedor
        SCUIRepository.getInstance().getUiData().containerWithId(identifier);


    }

    /**
     * Devuelve los estilos de elemento a partir de su identificador <strong>identifier</strong>.
     * Por ahora el mapa devuelto siempre está vacío.
     *
     * @param identifier Identificador el elemento
     * @return Estilos del elemento
     */
    public LinkedHashMap getStyleOfElementWithIdentifier(String identifier) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        LinkedHashMap stylesMap = new LinkedHashMap();

        List<SCUIElementVM> listElements = getElementsWithIdentifier(identifier);
        // An empty result leaves the map empty.
        if (listElements.size() != 0) {
            SCUIElementVM elementVM = listElements.get(0);
        }

        SCUIRepository.getInstance().getUiData().containerWithId(identifier);

        return stylesMap;
    }


    /**
     * Devuelve una lista de elementos con el identificador <code>identifier</code> que puede ser el identificador del modelo, del elemento o del grupo
     *
     * @param identifier Identificador del elemento, grupo o modelo
     * @return Lista de elementos que coincide con el identificador pasado por parametro
     */
    private List<SCUIElementVM> getElementsWithIdentifier(String identifier) {
        List<SCUIElementVM> listElements = new ArrayList<>();

        // The first match wins: a single element by id stops the search before groups and model
        // attributes are checked.
        SCUIElementVM elementVM = SCUIRepository.getInstance().getUiData().elementWithId(identifier);

        if (elementVM != null) {
            listElements.add(elementVM);
            return listElements;
        }
        listElements = SCUIRepository.getInstance().getUiData().elementsInGroup(identifier);

        // An empty group result falls through to the model-attribute lookup, whose list is
        // returned even if empty.
        if (listElements.size() != 0) return listElements;

        return SCUIRepository.getInstance().getUiData().elementsInModelAttribute(identifier);
    }

}
