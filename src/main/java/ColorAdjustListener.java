import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ColorAdjustListener implements AdjustmentListener {
    final ColorDialog dialog;
    
    ColorAdjustListener(final ColorDialog dialog_) {
        this.dialog = dialog_;
    }
    
    public void adjustmentValueChanged(final AdjustmentEvent evt) {
        XDecoder.setBrightness(this.dialog.viewer.selectedChannel, this.dialog.brightnessBar.getValue() - 100, 0);
        XDecoder.setContrast(this.dialog.viewer.selectedChannel, this.dialog.contrastBar.getValue() - 100, 0);
        XDecoder.setSaturation(this.dialog.viewer.selectedChannel, this.dialog.saturationBar.getValue() - 100, 0);
        ++this.dialog.changeCount;
    }
}
