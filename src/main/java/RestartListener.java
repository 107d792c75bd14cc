/*
 * Asks the viewer to flip live mode only while it is connected; clicks while disconnected are
 * ignored.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// toggles live mode
class RestartListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    RestartListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.connectedFlag == 0) return;
        viewer.toggleLiveMode();
    }
}
