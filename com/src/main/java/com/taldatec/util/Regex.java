package com.taldatec.util;

import java.util.regex.Pattern;

/**
 * A compiled regular expression that tells whether it occurs in a text.
 */
public class Regex {

    private Pattern pattern;

    /**
     * Compiles the pattern (java.util.regex syntax).
     * @throws java.util.regex.PatternSyntaxException if the pattern is invalid.
     */
    public Regex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * Returns true if the pattern is found anywhere in the text.
     */
    public boolean match(String text) {
        return pattern.matcher(text).find();
    }
}
