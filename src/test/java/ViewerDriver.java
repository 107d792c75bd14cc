import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Drives a viewer made as main makes it, with the DVR stand-in of stubs/ as its peer on a loopback port. */
class ViewerDriver {
    static final String USER = "admin";
    static final String PASSWORD = "secret";
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static int port = 0;

    final DvrLiveViewer viewer;
    final Frame frame;

    // starts the stand-in once for all tests; what the test JVM prints is kept too
    static synchronized int dvr() throws Exception {
        if (port == 0) {
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    out.write(b);
                    synchronized (printed) {
                        printed.write(b);
                    }
                }
            }, true));
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            Thread dvr = new Thread(() -> {
                try {
                    DvrStandIn.main(new String[] {"" + port, USER, PASSWORD});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            dvr.setDaemon(true);
            dvr.start();
            waitFor("the DVR stand-in", () -> printed().contains("DVR stand-in on"));
        }
        return port;
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    ViewerDriver() throws Exception {
        dvr();
        DvrLiveViewer.main(new String[0]);
        frame = (Frame) window(Frame.class, "DVR Live Viewer");
        viewer = (DvrLiveViewer) frame.getComponent(0);
    }

    void close() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        viewer.destroy();
    }

    // logs on through the Connect button and the login dialog
    void login(String host, Object port, String password) throws Exception {
        click(viewer.connectButton);
        LoginDialog dialog = (LoginDialog) window(LoginDialog.class, "Login...");
        Button connect = button(dialog, "Connect");
        ConnectAction action = (ConnectAction) connect.getActionListeners()[0];
        EventQueue.invokeAndWait(() -> {
            dialog.hostField.setText(host);
            dialog.portField.setText("" + port);
            action.userField.setText(USER);
            action.passwordField.setText(password);
        });
        click(connect);
    }

    // logs on to the stand-in and waits for every camera's picture in the grid
    ViewerDriver connect() throws Exception {
        login("127.0.0.1", port, PASSWORD);
        waitFor("live video", () -> status().equals("Status: Loading video...") && viewer.frameQueue.size() > 0
                && viewer.channelImages != null
                && java.util.Arrays.stream(viewer.channelImages).allMatch(image -> image != null));
        return this;
    }

    static void click(Component target) {
        EventQueue.invokeLater(() -> target.dispatchEvent(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, "")));
    }

    static void click(MenuItem item) {
        EventQueue.invokeLater(() -> item.dispatchEvent(
                new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand())));
    }

    static void mouse(Component target, int id, int x, int y, int clicks, boolean popup) {
        EventQueue.invokeLater(() -> target.dispatchEvent(
                new MouseEvent(target, id, System.currentTimeMillis(), 0, x, y, clicks, popup)));
    }

    // double-clicks a cell of the grid (or anywhere in single view)
    void doubleClick(int index, int columns) {
        mouse(viewer.videoPanel, MouseEvent.MOUSE_CLICKED, x(index, columns), y(index, columns), 2, false);
    }

    // opens the context menu over a cell of the grid, as a right click does
    void contextMenu(int index, int columns) throws Exception {
        mouse(viewer.videoPanel, MouseEvent.MOUSE_PRESSED, x(index, columns), y(index, columns), 1, true);
        EventQueue.invokeAndWait(() -> { });
    }

    // goes to one camera full size by double-clicking its cell of the 4x4 grid
    void single(int channel) {
        doubleClick(channel, 4);
        waitFor("camera " + channel + " full size", () -> viewer.selectedChannel == channel && shows(channel, 0, 1));
    }

    // the middle of a cell of the view
    int x(int index, int columns) {
        int width = viewer.frameImage.getWidth() / columns;
        return width * (index % columns) + width / 2;
    }

    int y(int index, int columns) {
        int height = viewer.frameImage.getHeight() / columns;
        return height * (index / columns) + height / 2;
    }

    // whether a cell of the view holds the camera's picture: the lower right of its background
    boolean shows(int channel, int index, int columns) {
        int width = viewer.frameImage.getWidth() / columns;
        int height = viewer.frameImage.getHeight() / columns;
        return viewer.channelImages[channel] != null
                && viewer.frameImage.getRGB(width * (index % columns) + width * 15 / 16,
                        height * (index / columns) + height * 7 / 8) == viewer.channelImages[channel].getRGB(150, 105);
    }

    String status() {
        return viewer.statusLabel.getText();
    }

    static Window window(Class<?> type, String title) {
        Window[] found = new Window[1];
        waitFor("window " + title, () -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()
                        && title.equals(window instanceof Frame ? ((Frame) window).getTitle() : ((java.awt.Dialog) window).getTitle())) {
                    found[0] = window;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // the text of the alert that shows, which is then closed
    static String alert() {
        AlertDialog alert = (AlertDialog) window(AlertDialog.class, "Alert..");
        String text = ((Label) ((Container) alert).getComponent(1)).getText();
        click(button(alert, "Close"));
        waitFor("the alert to close", () -> !alert.isShowing());
        return text;
    }

    static Button button(Container container, String label) {
        for (Component component : container.getComponents()) {
            if (component instanceof Button && label.equals(((Button) component).getLabel())) {
                return (Button) component;
            }
            if (component instanceof Container) {
                Button button = button((Container) component, label);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
