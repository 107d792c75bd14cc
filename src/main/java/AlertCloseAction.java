import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlertCloseAction implements ActionListener {
    final DvrLiveViewer viewer;
    final AlertDialog dialog;
    
    AlertCloseAction(final AlertDialog dialog_, final DvrLiveViewer viewer_) {
        this.dialog = dialog_;
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.dialog.dispose();
    }
}
