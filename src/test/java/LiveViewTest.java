import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LiveViewTest {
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

    // job 3: every camera's picture in its cell of the 4x4 grid, the date label ticking
    @Test
    public void showsTheCamerasInAGrid() {
        assertEquals(0, viewer.gridMode);
        assertEquals(0xFFFF, viewer.channelMask);
        ViewerDriver.waitFor("the grid", () -> {
            for (int channel = 0; channel < 16; channel++) {
                if (!driver.shows(channel, channel, 4)) {
                    return false;
                }
            }
            return true;
        });
        assertNotEquals(viewer.channelImages[0].getRGB(150, 105), viewer.channelImages[1].getRGB(150, 105));
        String date = viewer.dateLabel.getText();
        ViewerDriver.waitFor("the date label to tick", () -> !viewer.dateLabel.getText().equals(date));
    }

    // job 4: Display cycles 4x4, 3x3, 2x2, one camera, 4x4; the context menu picks a grid
    @Test
    public void displayCyclesTheLayouts() {
        ViewerDriver.click(viewer.displayButton);
        ViewerDriver.waitFor("3x3", () -> viewer.gridMode == 2 && viewer.channelMask == 0x1FF && driver.shows(8, 8, 3));
        ViewerDriver.click(viewer.displayButton);
        ViewerDriver.waitFor("2x2", () -> viewer.gridMode == 1 && viewer.channelMask == 0xF && driver.shows(3, 3, 2));
        ViewerDriver.click(viewer.displayButton);
        ViewerDriver.waitFor("one camera", () -> viewer.selectedChannel == 0 && viewer.channelMask == 1 && driver.shows(0, 0, 1));
        ViewerDriver.click(viewer.displayButton);
        ViewerDriver.waitFor("4x4", () -> viewer.gridMode == 0 && viewer.selectedChannel < 0 && driver.shows(15, 15, 4));
        ViewerDriver.click(viewer.grid2x2Item);
        ViewerDriver.waitFor("2x2 from the menu", () -> viewer.gridMode == 1 && driver.shows(1, 1, 2));
    }

    // a DVR with four cameras: the menu offers no 3x3 or 4x4 grid, not even from one camera
    @Test
    public void theMenuOffersOnlyTheGridsTheCamerasFill() throws Exception {
        driver.single(2);
        viewer.channelCount = 4;
        driver.contextMenu(0, 1);
        assertTrue(viewer.grid2x2Item.isEnabled());
        assertFalse(viewer.grid3x3Item.isEnabled());
        assertFalse(viewer.grid4x4Item.isEnabled());
    }

    // job 5: a double click shows that camera full size, another restores the grid; so does the menu
    @Test
    public void doubleClickShowsOneCamera() throws Exception {
        driver.single(5);
        assertEquals(1 << 5, viewer.channelMask);
        driver.doubleClick(0, 1);
        ViewerDriver.waitFor("the grid again", () -> viewer.selectedChannel < 0 && viewer.gridMode == 0 && driver.shows(5, 5, 4));
        driver.contextMenu(10, 4);
        ViewerDriver.click(viewer.popupChannelItem);
        ViewerDriver.waitFor("camera 10 from the menu", () -> viewer.selectedChannel == 10 && driver.shows(10, 0, 1));
    }

    // job 6: Rotate goes to the next camera, the menu's Rotate display - to the previous
    @Test
    public void rotatesThroughTheCameras() throws Exception {
        driver.single(15);
        ViewerDriver.click(viewer.rotateButton);
        ViewerDriver.waitFor("camera 0", () -> viewer.selectedChannel == 0 && driver.shows(0, 0, 1));
        driver.contextMenu(0, 1);
        ViewerDriver.click(viewer.rotateLeftItem);
        ViewerDriver.waitFor("camera 15", () -> viewer.selectedChannel == 15 && driver.shows(15, 0, 1));
    }

    // job 7: Freeze stops the live video, again it runs on
    @Test
    public void freezeStopsAndResumes() {
        ViewerDriver.click(viewer.freezeButton);
        ViewerDriver.waitFor("the freeze", () -> viewer.freezeState == 1);
        ViewerDriver.pause(300);
        String frozen = viewer.dateLabel.getText();
        ViewerDriver.pause(1500);
        assertEquals(frozen, viewer.dateLabel.getText());
        ViewerDriver.click(viewer.freezeButton);
        ViewerDriver.waitFor("live video again", () -> viewer.freezeState == 0 && !viewer.dateLabel.getText().equals(frozen));
    }

    // job 8: a second camera small in the lower right; Toggle swaps them, Off removes it
    @Test
    public void pictureInPicture() throws Exception {
        driver.single(5);
        driver.contextMenu(0, 1);
        assertTrue(viewer.pipMenu.isEnabled());
        ViewerDriver.click(item("3"));
        ViewerDriver.waitFor("camera 3 in the corner", () -> viewer.secondaryChannel == 3 && pip(3));
        assertEquals(1 << 5 | 1 << 3, viewer.channelMask);
        driver.contextMenu(0, 1);
        ViewerDriver.click(item("toggle"));
        ViewerDriver.waitFor("swapped", () -> viewer.selectedChannel == 3 && viewer.secondaryChannel == 5 && pip(5));
        driver.contextMenu(0, 1);
        ViewerDriver.click(item("off"));
        ViewerDriver.waitFor("no second camera", () -> viewer.secondaryChannel < 0 && !pip(5) && viewer.channelMask == 1 << 3);
    }

    // job 9: Audio control > Turn on plays the single camera's sound, Turn off stops it
    @Test
    public void playsTheCamerasSound() throws Exception {
        driver.single(5);
        driver.contextMenu(0, 1);
        assertTrue(viewer.audioOnItem.isEnabled());
        ViewerDriver.click(viewer.audioOnItem);
        ViewerDriver.waitFor("sound", () -> viewer.audioLine != null && viewer.audioLine.getLongFramePosition() > 8000);
        driver.contextMenu(0, 1);
        assertTrue(viewer.audioOffItem.isEnabled());
        ViewerDriver.click(viewer.audioOffItem);
        ViewerDriver.waitFor("no more sound", () -> viewer.audioOn == 0);
        ViewerDriver.pause(1000);
        long played = viewer.audioLine.getLongFramePosition();
        ViewerDriver.pause(1000);
        assertEquals(played, viewer.audioLine.getLongFramePosition());
        assertFalse(viewer.audioFrames.size() > 0);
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

    // job 11: from the grid's context menu over a PTZ camera, the dialog's buttons reach the DVR
    @Test
    public void ptzCommandsReachTheDvr() throws Exception {
        driver.contextMenu(1, 4);
        ViewerDriver.click(viewer.ptzItem);
        PtzDialog dialog = (PtzDialog) ViewerDriver.window(PtzDialog.class, "PTZ Control...");
        assertEquals(1, viewer.selectedChannel);
        int from = ViewerDriver.printed().length();
        hold(ViewerDriver.button(dialog, "Up"));
        dvrPrints(from, "PTZ channel 1 up speed 4 preset 0\n", "PTZ channel 1 stop speed 0 preset 0\n");
        from = ViewerDriver.printed().length();
        hold(ViewerDriver.button(dialog, "Zoom out"));
        dvrPrints(from, "PTZ channel 1 zoom out speed 4 preset 0\n", "PTZ channel 1 stop speed 0 preset 0\n");
        from = ViewerDriver.printed().length();
        ViewerDriver.click(ViewerDriver.button(dialog, "Move"));
        dvrPrints(from, "PTZ channel 1 go to preset speed 0 preset 1\n");
        ViewerDriver.click(ViewerDriver.button(dialog, "Close"));
        ViewerDriver.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void ptzAlertsInGridViewAndForAFixedCamera() {
        ViewerDriver.click(viewer.ptzButton);
        assertEquals("Please change to single view mode\nwith double clicks", ViewerDriver.alert());
        driver.single(2);
        ViewerDriver.click(viewer.ptzButton);
        assertEquals("PTZ not available for this channel,\n Please try another channel..", ViewerDriver.alert());
    }

    static void hold(Button button) {
        ViewerDriver.mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5, 1, false);
        ViewerDriver.mouse(button, MouseEvent.MOUSE_RELEASED, 5, 5, 1, false);
    }

    static void dvrPrints(int from, String... lines) {
        ViewerDriver.waitFor("the DVR to print " + String.join("", lines),
                () -> ViewerDriver.printed().substring(from).equals(String.join("", lines)));
    }

    MenuItem item(String command) {
        for (int i = 0; i < viewer.pipMenu.getItemCount(); i++) {
            if (viewer.pipMenu.getItem(i).getActionCommand().equals(command)) {
                return viewer.pipMenu.getItem(i);
            }
        }
        throw new AssertionError("no item " + command);
    }

    // whether the lower right corner holds the camera's picture
    boolean pip(int channel) {
        int width = viewer.frameImage.getWidth();
        int height = viewer.frameImage.getHeight();
        return viewer.frameImage.getRGB(width * 3 / 4 - 20 + width / 4 * 15 / 16, height * 2 / 3 + height / 4 * 7 / 8)
                == viewer.channelImages[channel].getRGB(150, 105);
    }
}
