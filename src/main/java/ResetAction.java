import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    ResetAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.clearPending();
        this.viewer.rotateView(0);
    }
}
