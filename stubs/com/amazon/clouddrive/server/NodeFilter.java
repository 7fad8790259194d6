// Stand-in for the cloud drive's REST service: the filter language of its node listing
// (field:value, value* as a prefix, AND, OR, parentheses; terms side by side are ORed).
package com.amazon.clouddrive.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a filter such as {@code kind:FILE AND parents:abc AND contentProperties.contentType:(application* OR text*)}
 * into a test on a node's JSON. AND binds tighter than OR; a backslash escapes the next character.
 */
final class NodeFilter {

    /** The node fields a filter or a sort may name. */
    static final Set<String> FIELDS = new HashSet<>(Arrays.asList("kind", "status", "parents", "isRoot", "name",
        "createdDate", "modifiedDate", "contentProperties.contentType", "contentProperties.extension",
        "contentProperties.md5", "contentProperties.size"));

    private final String text;
    private int pos;
    /** Whether the last word read ended with an unescaped '*'. */
    private boolean endsWithStar;

    private NodeFilter(String text) {
        this.text = text;
    }

    /**
     * @throws IllegalArgumentException when the filter is malformed or names an unknown field
     */
    static Predicate<JSONObject> parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return node -> true;
        }
        NodeFilter parser = new NodeFilter(text);
        Predicate<JSONObject> result = parser.orExpr(null);
        parser.skipSpace();
        if (parser.pos < text.length()) {
            throw parser.bad("unexpected '" + text.charAt(parser.pos) + "'");
        }
        return result;
    }

    /** The value of a dotted field in a node's JSON, or null. */
    static Object lookup(JSONObject node, String field) {
        Object value = node;
        for (String part : field.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(part);
        }
        return value;
    }

    private Predicate<JSONObject> orExpr(String field) {
        Predicate<JSONObject> left = andExpr(field);
        while (true) {
            skipSpace();
            if (pos >= text.length() || text.charAt(pos) == ')') {
                return left;
            }
            keyword("OR");
            left = left.or(andExpr(field));
        }
    }

    private Predicate<JSONObject> andExpr(String field) {
        Predicate<JSONObject> left = primary(field);
        while (true) {
            skipSpace();
            if (!keyword("AND")) {
                return left;
            }
            left = left.and(primary(field));
        }
    }

    private Predicate<JSONObject> primary(String field) {
        skipSpace();
        if (pos >= text.length()) {
            throw bad("unexpected end");
        }
        if (text.charAt(pos) == '(') {
            return group(field);
        }
        int start = pos;
        String word = word(true);
        if (pos < text.length() && text.charAt(pos) == ':') {
            if (!FIELDS.contains(word)) {
                throw bad("unknown field '" + word + "'");
            }
            pos++;
            if (pos < text.length() && text.charAt(pos) == '(') {
                return group(word);
            }
            start = pos;
            return term(word, start);
        }
        pos = start;
        if (field == null) {
            throw bad("no field for '" + word + "'");
        }
        return term(field, start);
    }

    private Predicate<JSONObject> group(String field) {
        pos++;
        Predicate<JSONObject> inner = orExpr(field);
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != ')') {
            throw bad("missing ')'");
        }
        pos++;
        return inner;
    }

    private Predicate<JSONObject> term(final String field, int start) {
        pos = start;
        final String value = word(false);
        if (value.isEmpty()) {
            throw bad("missing value for '" + field + "'");
        }
        // A '*' at the end, not escaped, makes the term a prefix.
        final boolean prefix = endsWithStar;
        final String expected = prefix ? value.substring(0, value.length() - 1) : value;
        return node -> {
            Object actual = lookup(node, field);
            if (actual instanceof JSONArray) {
                JSONArray array = (JSONArray) actual;
                for (int i = 0; i < array.length(); i++) {
                    if (matches(array.opt(i), expected, prefix)) {
                        return true;
                    }
                }
                return false;
            }
            return matches(actual, expected, prefix);
        };
    }

    private static boolean matches(Object actual, String expected, boolean prefix) {
        if (actual == null || actual == JSONObject.NULL) {
            return false;
        }
        String text = String.valueOf(actual);
        return prefix ? text.startsWith(expected) : text.equals(expected);
    }

    /**
     * Reads up to the next unescaped space or parenthesis (and ':' when stopAtColon), unescaping
     * as it goes.
     */
    private String word(boolean stopAtColon) {
        StringBuilder out = new StringBuilder();
        endsWithStar = false;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '\\' && pos + 1 < text.length()) {
                out.append(text.charAt(pos + 1));
                pos += 2;
                endsWithStar = false;
                continue;
            }
            if (Character.isWhitespace(c) || c == '(' || c == ')' || (stopAtColon && c == ':')) {
                break;
            }
            out.append(c);
            pos++;
            endsWithStar = c == '*';
        }
        return out.toString();
    }

    private boolean keyword(String keyword) {
        int end = pos + keyword.length();
        if (text.startsWith(keyword, pos)
            && (end == text.length() || Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '(')) {
            pos = end;
            return true;
        }
        return false;
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException bad(String what) {
        return new IllegalArgumentException("Bad filter at " + pos + ": " + what + " in: " + text);
    }
}
