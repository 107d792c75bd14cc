import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SyncPositionAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    SyncPositionAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        if (this.viewer.selectedChannel < 0 && this.viewer.hoveredChannel >= 0) {
            DvrLiveViewer viewer = this.viewer;
            DvrLiveViewer channelViewer = this.viewer;
            final int index = this.viewer.hoveredChannel;
            channelViewer.pendingChannel = index;
            viewer.pendingPage = index;
        }
    }
}
