import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

class AlertDialog extends Dialog {
    final DvrLiveViewer viewer;
    
    public AlertDialog(final DvrLiveViewer manager, final String msg, final boolean showBtn, final Frame frame) {
        super(frame, "Alert..", true);
        this.viewer = manager;
        final Button closeButton = showBtn ? new Button("Close") : null;
        this.setLayout(new BorderLayout());
        final Label lb = new Label(msg, 1);
        final int width = this.getFontMetrics(manager.titleFont).stringWidth(msg);
        lb.setFont(manager.titleFont);
        this.add("North", new Label(""));
        this.add("Center", lb);
        final Panel pl = new Panel();
        if (closeButton != null) {
            pl.add(closeButton);
            this.add("South", pl);
            closeButton.addActionListener(new AlertCloseAction(this, manager));
        }
        this.setSize((width > 300) ? (width + 10) : 300, 150);
        manager.centerWindow(this, frame);
    }
    
    public AlertDialog(final DvrLiveViewer manager, final String msg, final Frame frame) {
        this(manager, msg, true, frame);
    }
}
