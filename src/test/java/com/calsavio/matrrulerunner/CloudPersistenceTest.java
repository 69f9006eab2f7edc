/*
 * Tests the cloudPersistence and cloudPrivatePersistence brokers of the rule engine against a
 * Firebase database. Each test configures Firebase, loads an app of rules on the Person model,
 * sets the device id where it matters and runs the rules in order. It checks globals after each
 * rule. Rules share the globals and the stored data, so later rules read what earlier ones saved.
 * FirebaseApps are deleted before and after each test so the next configureFirebase can initialize
 * the default app again.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.provider.Settings;

import com.calsavio.matrutil.MatrException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudPersistenceTest {

    /**
     * Counts configureFirebase calls so each call gets a database URL that no earlier call in this
     * class used, e.g. rules-1 then rules-2. This keeps one test's data out of the next.
     */
    private static int databases = 0;

    /** The host app's Firebase configuration, with a database of its own for each test. */
    private static void configureFirebase() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key")
                .setDatabaseUrl("https://rules-" + (++databases) + ".firebaseio.com").build());
    }

    /**
     * Sets the Android id that private data is kept under. As privateDataPagedPerDevice shows,
     * data saved under one id is not returned under another.
     */
    private static void setDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /**
     * Builds a broker call that saves a new Person with the given name and age in the given
     * namespace.
     */
    private static String save(String namespace, String name, int age) {
        return broker(namespace, "save", construct("Person", "name", str(name), "age", integer(age)));
    }

    /**
     * Firebase will not initialize a default app while one already exists, so every app is deleted
     * both before and after each test.
     */
    @Before
    @After
    public void deleteFirebaseApps() {
        for (FirebaseApp app : FirebaseApp.getApps(RuntimeEnvironment.getApplication())) {
            app.delete();
        }
    }

    @Test
    public void publicSaveThenGetWithFilters() throws Exception {
        configureFirebase();
        load(app("\"models\":[" + PERSON + "]", new String[]{"l:Array:Person", "f:Filter", "a:Integer"},
                rule("save", save("cloudPersistence", "A", 1), save("cloudPersistence", "B", 2), save("cloudPersistence", "C", 3), save("cloudPersistence", "D", 4)),
                rule("all", set("l", broker("cloudPersistence", "get", str("Person"))), set("a", method(ref("l"), "size"))),
                rule("older", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Person"))),
                        method(ref("f"), "greaterThan", str("age"), integer(1)), method(ref("f"), "limit", integer(2)),
                        method(ref("f"), "descendingOrderBy", str("age")),
                        set("l", broker("cloudPersistence", "getWithFilter", ref("f")))),
                rule("named", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Person"))),
                        method(ref("f"), "equalTo", str("name"), str("D")),
                        set("l", broker("cloudPersistence", "getWithFilter", ref("f")))),
                rule("private", set("l", broker("cloudPrivatePersistence", "get", str("Person"))))));
        setDevice("device-1");

        run("save");
        run("all");
        assertEquals(4, global("a"));
        // Ages over 1 match B, C and D. The expected CB shows that the limit of 2 keeps B and C,
        // and the descending order then lists C before B.
        run("older");
        assertEquals("CB", names("l"));
        run("named");
        assertEquals("D", names("l"));
        // All four saves went to the public store, so the private store returns nothing for this
        // device.
        run("private");
        assertEquals("", names("l"));
    }

    @Test
    public void privateDataPagedPerDevice() throws Exception {
        configureFirebase();
        // D is saved publicly, so device-1's private store holds only A, B and C.
        load(app("\"models\":[" + PERSON + "]", new String[]{"l:Array:Person", "f:Filter", "pf:PageFetcher", "pages:Integer", "s:String"},
                rule("save", save("cloudPrivatePersistence", "A", 1), save("cloudPrivatePersistence", "B", 2),
                        save("cloudPrivatePersistence", "C", 3), save("cloudPersistence", "D", 4)),
                rule("firstPage", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Person"))),
                        method(ref("f"), "greaterThanOrEqual", str("age"), integer(1)),
                        set("pf", constructor("PAGEFETCHERCONSTRUCTOR", "pageSize", integer(2), "filter", ref("f"))),
                        set("l", broker("cloudPrivatePersistence", "getNextPage", ref("pf"))),
                        set("pages", method(ref("pf"), "pages"))),
                rule("nextPage", set("l", broker("cloudPrivatePersistence", "getNextPage", ref("pf")))),
                rule("previousPage", set("l", broker("cloudPrivatePersistence", "getPreviousPage", ref("pf")))),
                rule("all", set("l", broker("cloudPrivatePersistence", "get", str("Person"))))));
        setDevice("device-1");

        run("save");
        // With a page size of 2, the three private matches give 2 pages, and the first page holds
        // A and B.
        run("firstPage");
        assertEquals("AB", names("l"));
        assertEquals(2, global("pages"));
        run("nextPage");
        assertEquals("C", names("l"));
        run("previousPage");
        assertEquals("AB", names("l"));
        run("nextPage");
        // After the second page, one more next asks for page 3 of 2, and the broker throws instead
        // of returning an empty list.
        MatrException error = assertThrows(MatrException.MatrOutOfBoundPagesError.class, () -> run("nextPage"));
        assertEquals("Error when trying to request a page in out of bound index. Index value: '3', pages: '2'.", error.getMessage());

        // Another device id sees none of device-1's private data.
        setDevice("device-2");
        run("all");
        assertEquals("", names("l"));
    }

    @Test
    public void attributesUpdatedInTheCloud() throws Exception {
        configureFirebase();
        load(app("\"models\":[" + PERSON + "]", new String[]{"p:Person", "l:Array:Person", "age:Integer", "tags:Array:String", "left:Array:String", "a:Integer"},
                rule("update", set("p", construct("Person", "name", str("A"), "age", integer(1))), broker("cloudPersistence", "save", ref("p")),
                        broker("cloudPersistence", "increment", ref("p"), str("age"), integer(5)),
                        broker("cloudPersistence", "appendToArray", ref("p"), str("tags"), str("x")),
                        broker("cloudPersistence", "appendToArray", ref("p"), str("tags"), str("y")),
                        set("p", method(broker("cloudPersistence", "get", str("Person")), "get", integer(0))),
                        set("age", attr(ref("p"), "age")), set("tags", attr(ref("p"), "tags"))),
                // A tag removed from the loaded model and saved is gone on the next load.
                rule("trim", method(attr(ref("p"), "tags"), "pop"), broker("cloudPersistence", "save", ref("p")),
                        set("p", method(broker("cloudPersistence", "get", str("Person")), "get", integer(0))),
                        set("left", attr(ref("p"), "tags")),
                        broker("cloudPersistence", "remove", ref("p")),
                        set("a", method(broker("cloudPersistence", "get", str("Person")), "size")))));

        // Incrementing age 1 by 5 gives 6, and the two appends give x, y. Both values are read
        // from a fresh get, so they are the stored ones.
        run("update");
        assertEquals(6, global("age"));
        assertEquals(Arrays.asList("x", "y"), globalList("tags"));
        // pop drops the last tag, y, and after the save the reloaded model keeps only x. Removing
        // that Person leaves a count of 0.
        run("trim");
        assertEquals(Arrays.asList("x"), globalList("left"));
        assertEquals(0, global("a"));
    }

    @Test
    public void withoutCredentialsOrDeviceIdItFails() throws Exception {
        // The host app's Firebase configuration holds no database.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").build());
        // This configuration has no database URL, so the public save fails on missing credentials.
        load(app("\"models\":[" + PERSON + "]", new String[]{},
                rule("public", save("cloudPersistence", "A", 1)),
                rule("private", save("cloudPrivatePersistence", "A", 1))));
        MatrException error = assertThrows(MatrException.MatrWrongFirebaseCredentialsError.class, () -> run("public"));
        assertEquals("Error trying to use cloud persistence service in an standalone app without Firebase credentials.", error.getMessage());

        // A database is configured now, but setDevice is not called in this test. The private save
        // then fails inside the cloud service's updateChildren call.
        deleteFirebaseApps();
        configureFirebase();
        load(app("\"models\":[" + PERSON + "]", new String[]{},
                rule("private", save("cloudPrivatePersistence", "A", 1))));
        error = assertThrows(MatrException.MatrCloudServiceException.class, () -> run("private"));
        assertEquals("Has been an exception in cloud service, in method 'updateChildren'.", error.getMessage());
    }
}
