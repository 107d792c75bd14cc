import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    final DvrLiveViewer viewer;
    final Frame frame;
    
    WindowCloseHandler(final DvrLiveViewer viewer, final Frame frame) {
        super();
        this.viewer = viewer;
        this.frame = frame;
    }
    
    public void windowClosing(final WindowEvent e) {
        try {
            this.viewer.destroy();
            this.frame.dispose();
            System.exit(0);
        }
        catch (Exception ex) {
            DebugLog.logException("Main", ex);
            System.exit(-1);
        }
    }
}
