import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.AdjustmentEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ColorControlTest {
    // a raw frame of two pixels: width 2, height 1, then R, G, B of each
    static final byte[] FRAME = {2, 0, 1, 0, 100, 100, 100, 10, (byte) 200, 50};
    ViewerDriver driver;
    DvrLiveViewer viewer;

    @Before
    public void connect() throws Exception {
        driver = new ViewerDriver().connect();
        viewer = driver.viewer;
    }

    @After
    public void close() {
        driver.close();
    }

    // job 10: from the grid's context menu, the dialog's brightness bar brightens the camera; Cancel restores it
    @Test
    public void brightnessChangesThePictureAndCancelRestoresIt() throws Exception {
        driver.contextMenu(5, 4);
        ViewerDriver.click(viewer.colorItem);
        ColorDialog dialog = (ColorDialog) ViewerDriver.window(ColorDialog.class, "Color Control...");
        assertEquals(5, viewer.selectedChannel);
        assertEquals(100, dialog.brightnessBar.getValue());
        int[] before = decode(5);
        int picture = viewer.channelImages[5].getRGB(150, 105);
        EventQueue.invokeAndWait(() -> {
            dialog.brightnessBar.setValue(150);
            dialog.brightnessBar.dispatchEvent(new AdjustmentEvent(dialog.brightnessBar,
                    AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 150));
        });
        int[] after = decode(5);
        for (int pixel = 0; pixel < 2; pixel++) {
            for (int shift = 0; shift < 24; shift += 8) {
                assertTrue((after[pixel] >> shift & 255) > (before[pixel] >> shift & 255));
            }
        }
        assertArrayEquals(before, decode(6));
        ViewerDriver.waitFor("a brighter picture", () -> (viewer.channelImages[5].getRGB(150, 105) & 255) > (picture & 255));
        ViewerDriver.click(ViewerDriver.button(dialog, "Cancel"));
        ViewerDriver.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertArrayEquals(before, decode(5));
    }

    @Test
    public void colourNeedsSingleView() {
        ViewerDriver.click(viewer.colorButton);
        assertEquals("Please change to single view mode\nwith double clicks", ViewerDriver.alert());
    }

    static int[] decode(int channel) {
        int[] rgb = new int[2];
        assertEquals(2001, XDecoder.decode(channel, FRAME, FRAME.length, rgb, -1, 1));
        return rgb;
    }
}
