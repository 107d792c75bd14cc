import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LiveViewAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    LiveViewAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.showStatus(DvrLiveViewer.STATUS_LIVE_VIEW, "Changed to live view..");
    }
}
