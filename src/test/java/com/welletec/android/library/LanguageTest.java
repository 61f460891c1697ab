/*
 * Sets Robolectric's resource qualifiers to a locale and reads the language string FatApp reports.
 * Chinese becomes a script tag, Portuguese keeps its region only for Portugal, and other locales
 * come through as they are.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private static String languageFor(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return FatApp.getCurrentLanguage();
    }

    @Test
    public void chineseMapsToItsScript() {
        // The script decides over the region: Hans with HK gives zh-Hans, and Hant with CN gives
        // zh-Hant. Without a script, the region decides.
        assertEquals("zh-Hans", languageFor("b+zh+Hans+HK"));
        assertEquals("zh-Hans", languageFor("zh-rSG"));
        assertEquals("zh-Hant", languageFor("b+zh+Hant+CN"));
        assertEquals("zh-Hant", languageFor("zh-rTW"));
    }

    @Test
    public void portugueseKeepsOnlyPortugal() {
        assertEquals("pt-PT", languageFor("pt-rPT"));
        assertEquals("pt", languageFor("pt-rBR"));
    }

    @Test
    public void otherLocalesPassUnchanged() {
        // FatApp keeps the region with an underscore, as in fr_CA.
        assertEquals("fr_CA", languageFor("fr-rCA"));
        // the gateway's form is the language alone
        assertEquals("fr", NativeGateway.getCurrentLanguage());
    }
}
