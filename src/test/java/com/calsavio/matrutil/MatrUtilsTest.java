/*
 * Checks static helpers of MatrUtils: which rule-engine type names are compatible with which
 * others, whether decoded JSON values fit a declared type, which overload resolveParams picks for
 * an argument array, and the formatting of dates, weekdays, time-zone offsets and ordinals.
 */
package com.calsavio.matrutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class MatrUtilsTest {

    @Test
    public void typeCompatibilityOfTheRuleEngine() {
        // Numeric widening, Null, generic element types and model names are accepted here, while
        // mismatched containers, element types and unrelated scalars are rejected below.
        assertTrue(MatrUtils.isCompatibleType("Integer", "Double"));
        assertTrue(MatrUtils.isCompatibleType("Null", "String"));
        assertTrue(MatrUtils.isCompatibleType("Array<Any>", "Array<String>"));
        assertTrue(MatrUtils.isCompatibleType("Map<Integer>", "Map<Numeric>"));
        assertTrue(MatrUtils.isCompatibleType("Model", "Person"));
        assertFalse(MatrUtils.isCompatibleType("Model", "String"));
        assertFalse(MatrUtils.isCompatibleType("String", "Integer"));
        assertFalse(MatrUtils.isCompatibleType("Array<String>", "Map<String>"));
        assertFalse(MatrUtils.isCompatibleType("Array<String>", "Array<Bool>"));
        assertTrue(MatrUtils.isModel("Location"));
        assertFalse(MatrUtils.isModel("Timer"));
    }

    @Test
    public void jsonValuesAgainstTypes() {
        // A JSON number decoded as the double 3.0 still passes as Integer, and an empty map or
        // list is enough to pass for a model or array type.
        assertTrue(MatrUtils.checkCompatibleType("Integer", 3.0));
        assertTrue(MatrUtils.checkCompatibleType("Person", Collections.emptyMap()));
        assertTrue(MatrUtils.checkCompatibleType("Array<String>", Collections.emptyList()));
        // A boxed Integer 3 is not accepted where String is declared.
        assertFalse(MatrUtils.checkCompatibleType("String", 3));
        assertEquals("Dictionary", MatrUtils.getObjectType(Collections.emptyMap()));
    }

    @Test
    public void overloadIsPickedByArgumentCount() {
        // Each candidate holds a name, its parameter classes and one boolean per parameter; with
        // two arguments, the two-parameter candidate is the one returned.
        Object[] one = {"get", new Class[]{String.class}, new boolean[]{false}};
        Object[] two = {"get", new Class[]{String.class, Object.class}, new boolean[]{false, true}};
        Object[] resolved = MatrUtils.resolveParams(Arrays.asList(one, two), new Object[]{"a", "b"});
        assertArrayEquals(new Class[]{String.class, Object.class}, (Class[]) resolved[1]);
        // Slot 3 of the result is null for this call, and an empty argument array yields null in
        // slot 0.
        assertNull(resolved[3]);
        assertNull(MatrUtils.resolveParams(Arrays.asList(one, two), new Object[0])[0]);
    }

    @Test
    public void datesAndOrdinals() {
        // Fractional seconds are dropped and Z becomes +0000; an offset written with a colon, such
        // as +05:30, comes out as +0530.
        assertEquals("2020-01-02T03:04:05 +0000", MatrUtils.validateStringDateFormat("2020-01-02T03:04:05.123Z"));
        assertEquals("2020-01-02T03:04:05 +0530", MatrUtils.validateStringDateFormat("2020-01-02T03:04:05+05:30"));
        // Calendar.SUNDAY, whose value is 1, maps to 7.
        assertEquals(Integer.valueOf(7), MatrUtils.getDayOkWeek(java.util.Calendar.SUNDAY));
        // 5.5 hours times 3,600,000 ms per hour gives 19,800,000 ms.
        assertEquals(19800000L, MatrUtils.convertTimeZoneOffsetMilliSeconds(5.5));
        // 11 takes th despite ending in 1, while 22 takes nd.
        assertEquals("1st 2nd 3rd 11th 22nd", MatrUtils.ordinal(1) + " " + MatrUtils.ordinal(2) + " "
                + MatrUtils.ordinal(3) + " " + MatrUtils.ordinal(11) + " " + MatrUtils.ordinal(22));
    }
}
