/*
 * Checks that StringIds.app_name holds the same number as the generated R.string.app_name, and
 * that looking up that number through the application returns "Photo Suite".
 */
package com.ixneren.photosuite;

import static org.junit.Assert.assertEquals;

import com.ixneren.photosuite.colors.StringIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedStringReadsBackByItsHolderNumber() {
        assertEquals(R.string.app_name, StringIds.app_name);
        assertEquals("Photo Suite", RuntimeEnvironment.getApplication().getString(StringIds.app_name));
    }
}
