import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginTest {
    ViewerDriver driver;

    @Before
    public void start() throws Exception {
        driver = new ViewerDriver();
    }

    @After
    public void close() {
        driver.close();
    }

    // job 2: login, model, camera and PTZ info, then live video; Search and Disconnect enabled
    @Test
    public void logsOnAndLoadsTheCameras() throws Exception {
        driver.connect();
        DvrLiveViewer viewer = driver.viewer;
        assertEquals("Status: Loading video...", driver.status());
        assertEquals(16, viewer.channelCount);
        assertEquals("Cam 01", viewer.cameraNames.get("0"));
        assertEquals("Cam 16", viewer.cameraNames.get("15"));
        assertEquals("PELCO-D", viewer.ptzNames.get("1"));
        assertEquals("NONE", viewer.ptzNames.get("2"));
        assertEquals(1, viewer.hasAudioFlag);
        assertTrue(viewer.searchButton.isEnabled());
        assertTrue(viewer.disconnectButton.isEnabled());
        assertFalse(viewer.connectButton.isEnabled());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        driver.login("127.0.0.1", ViewerDriver.port, "wrong");
        ViewerDriver.waitFor("the refusal", () -> driver.viewer.connectButton.isEnabled()
                && driver.status().equals("Status: Connection Lost:Authentication failed"));
        assertFalse(driver.viewer.disconnectButton.isEnabled());
        assertTrue(driver.viewer.channelImages == null);
    }

    @Test
    public void nothingListeningShowsTheSocketsMessage() throws Exception {
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        driver.login("127.0.0.1", closed, ViewerDriver.PASSWORD);
        ViewerDriver.waitFor("the socket's message", () -> driver.status().startsWith("Status: Connection Lost:Connection refused"));
        ViewerDriver.waitFor("Connect enabled", () -> driver.viewer.connectButton.isEnabled());
    }

    @Test
    public void anEmptyPortIsReported() throws Exception {
        driver.login("127.0.0.1", "", ViewerDriver.PASSWORD);
        ViewerDriver.waitFor("the port error", () -> driver.status().equals("Status: Invalid port.."));
        assertTrue(driver.viewer.connectButton.isEnabled());
    }

    // job 16: Disconnect closes the connection, the buttons go back to Connect, and connecting again works
    @Test
    public void disconnectsAndConnectsAgain() throws Exception {
        driver.connect();
        ViewerDriver.click(driver.viewer.disconnectButton);
        ViewerDriver.waitFor("Connect enabled", () -> driver.viewer.connectButton.isEnabled());
        assertEquals("Status: Closing connection...", driver.status());
        assertFalse(driver.viewer.searchButton.isEnabled());
        assertFalse(driver.viewer.disconnectButton.isEnabled());
        assertFalse(driver.viewer.running);
        driver.connect();
        assertTrue(driver.viewer.videoThread.isAlive());
    }
}
