/*
 * Compares every field of the committed R classes, for the app and for the base library, with the
 * resource table the build produced: for each resource the table knows under that type and name,
 * the field must hold the table's id, and that id must map back to the same entry name.
 */
package com.sylavia.xwifi.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The committed R classes name the resources that ship, by the ids that the built table gives them. */
@RunWith(Host.Runner.class)
public class ResourcesTest {

    @Test
    public void everyShippedResourceHasItsCommittedId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[] { R.class, com.dorrevik.android.base.R.class }) {
            int shipped = 0;
            for (Class<?> type : r.getDeclaredClasses()) {
                // styleable holds attribute arrays and indices, not resource ids the table can
                // look up.
                if (type.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : type.getDeclaredFields()) {
                    int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.sylavia.xwifi.mcdonalds");
                    // An id of 0 means the table has no such resource, so the field is neither
                    // checked nor counted.
                    if (id != 0) {
                        shipped++;
                        String name = type.getSimpleName() + "/" + field.getName();
                        assertEquals(name, field.getInt(null), id);
                        assertEquals(name, field.getName(), res.getResourceEntryName(id));
                    }
                }
            }
            // Requiring at least 119 matches per class stops a wrong package name or empty table
            // from passing by matching nothing.
            assertTrue(r.getName() + " names " + shipped, shipped >= 119);
        }
    }
}
