// Stand-in for the Ion library's text reader: a small parser of top-level structs and strings.
// Field names are bare identifiers or quoted; strings are double-quoted. Anything else is refused.
package com.amazon.ion.system;

import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonLoader;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class IonTextLoader implements IonLoader {

    @Override
    public IonDatagram load(byte[] ionData) {
        // The bytes are always decoded as UTF-8 text in this stub, unlike the Ion library's
        // loader, which also recognises binary Ion data and loads it.
        return new Parser(new String(ionData, StandardCharsets.UTF_8)).parseDatagram();
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        Datagram parseDatagram() {
            List<IonValue> values = new ArrayList<>();
            skipWhitespace();
            while (pos < text.length()) {
                values.add(parseValue());
                skipWhitespace();
            }
            return new Datagram(values);
        }

        private IonValue parseValue() {
            char c = peek();
            if (c == '{') {
                return parseStruct();
            }
            if (c == '"') {
                return new Str(parseQuoted('"'));
            }
            // Only structs and double-quoted strings are read in this stub. The Ion library's text
            // reader also accepts the other Ion values, such as numbers, symbols, lists, nulls,
            // annotations and long strings.
            throw error("unsupported Ion value");
        }

        private IonValue parseStruct() {
            pos++; // '{'
            Map<String, IonValue> fields = new LinkedHashMap<>();
            skipWhitespace();
            if (peek() == '}') {
                pos++;
                return new Struct(fields);
            }
            while (true) {
                skipWhitespace();
                String name = parseFieldName();
                skipWhitespace();
                expect(':');
                skipWhitespace();
                // A repeated field name overwrites the earlier value here, so get gives the last
                // one. The Ion library's struct keeps every duplicate, and its get gives one of
                // them without saying which.
                fields.put(name, parseValue());
                skipWhitespace();
                char c = peek();
                pos++;
                if (c == '}') {
                    return new Struct(fields);
                }
                if (c != ',') {
                    pos--;
                    throw error("expected ',' or '}'");
                }
            }
        }

        private String parseFieldName() {
            char c = peek();
            if (c == '"' || c == '\'') {
                return parseQuoted(c);
            }
            int start = pos;
            while (pos < text.length() && isIdentifierChar(text.charAt(pos), pos == start)) {
                pos++;
            }
            if (pos == start) {
                throw error("expected a field name");
            }
            return text.substring(start, pos);
        }

        private static boolean isIdentifierChar(char c, boolean first) {
            return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || c == '$'
                    || (!first && c >= '0' && c <= '9');
        }

        private String parseQuoted(char quote) {
            pos++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == quote) {
                    return sb.toString();
                }
                if (c == '\\') {
                    sb.append(parseEscape());
                } else {
                    sb.append(c);
                }
            }
        }

        private String parseEscape() {
            if (pos >= text.length()) {
                throw error("unterminated escape");
            }
            char c = text.charAt(pos++);
            switch (c) {
                case '"': return "\"";
                case '\'': return "'";
                case '\\': return "\\";
                case '/': return "/";
                case 'n': return "\n";
                case 'r': return "\r";
                case 't': return "\t";
                case 'b': return "\b";
                case 'f': return "\f";
                case '0': return "\0";
                case 'x': return hexCodePoint(2);
                case 'u': return hexCodePoint(4);
                case 'U': return hexCodePoint(8);
                // This stub refuses some escapes that Ion text allows, including \a, \v, \? and a
                // backslash before a newline.
                default:
                    pos--;
                    throw error("unsupported escape");
            }
        }

        private String hexCodePoint(int digits) {
            if (pos + digits > text.length()) {
                throw error("short hex escape");
            }
            try {
                int codePoint = Integer.parseInt(text.substring(pos, pos + digits), 16);
                pos += digits;
                return new String(Character.toChars(codePoint));
            } catch (IllegalArgumentException e) {
                throw error("bad hex escape");
            }
        }

        private void skipWhitespace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            if (pos >= text.length()) {
                throw error("unexpected end of Ion text");
            }
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error("expected '" + c + "'");
            }
            pos++;
        }

        /**
         * Bad text gives an IllegalArgumentException in this stub, unlike the Ion library, which
         * throws its own IonException.
         */
        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at offset " + pos);
        }
    }

    private static final class Datagram implements IonDatagram {
        private final List<IonValue> values;

        Datagram(List<IonValue> values) {
            this.values = values;
        }

        @Override
        public IonValue get(int index) {
            return values.get(index);
        }
    }

    private static final class Struct implements IonStruct {
        private final Map<String, IonValue> fields;

        Struct(Map<String, IonValue> fields) {
            this.fields = fields;
        }

        @Override
        public IonValue get(String fieldName) {
            return fields.get(fieldName);
        }
    }

    private static final class Str implements IonString {
        private final String value;

        Str(String value) {
            this.value = value;
        }

        @Override
        public String stringValue() {
            return value;
        }

        @Override
        public String toString() {
            return quote(value);
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder().append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\x%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
