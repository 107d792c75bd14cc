import java.awt.event.ActionEvent;

class SyncTask implements Runnable {
    final SyncAction syncAction;
    
    SyncTask(final SyncAction syncAction_) {
        this.syncAction = syncAction_;
    }
    
    public void run() {
        this.syncAction.viewer.pendingChannel = this.syncAction.viewer.hoveredChannel;
        this.syncAction.viewer.pendingPage = this.syncAction.viewer.hoveredChannel;
        try {
            for (int i = 0; i < 10; ++i) {
                Thread.sleep(100L);
                if (this.syncAction.viewer.pendingChannel == this.syncAction.viewer.selectedChannel) {
                    break;
                }
            }
        }
        catch (Exception ex) {}
        final ActionEvent evt = new ActionEvent(this.syncAction.viewer.colorButton, 1001, "");
        this.syncAction.viewer.colorButton.dispatchEvent(evt);
    }
}
