/*
 * While connected, a popup trigger on the video panel opens the context menu, and double-clicks
 * switch between one channel and a saved layout. The trigger is checked on both press and release
 * because platforms raise it on either. A double-click with no channel selected saves the grid
 * mode and page, then requests the clicked channel. A later double-click requests the saved layout
 * again. All changes go through the viewer's pending fields and layoutMode.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// popup menu on the video panel and double-click channel selection
class DoubleClickHandler extends MouseAdapter {
    
    final DvrLiveViewer viewer;
    /**
     * Grid mode and page saved on zoom-in and written back on the next double-click.
     */
    int savedMode = 0;
    int savedPosition = 0;

    DoubleClickHandler(DvrLiveViewer v) { viewer = v; }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() && viewer.connectedFlag != 0 && e.getComponent() == viewer.videoPanel) {
            viewer.showContextMenu(e);
        }
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger() && viewer.connectedFlag != 0 && e.getComponent() == viewer.videoPanel) {
            viewer.showContextMenu(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || viewer.connectedFlag == 0) return;
        
        if (viewer.selectedChannel < 0) {
            int ch = viewer.channelAt(e.getX(), e.getY());
            savedPosition = viewer.pageIndex;
            savedMode = viewer.gridMode;
            // Picking the current secondary channel also clears the secondary to -1.
            if (ch == viewer.secondaryChannel) {
                viewer.pendingChannel = ch;
                viewer.pendingPage = ch;
                viewer.pendingSecondary = -1;
            } else {
                viewer.pendingChannel = ch;
                viewer.pendingPage = ch;
            }
            // The single-channel view uses layout 0, and lastTimestamp is reset to 0 with it.
            viewer.layoutMode = 0;
            viewer.lastTimestamp = 0;
        } else {
            // restore the saved layout
            viewer.layoutMode = savedMode;
            viewer.pendingPage = savedPosition;
            viewer.pendingSecondary = -1;
            viewer.pendingChannel = -1;
        }
    }
}
