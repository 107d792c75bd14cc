import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncPositionAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    SyncPositionAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        if (this.viewer.selectedChannel < 0 && this.viewer.hoveredChannel >= 0) {
            this.viewer.pendingChannel = this.viewer.hoveredChannel;
            this.viewer.pendingPage = this.viewer.hoveredChannel;
        }
    }
}
