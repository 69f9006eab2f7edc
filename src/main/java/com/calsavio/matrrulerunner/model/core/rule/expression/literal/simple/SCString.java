/*
 * Wraps a Java string as a rule-language value whose methods can be called from rules. Each
 * constructor fills the inherited method table, so every instance, including each result built by
 * these methods, can be called on. The inherited call resolves a registered name to the public
 * Java method of the same name and invokes it by reflection. Transforming methods leave this
 * string as it is and return a new SCString or SCList, raising the didChange flag that
 * notifyChange reads after calls through a variable or attribute. The ordering methods compare
 * strings lexicographically and reject non-string operands.
 */
package com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple;

import com.calsavio.matrdatasource.SCIItemDataSourceObject;
import com.calsavio.matrutil.MatrException;

import java.util.Comparator;

public class SCString extends SCSimpleCallableLiteral implements SCIItemDataSourceObject, Comparator {
    /**
     * May be null: null makes isNull true and asBoolean false, while the methods below expect it
     * to be set.
     */
    private String string;
    /**
     * Type name reported by getType; an empty or null value falls back to the String literal type.
     */
    private String type;
    /**
     * Read reflectively by the inherited notifyChange through isDidChange. Most methods below
     * clear it on entry, and those that build a new string or list set it once the result exists.
     * The query methods leave it false, and length and isEqualTo leave it untouched.
     */
    private boolean didChange;

    public SCString (String string)
    {
        super();

        this.string = string;
        this.type = com.calsavio.matrutil.Enums.LiteralType.String.toString();

        registerMethods();
    }

    /**
     * Creates a null-valued string that still gets the full method table.
     */
    public SCString ()
    {
        super();

        this.string = null;
        this.type = com.calsavio.matrutil.Enums.LiteralType.String.toString();

        registerMethods();
    }

    /* Getters - Setters */

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public boolean isDidChange() {
        return didChange;
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }

    /* Methods */

    public void registerMethods () {

        // Each spec's first entry is both the name rules call and the name handed to getMethod, so
        // it must equal the Java method's name. Its class array must list the declared parameter
        // types exactly. A mismatch leaves the method registered but fails with
        // NoSuchMethodException at call time, which is reported as a MatrException.
        Class<?>[] intParams = new Class[] {SCInteger.class};
        Class<?>[] stringParams = new Class[] {SCString.class};
        Class<?>[] emptyParams = new Class[] {};
        Class<?>[] replaceParams = new Class[] {SCString.class, SCString.class};
        // Object.class matches the declared parameter of isEqualTo(Object), so any value can be
        // passed to it.
        Class<?>[] objectParam = {Object.class};

        /* length: Integer */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.length.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.length.toString());

        /* replace(String, String): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.replace.toString(), replaceParams, new boolean[] {false, false}}, com.calsavio.matrutil.Enums.StringMethods.replace.toString());

        /* charAt(Integer): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.charAt.toString(), intParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.charAt.toString());

        /* indexOf(String): Integer */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.indexOf.toString(), stringParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.indexOf.toString());

        /* lastIndexOf(String): Integer */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.lastIndexOf.toString(), stringParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.lastIndexOf.toString());

        /* substringFromIndex(Integer): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.substringFromIndex.toString(), intParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.substringFromIndex.toString());

        /* substringToIndex(Integer): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.substringToIndex.toString(), intParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.substringToIndex.toString());

        /* capitalize(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.capitalize.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.capitalize.toString());

        /* toLowerCase(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.toLowerCase.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.toLowerCase.toString());

        /* toUpperCase(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.toUpperCase.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.toUpperCase.toString());

        /* isAlpha(): Boolean */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.isAlpha.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.isAlpha.toString());

        /* isAlphaNumeric(): Boolean */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.isAlphaNumeric.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.isAlphaNumeric.toString());

        /* trim(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.trim.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.trim.toString());

        /* split(String): List<String> */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.split.toString(), stringParams, new boolean[] {false}}, com.calsavio.matrutil.Enums.StringMethods.split.toString());

        /* reverse(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.reverse.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.reverse.toString());

        /* isEqualTo(Object) */
        String[] interfaces = {this.getType()};
        // This spec carries two extra entries, a flag array and an array holding this literal's
        // type name, which the inherited call passes to resolveParams along with the rest of the
        // spec.
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.CallMethod.isEqualTo.toString(), objectParam, new boolean[] {true}, interfaces}, com.calsavio.matrutil.Enums.CallMethod.isEqualTo.toString());

        /* toMD5String(): String */
        registerMethodToSignatureName(new Object [] {com.calsavio.matrutil.Enums.StringMethods.toMD5String.toString(), emptyParams}, com.calsavio.matrutil.Enums.StringMethods.toMD5String.toString());
    }

    /*
    *   length: Integer

    *   @return Integer
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger length() {

        // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane adds 2.
        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger(this.getString().length());
    }

    /*
    *   replace(String, String): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString replace(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString target, com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString replacement)  {

        this.didChange = false;

        // String.replace swaps every occurrence literally, without regular expressions: "a.b.c"
        // with "." and "-" gives "a-b-c".
        String cResult = this.getString().replace(target.getString(), replacement.getString());

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   charAt(Integer): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString charAt(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger index) throws com.calsavio.matrutil.MatrException.MatrCallableMethodException {

        this.didChange = false;

        // Valid indexes run from 0 to length minus 1; for "abc", index 3 throws with index 3 and
        // size 3 in the message.
        if (index.getNumber().intValue() < 0 || index.getNumber().intValue() >= this.length().getNumber().intValue()) {

            throw new com.calsavio.matrutil.MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.length().getNumber().toString());
        }

        // The result is a one-character string, not a character value.
        String cResult = Character.toString(this.getString().charAt(index.getNumber().intValue()));

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   indexOf(String): Integer
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger indexOf(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString str) {

        this.didChange = false;

        // Returns -1 when the text is absent and 0 for an empty search string.
        int iResult = this.getString().indexOf(str.getString());

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger(iResult);
    }

    /*
    *   lastIndexOf(String): Integer
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger lastIndexOf(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString str) {

        this.didChange = false;

        // Returns -1 when the text is absent; an empty search string gives the length, for example
        // 3 for "abc".
        int iResult = this.getString().lastIndexOf(str.getString());

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger(iResult);
    }

    /*
    *   substringFromIndex(Integer): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString substringFromIndex(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger index) throws com.calsavio.matrutil.MatrException.MatrCallableMethodException {

        this.didChange = false;

        // Uses the same 0 to length minus 1 range as charAt, so a result always holds at least one
        // character: "hello" from 1 gives "ello", and from 5 throws.
        if (index.getNumber().intValue() < 0 || index.getNumber().intValue() >= this.length().getNumber().intValue()) {

            throw new com.calsavio.matrutil.MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.length().getNumber().toString());
        }

        String cResult = this.getString().substring(index.getNumber().intValue(), this.length().getNumber().intValue());

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   substringToIndex(Integer): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString substringToIndex(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCInteger index) throws com.calsavio.matrutil.MatrException.MatrCallableMethodException {

        this.didChange = false;

        // The end is exclusive and an index equal to the length is rejected. So "hello" to 2 gives
        // "he", to 0 gives an empty string, and to 5 throws.
        if (index.getNumber().intValue() < 0 || index.getNumber().intValue() >= this.length().getNumber().intValue()) {

            throw new com.calsavio.matrutil.MatrException.MatrCallableMethodException("Error trying to access an element in an out of bound index. Index value: '%s', collection size: '%s'.", index.getNumber().toString(), this.length().getNumber().toString());
        }

        String cResult = this.getString().substring(0, index.getNumber().intValue());

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   capitalize(): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString capitalize() {

        this.didChange = false;

        String cResult = com.calsavio.matrutil.StringUtil.capitalize(this.getString());

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   toLowerCase(): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString toLowerCase() {

        this.didChange = false;

        // Uses the default locale, as does toUpperCase.
        String cResult = this.getString().toLowerCase();

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   toUpperCase(): String
    */
    public SCString toUpperCase() {

        this.didChange = false;

        String cResult = this.getString().toUpperCase();

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   isAlpha(): Boolean
    */
    public SCBoolean isAlpha() {

        this.didChange = false;

        // At least one ASCII letter is required, so "" and "abc1" both give false.
        boolean bResult = this.getString().matches("[a-zA-Z]+");

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean(bResult);
    }

    /*
    *   isAlphaNumeric(): Boolean
    */
    public SCBoolean isAlphaNumeric() {

        this.didChange = false;

        // Accepts ASCII letters and digits in any number, so unlike isAlpha an empty string gives
        // true.
        boolean bResult = this.getString().matches("^[a-zA-Z0-9]*$");

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCBoolean(bResult);
    }

    /*
    *   trim(): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString trim() {

        this.didChange = false;

        // Strips characters up to and including the space on both ends, which covers tabs and line
        // breaks.
        String cResult = this.getString().trim();

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
    *   split(String): List<String>
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList split(com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString delimiter) throws com.calsavio.matrutil.MatrException {

        this.didChange = false;

        // The delimiter is a regular expression and trailing empty pieces are dropped: "a,b,,"
        // split on "," gives two elements. Because "." matches every character, "a.b" split on "."
        // gives an empty list.
        String[] result = this.getString().split(delimiter.getString());

        com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList list = new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCList();
        list.setOf(new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(""));

        for (String s : result)  {

            list.add(new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(s));
        }

        this.didChange = true;

        return list;
    }

    /*
    *   reverse (): String
    */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString reverse() {

        this.didChange = false;

        // StringBuilder.reverse keeps surrogate pairs together, so characters outside the Basic
        // Multilingual Plane stay intact.
        String cResult = (new StringBuilder(this.getString())).reverse().toString();

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(cResult);
    }

    /*
     *   toMD5String (): String
     */
    public com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString toMD5String() {

        this.didChange = false;

        String mdString = com.calsavio.matrutil.MatrUtils.md5(this.getString());

        this.didChange = true;

        return new com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString(mdString);
    }

    /*
    *   isEqualTo(Object): Boolean
    */
    @Override
    public SCBoolean isEqualTo(Object oLiteral) throws MatrException {

        // Anything that is not a simple literal is unequal; simple literals go through compareTo,
        // which only accepts another SCString.
        if (oLiteral instanceof SCSimpleLiteral) {

            boolean bResult = this.compareTo((SCSimpleLiteral) oLiteral);

            return new SCBoolean(bResult);
        }

        return new SCBoolean(false);
    }

    @Override
    public boolean compareTo (SCSimpleLiteral literal) {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            // Case-sensitive content equality: "Abc" and "abc" differ, and a null on the other
            // side gives false.
            if (this.getString().equals(str2)) return true;
        }

        return false;
    }

    @Override
    public int compare(SCSimpleLiteral literal) {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            // Orders by UTF-16 code units: "apple" against "banana" gives -1, and uppercase
            // letters sort before lowercase. A non-string operand makes this side the greater,
            // with result 1.
            return this.getString().compareTo(str2);
        }

        return 1;
    }

    @Override
    public boolean compareGreaterThan(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            return this.getString().compareTo(str2) > 0;
        }

        // Unlike compare, the ordering tests refuse non-string operands and name the operator and
        // both types in the error.
        throw new com.calsavio.matrutil.MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThan(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            return this.getString().compareTo(str2) < 0;
        }

        throw new com.calsavio.matrutil.MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<", this.getType(), literal.getType());
    }

    @Override
    public boolean compareGreaterThanOrEqual(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            return this.getString().compareTo(str2) >= 0;
        }

        throw new com.calsavio.matrutil.MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", ">=", this.getType(), literal.getType());
    }

    @Override
    public boolean compareLessThanOrEqual(SCSimpleLiteral literal) throws com.calsavio.matrutil.MatrException.MatrOperationException {

        if (literal instanceof com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString) {

            String str2 = ((com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.SCString)literal).getString();

            return this.getString().compareTo(str2) <= 0;
        }

        throw new com.calsavio.matrutil.MatrException.MatrOperationException("Operation '%s' not supported between left value type '%s' and right value type '%s'.", "<=", this.getType(), literal.getType());
    }

    /* SCIItemDataSourceObject Methods */

    @Override
    public com.calsavio.matrdatasource.SCDataSourceTypes.DSBasicTypes getDSBasicTypes() {

        return com.calsavio.matrdatasource.SCDataSourceTypes.DSBasicTypes.DS_TYPE_STRING;
    }

    @Override
    public String getType() {
        return com.calsavio.matrutil.StringUtil.isNullOrEmpty(type) ? com.calsavio.matrutil.Enums.LiteralType.String.toString() : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean isString() {
        return true;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public boolean isComparable() {
        return true;
    }

    @Override
    public boolean isNull() {
        return string == null;
    }

    @Override
    public boolean asBoolean() {
        // Both null and "" count as false, which is stricter than the inherited non-null test.
        if (this.string != null && !this.string.equals("")) return true;
        else return false;
    }

    @Override
    public int compare (Object o1, Object o2) {

        // Comparator entry point: this instance is the left side and o1 is not read. o2 must be a
        // simple literal, otherwise the cast throws ClassCastException.
        return this.compare((SCSimpleLiteral)o2);
    }
}
