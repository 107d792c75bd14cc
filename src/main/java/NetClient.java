/*
 * Client for a binary request/response protocol over one TCP socket. Each send method fills a
 * shared 64-byte buffer after a 12-byte header and writes it in one go. A background thread
 * started by connect reads framed packets into a 256 KiB receive buffer and routes them to
 * listener callbacks. Until connect succeeds, output is null and each send returns without
 * writing. Packets of type 161 carry a command at byte 6, which dispatch maps to a handler;
 * handleRecordData builds multi-packet records in currentRecord. The device type from a channel
 * status reply and the finished flag decide the form of later channel requests.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class NetClient implements Runnable {

  /**
   * Receives callbacks; it may be null, and every call site checks for that.
   */
  public NetListener listener = null;
  /**
   * Set from byte 12 of a channel status reply; the values 4, 7, 16, 17 and 18 select the short
   * channel request.
   */
  int deviceType = 0;
  /**
   * Byte 7 of a type-161 packet read in one pass or of a type-17 packet; for type 17 it also
   * indexes errorMessages.
   */
  int errorCode = 0;
  /**
   * Running total for synthesized record timestamps; it grows by 60 or 4 for each record that has
   * no timestamp of its own.
   */
  int dataOffset = 0;
  /**
   * Holds the frame rate of the last channel request; 1 makes synthesized timestamps step by 60,
   * any other value by 4.
   */
  int mode = 1;
  private Vector errorMessages;
  /**
   * Set once a command-135 packet arrives; after that, channel requests use the short form.
   */
  boolean finished = false;
  boolean connected = false;
  /**
   * Number of bytes of the current packet already in recvBuffer; it is kept across loop passes so
   * short reads resume where they stopped.
   */
  private int readPos = 0;
  /**
   * Total length of a type-161 packet whose payload is still arriving; 0 when no packet is partly
   * read.
   */
  private int pendingSize;
  private byte[] recvBuffer;
  private RecordBuffer currentRecord = null;
  private Thread thread;
  private DataInputStream input;
  private DataOutputStream output;
  private Socket socket;
  /**
   * Every request is built here; sendCredentials needs the user and password bytes to total at
   * most 49 so that offset 15 plus both lengths fits in 64.
   */
  private byte[] sendBuffer;
  /**
   * Advanced before each header, cycling 1 to 126 and then 0; sendChannelRequest returns the value
   * it used.
   */
  private int sequence;
  /**
   * Volatile so that the false set by disconnect is seen by the reader thread, ending its loop.
   */
  private volatile boolean running;
  boolean debug = false;

  /**
   * Prints the message and stack trace only when debug is true.
   */
  private void logError(String msg, Exception e) {
    if (debug) {
      System.out.println(msg + ":" + e);
      e.printStackTrace();
    }
  }

  /**
   * Prepares the buffers and a table of error texts whose positions match the status code of a
   * type-17 packet, index 0 through 16.
   */
  public NetClient(NetListener l) {
    recvBuffer = new byte[262144];
    sendBuffer = new byte[64];
    pendingSize = 0;
    listener = l;
    recordFlags = -1;
    sequence = 0;
    socket = null;
    running = false;
    errorMessages = new Vector(20);
    errorMessages.add("Success");
    errorMessages.add("Authentication failed");
    errorMessages.add("Invalid channel request");
    errorMessages.add("The file has corrupted");
    errorMessages.add("Invalid file request");
    errorMessages.add("Host is out of memory");
    errorMessages.add("Host I/O errors");
    errorMessages.add("End of file request");
    errorMessages.add("Invalid directory request");
    errorMessages.add("Invalid command request");
    errorMessages.add("Request not allowed");
    errorMessages.add("Unknown I/O errors");
    errorMessages.add("No more data");
    errorMessages.add("Host is in playback");
    errorMessages.add("Host is busy");
    errorMessages.add("Host has no space");
    errorMessages.add("Invalid device request");

  }

  // 12-byte header: big-endian length without the first 4 bytes, type 0xA1,
  // command, sequence number and little-endian total length
  private void writeHeader(int cmd, int len) {
    // The sequence is advanced on every header. Example for len 20: bytes 0-3 become 0,0,0,16 and
    // bytes 9-11 become 20,0,0.
    sequence = (sequence + 1) % 127;
    sendBuffer[0] = (byte) (((len - 4) >> 24) & 0xFF);
    sendBuffer[1] = (byte) (((len - 4) >> 16) & 0xFF);
    sendBuffer[2] = (byte) (((len - 4) >> 8) & 0xFF);
    sendBuffer[3] = (byte) (((len - 4) >> 0) & 0xFF);
    sendBuffer[4] = 0;
    sendBuffer[5] = (byte) (0xA1);
    sendBuffer[6] = (byte) (cmd & 0xFF);
    sendBuffer[7] = 0;
    sendBuffer[8] = (byte) (sequence & 0xFF);
    sendBuffer[9] = (byte) ((len >> 0) & 0xFF);
    sendBuffer[10] = (byte) ((len >> 8) & 0xFF);
    sendBuffer[11] = (byte) ((len >> 16) & 0xFF);
  }

  /**
   * Builds a 12-byte command-0 header in sendBuffer and advances the sequence; it writes nothing
   * to the stream.
   */
  private void sendPing() {

    writeHeader(0, 12);
  }

  /**
   * Prints at most the first 12 bytes, the header size, as one hex value per line.
   */
  private void dumpBytes(byte[] buf) {
    System.out.println("---------------------");
    for (int i = 0; i < 12 && i < buf.length; i++) {
      System.out.println("[" + i + ":" + Integer.toHexString(buf[i] & 0xFF) + "]");
    }
  }

  public void connect(String host, int port) {
    // Any open connection is closed first, so a new connect replaces the old socket and reader
    // thread.
    if (connected) {
      disconnect();
    }

    try {

      // Surrounding spaces in host are trimmed before the name lookup.
      socket = new Socket(InetAddress.getByName(host.trim()), port);
      if (socket == null) {
        connected = false;
        if (listener != null) {
          listener.onError(this, "Socket Open Error");
        }
        return;
      }
      input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      output = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

      if (input == null || output == null) {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }

        socket.close();
        if (listener != null) {
          listener.onError(this, "Input/Output Error");
        }
        return;
      }
      // Both flags must be set before the thread starts, since run loops only while running is
      // true.
      connected = true;
      running = true;
      // The reader starts before onConnected fires, so reader callbacks can arrive while
      // onConnected is still running.
      thread = new Thread(this);
      thread.start();
      if (listener != null) {
        listener.onConnected(this);
      }
    } catch (Exception e) {
      if (listener != null) {
        listener.onError(this, e.getLocalizedMessage());
      }
      logError("Connection Error", e);
    }
  }

  /**
   * Does nothing unless connected. It clears running before closing the streams, so the reader's
   * resulting IOException is not passed to onError. It then waits up to one second for the thread
   * to end.
   */
  public void disconnect() {
    if (!connected) {
      return;
    }
    connected = false;
    running = false;
    try {

      input.close();
      output.close();
      socket.close();
      thread.join(1000);
      thread = null;
      input = null;
      output = null;
      socket = null;

    } catch (Exception e) {
      if (listener != null) {
        listener.onError(this, "Socket Close Error");
      }
      logError("closeConnection", e);
    }

  }

  /**
   * Layout: byte 13 holds the user length, byte 14 the password length, the user bytes start at 15
   * and the password follows at once. The header length is 15 plus both lengths; for example, a
   * 5-byte user and a 4-byte password give a 24-byte request. Bytes come from the platform default
   * charset.
   */
  public void sendCredentials(String user, String pass) throws IOException {
    if (output == null) {
      return;
    }
    int offset = 15;
    byte[] userInfo = user.getBytes();

    System.arraycopy(userInfo, 0, sendBuffer, offset, userInfo.length);
    sendBuffer[13] = (byte) (userInfo.length & 0xFF);
    offset += userInfo.length;

    userInfo = pass.getBytes();
    System.arraycopy(userInfo, 0, sendBuffer, offset, userInfo.length);
    sendBuffer[14] = (byte) (userInfo.length & 0xFF);
    offset += userInfo.length;
    writeHeader(1, offset);
    output.write(sendBuffer, 0, offset);
    output.flush();
  }

  /**
   * Sends command 40 with boardId as one byte at offset 12; only its low 8 bits are kept.
   */
  public void sendIndex(int boardId) throws IOException {
    if (output == null) {
      return;
    }
    int len = 13;

    sendBuffer[12] = (byte) boardId;

    writeHeader(40, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  /**
   * After an end packet, or for device types 4, 7, 16, 17 and 18, it sends a 16-byte command-3
   * request with only the mask and frame rate. Otherwise it sends a 20-byte command-135 request
   * that adds mode and stream. The field this.mode receives frameRate, while the mode parameter
   * goes to byte 16. Returns the sequence number used, or 0 when not connected.
   */
  public int sendChannelRequest(int stream, int mode, int channelMask, int frameRate) throws IOException {
    if (output == null) {
      return 0;
    }
    int len = 20;

    this.mode = frameRate;
    if (finished == true || deviceType == 4 || deviceType == 7
            || deviceType == 18 || deviceType == 17 || deviceType == 16) {
      len = 16;
      // The channel mask is sent as 16 bits, little-endian, so only its low 16 bits reach the
      // device.
      sendBuffer[12] = (byte) ((channelMask >> 0) & 0xFF);
      sendBuffer[13] = (byte) ((channelMask >> 8) & 0xFF);
      sendBuffer[14] = (byte) (frameRate & 0xFF);
      sendBuffer[15] = 0;

      writeHeader(3, len);
    } else {
      sendBuffer[12] = (byte) ((channelMask >> 0) & 0xFF);
      sendBuffer[13] = (byte) ((channelMask >> 8) & 0xFF);
      sendBuffer[14] = (byte) (frameRate & 0xFF);
      sendBuffer[15] = 0;

      sendBuffer[16] = (byte) (mode);
      sendBuffer[17] = (byte) (stream);

      sendBuffer[18] = 0;
      sendBuffer[19] = 3;
      writeHeader(135, len);
    }

    output.write(sendBuffer, 0, len);
    output.flush();
    return sequence;
  }

  public void sendPtzNameRequest(int channel) throws IOException {
    if (output == null) {
      return;
    }
    int len = 13;
    sendBuffer[12] = (byte) channel;
    writeHeader(6, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  /**
   * Sends command 8 with one byte each for channel, action, speed and preset, padded with two zero
   * bytes to 18.
   */
  public void sendPtzCommand(int channel, int action, int speed, int preset) throws IOException {
    if (output == null) {
      return;
    }
    int len = 18;
    sendBuffer[12] = (byte) channel;
    sendBuffer[13] = (byte) action;
    sendBuffer[14] = (byte) speed;
    sendBuffer[15] = (byte) preset;
    sendBuffer[16] = 0;
    sendBuffer[17] = 0;

    writeHeader(8, len);
    output.write(sendBuffer, 0, len);
    output.flush();

  }

  /**
   * The index goes out as 16-bit little-endian; for example, 300 becomes bytes 44, 1.
   */
  public void sendPosition(int index) throws IOException {
    if (output == null) {
      return;
    }
    int len = 14;
    sendBuffer[12] = (byte) ((index >> 0) & 0xFF);
    sendBuffer[13] = (byte) ((index >> 8) & 0xFF);

    writeHeader(4, len);

    output.write(sendBuffer, 0, len);

    output.flush();
  }

  public void sendModelInfoRequest() throws IOException {
    if (output == null) {
      return;
    }
    int len = 16;

    sendBuffer[12] = 0;
    sendBuffer[13] = 0;
    sendBuffer[14] = 0;
    sendBuffer[15] = 0;
    writeHeader(28, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  public void sendQuery() throws IOException {
    if (output == null) {
      return;
    }
    int len = 12;
    writeHeader(46, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  public void sendInfoRequest() throws IOException {
    if (output == null) {
      return;
    }
    int len = 12;
    writeHeader(42, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  public void sendPair(int channel, int mode) throws IOException {
    if (output == null) {
      return;
    }
    int len = 16;
    sendBuffer[12] = (byte) channel;
    sendBuffer[13] = (byte) mode;

    writeHeader(61, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  public void sendEnd() throws IOException {
    if (output == null) {
      return;
    }
    int len = 12;

    writeHeader(62, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  /**
   * Packs a 28-byte command-149 request: action, handle, 16-bit play state, speed, audio channel
   * and 16-bit channel mask, then date and time as 32-bit little-endian values from byte 20.
   * Arguments wider than their field keep only their low bytes.
   */
  public void sendPlaybackRequest(int handle, int action, int date, int time, int channelMask, int audioChannel, int playState, int speed) throws IOException {
    if (output == null) {
      return;
    }
    int len = 28;

    sendBuffer[12] = (byte) (action & 0xFF);
    sendBuffer[13] = (byte) (handle & 0xFF);

    sendBuffer[14] = (byte) ((playState >> 0) & 0xFF);
    sendBuffer[15] = (byte) ((playState >> 8) & 0xFF);
    sendBuffer[16] = (byte) (speed & 0xFF);
    sendBuffer[17] = (byte) (audioChannel & 0xFF);
    sendBuffer[18] = (byte) ((channelMask >> 0) & 0xFF);
    sendBuffer[19] = (byte) ((channelMask >> 8) & 0xFF);

    sendBuffer[20] = (byte) ((date >> 0) & 0xFF);
    sendBuffer[21] = (byte) ((date >> 8) & 0xFF);
    sendBuffer[22] = (byte) ((date >> 16) & 0xFF);
    sendBuffer[23] = (byte) ((date >> 24) & 0xFF);
    sendBuffer[24] = (byte) ((time >> 0) & 0xFF);
    sendBuffer[25] = (byte) ((time >> 8) & 0xFF);
    sendBuffer[26] = (byte) ((time >> 16) & 0xFF);
    sendBuffer[27] = (byte) ((time >> 24) & 0xFF);

    writeHeader(149, len);
    output.write(sendBuffer, 0, len);
    output.flush();

  }

  /**
   * A stop is a playback request with every field zero except a channel mask of 65535, all 16 bits
   * set, and audio channel 255.
   */
  public void sendPlaybackStop() throws IOException {

    sendPlaybackRequest(0, 0, 0, 0, 65535, 255, 0, 0);
  }

  /**
   * The size goes in bytes 12-15, little-endian, followed by four zero bytes; for example, 65536
   * is sent as 0, 0, 1, 0.
   */
  public void sendPlaybackDataRequest(int size) throws IOException {
    if (output == null) {
      return;
    }
    int len = 20;

    sendBuffer[12] = (byte) ((size >> 0) & 0xFF);
    sendBuffer[13] = (byte) ((size >> 8) & 0xFF);
    sendBuffer[14] = (byte) ((size >> 16) & 0xFF);
    sendBuffer[15] = (byte) ((size >> 24) & 0xFF);
    sendBuffer[16] = 0x00;

    sendBuffer[17] = 0x00;
    sendBuffer[18] = 0x00;
    sendBuffer[19] = 0x00;

    writeHeader(141, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  public void sendPlaybackInfoRequest() throws IOException {
    if (output == null) {
      return;
    }

    int len = 16;

    sendBuffer[12] = 0;
    sendBuffer[13] = 0;
    sendBuffer[14] = 0;
    sendBuffer[15] = 0;

    writeHeader(150, len);
    output.write(sendBuffer, 0, len);
    output.flush();
  }

  /**
   * Reader loop on the thread started by connect. Each pass either continues a partly read
   * type-161 packet or collects the 6-byte prefix: a 4-byte length, one more byte, then the packet
   * type. Short reads keep their bytes through readPos and retry after a short sleep. An
   * IOException stops the loop; other exceptions are reported and the loop goes on.
   */
  @Override
  public void run() {

    while (running) {
      try {

        if (input == null) {
          Thread.sleep(1000);
          continue;
        }

        int len = 0;
        // A packet whose payload did not arrive in one go is finished here: readPos grows until it
        // equals pendingSize, then the whole packet is dispatched.
        if (pendingSize != 0) {
          readPayload(pendingSize - readPos);
          if (pendingSize == readPos) {
            len = readPos;
            dispatch(len);
            readPos = 0;
            pendingSize = 0;

          }
          continue;
        }
        // Asks only for the bytes still missing from the 6-byte prefix, so no byte of the next
        // packet is consumed.
        len = input.read(recvBuffer, readPos, 6 - readPos);
        // A negative count means end of stream; the EOFException ends the loop through the
        // IOException handler.
        if (len < 0) {
          throw new EOFException("Connection closed by DVR");
        }
        if (len <= 0) {
          Thread.sleep(10);
          continue;
        }
        readPos += len;
        if (readPos != 6) {

          Thread.sleep(5);

          continue;
        }

        // the length field does not count its own 4 bytes
        len = ((recvBuffer[3] & 0xFF) | ((recvBuffer[2] << 8) & 0xFF00) | ((recvBuffer[1] << 16) & 0xFF0000) | ((recvBuffer[0] << 24) & 0xFFFFFFFF));
        // Example: prefix bytes 0,0,0,20 give len 24, the full packet size including the prefix.
        len += 4;
        // Byte 5 is the packet type; only type 161 goes through dispatch.
        int cmd = (recvBuffer[5] & 0xFF);
        // Other packet types are read in full with a blocking read, while type-161 packets read
        // what is available and may finish on later passes.
        if (cmd != 161) {
          // the rest of the packet, before its byte 7 is used
          input.readFully(recvBuffer, 6, len - 6);
          // Cleared because these packets are fully handled within this pass.
          readPos = 0;
        }
        switch (cmd) {
          case 161:
            // Only lengths from 7 to 262143 are read into recvBuffer.
            if (len > 6 && len < 262144) {
              // Reads up to len - 6 payload bytes; if fewer arrive, pendingSize remembers the
              // total and the top of the loop continues the read.
              readPayload(len - 6);
              if (len == readPos) {
                // Only this one-pass path stores byte 7; packets finished through pendingSize
                // leave errorCode unchanged.
                errorCode = (recvBuffer[7] & 0xFF);
                dispatch(len);
                readPos = 0;
                pendingSize = 0;

              } else {
                pendingSize = len;
              }

            }
            break;
          case 1:
            System.out.println("<<< NET Alive");
            break;
          case 17:
            // The status byte picks the message by index; codes past the table report Unknown
            // Error.
            errorCode = (recvBuffer[7] & 0xFF);
            if (listener != null) {
              listener.onError(this, errorCode >= errorMessages.size() ? "Unknown Error" : (String) errorMessages.elementAt(errorCode));
            }
            System.out.println("<<< NET CLOSED:" + errorCode);
            break;
          default:
            System.out.println("<<<NET Unknown Packet:" + Integer.toHexString(cmd) + ", size:" + len);
            break;
        }

        Thread.sleep(2);
      } catch (IOException e) {
        if (listener != null && running) {
          listener.onError(this, e.getLocalizedMessage());
        }
        running = false;
        logError("IO ERROR", e);
      } catch (Exception e) {
        if (listener != null) {
          listener.onError(this, e.getLocalizedMessage());
        }
        logError("ERROR", e);
      }

    }
  }

  /**
   * Reads into recvBuffer at readPos in chunks of at most 32768 bytes, advancing readPos. It stops
   * early after any read that returns fewer bytes than asked, so callers check completion by
   * comparing readPos with the expected length. Example: for 50000 bytes it asks for 32768 and
   * then, if all of those came, for 17232.
   */
  private void readPayload(int len) throws IOException {
    int length = len;
    while (length > 0) {
      int len2 = ((length > 32768) ? 32768 : length);
      int bytesRead = input.read(recvBuffer, readPos, len2);
      if (bytesRead < 0) {
        throw new EOFException("Connection closed by DVR");
      }
      if (bytesRead <= 0) {
        break;
      }
      length -= bytesRead;
      readPos += bytesRead;
      if (bytesRead != len2) {
        break;
      }
    }
  }

  /**
   * Byte 12 of a record's first packet. The bit values 1 and 16 start a record, and 64 and 128
   * pick the timestamp form and the 40-byte payload offset. It starts at -1 and is reused for
   * every later packet of the same record.
   */
  private int recordFlags;

  /**
   * Width and height are 16-bit little-endian values at bytes 22-23 and 24-25; for example, bytes
   * 0x20, 0x03 give 800.
   */
  private void handleDimensions(int len) {
    int width = (recvBuffer[22] & 0xFF) | (recvBuffer[23] & 0xFF) << 8;
    int height = (recvBuffer[24] & 0xFF) | (recvBuffer[25] & 0xFF) << 8;
    if (listener != null) {
      listener.onSize(this, width, height);
    }
  }

  /**
   * The count is 16-bit little-endian at bytes 12-13.
   */
  private void handleCount(int len) {
    int count = (recvBuffer[12] & 0xFF) | (recvBuffer[13] & 0xFF) << 8;
    if (listener != null) {
      listener.onCount(this, count);
    }
  }

  /**
   * Splits the payload from byte 12 into up to 16 fixed 16-byte entries, each cut at its first
   * zero byte and keyed by its index as a string, "0" to "15". An entry is taken only if the
   * packet extends beyond that entry's end; for example, a 76-byte packet yields entries 0, 1 and
   * 2.
   */
  private void handleNameList(int len) {
    Hashtable names = new Hashtable(16);
    // Holds 17 bytes, but only the first 16 are ever copied, so the last byte stays zero and ends
    // the scan.
    byte[] entry = new byte[17];
    int ptr;
    for (int i = 0; i < 16; i++) {
      if ((28 + i * 16) >= len) {
        break;
      }
      StringBuffer sb = new StringBuffer();
      System.arraycopy(recvBuffer, 12 + 16 * i, entry, 0, 16);
      for (ptr = 0; ptr < entry.length && entry[ptr] != 0; ptr++) {
        // Bytes are widened to char one at a time, with no charset decoding.
        sb.append((char) entry[ptr]);
      }
      sb.trimToSize();
      names.put("" + i, sb.toString());
    }
    if (listener != null) {
      listener.onNameList(this, names);
    }
  }

  /**
   * Byte 12 is the channel and byte 13 the text length. The text starts at 14 and ends at that
   * length or at the first zero byte; for example, length 5 scans bytes 14 through 18.
   */
  private void handleMessage(int len) {
    int channel = recvBuffer[12] & 0xFF;
    int end = 14 + (recvBuffer[13] & 0xFF);
    StringBuffer sb = new StringBuffer();
    for (int ptr = 14; ptr < end && recvBuffer[ptr] != 0; ptr++) {
      sb.append((char) recvBuffer[ptr]);
    }
    sb.trimToSize();
    if (listener != null) {
      listener.onMessage(this, channel, sb.toString());
    }
  }

  /**
   * Stores deviceType, which later picks the channel request form. It then reports the channel
   * count from byte 14, the raw flags from byte 15 and a 32-bit little-endian capability word from
   * bytes 44-47. The flags byte is passed sign-extended, so values above 127 arrive negative.
   */
  private void handleChannelStatus(int len) {
    this.deviceType = recvBuffer[12] & 0xFF;
    int channelCount = recvBuffer[14] & 0xFF;
    byte flags = recvBuffer[15];
    int capabilities = recvBuffer[44] & 0xFF | (recvBuffer[45] & 0xFF) << 8 | (recvBuffer[46] & 0xFF) << 16 | (recvBuffer[47] & 0xFF) << 24;
    if (listener != null) {
      listener.onChannelStatus(this, deviceType, channelCount, flags, capabilities);
    }
  }

  /**
   * Start and end each come as a date integer and a time integer, which RecordBuffer.parseDate
   * turns into Date objects. A state byte sits at 28, and after byte 32 comes a list of 32-bit
   * little-endian values read in 4-byte steps. Example: a 44-byte packet yields three list
   * entries, and at 32 bytes or less the list is null.
   */
  private void handleRecordList(int len) {
    int startDate = recvBuffer[12] & 0xFF | (recvBuffer[13] & 0xFF) << 8 | (recvBuffer[14] & 0xFF) << 16 | (recvBuffer[15] & 0xFF) << 24;
    int startTime = recvBuffer[16] & 0xFF | (recvBuffer[17] & 0xFF) << 8 | (recvBuffer[18] & 0xFF) << 16 | (recvBuffer[19] & 0xFF) << 24;
    int endDate = recvBuffer[20] & 0xFF | (recvBuffer[21] & 0xFF) << 8 | (recvBuffer[22] & 0xFF) << 16 | (recvBuffer[23] & 0xFF) << 24;
    int endTime = recvBuffer[24] & 0xFF | (recvBuffer[25] & 0xFF) << 8 | (recvBuffer[26] & 0xFF) << 16 | (recvBuffer[27] & 0xFF) << 24;
    int state = recvBuffer[28] & 0xFF;
    int[] recordDates = null;
    Date start = RecordBuffer.parseDate(startDate, startTime);
    Date end = RecordBuffer.parseDate(endDate, endTime);
    if (len > 32) {
      int recordLen = len - 32;
      recordDates = new int[recordLen / 4];
      int j = 0;
      for (int i = 0; i < recordLen; i += 4) {
        recordDates[j++] = (recvBuffer[32 + i] & 0xFF) | ((recvBuffer[33 + i] & 0xFF) << 8) | ((recvBuffer[34 + i] & 0xFF) << 16) | ((recvBuffer[35 + i] & 0xFF) << 24);
      }
    }
    if (listener != null) {
      listener.onRecordList(this, start, end, state, recordDates);
    }

  }

  /**
   * Forty zero bytes appended after each finished record's data.
   */
  final byte[] footer = new byte[40];

  /**
   * Builds one record from a run of command-41 packets. The first packet must have flag bit 1 or
   * 16 in byte 12, or it is ignored; it also supplies the channel, flags, handle and the 32-bit
   * size, time and date fields. Each packet's payload after its header is appended until the data
   * reaches size. Then the footer is added, onRecord fires and currentRecord is cleared for the
   * next record.
   */
  private void handleRecordData(int len) {
    if (currentRecord == null) {
      recordFlags = recvBuffer[12] & 0xFF;
      if ((recordFlags & 1) == 1 || (recordFlags & 16) == 16) {
        currentRecord = new RecordBuffer();
        currentRecord.reset();
      } else {
        return;
      }
    }

    // channelId is -1 only until a record's first packet fills these fields, so later packets go
    // straight to appending.
    if (currentRecord.channelId < 0) {
      currentRecord.recordFlags = recordFlags;
      currentRecord.channelId = recvBuffer[14] & 0xFF;
      currentRecord.flags = recvBuffer[15] & 0xFF;
      currentRecord.handle = recvBuffer[37] & 0xFF;
      currentRecord.extraByte = 0;
      if ((recordFlags & 64) != 0) {
        int status = recvBuffer[36] & 0xFF;
        if (status != 0) {
          // A nonzero status at byte 36 sets bit 0x8000 in the record's flags, above any value
          // byte 12 can give.
          currentRecord.recordFlags |= 0x8000;
        }
        currentRecord.extraByte = recvBuffer[39];
      }

      int val;
      // Builds three little-endian 32-bit values with OR, which depends on these fields being zero
      // after reset; for example, bytes 16-19 of 0x00, 0x10, 0, 0 give size 4096.
      for (int i = 0; i < 4; i++) {
        val = (recvBuffer[24 + i] & 0xFF) << 8 * i;
        currentRecord.time |= val;
        val = (recvBuffer[28 + i] & 0xFF) << 8 * i;
        currentRecord.date |= val;
        val = (recvBuffer[16 + i] & 0xFF) << 8 * i;
        currentRecord.size |= val;
      }

      // The timestamp is 32-bit at bytes 32-35 for flag 64, or 16-bit at 32-33 for flag 128.
      // Otherwise it comes from a counter advanced by 60 when mode is 1 and by 4 otherwise; for
      // example, mode 1 and dataOffset 120 give 180.
      if ((recordFlags & 0x40) != 0) {
        currentRecord.timestamp = (recvBuffer[32] & 0xFF) | (recvBuffer[33] & 0xFF) << 8 | (recvBuffer[34] & 0xFF) << 16 | (recvBuffer[35] & 0xFF) << 24;
      } else if ((recordFlags & 0x80) != 0) {
        currentRecord.timestamp = (recvBuffer[32] & 0xFF) | (recvBuffer[33] & 0xFF) << 8;
      } else {

        int frameLen = (mode == 1) ? 60 : 4;
        currentRecord.timestamp = dataOffset + frameLen;
        dataOffset += frameLen;
      }

    }

    // Packets with flag 64 or 128 have a 40-byte header before the payload, others 32; the same
    // offset applies to every packet of the record.
    if ((recordFlags & 0xC0) != 0) {
      currentRecord.data.write(recvBuffer, 40, len - 40);
    } else {
      currentRecord.data.write(recvBuffer, 32, len - 32);
    }

    // Completion compares the collected bytes with the announced size; any surplus bytes from the
    // last packet stay in the data.
    if (currentRecord.isComplete()) {

      currentRecord.data.write(footer, 0, footer.length);
      if (listener != null) {
        listener.onRecord(this, currentRecord);
      }
      currentRecord = null;
    }

  }

  /**
   * Sets finished, which switches later channel requests to the short form, and fires onClosed.
   */
  private void handleEnd(int len) {
    finished = true;
    if (listener != null) {
      listener.onClosed(this);
    }
  }

  /**
   * Routes a complete type-161 packet by its command byte 6 to a handler and ignores unknown
   * commands. onStatus fires with the packet length for every packet either way.
   */
  private void dispatch(int len) {

    switch (recvBuffer[6] & 0xFF) {
      case 2:
        handleDimensions(len);
        break;

      case 7:
        handleMessage(len);
        break;
      case 47:
        handleNameList(len);
        break;
      case 5:
        handleCount(len);
        break;
      case 41:
        handleRecordData(len);
        break;
      case 151:
        handleRecordList(len);
        break;
      case 29:
        handleChannelStatus(len);
        break;
      case 135:
        handleEnd(len);
        break;
      default:
        break;
    }
    if (listener != null) {
      listener.onStatus(this, len);
    }
  }
}
