/*
 * Stand-in for the DVR, a device that can't be had here: a small server on loopback that speaks
 * the viewer's protocol (NetClient, DvrLiveViewer) and computes every answer from what it is asked.
 * It has 16 cameras (Cam 01 and Cam 02 with a PELCO-D PTZ, the others none) and 8-bit audio, and
 * behaves as if it had recorded every camera from midnight two days ago until the moment it is asked.
 * Pictures are in the decoder stand-in's raw format (stubs/xdecoder.c), drawn on a BufferedImage.
 * PTZ commands are printed. Start: java stubs/DvrStandIn.java PORT USER PASSWORD
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DvrStandIn implements Runnable {
    static final int CHANNELS = 16;
    static final int WIDTH = 160;
    static final int HEIGHT = 120;
    static final int CHUNK = 32768; // record data per packet: a picture takes two
    static final int[] SPEEDS = {1, 1, 2, 4, 8, 16};

    final Socket socket;
    final String user;
    final String password;
    final DataInputStream input;
    final OutputStream output;
    boolean open = true;
    boolean loggedIn = false;
    // live: channel mask, frames per second per channel, request handle, paired audio channel
    boolean live = false;
    int liveMask;
    int liveRate;
    int liveHandle;
    int liveAudio = -1;
    long nextLiveFrame;
    long nextLiveAudio;
    // playback: as the last 149 asked; flowing as the last 141 said
    boolean playing = false;
    boolean flowing = false;
    int playHandle;
    int playState;
    int playSpeed;
    int playAudio;
    int playMask;
    long playFrom;
    long playAudioAt;
    int ticks;
    long nextTick;
    int samples = 0;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("DVR stand-in on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(new DvrStandIn(socket, args[1], args[2])).start();
        }
    }

    DvrStandIn(Socket socket, String user, String password) throws IOException {
        this.socket = socket;
        this.user = user;
        this.password = password;
        this.input = new DataInputStream(socket.getInputStream());
        this.output = socket.getOutputStream();
    }

    // reads the viewer's requests; a second thread sends the streams
    public void run() {
        Thread sender = new Thread(this::stream);
        sender.start();
        try {
            while (open) {
                byte[] p = new byte[input.readInt() + 4];
                input.readFully(p, 4, p.length - 4);
                answer(p);
            }
        } catch (IOException e) {
            // the viewer went away
        }
        close();
    }

    synchronized void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    synchronized void answer(byte[] p) throws IOException {
        long now = System.currentTimeMillis();
        if (!loggedIn && p[6] != 1) {
            return; // nothing but a login before a good one
        }
        switch (p[6] & 0xFF) {
        case 1: // login
            String u = new String(p, 15, p[13] & 0xFF);
            String w = new String(p, 15 + (p[13] & 0xFF), p[14] & 0xFF);
            if (!u.equals(user) || !w.equals(password)) {
                byte[] refused = packet(0, 12);
                refused[5] = 17;
                refused[7] = 1; // Authentication failed
                send(refused);
                return;
            }
            loggedIn = true;
            byte[] size = packet(2, 28);
            le(size, 22, WIDTH, 2);
            le(size, 24, HEIGHT, 2);
            send(size);
            break;
        case 28: // model
            byte[] model = packet(29, 48);
            model[12] = 1; // device type
            model[14] = CHANNELS;
            le(model, 44, 0x1000 | 0x2000, 4); // audio, alternate; 8-bit audio
            send(model);
            break;
        case 46: // camera names
            byte[] names = packet(47, 12 + 16 * CHANNELS + 4);
            for (int i = 0; i < CHANNELS; i++) {
                byte[] name = name(i).getBytes();
                System.arraycopy(name, 0, names, 12 + 16 * i, name.length);
            }
            send(names);
            break;
        case 6: // PTZ protocol of one channel
            byte[] ptz = ptzName(p[12] & 0xFF).getBytes();
            byte[] message = packet(7, 14 + ptz.length);
            message[12] = p[12];
            message[13] = (byte) ptz.length;
            System.arraycopy(ptz, 0, message, 14, ptz.length);
            send(message);
            break;
        case 135: // live request, long form
        case 3: // short form
            live = true;
            liveMask = (p[12] & 0xFF) | (p[13] & 0xFF) << 8;
            liveRate = Math.max(1, p[14] & 0xFF);
            liveHandle = p[8] & 0xFF;
            liveAudio = -1;
            nextLiveFrame = now;
            nextLiveAudio = now;
            break;
        case 61: // audio of the channel just requested
            liveAudio = p[12] & 0xFF;
            break;
        case 4:
        case 62: // stop live
            live = false;
            liveAudio = -1;
            break;
        case 8:
            System.out.println("PTZ channel " + (p[12] & 0xFF) + " " + action(p[13] & 0xFF) + " speed "
                    + (p[14] & 0xFF) + " preset " + (p[15] & 0xFF));
            break;
        case 150: // playback info
            Calendar earliest = earliest();
            byte[] info = packet(151, 44);
            le(info, 12, day(earliest.getTime()), 4);
            le(info, 16, time(earliest.getTime()), 4);
            le(info, 20, day(new Date(now)), 4);
            le(info, 24, time(new Date(now)), 4);
            for (int i = 0; i < 3; i++) {
                le(info, 32 + 4 * i, day(earliest.getTime()), 4);
                earliest.add(Calendar.DATE, 1);
            }
            send(info);
            break;
        case 149: // playback start (2) or stop (0)
            playing = p[12] == 2;
            playHandle = p[13] & 0xFF;
            playState = (p[14] & 0xFF) | (p[15] & 0xFF) << 8;
            playSpeed = Math.max(0, Math.min(5, (p[16] & 0xFF) - 128));
            playAudio = (p[17] & 0xFF) == 255 ? -1 : (p[17] & 0xFF) - 1;
            playMask = (p[18] & 0xFF) | (p[19] & 0xFF) << 8;
            Calendar from = Calendar.getInstance();
            int date = int32(p, 20);
            int time = int32(p, 24);
            from.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 10000, time / 100 % 100, time % 100);
            from.set(Calendar.MILLISECOND, 0);
            playFrom = from.getTimeInMillis();
            playAudioAt = playFrom;
            ticks = 0;
            nextTick = now;
            break;
        case 141: // flow control
            flowing = int32(p, 12) > 0;
            break;
        default: // 42 keep-alive and the rest need no answer
            break;
        }
    }

    // sends what is due of the live and playback streams, until the viewer goes
    void stream() {
        try {
            while (open) {
                synchronized (this) {
                    long now = System.currentTimeMillis();
                    if (live && now >= nextLiveFrame) {
                        for (int channel = 0; channel < CHANNELS; channel++) {
                            if ((liveMask & 1 << channel) != 0) {
                                record(0x41, channel, 1, now, 0, liveHandle, picture(channel, now));
                            }
                        }
                        nextLiveFrame = Math.max(nextLiveFrame + 1000 / liveRate, now - 1000);
                    }
                    if (live && liveAudio >= 0 && now >= nextLiveAudio) {
                        record(0x50, liveAudio, 0, now, 0, liveHandle, tone(liveAudio));
                        nextLiveAudio = Math.max(nextLiveAudio + 64, now - 1000);
                    }
                    if (playing && flowing && now >= nextTick) {
                        tick();
                        nextTick = now + 15;
                    }
                }
                Thread.sleep(2);
            }
        } catch (Exception e) {
            close();
        }
    }

    // one 1/30 s tick of recorded time: pictures, sound, then the tick record
    void tick() throws IOException {
        int direction = playState == 0x10 || playState == 0x20 ? 1 : playState == 0x100 || playState == 0x200 ? -1 : 0;
        long at = playFrom + direction * SPEEDS[playSpeed] * ticks * 1000L / 30;
        byte[] mark = new byte[4];
        if (at < earliest().getTimeInMillis() || at > System.currentTimeMillis()) {
            mark[0] = 2; // end of the recording: nothing more until the next request
            playing = false;
        } else {
            int channels = Integer.bitCount(playMask & 0xFFFF);
            if (ticks % (channels > 2 ? 5 : 2) == 0) {
                for (int channel = 0; channel < CHANNELS; channel++) {
                    if ((playMask & 1 << channel) != 0) {
                        record(0x41, channel, 1, at, 1, playHandle, picture(channel, at));
                    }
                }
            }
            while (playAudio >= 0 && direction > 0 && SPEEDS[playSpeed] == 1 && playAudioAt <= at) {
                record(0x50, playAudio, 0, playAudioAt, 1, playHandle, tone(playAudio));
                playAudioAt += 64;
            }
        }
        record(0x41, CHANNELS, 0, at, 1, playHandle, mark);
        ticks++;
    }

    // a record in as many type 41 packets as its data needs
    void record(int flags, int channel, int key, long when, int playback, int handle, byte[] data) throws IOException {
        Date date = new Date(when);
        int offset = 0;
        do {
            int length = Math.min(CHUNK, data.length - offset);
            byte[] p = packet(41, 40 + length);
            p[12] = (byte) flags;
            p[14] = (byte) channel;
            p[15] = (byte) key;
            le(p, 16, data.length, 4);
            le(p, 24, time(date), 4);
            le(p, 28, day(date), 4);
            le(p, 32, (int) (when % 1036800000L), 4);
            p[36] = (byte) playback;
            p[37] = (byte) handle;
            System.arraycopy(data, offset, p, 40, length);
            send(p);
            offset += length;
        } while (offset < data.length);
    }

    // the camera's picture at a moment: its colour, name, date and time, and a block that moves
    static byte[] picture(int channel, long when) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(channel / (float) CHANNELS, 0.6f, 0.7f));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(Color.white);
        g.fillRect((int) (when / 50 % WIDTH), 80, 12, 12);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(name(channel), 8, 22);
        g.drawString(new SimpleDateFormat("yyyy/MM/dd").format(new Date(when)), 8, 44);
        g.drawString(new SimpleDateFormat("HH:mm:ss").format(new Date(when)), 8, 64);
        g.dispose();
        byte[] data = new byte[4 + WIDTH * HEIGHT * 3];
        le(data, 0, WIDTH, 2);
        le(data, 2, HEIGHT, 2);
        int[] rgb = image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
        for (int i = 0; i < rgb.length; i++) {
            data[4 + 3 * i] = (byte) (rgb[i] >> 16);
            data[5 + 3 * i] = (byte) (rgb[i] >> 8);
            data[6 + 3 * i] = (byte) rgb[i];
        }
        return data;
    }

    // 20 bytes of header, then 512 samples of the channel's tone, 8-bit signed at 8 kHz
    byte[] tone(int channel) {
        byte[] data = new byte[20 + 512];
        for (int i = 0; i < 512; i++, samples++) {
            data[20 + i] = (byte) (60 * Math.sin(2 * Math.PI * (440 + 40 * channel) * samples / 8000.0));
        }
        return data;
    }

    static String name(int channel) {
        return String.format("Cam %02d", channel + 1);
    }

    static String ptzName(int channel) {
        return channel < 2 ? "PELCO-D" : "NONE";
    }

    static String action(int action) {
        switch (action) {
        case 1: return "stop";
        case 2: return "up";
        case 3: return "down";
        case 4: return "left";
        case 5: return "right";
        case 14: return "zoom in";
        case 15: return "zoom out";
        case 26: return "go to preset";
        default: return "action " + action;
        }
    }

    // midnight two days ago: the start of the recordings
    static Calendar earliest() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, -2);
        return c;
    }

    static int day(Date date) {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(date));
    }

    static int time(Date date) {
        return Integer.parseInt(new SimpleDateFormat("HHmmss").format(date));
    }

    static byte[] packet(int type, int length) {
        byte[] p = new byte[length];
        p[0] = (byte) ((length - 4) >> 24);
        p[1] = (byte) ((length - 4) >> 16);
        p[2] = (byte) ((length - 4) >> 8);
        p[3] = (byte) (length - 4);
        p[5] = (byte) 0xA1;
        p[6] = (byte) type;
        return p;
    }

    void send(byte[] p) throws IOException {
        synchronized (output) {
            output.write(p);
            output.flush();
        }
    }

    static void le(byte[] p, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            p[at + i] = (byte) (value >> 8 * i);
        }
    }

    static int int32(byte[] p, int at) {
        return (p[at] & 0xFF) | (p[at + 1] & 0xFF) << 8 | (p[at + 2] & 0xFF) << 16 | (p[at + 3] & 0xFF) << 24;
    }
}
