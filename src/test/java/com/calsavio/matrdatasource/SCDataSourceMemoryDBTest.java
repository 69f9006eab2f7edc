/*
 * Exercises SCDataSourceMemoryDB with a map-backed ISCDataSource. A template registered by name is
 * handed out as an independent copy that gets its own listener observers. Data sources registered
 * per layout and type can be read singly or as the layout's ordered map. Cleaning the repository
 * drops the layout entries, while a map already returned keeps its contents.
 */
package com.calsavio.matrdatasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCDataSourceMemoryDBTest {

    /** A data source holding its attribute values in a map; counts addListenerObservers calls. */
    static class MapDataSource implements ISCDataSource {
        /**
         * Attribute values keyed by name; the copy test relies on each instance having its own
         * map.
         */
        final Map<String, Object> values = new HashMap<>();
        /**
         * Counts addListenerObservers calls, so the test can tell whether observers were wired on
         * the copy, the template or both.
         */
        int observersAdded;

        public String getDataSourceName() { return "Person"; }
        /**
         * Always null: these tests read values through the values map, not through data source
         * objects.
         */
        public ISCDataSourceObject getValueForAttribute(String attributeName) { return null; }
        public boolean hasAttributeInPath(String attributePath) { return values.containsKey(attributePath); }
        public boolean hasValueForAttribute(String attributeName) { return values.get(attributeName) != null; }
        public void setValueForAttribute(String attributeName, Object value) { values.put(attributeName, value); }
        public String getTypeForAttribute(String attributeName) { return "String"; }
        public void addListenerObservers() { observersAdded++; }
    }

    @Test
    public void templateCopyIsDeepAndGetsItsOwnObservers() {
        SCDataSourceMemoryDB db = new SCDataSourceMemoryDB();
        MapDataSource template = new MapDataSource();
        template.setValueForAttribute("name", "Ann");
        db.addDataSourceTemplate("Person", template);

        // The cast holds because the copy keeps the template's runtime class.
        MapDataSource copy = (MapDataSource) db.getDataSourceTemplateCopy("Person");
        copy.setValueForAttribute("name", "Bob");

        // The copy must be a distinct object, and its name change must not reach the template,
        // which shows the attribute map is not shared.
        assertNotSame(template, copy);
        assertEquals("Ann", template.values.get("name"));
        // Exactly one observer registration on the copy and none on the template.
        assertEquals(1, copy.observersAdded);
        assertEquals(0, template.observersAdded);
        // An unregistered template name gives null rather than throwing.
        assertNull(db.getDataSourceTemplateCopy("Unknown"));
    }

    @Test
    public void layoutKeepsEarlierTypesAndCleaningKeepsHandedOutMaps() {
        SCDataSourceMemoryDB db = new SCDataSourceMemoryDB();
        MapDataSource list = new MapDataSource();
        MapDataSource map = new MapDataSource();
        db.addDataSourceForLayout("layout1", "LIST", list);
        // A second type for the same layout adds to the layout's entries instead of replacing the
        // first.
        db.addDataSourceForLayout("layout1", "MAP", map);

        LinkedHashMap<String, ISCDataSource> forLayout = db.getDataSourceForLayout("layout1");
        assertSame(list, db.getDataSourceForLayoutAndType("layout1", "LIST"));
        assertSame(map, db.getDataSourceForLayoutAndType("layout1", "MAP"));

        // After cleaning, the layout lookup is null, yet the map fetched earlier still holds both
        // entries: cleaning does not empty maps already handed to callers.
        db.cleanDataSourceRepository();
        assertNull(db.getDataSourceForLayout("layout1"));
        assertEquals(2, forLayout.size());
    }
}
