/*
 * Calls showPtzDialog(0) on each action, whether or not the viewer is connected.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// opens the PTZ dialog
class FrameZeroListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    FrameZeroListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.showPtzDialog(0);
    }
}
