/*
 * Calls fastForward on the viewer, then updatePlayStatus, so the status is read after the speed
 * change.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// fast forward
class StopListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    StopListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        viewer.fastForward();
        viewer.updatePlayStatus();
    }
}
