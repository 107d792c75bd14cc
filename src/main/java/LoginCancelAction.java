import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginCancelAction implements ActionListener {
    final DvrLiveViewer viewer;
    final LoginDialog dialog;
    
    LoginCancelAction(final LoginDialog dialog_, final DvrLiveViewer viewer_) {
        this.dialog = dialog_;
        this.viewer = viewer_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.dialog.setVisible(false);
        this.dialog.dispose();
    }
}
