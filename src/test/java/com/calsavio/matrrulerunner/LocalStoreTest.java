/*
 * Runs rules against the localPersistence and localKeychain broker services in a fresh app and
 * checks what later reads return. Typed values round-trip, hasKey is false for removed or absent
 * keys, get with a fallback returns the fallback, and get without one throws. The keychain test
 * also checks that the keychain's file in the app's files directory does not hold the saved string
 * as plain bytes.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.calsavio.matrutil.MatrException;
import com.company.app.FreshAppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(FreshAppRunner.class)
public class LocalStoreTest {

    @Test
    public void localPersistenceSavesAndGetsTypedValues() throws Exception {
        // store saves three values and then removes old, so read finds list and price but not old.
        load(app("\"models\":[" + PERSON + "]", new String[]{"l:Array:Integer", "d:Double", "b:Bool", "gone:Integer", "p:Person"},
                rule("store", broker("localPersistence", "save", str("list"), array(integer(1), integer(2))),
                        broker("localPersistence", "save", str("price"), dbl(2.5)),
                        broker("localPersistence", "save", str("old"), integer(9)),
                        broker("localPersistence", "remove", str("old"))),
                rule("read", set("l", broker("localPersistence", "get", str("list"))),
                        set("d", broker("localPersistence", "get", str("price"))),
                        set("b", broker("localPersistence", "hasKey", str("old"))),
                        set("gone", broker("localPersistence", "get", str("old"), integer(-1)))),
                rule("missing", broker("localPersistence", "get", str("old"))),
                rule("model", broker("localPersistence", "save", str("p"), construct("Person")))));

        // store must run before read; the saved values outlast the run that wrote them.
        run("store");
        run("read");
        // The saved Integer array comes back as a list of Integers.
        assertEquals(Arrays.asList(1, 2), globalList("l"));
        assertEquals(2.5, global("d"));
        assertEquals(false, global("b"));
        // The second argument to get is the fallback for a missing key, here -1.
        assertEquals(-1, global("gone"));

        // Without a fallback, a missing key throws this exception, naming the key.
        MatrException error = assertThrows(MatrException.MatrLocalPersistenceException.class, () -> run("missing"));
        assertEquals("Local persistence service has not found a value for key 'old'.", error.getMessage());
        error = assertThrows(MatrException.MatrLocalPersistenceException.class, () -> run("model"));
        // A model instance cannot be persisted; the message names its model type.
        assertEquals("Error when trying to persist an unsupported type 'Person'.", error.getMessage());
    }

    @Test
    public void localKeychainKeepsValuesEncrypted() throws Exception {
        load(app("", new String[]{"s:String", "b:Bool"},
                rule("keep", broker("localKeychain", "save", str("pin"), str("secret-1234"))),
                rule("read", set("s", broker("localKeychain", "get", str("pin"))), set("b", broker("localKeychain", "hasKey", str("other")))),
                rule("missing", broker("localKeychain", "get", str("other")))));

        run("keep");
        run("read");
        assertEquals("secret-1234", global("s"));
        assertEquals(false, global("b"));
        // Reads the raw file that the keychain wrote under the app's files directory.
        byte[] stored = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "localKeyChain").toPath());
        // ISO-8859-1 maps each byte to one char, so any plaintext copy of the ASCII secret would
        // show up as a substring.
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("secret-1234"));

        MatrException error = assertThrows(MatrException.MatrLocalKeychainException.class, () -> run("missing"));
        assertEquals("Local keychain service has not found a value for key 'other'.", error.getMessage());
    }
}
