import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class StartTest {

    // job 1: main opens the window with its video area and control panel, ready to connect
    @Test
    public void mainOpensTheViewerReadyToConnect() throws Exception {
        ViewerDriver driver = new ViewerDriver();
        try {
            DvrLiveViewer viewer = driver.viewer;
            assertTrue(driver.frame.isShowing());
            assertTrue(viewer.videoPanel.isShowing());
            assertTrue(viewer.controlPanel.isShowing());
            assertTrue(viewer.connectButton.isEnabled());
            assertFalse(viewer.searchButton.isEnabled());
            assertFalse(viewer.disconnectButton.isEnabled());
            assertFalse(viewer.timeScrollbar.isVisible());
            assertTrue(viewer.videoThread.isAlive());
            assertTrue(viewer.audioThread.isAlive());
            assertEquals("DVR Live Viewer", driver.frame.getTitle());
        } finally {
            driver.close();
        }
    }

    // before the window shows, the video area has no graphics to draw on
    @Test
    public void theVideoAreaRefreshesBeforeItShows() {
        new ImageCanvas(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)).refresh();
    }
}
