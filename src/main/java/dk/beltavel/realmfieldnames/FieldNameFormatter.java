package dk.beltavel.realmfieldnames;

import java.util.Locale;

/**
 * Base class that formats field names
 * into
 * CONSTANT_CASE format
 * e.g.: capCamelCase will be converted into CAP_CAMEL_CASE
 */
public class FieldNameFormatter {

    /**
     * Formats a field name into CONSTANT_CASE in US locale.
     *
     * @param name original field name.
     * @return the formatted name.
     */
    public String format(String name) {
        // Locale.US keeps 'i' upper-casing to 'I' whatever the device default is, for example
        // under a Turkish locale.
        return format(name, Locale.US);
    }

    /**
     * Formats a field name
     * into CONSTANT_CASE in the provided {@link Locale}.
     *
     * @param name original field name.
     * @param locale locale used for upper-casing.
     * @return the formatted name.
     */
    public String format(String name, Locale locale) {
        // Null and empty input both give an empty string.
        if (name == null || name.equals("")) {
            return "";
        }
        // Hyphens become underscores first, so "my-field" gives MY_FIELD.
        name = name.replace('-', '_');
        StringBuilder builder = new StringBuilder(name.length());
        // A single code point, including a surrogate pair, is only upper-cased.
        if (name.codePointCount(0, name.length()) == 1) {
            builder.append(name);
        } else {
            Integer codePoint = null;
            Integer previousCodePoint = null;
            int cnt = name.length();
            int offset = 0;
            while (offset < cnt) {
                previousCodePoint = codePoint;
                codePoint = name.codePointAt(offset);
                if (previousCodePoint != null) {
                    /**
                     * Fix Hungarian notations
                     */
                    if (Character.isUpperCase(codePoint) &&
                            !Character.isUpperCase(previousCodePoint) &&
                            previousCodePoint == 'm' &&
                            builder.length() == 1) {
                        // A lone leading "m" prefix is dropped: "mName" gives NAME, while "xName"
                        // still gives X_NAME.
                        builder.delete(0, 1);
                        builder.appendCodePoint(codePoint);
                    } /**
                     * Words are already in upper case, try to split words
                     */
                    else if (Character.isUpperCase(codePoint) && Character.isUpperCase(previousCodePoint)) {
                        // Inside a run of capitals, a word break goes before the last capital when
                        // a lower case letter follows: "URLPath" gives URL_PATH.
                        int nextOffset = offset + Character.charCount(codePoint);
                        if (nextOffset < name.length()) {
                            int nextCodePoint = name.codePointAt(nextOffset);
                            // a lower case letter after this one starts a new word
                            if (Character.isLowerCase(nextCodePoint)) {
                                builder.append("_");
                            }
                        }
                        builder.appendCodePoint(codePoint);
                    } else if (codePoint == '-' || codePoint == '_') {
                        builder.append("_");
                    } else if (Character.isUpperCase(codePoint) &&
                            !Character.isUpperCase(previousCodePoint) &&
                            Character.isLetterOrDigit(previousCodePoint)) {
                        // Camel case break after a letter or digit: "capCamel" gives CAP_CAMEL.
                        // After an underscore no second underscore is added.
                        builder.append("_").appendCodePoint(codePoint);
                    } else {
                        builder.appendCodePoint(codePoint);
                    }
                } else {
                    builder.appendCodePoint(codePoint);
                }
                // Stepping by char count reads a supplementary character as one code point.
                offset += Character.charCount(codePoint);
            }
        }

        return builder.toString().toUpperCase(locale);
    }
}
