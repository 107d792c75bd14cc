import java.awt.event.ActionEvent;

class SpeedTask implements Runnable {
    final SpeedAction speedAction;
    
    SpeedTask(final SpeedAction speedAction_) {
        this.speedAction = speedAction_;
    }
    
    public void run() {
        this.speedAction.viewer.pendingChannel = this.speedAction.viewer.hoveredChannel;
        this.speedAction.viewer.pendingPage = this.speedAction.viewer.hoveredChannel;
        try {
            for (int i = 0; i < 10; ++i) {
                Thread.sleep(100L);
                if (this.speedAction.viewer.pendingChannel == this.speedAction.viewer.selectedChannel) {
                    break;
                }
            }
        }
        catch (Exception ex) {}
        final ActionEvent evt = new ActionEvent(this.speedAction.viewer.ptzButton, 1001, "");
        this.speedAction.viewer.ptzButton.dispatchEvent(evt);
    }
}
