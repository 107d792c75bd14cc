import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.WindowEvent;

import org.junit.Test;

public class AppletTest {

    // job 18: in a web page the login dialog takes host and port from the page and asks only for login id and password
    @Test
    public void logsOnWithTheHostAndPortOfThePage() throws Exception {
        int port = ViewerDriver.dvr();
        AppletHost.main(new String[] {"127.0.0.1", "" + port});
        Frame frame = (Frame) ViewerDriver.window(Frame.class, "DVR Live Viewer");
        DvrLiveViewer viewer = (DvrLiveViewer) frame.getComponent(0);
        try {
            ViewerDriver.click(viewer.connectButton);
            LoginDialog dialog = (LoginDialog) ViewerDriver.window(LoginDialog.class, "Login...");
            assertEquals("127.0.0.1", dialog.hostField.getText());
            assertEquals("" + port, dialog.portField.getText());
            assertFalse(dialog.hostField.isDisplayable());
            int fields = 0;
            for (Component component : dialog.getComponents()) {
                fields += component instanceof TextField ? 1 : 0;
            }
            assertEquals(2, fields);
            ConnectAction action = (ConnectAction) ViewerDriver.button(dialog, "Connect").getActionListeners()[0];
            action.userField.setText(ViewerDriver.USER);
            action.passwordField.setText(ViewerDriver.PASSWORD);
            ViewerDriver.click(ViewerDriver.button(dialog, "Connect"));
            ViewerDriver.waitFor("live video", () -> viewer.channelImages != null && viewer.channelImages[15] != null);
            EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            assertFalse(viewer.running);
        } finally {
            frame.dispose();
        }
    }
}
