import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseAction implements ActionListener {
    final DvrLiveViewer viewer;
    final ColorDialog dialog;
    
    DialogCloseAction(final ColorDialog dialog_, final DvrLiveViewer viewer_) {
        this.dialog = dialog_;
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.dialog.dispose();
    }
}
