/*
 * Only when the grid is not already in mode 2, clears pending requests and requests layout 2 with
 * no pending channel.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// switch to layout mode 2
class ModeTwoListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ModeTwoListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.gridMode != 2) {
            viewer.clearPending();
            viewer.layoutMode = 2;
            viewer.pendingChannel = -1;
        }
    }
}
