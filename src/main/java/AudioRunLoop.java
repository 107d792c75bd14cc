// audio decoding run loop
class AudioRunLoop implements Runnable {
    
    final DvrLiveViewer viewer;

    AudioRunLoop(DvrLiveViewer v) { viewer = v; }

    public void run() {
        while (viewer.running) {
            try {
                if (viewer.pipToggle > 0) {
                    long timeBudget = 32L;
                    if (!viewer.audioFrames.isEmpty()) {
                        AudioFrame frame = (AudioFrame)viewer.audioFrames.remove(0);
                        timeBudget -= viewer.decodeFrame(frame);
                        if (timeBudget < 0L) timeBudget = 0L;
                    }
                    Thread.sleep(timeBudget);
                } else {
                    Thread.sleep(500L);
                }
            } catch (Exception e) {
                ErrorLog.logException("Audio RunLoop", e);
            }
        }
        viewer.audioFrames.removeAllElements();
    }
}
