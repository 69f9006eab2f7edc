/*
 * Tests the rule engine end to end. Each test loads an app of global variables, constants, modules
 * and rules built with RuleApp's helpers, runs rules by name and checks the globals they leave.
 * Rules run in the order called and share the globals, so a later rule sees an earlier one's
 * results. Failing rules are checked by exception class and exact message. Some tests also check
 * that a failure leaves earlier globals as they were.
 */
package com.calsavio.matrrulerunner;

import static com.calsavio.matrrulerunner.RuleApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCModelLiteral;
import com.calsavio.matrrulerunner.model.custom.Serialization;
import com.calsavio.matrutil.MatrException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {

    /**
     * Runs the named rule, which must throw the given type or a subclass, and compares the full
     * message.
     */
    private static void assertFails(String rule, Class<? extends MatrException> type, String message) {
        MatrException error = assertThrows(type, () -> run(rule));
        assertEquals(message, error.getMessage());
    }

    @Test
    public void expressionsAssignIntoGlobalVariables() throws Exception {
        load(app("", "\"constants\":[" + constant("STEP", "Integer", integer(5)) + "]", new String[]{"a:Integer", "d:Double", "b:Bool", "s:String", "n:Integer"},
                rule("compute",
                        set("a", op("PLUS", integer(2), op("MULTIPLY", integer(3), integer(4)))),
                        set("d", op("PLUS", op("DIVIDE", integer(7), integer(2)), dbl(-0.5))),
                        set("b", op("AND", op("GT", ref("a"), integer(10)), unary("NOT", op("EQ", ref("a"), integer(3))))),
                        set("s", op("PLUS", str("x"), ref("a"))),
                        set("n", unary("NEGATIVE", op("MINUS", ref("a"), reference("STEP")))),
                        unary("INC", ref("n")), unary("INC", ref("n")), unary("DEC", ref("n")),
                        def("local", "Integer"), set("local", op("MODULUS", ref("a"), integer(4))),
                        set("a", op("PLUS", ref("local"), integer(100)))),
                rule("modulusByZero", set("a", op("MODULUS", integer(7), integer(0)))),
                rule("undeclared", set("nope", integer(1))),
                rule("wrongType", set("a", str("x"))),
                rule("toConstant", op("ASSIGN", reference("STEP"), integer(1))),
                rule("blockScope", ifElse(bool(true), new String[]{def("inner", "Integer")}), set("a", ref("inner")))));

        // a is 2 + 3 * 4 = 14. d is 7 / 2 + -0.5 = 3.0, so dividing two Integers gives 3.5, not 3.
        // b is (14 > 10) and not (14 == 3), which is true. s joins x and 14 as text. n is -(14 -
        // 5) = -9, and two increments and a decrement make it -8. local is 14 % 4 = 2, so a ends
        // at 2 + 100 = 102.
        run("compute");
        assertEquals(102, global("a"));
        assertEquals(3.0, global("d"));
        assertEquals(true, global("b"));
        assertEquals("x14", global("s"));
        assertEquals(-8, global("n"));

        // Each rule below throws before it assigns a, so a still reads 102 at the end.
        assertFails("modulusByZero", MatrException.MatrOperationException.class, "Has been a division by zero error.");
        assertTrue(assertThrows(MatrException.MatrVariableException.class, () -> run("undeclared")).getMessage().contains("'nope'"));
        assertFails("wrongType", MatrException.MatrVariableException.class,
                "Type mismatch in variable 'a' of type 'Integer', when assigning value of type 'String'.");
        assertThrows(MatrException.MatrConstantException.class, () -> run("toConstant"));
        // inner is defined inside the if block and is out of scope after it, so the reference
        // fails.
        assertFails("blockScope", MatrException.MatrVariableException.class,
                "Reference 'inner' not found as module, constant or variable name.");
        assertEquals(102, global("a"));
    }

    @Test
    public void controlFlowAndCaughtErrors() throws Exception {
        // firstOver returns from inside the for-each at the first element above limit. It reaches
        // -1 only when no element is above it.
        load(app("\"modules\":[" + module("M",
                        function("firstOver", "Integer", new String[]{"l", "Array", "limit", "Integer"},
                                forEach("e", "Integer", ref("l"), ifElse(op("GT", ref("e"), ref("limit")), new String[]{ret(ref("e"))})),
                                ret(integer(-1)))) + "]",
                new String[]{"i:Integer", "sum:Integer", "s:String", "r:String", "first:Integer", "name:String"},
                rule("loops", set("i", integer(0)), set("sum", integer(0)),
                        whileLoop(op("LT", ref("i"), integer(4)), unary("INC", ref("i"))),
                        forEach("e", "Integer", array(integer(1), integer(2), integer(3)), set("sum", op("PLUS", ref("sum"), ref("e")))),
                        ifElse(op("GTE", ref("sum"), integer(7)), new String[]{set("s", str("big"))}, set("s", str("small"))),
                        set("first", method(reference("M"), "firstOver", array(integer(1), integer(5), integer(9)), integer(3)))),
                rule("caught", tryCatch("err", new String[]{set("i", op("DIVIDE", integer(1), integer(0))), set("s", str("not reached"))},
                        set("r", method(ref("err"), "reason")), set("name", method(ref("err"), "name"))),
                        set("sum", op("PLUS", ref("sum"), integer(1)))),
                rule("uncaught", set("i", op("DIVIDE", integer(1), integer(0))), set("s", str("not reached")))));

        // The while loop counts i from 0 to 4. The for-each sums 1 + 2 + 3 = 6, which is below 7,
        // so s is small. firstOver([1, 5, 9], 3) returns 5, the first element over 3.
        run("loops");
        assertEquals(4, global("i"));
        assertEquals(6, global("sum"));
        assertEquals("small", global("s"));
        assertEquals(5, global("first"));

        // The division fails inside the try, so s keeps small. The catch reads the error's reason
        // and name into r and name, and the rule goes on past the try to add 1 to sum: 6 + 1 = 7.
        run("caught");
        assertEquals("Has been a division by zero error.", global("r"));
        assertEquals("DivisionByZero", global("name"));
        assertEquals("small", global("s"));
        assertEquals(7, global("sum"));

        // Without a try the same error ends the rule, so s is not overwritten.
        assertFails("uncaught", MatrException.MatrOperationException.class, "Has been a division by zero error.");
        assertEquals("small", global("s"));
    }

    @Test
    public void moduleFunctionsAndFunctionReferences() throws Exception {
        // The libInits entry gives library mylib an init block that sets s. core's initialize runs
        // that block by library name.
        load(app("\"modules\":[" + module("M",
                        function("twice", "Integer", new String[]{"x", "Integer"}, ret(op("MULTIPLY", ref("x"), integer(2)))),
                        function("add", "Integer", new String[]{"acc", "Integer", "x", "Integer"}, ret(op("PLUS", ref("acc"), ref("x")))),
                        function("wrongReturn", "Integer", new String[]{}, ret(str("x"))),
                        function("noReturn", "Integer", new String[]{})) + "]",
                "\"libInits\":{\"mylib\":{\"params\":[],\"content\":[" + set("s", str("mylib ready")) + "]}}",
                new String[]{"a:Integer", "l:Array:Integer", "s:String", "v:String"},
                rule("calls", set("a", method(reference("M"), "twice", integer(21))),
                        set("l", method(array(integer(1), integer(2), integer(3)), "map", functionRef("M", "twice"))),
                        set("a", op("PLUS", ref("a"), method(ref("l"), "reduce", functionRef("M", "add"), integer(0))))),
                rule("core", broker("core", "initialize", str("mylib")), set("v", broker("core", "appVersion"))),
                rule("wrongArgument", method(reference("M"), "twice", str("x"))),
                rule("wrongCount", method(reference("M"), "twice")),
                rule("unknown", method(reference("M"), "nope")),
                rule("wrongReturn", method(reference("M"), "wrongReturn")),
                rule("noReturn", method(reference("M"), "noReturn")),
                rule("unknownLib", broker("core", "initialize", str("other")))));

        // twice(21) = 42. Mapping twice over [1, 2, 3] gives [2, 4, 6], and reducing those with
        // add from 0 gives 12, so a ends at 42 + 12 = 54.
        run("calls");
        assertEquals(Arrays.asList(2, 4, 6), globalList("l"));
        assertEquals(54, global("a"));
        run("core");
        assertEquals("mylib ready", global("s"));
        assertEquals("7", global("v"));

        // Each rule below fails at a different check: argument type, argument count, unknown
        // function, return type, no return, and unknown library. Argument positions appear as
        // ordinals such as 1st.
        assertFails("wrongArgument", MatrException.MatrWrongTypeOfArgumentsException.class,
                "Wrong '1st' argument type. Found 'String', required: 'Integer' in call of function 'twice' of module 'M'.");
        assertFails("wrongCount", MatrException.MatrCallableMethodException.class,
                "Wrong number of arguments in call of function 'twice' of module 'M'.");
        assertFails("unknown", MatrException.MatrFunctionError.class, "Function 'nope' not found in module 'M'.");
        assertFails("wrongReturn", MatrException.MatrFunctionError.class,
                "Incompatible type returning 'String' from function 'wrongReturn' of module 'M' with result type 'Integer'.");
        assertFails("noReturn", MatrException.MatrFunctionError.class,
                "Control has reached end of function 'noReturn' of module 'M' without a return value.");
        assertFails("unknownLib", MatrException.MatrLibraryException.class, "Block onInit of library 'other' not found.");
    }

    @Test
    public void listsMapsAndFilterValueTypes() throws Exception {
        load(app("\"models\":[" + PERSON + "]", new String[]{"l:Array:Integer", "m:Map:Integer", "a:Integer", "s:String", "b:Bool", "f:Filter"},
                rule("collections",
                        set("l", array(integer(3), integer(1), integer(2))),
                        method(ref("l"), "sort"), method(ref("l"), "push", integer(7)), set("a", method(ref("l"), "pop")),
                        method(ref("l"), "unshift", integer(0)), method(ref("l"), "remove", integer(1)), method(ref("l"), "set", integer(0), integer(9)),
                        set("m", map("x", integer(4))), method(ref("m"), "set", str("y"), integer(5)),
                        set("a", op("PLUS", ref("a"), method(ref("m"), "get", str("y")))),
                        set("s", method(method(ref("m"), "keys"), "get", integer(1))),
                        set("b", method(ref("m"), "hasKey", str("z"))),
                        set("l", method(ref("l"), "concat", array()))),
                rule("otherKeys", set("b", method(map("x", integer(1)), "isEqualTo", map("y", integer(1))))),
                rule("filter", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Person"))),
                        method(ref("f"), "greaterThan", str("age"), integer(3)), method(ref("f"), "limit", integer(2))),
                rule("untypedListTakesNull", method(array(), "add", "{\"type\":\"Null\"}")),
                rule("mixedList", method(ref("l"), "add", str("x"))),
                rule("outOfBounds", set("a", method(ref("l"), "get", integer(5)))),
                rule("filterValueType", method(ref("f"), "equalTo", str("age"), str("old"))),
                rule("filterUnknownModel", set("f", constructor("FILTERCONSTRUCTOR", "modelName", str("Nobody"))))));

        // [3, 1, 2] sorted is [1, 2, 3]. push then pop moves 7 into a. unshift 0 gives [0, 1, 2,
        // 3]; remove 1 leaves [0, 2, 3], and set at 0 gives [9, 2, 3]. concat with an empty array
        // keeps that list. a becomes 7 + 5 under y = 12. The keys keep insertion order, so index 1
        // is y, and z is not a key.
        run("collections");
        assertEquals(Arrays.asList(9, 2, 3), globalList("l"));
        assertEquals(12, global("a"));
        assertEquals("y", global("s"));
        assertEquals(false, global("b"));
        // Maps that hold the same value under different keys are not equal.
        run("otherKeys");
        assertEquals(false, global("b"));
        run("filter");
        // The empty array literal is untyped, and adding Null to it does not throw.
        run("untypedListTakesNull");

        // l holds Integers, so adding a String to it is rejected.
        assertFails("mixedList", MatrException.MatrCallableMethodException.class, "Type mismatch adding an element value of different type in a collection.");
        // l has 3 elements after collections, so index 5 is out of bounds.
        assertFails("outOfBounds", MatrException.MatrCallableMethodException.class,
                "Error trying to access an element in an out of bound index. Index value: '5', collection size: '3'.");
        // The filter checks the value against the attribute's type. age takes an Integer, so a
        // String as the 2nd argument is rejected.
        assertFails("filterValueType", MatrException.MatrWrongTypeOfArgumentsException.class,
                "Wrong '2nd' argument type. Found 'String', required: 'Integer' in call of method 'equalTo'.");
        assertFails("filterUnknownModel", MatrException.MatrModelNotFoundException.class, "Model 'Nobody' not found.");
    }

    @Test
    public void modelsSerializeThroughKeyPaths() throws Exception {
        load(app("\"models\":[" + PERSON + "]", new String[]{"p:Person"},
                rule("person", set("p", construct("Person", "name", str("Bo"), "age", integer(5))))));
        run("person");
        LinkedHashMap<String, Object> keys = new LinkedHashMap<>();
        keys.put("name", "a[0]");
        keys.put("age", "a[1]");
        LinkedHashMap<String, Object> equivMap = new LinkedHashMap<>();
        equivMap.put("Person", keys);

        // equivMap maps each model name to key paths for its attributes. a[0] and a[1] place name
        // and age at indexes 0 and 1 of a list under key a, so json's a is [Bo, 5].
        LinkedHashMap<?, ?> json = Serialization.serializeModel((SCModelLiteral) RuleHelper.globalScope.getVariable("p"), equivMap);
        assertEquals(Arrays.asList("Bo", 5), json.get("a"));
    }

    @Test
    public void stringsNumbersAndDates() throws Exception {
        // leapDay is 2024-02-29 23:30:00 at UTC offset 0.
        String leapDay = constructor("DATECONSTRUCTOR", "year", integer(2024), "month", integer(2), "day", integer(29),
                "hour", integer(23), "minutes", integer(30), "seconds", integer(0), "UTCOffset", integer(0));
        // This formatter writes and reads dates at UTC offset 2.
        String formatter = constructor("DATEFORMATTERCONSTRUCTOR", "format", str("dd/MM/yyyy HH:mm"), "utcTimeZoneOffset", integer(2));
        load(app("", new String[]{"s:String", "t:String", "r:String", "a:Integer", "d:Double", "z:Double", "dt:Date", "words:Array:String", "b:Bool"},
                rule("text", set("s", method(method(str(" hello world "), "trim"), "capitalize")),
                        set("words", method(ref("s"), "split", str(" "))),
                        set("t", op("PLUS", method(method(str("abc"), "reverse"), "toUpperCase"), method(str("hello"), "substringFromIndex", integer(3)))),
                        set("a", op("PLUS", method(ref("s"), "length"), method(str("hello"), "lastIndexOf", str("l")))),
                        set("r", method(str("a.c"), "replace", str("."), str("-")))),
                rule("numbers", set("d", method(dbl(3.14159), "decimals", integer(2))),
                        set("a", op("PLUS", method(dbl(2.5), "round"), method(integer(-4), "abs"))),
                        set("s", method(integer(42), "toString"))),
                rule("dates", set("dt", leapDay),
                        set("s", method(formatter, "stringFromDate", method(ref("dt"), "dateByAddingTimeInterval", integer(3600)))),
                        set("dt", method(formatter, "dateFromString", str("01/03/2024 10:00"))),
                        set("a", method(ref("dt"), "hour")),
                        set("d", method(ref("dt"), "timeIntervalSinceDate", leapDay)),
                        set("z", method(constructor("DATECONSTRUCTOR", "year", integer(2024), "month", integer(2), "day", integer(29),
                                "hour", integer(23), "minutes", integer(30), "seconds", integer(0), "UTCOffset", dbl(5.5)), "timeIntervalSinceDate", leapDay))),
                rule("md5", set("s", method(str("hello"), "toMD5String"))),
                rule("edges", set("s", method(constructor("DATEFORMATTERCONSTRUCTOR", "format", str("yyyy-MM-dd'T'"), "utcTimeZoneOffset", integer(0)),
                                "stringFromDate", leapDay)),
                        set("b", op("EQ", "{\"type\":\"Date\",\"value\":\"\"}", "{\"type\":\"Date\",\"value\":\"\"}")),
                        set("a", integer(3000000000L))),
                rule("charOutOfBounds", set("s", method(str("hello"), "charAt", integer(9)))),
                rule("badDate", set("dt", method(formatter, "dateFromString", str("2024-03-01"))))));

        // trim then capitalize gives Hello World, and splitting on a space gives two words. abc
        // reversed and upper-cased is CBA, and hello from index 3 is lo. The length 11 plus the
        // last index of l in hello, 3, makes 14. replace treats the dot as plain text, so only it
        // becomes a dash.
        run("text");
        assertEquals("Hello World", global("s"));
        assertEquals(Arrays.asList("Hello", "World"), globalList("words"));
        assertEquals("CBAlo", global("t"));
        assertEquals(14, global("a"));
        assertEquals("a-c", global("r"));
        // decimals(2) gives 3.14 from 3.14159. round(2.5) gives 3 and abs(-4) gives 4, so a is 7.
        run("numbers");
        assertEquals(3.14, global("d"));
        assertEquals(7, global("a"));
        assertEquals("42", global("s"));
        // Adding 3600 s to leapDay gives 00:30 UTC on 1 March, which the formatter writes as 02:30
        // at offset 2. Reading 10:00 at offset 2 gives 08:00 UTC, and hour returns 8. From leapDay
        // that is 8.5 h = 30600 s. The same wall time at offset 5.5 is 18:00 UTC, which is 5.5 h =
        // 19800 s before leapDay.
        run("dates");
        assertEquals("01/03/2024 02:30", global("s"));
        assertEquals(8, global("a"));
        assertEquals(30600.0, global("d"));
        assertEquals(-19800.0, global("z"));
        // toMD5String gives the digest as 32 lowercase hex characters.
        run("md5");
        assertEquals("5d41402abc4b2a76b9719d911017c592", global("s"));
        // A quoted literal at the end of a format, two dates that hold none, an Integer past the int range.
        run("edges");
        assertEquals("2024-02-29T", global("s"));
        assertEquals(true, global("b"));
        // 3000000000 is stored as Integer.MAX_VALUE rather than wrapping around to a negative int.
        assertEquals(Integer.MAX_VALUE, global("a"));

        // hello has 5 characters, so index 9 gives the same out-of-bound error as collections.
        assertFails("charOutOfBounds", MatrException.MatrCallableMethodException.class,
                "Error trying to access an element in an out of bound index. Index value: '9', collection size: '5'.");
        // 2024-03-01 does not match the dd/MM/yyyy HH:mm pattern, and only the base MatrException
        // type is checked.
        assertThrows(MatrException.class, () -> run("badDate"));
    }
}
