/*
 * While connected, drops any pending requests and then calls rotateView with 0; clicks while
 * disconnected do nothing.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// channel move button
class SelectFirstListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    SelectFirstListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.connectedFlag == 0) return;
        viewer.clearPending();
        viewer.rotateView(0);
    }
}
