// audio decoding run loop
class AudioRunLoop implements Runnable {
    
    final DvrLiveViewer viewer;

    AudioRunLoop(DvrLiveViewer v) { viewer = v; }

    public void run() {
        while (viewer.running) {
            try {
                if (viewer.audioOn > 0) {
                    // Each pass targets about 32 ms: the value returned by writeAudioFrame is
                    // subtracted from the sleep, so a return of 10 leaves a 22 ms sleep.
                    long timeBudget = 32L;
                    if (!viewer.audioFrames.isEmpty()) {
                        RecordBuffer frame = (RecordBuffer)viewer.audioFrames.remove(0);
                        timeBudget -= viewer.writeAudioFrame(frame);
                        // Thread.sleep throws on a negative time, so the budget is floored at
                        // zero.
                        if (timeBudget < 0L) timeBudget = 0L;
                    }
                    Thread.sleep(timeBudget);
                } else {
                    // With audio off, queued frames stay in place and the loop only polls every
                    // 500 ms.
                    Thread.sleep(500L);
                }
            } catch (Exception e) {
                DebugLog.logException("Audio RunLoop", e);
            }
        }
        // Once running turns false, any frames still queued are dropped.
        viewer.audioFrames.removeAllElements();
    }
}
