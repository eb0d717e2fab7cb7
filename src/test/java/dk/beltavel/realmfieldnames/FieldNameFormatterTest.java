/*
 * Pins FieldNameFormatter's CONSTANT_CASE output case by case. It then checks that upper-casing
 * uses the passed locale rather than the default one, and that a surrogate pair is kept whole.
 */
package dk.beltavel.realmfieldnames;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Field names: FieldNameFormatter.format gives CONSTANT_CASE by the rules its comments state. */
public class FieldNameFormatterTest {

    private final FieldNameFormatter formatter = new FieldNameFormatter();

    @Test
    public void formatsNamesIntoConstantCase() {
        assertEquals("CAP_CAMEL_CASE", formatter.format("capCamelCase"));
        assertEquals("NAME", formatter.format("mName"));
        assertEquals("X_NAME", formatter.format("xName"));
        assertEquals("URL_PATH", formatter.format("URLPath"));
        assertEquals("MY_URL", formatter.format("myURL"));
        assertEquals("MY_FIELD", formatter.format("my-field"));
        assertEquals("MY_FIELD", formatter.format("my_Field"));
        assertEquals("FIELD1_NAME", formatter.format("field1Name"));
        assertEquals("A", formatter.format("a"));
        assertEquals("M", formatter.format("m"));
        assertEquals("", formatter.format(""));
        assertEquals("", formatter.format(null));
    }

    @Test
    public void upperCasesByLocaleAndReadsSurrogatePairsWhole() {
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("tr", "TR"));
            assertEquals("FIELD_ID", formatter.format("fieldId"));
        } finally {
            // The default locale is JVM-wide, so restoring it in finally keeps Turkish rules out
            // of later tests even when the assertion fails.
            Locale.setDefault(saved);
        }
        // Turkish rules upper-case i to dotted U+0130, which the one-argument call under a Turkish
        // default did not do.
        assertEquals("F\u0130ELD_ID", formatter.format("fieldId", new Locale("tr", "TR")));
        String boldA = new String(Character.toChars(0x1D400)); // an upper case letter outside the BMP
        assertEquals(boldA, formatter.format(boldA));
        // U+1D400 is one capital stored in two chars, so the underscore goes before the whole pair
        // and never between its halves.
        assertEquals("A_" + boldA + "B", formatter.format("a" + boldA + "b"));
    }
}
