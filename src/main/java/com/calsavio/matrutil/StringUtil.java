/*
 * Static text helpers that read a whole stream into one string, extract delimited substrings,
 * compare types ignoring case, capitalize words, and turn snake_case field names into getter,
 * setter and boolean-getter names. They also convert newlines to and from the two-character
 * backslash-n form or HTML breaks, and check that a matr JSON text contains every required section
 * name. The methods share no state and can be called in any order, and the class also holds font
 * name constants.
 */
package com.calsavio.matrutil;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Reads the stream line by line and joins the lines with no separator, because readLine drops
     * line terminators, so "a\nb" becomes "ab". Returns null if reading fails, and also if closing
     * the reader fails.
     */
    public static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // Logging is skipped in standalone mode, and the caller sees only the null.
            if (!Configuration.isStandaLoneMode())
                Log.e(StringUtil.class.getName(), e.getMessage(), e);
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    if (!Configuration.isStandaLoneMode())
                        Log.e(StringUtil.class.getName(), e.getMessage(), e);
                    return null;
                }
            }
        }

        return sb.toString();

    }

    public static boolean isNullOrEmpty (String content) {
        return content == null || content.isEmpty();
    }

    /**
     * Collects the text between each close delimiter and the most recent open delimiter before it,
     * so "a(b)c(d)" with '(' and ')' gives [b, d]. The open position is never cleared, so a close
     * after another close reuses it: "(a)b)" gives [a, a)b].
     */
    public static List<String> getStringsWithDelimiter (String content, char delimiterOpen, char delimiterClose) {
        int openPosition = 0;
        List <String> results = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) == delimiterOpen) {
                openPosition = i;
            } else {
                if (content.charAt(i) == delimiterClose) {
                    results.add(content.substring(openPosition + 1, i));
                }
            }
        }
        return results;
    }

    /**
     * Compares case-insensitively by upper-casing both strings, and returns false when either is
     * null or empty, even if both are.
     */
    public static boolean compareMatrType(String matrTypeToCompare, String matrType) {
        if (!isNullOrEmpty(matrTypeToCompare) && !isNullOrEmpty(matrType)) {
            return matrTypeToCompare.toUpperCase().equals(matrType.toUpperCase());
        } else {
            return false;
        }
    }

    /**
     * Lowercases everything, then upper-cases the first letter of each word, with words split by
     * whitespace, dots and apostrophes, so "o'NEIL jr.x" becomes "O'Neil Jr.X". A leading
     * non-letter does not end the word, so "3rd" becomes "3Rd".
     */
    public static String capitalize(String str){
        char[] arr = str.toLowerCase().toCharArray();
        boolean capitalizeNext = false;

        for(int i=0; i<arr.length; i++){
            if(!capitalizeNext && Character.isLetter(arr[i])){
                arr[i] = Character.toUpperCase(arr[i]);
                capitalizeNext = true;
            }else if(Character.isWhitespace(arr[i]) || arr[i]=='.' || arr[i]=='\''){
                // Whitespace, dots and apostrophes start a new word
                capitalizeNext = false;
            }
        }

        return  String.valueOf(arr);
    }

    /**
     * Each underscore and the word character after it become that character upper-cased, so
     * "first_name" gives "getFirstName". The matcher scans the original string while replaceFirst
     * edits the working copy. The field must be non-empty, or substring throws.
     */
    public static String fieldToGetter(String field) {

        Pattern underline = Pattern.compile("_(\\w)");
        Matcher m = underline.matcher(field);
        while(m.find()){
            field = field.replaceFirst(m.group(0), m.group(1).toUpperCase());
        }

        return "get" + field.substring(0,1).toUpperCase() + field.substring(1);

    }

    /**
     * Same conversion with an "is" prefix, so "active_flag" gives "isActiveFlag".
     */
    public static String fieldToGetterBoolean (String field) {

        Pattern underline = Pattern.compile("_(\\w)");
        Matcher m = underline.matcher(field);
        while(m.find()){
            field = field.replaceFirst(m.group(0), m.group(1).toUpperCase());
        }

        return "is" + field.substring(0,1).toUpperCase() + field.substring(1);

    }

    /**
     * Same conversion with a "set" prefix, so "first_name" gives "setFirstName".
     */
    public static String fieldToSetter(String field) {
        Pattern underline = Pattern.compile("_(\\w)");
        Matcher m = underline.matcher(field);
        while(m.find()){
            field = field.replaceFirst(m.group(0), m.group(1).toUpperCase());
        }

        return "set" + field.substring(0,1).toUpperCase() + field.substring(1);

    }

    /**
     * Turns the two-character sequence backslash-n into a real newline, and unApplyNewLine
     * reverses it.
     */
    public static String applyNewLine (String content) {
        return content.replace("\\n", "\n");
    }

    public static String unApplyNewLine (String content) {
        return content.replace("\n", "\\n");
    }

    /**
     * Turns the same escape into an HTML line break, and null yields an empty string.
     */
    public static String applyNewLineHTML (String content) {
        if (content != null)
            return content.replace("\\n", "<br>");
        else
            return "";
    }

    /**
     * Returns true only when all seven section names appear as whole words. It searches the raw
     * text without parsing it, so a name inside a value also counts.
     */
    public static boolean checkStructJsonMatr(String json) {

        List<String> params = new LinkedList<>(Arrays.asList("data", "models", "services", "ruleContexts", "ui", "templates", "layouts"));
        Pattern pattern;
        Matcher matcher;

        for (String param : params) {
            pattern = Pattern.compile("\\b"+param+"\\b");
            matcher = pattern.matcher(json);
            if ( matcher.find() == false)
                return false;
        }

        return true;

    }

    /**
     * Font family names, of which fontFamily lists twelve.
     */
    public static final String sansSerifFont = "sans-serif";
    public static final String systemFont = "system";
    public static final List<String> fontFamily = new LinkedList<>(Arrays.asList("sans-serif-light", "sans-serif", "sans-serif-medium",
            "sans-serif-black","sans-serif-condensed-light","sans-serif-condensed","serif","monospace", "serif-monospace",
            "casual", "cursive", "sans-serif-smallcaps"));

}
