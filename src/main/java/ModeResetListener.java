/*
 * Requests layout 0 with no pending channel from grid mode 1 or 2 or a selected channel. Pending
 * requests are kept.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// reset to layout mode 0
class ModeResetListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ModeResetListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.gridMode == 2 || viewer.gridMode == 1 || viewer.selectedChannel >= 0) {
            viewer.layoutMode = 0;
            viewer.pendingChannel = -1;
        }
    }
}
