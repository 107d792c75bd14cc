import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WindowCloseTest {

    // the viewer in a JVM of its own: logged on, then its window closed
    public static void main(String[] args) throws Exception {
        ViewerDriver.port = Integer.parseInt(args[0]);
        ViewerDriver driver = new ViewerDriver().connect();
        System.out.println("live video");
        EventQueue.invokeLater(() -> driver.frame.dispatchEvent(new WindowEvent(driver.frame, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(20000);
        System.exit(3);
    }

    // job 17: closing the window stops the viewer, closes the connection and exits
    @Test
    public void closingTheWindowExits() throws Exception {
        Set<File> libraries = decoderCopies();
        File output = File.createTempFile("viewer", ".out");
        output.deleteOnExit();
        Process viewer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "WindowCloseTest", "" + ViewerDriver.dvr())
                .redirectErrorStream(true).redirectOutput(output).start();
        assertTrue(viewer.waitFor(60, TimeUnit.SECONDS));
        String printed = Files.readString(output.toPath());
        assertTrue(printed, printed.contains("live video"));
        assertEquals(printed, 0, viewer.exitValue());
        assertEquals("the decoder's temporary copy is deleted", libraries, decoderCopies());
    }

    static Set<File> decoderCopies() {
        return Set.of(new File(System.getProperty("java.io.tmpdir")).listFiles((dir, name) -> name.startsWith("libXDecoder")));
    }
}
