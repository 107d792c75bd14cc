/*
 * Only writes the viewer's pendingChannel and pendingSecondary fields and applies no change
 * itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// secondary channel commands: off, toggle or a channel number
class CommandListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    CommandListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase("off")) {
            viewer.pendingSecondary = -1;
        } else if (e.getActionCommand().equalsIgnoreCase("toggle")) {
            // With no secondary channel set (negative), toggle leaves both pending fields
            // untouched.
            if (viewer.secondaryChannel >= 0) {
                viewer.pendingChannel = viewer.secondaryChannel;
                viewer.pendingSecondary = viewer.selectedChannel;
            }
        } else {
            // A command that is not a number makes parseInt throw NumberFormatException.
            viewer.pendingSecondary = Integer.parseInt(e.getActionCommand());
        }
    }
}
