class LiveStopTask implements Runnable {
    final DvrLiveViewer viewer;
    
    LiveStopTask(final DvrLiveViewer viewer_) {
        this.viewer = viewer_;
    }
    
    public void run() {
        try {
            this.viewer.disconnect(true);
            this.viewer.session = null;
            this.viewer.searchButton.setEnabled(false);
            this.viewer.disconnectButton.setEnabled(false);
            this.viewer.connectButton.setEnabled(true);
            this.viewer.hideControls();
            this.viewer.playbackMode = 0;
        }
        catch (Exception e) {
            DebugLog.logException("QUIT_LIVE", e);
        }
    }
}
