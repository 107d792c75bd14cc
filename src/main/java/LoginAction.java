import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginAction implements ActionListener {
    final DvrLiveViewer viewer;
    
    LoginAction(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        final LoginDialog dialog = new LoginDialog(this.viewer, this.viewer.findParentFrame());
        dialog.setSize(320, 160);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }
}
