import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class XDecoder {
    public static native int decode(final int channel, final byte[] data, final int length, final int[] pixels, final int view, final int fullFrame);
    
    public static native int setBrightness(final int channel, final int value, final int query);
    
    public static native int setContrast(final int channel, final int value, final int query);
    
    public static native int setSaturation(final int channel, final int value, final int query);
    
    public static native int clean();
    
    public static void decodeFile(final String[] argv) throws IOException {
        final FileInputStream fs = new FileInputStream(argv[0]);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] buf = new byte[1024];
        int len = 0;
        final int[] rBuf = new int[262144];
        int resol = 0;
        try {
            while ((len = fs.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        }
        finally {
            fs.close();
        }
        final byte[] data = bos.toByteArray();
        resol = decode(0, data, data.length, rBuf, 1, 1);
        System.out.println(">>>> resol:" + resol);
    }
    
    static {
        try {
            String libName = "XDecoder";
            String libExt = ".dll";
            if (System.getProperty("os.name").contains("Mac")) {
                libName = "libXDecoder";
                libExt = ".jnilib";
            }
            else if (System.getProperty("os.name").contains("Linux")) {
                libName = "libXDecoder";
                libExt = ".so";
            }
            // copy the bundled native library to a temp file so it can be loaded
            final InputStream in = XDecoder.class.getResource(libName + libExt).openStream();
            final File tmp = File.createTempFile(libName, libExt);
            tmp.deleteOnExit();
            final FileOutputStream fos = new FileOutputStream(tmp);
            final byte[] bs = new byte[8192];
            int n = in.read(bs);
            while (n != -1) {
                fos.write(bs, 0, n);
                n = in.read(bs);
            }
            fos.close();
            in.close();
            System.load(tmp.getAbsolutePath());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
