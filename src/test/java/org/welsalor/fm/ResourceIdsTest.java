package org.welsalor.fm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources packaged by aapt keep the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void appNameResolvesThroughCommittedId() {
        // Fails if the packaged app_name resolves to another string than the committed R.java's id
        // gives.
        assertEquals("File Manager", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
