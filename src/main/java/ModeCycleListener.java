/*
 * While connected, clears pending requests and then picks a new layout. In multi-view, mode 1
 * returns to mode 0 on the current page, and other modes step down by one with a count check.
 * Outside multi-view the layout comes straight from the channel count and no channel is pending.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// cycle through grid layout modes
class ModeCycleListener implements ActionListener {
    
    final DvrLiveViewer viewer;

    ModeCycleListener(DvrLiveViewer v) { viewer = v; }

    public void actionPerformed(ActionEvent e) {
        if (viewer.connectedFlag == 0) return;
        viewer.clearPending();
        
        if (viewer.isMultiView() == 1) {
            int mode = viewer.gridMode;
            if (mode == 1) {
                // mode 1 -> mode 0 on the current page
                viewer.layoutMode = 0;
                viewer.pendingChannel = viewer.pageIndex;
            } else {
                // step to the previous mode, limited by the channel count
                if (--mode < 0) mode = 2;
                if (mode == 0) {
                    // Channel counts other than 4, 8 or above 12 leave the stepped mode unchanged.
                    if (viewer.channelCount > 12) mode = 0;
                    else if (viewer.channelCount == 8) mode = 2;
                    else if (viewer.channelCount == 4) mode = 1;
                } else if (mode == 2) {
                    if (viewer.channelCount > 12) mode = 2;
                    else if (viewer.channelCount == 8) mode = 2;
                    else if (viewer.channelCount == 4) mode = 1;
                }
                // Only this branch sets the layout through setLayoutMode; the others write
                // layoutMode directly.
                viewer.setLayoutMode(mode);
            }
        } else {
            // pick the layout from the channel count
            if (viewer.channelCount > 12) viewer.layoutMode = 0;
            else if (viewer.channelCount == 8) viewer.layoutMode = 2;
            else viewer.layoutMode = 1;
            // For example, 16 channels give layout 0, 8 give 2, and any other count gives 1.
            viewer.pendingChannel = -1;
        }
    }
}
