/*
 * Checks that opening `LocalizationDataSource` builds the schema, that `create` returns a
 * localization with an id, and that `getByIso3` reads back the name and the translation map.
 */
package com.pelrodor.pelrodor.db;

import com.pelrodor.pelrodor.AppTest;
import com.pelrodor.pelrodor.model.Localization;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class DataSourceTest extends AppTest {

    @Test
    public void schemaIsMadeAndALocalizationIsStoredAndReadBack() {
        LocalizationDataSource dataSource = new LocalizationDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        HashMap<String, String> translations = new HashMap<>();
        translations.put("menu_home", "Start");
        Localization created = dataSource.create(new Localization(null, null, null,
                "xx", "xxx", "Testish", "xx-XX", "Testish", "live", translations));
        assertNotNull(created.getId());

        // The row is found by the code `"xxx"` given as the fifth constructor argument, not by the
        // id that `create` returned.
        Localization read = dataSource.getByIso3("xxx");
        assertEquals("Testish", read.getName());
        assertEquals("Start", read.getTranslations().get("menu_home"));
    }
}
