import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

class LoginDialog extends Dialog {
    final TextField hostField;
    final TextField portField;
    final DvrLiveViewer viewer;
    
    public LoginDialog(final DvrLiveViewer viewer_, final Frame frame) {
        super(frame, "Login...", true);
        this.hostField = new TextField(20);
        this.portField = new TextField(5);
        this.viewer = viewer_;
        int row = 0;
        final GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(new GridBagLayout());
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.fill = 0;
        try {
            this.hostField.setText(viewer_.getDocumentBase().getHost());
            this.portField.setText(viewer_.getParameter("port"));
        }
        catch (Exception ex) {
            // no document base: let the user enter host and port
            this.add(new Label("Host Address:"), gbc);
            gbc.insets = new Insets(0, 0, 0, 10);
            gbc.gridx = -1;
            gbc.gridwidth = 0;
            gbc.fill = 2;
            this.add(this.hostField, gbc);
            ++row;
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.gridx = 0;
            gbc.gridy = row;
            gbc.gridwidth = 1;
            gbc.fill = 0;
            this.add(new Label("Host Port:"), gbc);
            gbc.insets = new Insets(0, 0, 0, 10);
            gbc.gridx = -1;
            gbc.gridwidth = 1;
            gbc.fill = 2;
            this.add(this.portField, gbc);
            ++row;
        }
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.fill = 0;
        this.add(new Label("Login ID:"), gbc);
        ++row;
        final TextField tUser = new TextField(20);
        gbc.insets = new Insets(0, 0, 0, 10);
        gbc.gridx = -1;
        gbc.gridwidth = 0;
        gbc.fill = 2;
        this.add(tUser, gbc);
        ++row;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 1;
        gbc.fill = 0;
        this.add(new Label("Password:"), gbc);
        final TextField tPwd = new TextField(20);
        gbc.insets = new Insets(0, 0, 0, 10);
        gbc.gridx = -1;
        gbc.gridwidth = 1;
        gbc.fill = 2;
        this.add(tPwd, gbc);
        tPwd.setEchoChar('*');
        ++row;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.gridwidth = 0;
        gbc.fill = 1;
        final Panel buttons = new Panel();
        final Button connectButton;
        buttons.add(connectButton = new Button("Connect"));
        connectButton.addActionListener(new ConnectAction(this, viewer_, tUser, tPwd));
        final Button cancelButton;
        buttons.add(cancelButton = new Button("Cancel"));
        cancelButton.addActionListener(new LoginCancelAction(this, viewer_));
        this.add(buttons, gbc);
        this.pack();
        viewer_.centerWindow(this, frame);
    }
}
