import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreColorAction implements ActionListener {
    final DvrLiveViewer viewer;
    final int brightness;
    final int contrast;
    final int saturation;
    final ColorDialog dialog;
    
    RestoreColorAction(final ColorDialog dialog_, final DvrLiveViewer viewer_, final int backupB, final int backupC, final int backupS) {
        this.dialog = dialog_;
        this.viewer = viewer_;
        this.brightness = backupB;
        this.contrast = backupC;
        this.saturation = backupS;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        if (this.dialog.changeCount > 0) {
            XDecoder.setBrightness(this.dialog.viewer.selectedChannel, this.brightness, 0);
            XDecoder.setContrast(this.dialog.viewer.selectedChannel, this.contrast, 0);
            XDecoder.setSaturation(this.dialog.viewer.selectedChannel, this.saturation, 0);
        }
        this.dialog.dispose();
    }
}
