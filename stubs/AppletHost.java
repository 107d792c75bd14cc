/*
 * Stand-in for the web browser that hosts DvrLiveViewer as an applet, which no browser here runs:
 * it does the browser's part and no more. A Frame holds the viewer at the applet tag's size,
 * its document base is http://HOST/ and its "port" parameter is PORT; then init() and start(),
 * and on closing the window stop() and destroy().
 * Start, with the viewer's jar: java -cp target/dvr-live-viewer-1.0.jar stubs/AppletHost.java HOST PORT
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

public class AppletHost implements AppletStub {
    final URL documentBase;
    final String port;

    AppletHost(String host, String port) throws MalformedURLException {
        this.documentBase = new URL("http://" + host + "/");
        this.port = port;
    }

    public static void main(String[] args) throws MalformedURLException {
        Frame frame = new Frame("DVR Live Viewer");
        DvrLiveViewer viewer = new DvrLiveViewer();
        viewer.setStub(new AppletHost(args[0], args[1]));
        viewer.setSize(DvrLiveViewer.DEFAULT_WIDTH, DvrLiveViewer.DEFAULT_HEIGHT);
        frame.add("Center", viewer);
        frame.setSize(DvrLiveViewer.DEFAULT_WIDTH, DvrLiveViewer.DEFAULT_HEIGHT + 20);
        viewer.init();
        viewer.start();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                viewer.stop();
                viewer.destroy();
                frame.dispose();
            }
        });
        frame.setVisible(true);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return "port".equalsIgnoreCase(name) ? port : null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
