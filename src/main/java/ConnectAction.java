import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectAction implements ActionListener {
    final DvrLiveViewer viewer;
    final TextField userField;
    final TextField passwordField;
    final LoginDialog dialog;
    
    ConnectAction(final LoginDialog dialog_, final DvrLiveViewer viewer_, final TextField userField_, final TextField passwordField_) {
        this.dialog = dialog_;
        this.viewer = viewer_;
        this.userField = userField_;
        this.passwordField = passwordField_;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.dialog.setVisible(false);
        this.dialog.dispose();
        Thread t = new Thread(new ConnectTask(this));
        t.start();
    }
}
