/*
 * Only when the grid is not already in mode 1, clears pending requests and requests layout 1 with
 * no pending channel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// switch to layout mode 1
class ModeOneListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ModeOneListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.gridMode != 1) {
            viewer.clearPending();
            viewer.layoutMode = 1;
            viewer.pendingChannel = -1;
        }
    }
}
