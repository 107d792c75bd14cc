import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LayoutRulesTest {

    // as the video thread applies what a listener asked for
    static void apply(DvrLiveViewer viewer) {
        viewer.gridMode = viewer.layoutMode;
        viewer.pageIndex = viewer.pendingPage;
        viewer.selectedChannel = viewer.pendingChannel;
        viewer.secondaryChannel = viewer.pendingSecondary;
    }

    static DvrLiveViewer viewer(int channels, int gridMode, int page, int selected, int secondary) {
        DvrLiveViewer viewer = new DvrLiveViewer();
        viewer.channelCount = channels;
        viewer.connectedFlag = 1;
        viewer.layoutMode = gridMode;
        viewer.pendingPage = page;
        viewer.pendingChannel = selected;
        viewer.pendingSecondary = secondary;
        apply(viewer);
        return viewer;
    }

    static int page(DvrLiveViewer viewer, int direction) {
        viewer.rotateView(direction);
        apply(viewer);
        return viewer.pageIndex;
    }

    @Test
    public void rotatePagesTheGridAndWraps() {
        DvrLiveViewer quad = viewer(16, 1, 0, -1, -1);
        assertEquals(4, page(quad, 0));
        assertEquals(0, page(quad, -1));
        assertEquals(12, page(quad, -1));
        assertEquals(0, page(quad, 0));
        DvrLiveViewer nine = viewer(16, 2, 0, -1, -1);
        assertEquals(9, page(nine, 0));
        assertEquals(2, page(nine, 0));
        assertEquals(9, page(viewer(16, 2, 2, -1, -1), -1));
        assertEquals(7, page(viewer(16, 2, 0, -1, -1), -1));
        assertEquals(0, page(viewer(4, 1, 0, -1, -1), 0));
    }

    @Test
    public void rotateSkipsTheSecondCameraAndWraps() {
        DvrLiveViewer single = viewer(16, 0, 2, 2, 3);
        single.rotateView(0);
        assertEquals(4, single.pendingChannel);
        assertEquals(0, viewer(16, 0, 15, 15, -1).rotateView(0));
        assertEquals(15, viewer(16, 0, 0, 0, -1).rotateView(-1));
        assertEquals(14, viewer(16, 0, 0, 0, 15).rotateView(-1));
        assertEquals(0, viewer(8, 0, 7, 7, -1).rotateView(0));
    }

    // Display: from a grid to the next smaller one the camera count allows, from 2x2 to one camera, then back
    @Test
    public void displayCyclesByCameraCount() {
        assertEquals("4x4 3x3 2x2 one 4x4", cycle(16, 0));
        assertEquals("3x3 2x2 one 3x3", cycle(8, 2));
        assertEquals("2x2 one 2x2", cycle(4, 1));
        DvrLiveViewer four = viewer(4, 0, 0, -1, -1);
        new ModeCycleListener(four).actionPerformed(null);
        apply(four);
        assertEquals("2x2", name(four));
    }

    static String cycle(int channels, int gridMode) {
        DvrLiveViewer viewer = viewer(channels, gridMode, 0, -1, -1);
        ModeCycleListener display = new ModeCycleListener(viewer);
        String seen = name(viewer);
        do {
            display.actionPerformed(null);
            apply(viewer);
            seen += " " + name(viewer);
        } while (viewer.selectedChannel >= 0 || viewer.gridMode != gridMode);
        return seen;
    }

    static String name(DvrLiveViewer viewer) {
        return viewer.selectedChannel >= 0 ? "one" : new String[] {"4x4", "2x2", "3x3"}[viewer.gridMode];
    }
}
