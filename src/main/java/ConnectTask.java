class ConnectTask implements Runnable {
    final ConnectAction connectAction;
    
    ConnectTask(final ConnectAction connectAction_) {
        this.connectAction = connectAction_;
    }
    
    public void run() {
        if (!this.connectAction.dialog.viewer.running) {
            this.connectAction.dialog.viewer.showStatusCode(DvrLiveViewer.STATUS_START);
        }
        this.connectAction.dialog.viewer.loginInfo.label = "WebApp";
        this.connectAction.dialog.viewer.loginInfo.host = this.connectAction.dialog.hostField.getText().trim();
        try {
            this.connectAction.dialog.viewer.loginInfo.port = Integer.parseInt(this.connectAction.dialog.portField.getText().trim());
        }
        catch (NumberFormatException e) {
            this.connectAction.dialog.viewer.showStatus(DvrLiveViewer.STATUS_DISMISS, "Invalid port..");
            return;
        }
        this.connectAction.dialog.viewer.loginInfo.user = this.connectAction.userField.getText().trim();
        this.connectAction.dialog.viewer.loginInfo.password = this.connectAction.passwordField.getText().trim();
        this.connectAction.dialog.viewer.showStatus(DvrLiveViewer.STATUS_CONNECT, "Connecting ...");
    }
}
