/*
 * Installs a component by hand, writing its config.json and one page file under CompManager's
 * internal install directory and saving the Component record, then loads pages through
 * ComponentLoader. The Answer callback keeps only the last state, component and page reported. The
 * first load resolves from the local store and makes the component active. The later loads show
 * how a page missing from the config and a page whose file is absent are handled.
 */
package com.ximalaya.ting.android.hybridview.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.hybridview.compmanager.CompManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An installed component opens offline: its page is found in the local store and resolves to the
 * file it was unpacked to.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentLoaderTest {

    private static void write(File file, String text) throws IOException {
        // Creates every directory down to the file, so nested paths can be written without
        // building the tree first.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static class Answer implements ComponentLoader.LoadingStateCallback {
        Component comp;
        CompPage page;
        int state;

        @Override
        public void onCallback(Component comp, CompPage page, int state, int progress, long bytePerSeconds, long totalBytes) {
            this.comp = comp;
            this.page = page;
            this.state = state;
        }
    }

    @Test
    public void installedComponentPagesResolveToTheirFilesAndMissingPagesAreReported() throws Exception {
        // CompManager is given the application context before getInstance and its directory
        // lookups are used.
        CompManager.initContext(RuntimeEnvironment.getApplication());
        CompManager manager = CompManager.getInstance();
        File installDir = new File(manager.getInternalInstallDir(), "shop" + File.separator + "1.0.0");
        // The config names two pages but only index.html is written, leaving cart.html absent for
        // the last check.
        write(new File(installDir, "config.json"),
                "{\"id\":\"shop\",\"version\":\"1.0.0\",\"pages\":[{\"name\":\"index\",\"file\":\"index.html\"},{\"name\":\"cart\",\"file\":\"cart.html\"}]}");
        write(new File(installDir, "index.html"), "<html></html>");
        assertTrue(manager.saveCompToLocal(new Component("shop", "https://cdn.example/shop.zip", "", "1.0.0", 0)));

        Answer answer = new Answer();
        new ComponentLoader().load("shop", "index", answer);
        assertEquals(ComponentLoader.SUCCESS, answer.state);
        assertEquals("shop", answer.comp.getID());
        assertEquals("file://" + new File(installDir, "index.html").getAbsolutePath(), answer.page.getInstaledlFileUrl());
        assertTrue(manager.isActive("shop"));

        // Once opened, the component answers from the active pool: a page the config does not
        // name is reported missing, and a page whose file is absent is not served and drops the
        // broken component so that it is fetched again.
        Answer missing = new Answer();
        new ComponentLoader().load("shop", "nowhere", missing);
        assertEquals(ComponentLoader.ERROR_MISS_PAGE, missing.state);
        assertNull(missing.page);
        Answer cart = new Answer();
        new ComponentLoader().load("shop", "cart", cart);
        // Only a non-success state is required here; the exact error code is not fixed.
        assertFalse(cart.state == ComponentLoader.SUCCESS);
        assertNull(manager.queryComp("shop"));
    }
}
