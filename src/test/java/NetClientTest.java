import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

public class NetClientTest {
    final List<RecordBuffer> records = new Vector<>();
    final List<String> errors = new Vector<>();
    final NetListener listener = (NetListener) Proxy.newProxyInstance(NetListener.class.getClassLoader(),
            new Class<?>[] {NetListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("onRecord")) {
                    records.add((RecordBuffer) args[1]);
                } else if (method.getName().equals("onError")) {
                    errors.add((String) args[1]);
                }
                return null;
            });

    // a record in three packets, after an "alive" packet, then a "closed" one with its error code
    @Test
    public void joinsARecordSplitOverPacketsAndReadsPacketsOfOtherKinds() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetClient client = new NetClient(listener);
            client.connect("127.0.0.1", server.getLocalPort());
            try (Socket dvr = server.accept()) {
                OutputStream out = dvr.getOutputStream();
                out.write(packet(1, 0, 12));
                byte[] data = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
                for (int from = 0; from < data.length; from += 4) {
                    int length = Math.min(4, data.length - from);
                    byte[] p = packet(0xA1, 41, 40 + length);
                    p[12] = 0x41;
                    p[14] = 3;
                    p[15] = 1;
                    le(p, 16, data.length);
                    le(p, 24, 102030);
                    le(p, 28, 20261210);
                    le(p, 32, 12345);
                    p[37] = 7;
                    System.arraycopy(data, from, p, 40, length);
                    out.write(p);
                    out.flush();
                    Thread.sleep(50);
                }
                ViewerDriver.waitFor("the record", () -> records.size() == 1);
                RecordBuffer record = records.get(0);
                assertEquals(3, record.channelId);
                assertEquals(1, record.flags);
                assertEquals(10, record.size);
                assertEquals(7, record.handle);
                assertEquals(12345, record.timestamp);
                assertEquals(RecordBuffer.parseDate(20261210, 102030), record.getDate());
                assertArrayEquals(data, Arrays.copyOf(record.data.toByteArray(), 10));
                byte[] closed = packet(17, 0, 12);
                closed[7] = 1;
                out.write(closed);
                out.write(packet(17, 0, 12));
                ViewerDriver.waitFor("the errors", () -> errors.size() == 2);
                assertEquals(List.of("Authentication failed", "Success"), errors);
            } finally {
                client.disconnect();
            }
        }
    }

    // the DVR closing the connection is reported once, and the reader stops
    @Test
    public void reportsTheDvrClosingTheConnectionOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            NetClient client = new NetClient(listener);
            client.connect("127.0.0.1", server.getLocalPort());
            server.accept().close();
            ViewerDriver.waitFor("the error", () -> errors.size() > 0);
            ViewerDriver.pause(500);
            assertEquals(List.of("Connection closed by DVR"), errors);
            client.disconnect();
        }
    }

    static byte[] packet(int kind, int type, int length) {
        byte[] p = new byte[length];
        p[3] = (byte) (length - 4);
        p[2] = (byte) ((length - 4) >> 8);
        p[5] = (byte) kind;
        p[6] = (byte) type;
        return p;
    }

    static void le(byte[] p, int at, int value) {
        for (int i = 0; i < 4; i++) {
            p[at + i] = (byte) (value >> 8 * i);
        }
    }
}
