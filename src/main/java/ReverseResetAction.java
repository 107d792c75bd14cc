import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReverseResetAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    ReverseResetAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.clearPending();
        this.viewer.rotateView(-1);
    }
}
