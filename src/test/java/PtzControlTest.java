import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PtzControlTest {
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

    // job 11: from the grid's context menu over a PTZ camera, the dialog's buttons reach the DVR
    @Test
    public void commandsReachTheDvr() throws Exception {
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
    public void alertsInGridViewAndForAFixedCamera() {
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
}
