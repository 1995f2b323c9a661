/*
 * Checks every field of R, except the styleable class, against the packed resources: each id must
 * resolve to an entry of the same name and a type named like its inner class. The total is pinned,
 * so adding or removing a resource field fails the test until the count is updated.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import jp.co.velbemex.android.presetcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The given R.java stays right: each field names a packed resource of its type and name. */
    @Test
    public void everyRFieldResolvesToItsResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // R.styleable holds attribute arrays and indexes rather than resource ids, so its
            // fields can't be resolved this way.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), res.getResourceEntryName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                count++;
            }
        }
        // 293 is the exact number of fields checked across all the other inner classes.
        assertEquals(293, count);
    }
}
