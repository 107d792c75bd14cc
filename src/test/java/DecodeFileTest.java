import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class DecodeFileTest {

    // job 19: a saved raw frame of 3 by 2 pixels decodes to 3 * 1000 + 2
    @Test
    public void printsTheResolutionOfASavedFrame() throws Exception {
        File frame = File.createTempFile("frame", ".raw");
        frame.deleteOnExit();
        byte[] data = new byte[4 + 3 * 2 * 3];
        data[0] = 3;
        data[2] = 2;
        Files.write(frame.toPath(), data);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            XDecoder.decodeFile(new String[] {frame.getPath()});
        } finally {
            System.setOut(out);
        }
        assertEquals(">>>> resol:3002\n", printed.toString());
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the frame is closed again", frame.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
