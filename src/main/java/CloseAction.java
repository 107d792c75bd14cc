import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    CloseAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.showStatus(DvrLiveViewer.STATUS_CLOSE, "Closing connection...");
    }
}
