/*
 * Checks that DefaultDrawableProvider, built on the Robolectric application, reports itself
 * available and returns a non-null drawable for argument 3.
 */
package com.google.android.gms.plus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultDrawableProviderTest {
    @Test
    public void givesThePlatformButtonDrawable() {
        DefaultDrawableProvider provider = new DefaultDrawableProvider(RuntimeEnvironment.getApplication());

        assertTrue(provider.isAvailable());
        assertNotNull(provider.getDrawable(3));
    }
}
