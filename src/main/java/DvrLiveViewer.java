/*
 * Connects to a DVR through a NetClient session, takes stream records from its NetListener
 * callbacks, queues them, and paints them on a video thread into per-channel images that are
 * composed onto one shared frame image. Login runs as a chain of callbacks: onConnected sends
 * credentials, onSize asks for model info, onChannelStatus stores capabilities and sends a query,
 * onNameList stores camera names and asks for PTZ names, and onMessage walks the PTZ names and
 * then starts live video. Menu and button handlers stage layout and channel changes in pending
 * fields, and the video thread applies them in checkLayoutChange, which resets timing and restarts
 * the stream. Playback mode swaps the live renderer for one that follows a playback handle, pulls
 * data in batches and moves the time scrollbar. Status events go through dispatchStatus to a
 * single listener, by default the applet itself, which updates the status label and starts
 * threads, opens dialogs or leaves playback.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Applet that shows live and recorded video from a DVR.
 */
public final class DvrLiveViewer extends Applet implements NetListener, StatusListener, AdjustmentListener, Runnable {

  /**
   * Runs run(); started on STATUS_START and joined for at most two seconds in disconnect.
   */
  Thread videoThread = null;
  /**
   * Loop flag for the video loop in run(); set true once on STATUS_START and cleared first in
   * disconnect so the loop ends before the threads are joined.
   */
  volatile boolean running = false;
  public static final int DEFAULT_WIDTH = 800;
  public static final int DEFAULT_HEIGHT = 600;
  /**
   * Decoder output buffer, allocated as videoWidth * videoHeight ints (720 * 480 = 345600) on the
   * first checkLayoutChange; drawDecodedFrame skips any frame larger than this.
   */
  int pixelBuffer[] = null;
  int videoWidth = 720;
  int videoHeight = 480;
  /**
   * Composition target: run() paints every channel image into it, and videoPanel shows it; kept if
   * initViewer runs again.
   */
  BufferedImage frameImage = null;
  /**
   * Sixteen slots, one per channel, created by ensureChannelImage; channelWidths and
   * channelHeights hold each slot's current size so a size change rebuilds the image.
   */
  BufferedImage[] channelImages = null;
  int[] channelWidths;
  int[] channelHeights;
  /**
   * Timestamp of the last live record shown; 0 means there is no reference, so the next frame is
   * shown without waiting.
   */
  int lastTimestamp = 0;
  int layoutMode = 0; // requested grid: 0 is 4x4, 1 is 2x2, 2 is 3x3
  /**
   * Layout actually in use; checkLayoutChange copies layoutMode into it, and paintGrid, channelAt
   * and computeChannelMask read only this one.
   */
  int gridMode = 0;
  /**
   * One bit per channel to request and accept; computeChannelMask rebuilds it before every stream
   * request, and 0xFFFF covers all sixteen channels until then.
   */
  int channelMask = 0xFFFF;
  /**
   * First channel of the shown grid page; pendingPage is staged by rotateView and copied to
   * pageIndex in checkLayoutChange.
   */
  int pendingPage = 0;
  int pageIndex = 0;
  /**
   * Replaced by the device report in onChannelStatus; the value itself is also used as a channel
   * id that onRecord always accepts.
   */
  int channelCount = 16;
  /**
   * -1 means grid view, otherwise the single channel shown full size; pendingChannel is the staged
   * value that checkLayoutChange applies.
   */
  int selectedChannel = -1;
  int pendingChannel = -1;
  int zoomLevel = 1;
  /**
   * Cleared by clearPending on STATUS_ROTATE.
   */
  int dirtyFlag = 0;
  /**
   * 1 while live view is frozen: the stream is stopped and renderLive takes no records.
   */
  int freezeState = 0;
  int playbackMode; // 0 is live, 2 is playback
  int toggleFlag;
  int hasAudioFlag = 0;
  /**
   * Picture-in-picture channel, -1 for none; drawn at quarter size over the selected channel, with
   * pendingSecondary as its staged value.
   */
  int secondaryChannel = -1;
  int pendingSecondary = -1;
  static final int STATE_ACTIVE = 1;
  static final int STATE_STOPPED = 2;
  static final int STATE_NONE = 0;
  /**
   * sourceRect is the whole video area set in initViewer; cellRect is the cell being painted or
   * blanked; videoRect is written with the current channel image size.
   */
  Bounds videoRect = new Bounds();
  Bounds sourceRect = new Bounds();
  Bounds cellRect = new Bounds();
  /**
   * firstFrameTime holds the newest live record date for the clock; lastFrameTime holds the
   * playback position and is where startPlayback resumes.
   */
  Date firstFrameTime = null;
  Date lastFrameTime = null;
  SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
  SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
  SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm:ss -");
  SimpleDateFormat minuteFormat = new SimpleDateFormat("HH:mm:00 -");
  /**
   * Both tables are keyed by the channel number as a string, as "" + channel, which
   * drawChannelLabel and the menus use for lookups.
   */
  Hashtable cameraNames = null;
  Hashtable ptzNames = null;
  /**
   * Records waiting to be shown: onRecord appends and the video thread removes from the front;
   * Vector methods are synchronized.
   */
  Vector frameQueue = new Vector(250);
  /**
   * Created on STATUS_START with this applet as its listener; set to null in destroy.
   */
  NetClient session = null;
  int deviceType = 0;
  int audio16BitFlag = 0;
  int alternateFlag = 0;
  int modelCount = 0;
  /**
   * True while the playback search dialog is in use; canControl refuses controls meanwhile.
   */
  boolean transitioning = false;
  int audioOn = 0;
  int streamFlags = 0;
  Date playbackStart = null;
  Date playbackEnd = null;
  int playbackStatus = -1;
  int[] recordDates = null;
  /**
   * Play state bit values; the playback renderer tests playState & 0xf00 to tell the two rewind
   * states (0x100, 0x200) from the forward ones.
   */
  public static final int PLAY_PAUSE = 0x02;
  public static final int PLAY_FORWARD = 0x10;
  public static final int PLAY_REWIND = 0x100;
  public static final int PLAY_FAST_FORWARD = 0x20;
  public static final int PLAY_FAST_REWIND = 0x200;
  int playState = PLAY_PAUSE; // starts paused
  int previousPlayState = PLAY_PAUSE;
  /**
   * Index into the speeds table of updatePlayStatus; the fast states cycle it through 2 to 5.
   */
  int playSpeed = 0;
  /**
   * Audio output, opened by openAudioTrack and rebuilt on each layout change; null when closed or
   * when opening failed.
   */
  AudioFormat audioFormat = null;
  DataLine.Info lineInfo = null;
  SourceDataLine audioLine = null;
  int initFlag = 0;
  /**
   * Chooses how renderLive paces frames: 1 uses wall-clock gaps with lag tracking, otherwise a
   * queue-scaled rate.
   */
  int realtimeFlag = 1;
  int refreshCounter = 0;
  int streamIndex = 0;

  /**
   * Milliseconds the live renderer is behind; later positive waits are shortened by it before any
   * real sleep.
   */
  private long syncDebt = 0;
  private long lastTick = 0;
  /**
   * lastSyncValue is the frame gap the last sleep aimed for and lastTick when it was set; together
   * they measure how late the loop really ran.
   */
  private long lastSyncValue = 0;
  /**
   * Time the first record of the current playback group was taken; 0 when no group is open.
   */
  private long playStartTime = 0;
  private long syncDebtPlayback = 0;
  /**
   * lastActivity is the time of the last record seen; pendingEndCounter holds the value of the
   * last four-byte playback record and drives the end-of-stream message.
   */
  private long lastActivity = 0;
  private int pendingEndCounter = 0;
  /**
   * Time of the last keep-alive check in run(); 0 before the first pass.
   */
  long lastKeepAlive = 0;
  /**
   * Playback queue target used for batch requests, lowered to 100 inside maybeRequestData when
   * 16-bit audio is on.
   */
  public static int frameBufferLimit = 200;
  public static int frameThreshold = 60;
  /**
   * Size of the outstanding playback data request; 0 means another batch may be asked for.
   */
  int fetchRequestSize = 0;
  /**
   * Audio records moved here by both renderers instead of being decoded; audioTask runs on
   * audioThread, started together with the video thread.
   */
  Vector audioFrames = new Vector(200);
  Thread audioThread = null;
  Runnable audioTask = new AudioRunLoop(this);

  // status event codes
  public final static int STATUS_START = 0;
  public final static int STATUS_1 = 1;
  public final static int STATUS_2 = 2;
  public final static int STATUS_CLOSE = 3;
  public final static int STATUS_DISMISS = 4;
  public final static int STATUS_5 = 5;
  public final static int STATUS_6 = 6;
  public final static int STATUS_PLAYBACK_INFO = 7;
  public final static int STATUS_PROGRESS = 8;
  /**
   * Raised to connect; the handler calls sendLoginAndSetup and switches the connect and disconnect
   * buttons.
   */
  public final static int STATUS_CONNECT = 9;
  public final static int STATUS_LIVE_VIEW = 10;
  public final static int STATUS_11 = 11;
  public final static int STATUS_ROTATE = 12;
  public final static int STATUS_PLAYBACK_REQUEST = 13;

  ImageCanvas videoPanel;
  /**
   * Channel under the mouse when the context menu was last opened.
   */
  int hoveredChannel = -1;
  final PopupMenu contextMenu = new PopupMenu("Menu");
  final MenuItem popupChannelItem = new MenuItem("Popup this channel");
  final MenuItem colorItem = new MenuItem("Color control");
  final MenuItem ptzItem = new MenuItem("PTZ control");
  final MenuItem rotateRightItem = new MenuItem("Rotate display +");
  final MenuItem rotateLeftItem = new MenuItem("Rotate display -");
  final MenuItem grid2x2Item = new MenuItem("Display 2x2 mode");
  final MenuItem grid3x3Item = new MenuItem("Display 3x3 mode");
  final MenuItem grid4x4Item = new MenuItem("Display 4x4 mode");
  final Menu pipMenu = new Menu("Picture in picture");
  final Menu audioMenu = new Menu("Audio control");
  final MenuItem audioOnItem = new MenuItem("Turn on");
  final MenuItem audioOffItem = new MenuItem("Turn off");
  /**
   * One-shot position for the next startPlayback, set when the time scrollbar is released.
   */
  Date seekTarget = null;
  /**
   * Handle of the current stream: the live request's return value, or a counter from 0 to 126 in
   * playback; records carrying any other handle are dropped.
   */
  int liveHandle = -1;
  /**
   * Raised by each playback request so the video thread drops stale records and resets timing.
   */
  int playbackRequestCount = 0;
  /**
   * Nonzero after onConnected; stream, PTZ and dialog methods do nothing while it is 0.
   */
  int connectedFlag = 0;
  /**
   * Source of host, port, user and password for connecting and logging in.
   */
  RecordInfo loginInfo = new RecordInfo();
  /**
   * 1 while the remote search dialog is open and -1 otherwise; canControl allows playback controls
   * only when it is positive.
   */
  int dialogState = -1;

  /**
   * First step of the login chain: counts the connection so stream methods start working, then
   * sends the stored credentials; a failure is logged and the progress dialog dismissed.
   */
  @Override
  public void onConnected(NetClient client) {
    this.connectedFlag++;

    try {
      this.showStatus(STATUS_PROGRESS, "Login on DVR...");
      this.session.sendCredentials(this.loginInfo.getUser(), this.loginInfo.getPassword());
    } catch (Exception e) {
      DebugLog.logException("OPEN", e);
      this.showStatus(STATUS_DISMISS, "Login error..");
    }

  }

  @Override
  public void onError(NetClient client, String error) {
    // Zeroing the model count stops sendKeepAlive until login runs again.
    this.modelCount = 0;
    if(error != null) {
      // STATUS_CLOSE stops streams and schedules LiveStopTask, and STATUS_DISMISS then closes any
      // progress dialog, so both are raised in that order.
      this.showStatus(STATUS_CLOSE, "Connection Lost:" + error);
      this.showStatus(STATUS_DISMISS, "Connection Lost:" + error);
    } else {
      this.showStatus(STATUS_CLOSE, "Connection Lost: Unknown network error...");
      this.showStatus(STATUS_DISMISS, "Connection Lost: Unknown network error..");
    }

  }

  @Override
  public void onStatus(NetClient client, int status) {   }

  /**
   * Second login step; the reported width and height are not used, and the nonzero model count
   * enables keep-alives.
   */
  @Override
  public void onSize(NetClient client, int width, int height) {
    ++this.modelCount;

    try {
      this.showStatus(STATUS_PROGRESS, "Loading DVR model information...");
      this.session.sendModelInfoRequest();
    } catch (Exception e) {
      this.showStatus(STATUS_DISMISS, "Loading DVR Model info error..");
      DebugLog.logException("SVC LEVEL", e);
    }

  }

  @Override
  public void onCount(NetClient client, int count) {  }

  /**
   * Stores the camera names and asks for the PTZ name of channel 0, starting the walk that
   * onMessage continues.
   */
  @Override
  public void onNameList(NetClient client, Hashtable names) {
    this.cameraNames = names;

    try {
      this.showStatus(STATUS_PROGRESS, "Loading Camera information...");
      this.session.sendPtzNameRequest(0);
    } catch (Exception e) {
      this.showStatus(STATUS_DISMISS, "Loading Camera info error..");
      DebugLog.logException("CAM INFO", e);
    }

  }

  /**
   * Each PTZ name reply asks for the next index until an index of at least channelCount arrives;
   * with 4 channels, indices 0 to 4 are asked for, and the reply for 4 dismisses the dialog and
   * starts live video.
   */
  @Override
  public void onMessage(NetClient client, int index, String ptzName) {
    if(this.ptzNames == null) {
      this.ptzNames = new Hashtable(16);
    }

    this.ptzNames.put("" + index, ptzName);
    if(index < this.channelCount) {
      try {
        this.session.sendPtzNameRequest(index + 1);
      } catch (Exception e) {
        this.showStatus(STATUS_DISMISS, "Loading PTZ info error..");
        DebugLog.logException("PTZ INFO", e);
      }
    } else {
      this.showStatus(STATUS_DISMISS, null);
      this.showStatus(STATUS_PROGRESS, "Loading video...");
      this.restartLive();
    }

  }

  /**
   * Stores device type, channel count and three capability bits: 0x1000 for audio, 0x2000 for the
   * alternate rewind drawing rule, and 0x40 for 16-bit audio.
   */
  @Override
  public void onChannelStatus(NetClient client, int type, int channels, int flags, int capabilities) {
    this.deviceType = type;
    this.channelCount = channels;

    if((capabilities & 0x1000) != 0){
      this.hasAudioFlag = 1;
    }else {
      this.hasAudioFlag = 0;
    }
    if((capabilities & 0x2000) != 0){
      this.alternateFlag = 1;
    }else {
      this.alternateFlag = 0;
    }
    if((capabilities & 0x40) != 0){
      this.audio16BitFlag = 1;
    }else {
      this.audio16BitFlag = 0;
    }

    this.streamFlags = flags;
    // Only the first report picks the default layout and speed: 4 channels give 2x2, 8 give 3x3,
    // and any other count gives 4x4.
    if (this.initFlag == 0) {
      ++this.initFlag;
      this.realtimeFlag = 1;
      this.playSpeed = 1;

      if(channels == 4) {
        this.layoutMode = 1;
      } else if(channels == 8) {
        this.layoutMode = 2;
      } else {
        this.layoutMode = 0;
      }
    }

    try {
      this.showStatus(STATUS_PROGRESS, "Loading camera information...");
      // Continues the login chain; a failure is only logged and leaves the progress dialog open.
      this.session.sendQuery();
    } catch (Exception e) {
      DebugLog.logException("MODEL INFO", e);
    }

  }

  // queues incoming stream records that belong to the shown channels
  @Override
  public void onRecord(NetClient client, RecordBuffer record) {

    // Any arriving record counts as activity and clears pendingEndCounter, so the end-of-stream
    // message waits until data really stops.
    this.lastActivity = System.currentTimeMillis();
    this.pendingEndCounter = 0;
    // Adds the bit for channel id channelCount, so records with that id pass the mask test; with
    // 16 channels that is bit 16.
    int mask = this.channelMask | 1 << this.channelCount;

    // Four-byte records carry playback positions and skip both channel tests.
    if(record.size > 4) {
      // Drops a record only when a single channel and a picture-in-picture channel are both set
      // and the record belongs to neither; other cases are left to the mask test below.
      if(record.channelId != this.channelCount && this.selectedChannel >= 0 && record.channelId != this.selectedChannel
          && record.channelId != this.channelCount
          && this.secondaryChannel >= 0 && record.channelId != this.secondaryChannel) {
        return;
      }

      if((mask & 1 << record.channelId) == 0) {
        return;
      }
    }

    // Bit 0x8000 marks playback records: playback keeps only those with the current handle, and
    // live view drops them.
    if(this.playbackMode > 0) {
      if((record.recordFlags & 0x8000) == 0) {
        return;
      }

      if(record.handle != this.liveHandle) {
        return;
      }
    } else if((record.recordFlags & 0x8000) != 0) {
      return;
    }

    this.frameQueue.add(record);
  }

  @Override
  public void onClosed(NetClient client) {     }

  /**
   * A status of 2 or more means the DVR ended playback; otherwise the range, status and record
   * dates are stored, and STATUS_PLAYBACK_INFO opens the search dialog when the status is 0.
   */
  @Override
  public void onRecordList(NetClient client, Date start, Date end, int status, int[] recordDates) {
    if(status >= 2) {
      this.showStatus(STATUS_LIVE_VIEW, "Remote DVR has terminated your playback, Please try later..");
    } else {
      this.playbackStart = start;
      this.playbackEnd = end;
      this.playbackStatus = status;
      this.recordDates = recordDates;
      this.showStatus(STATUS_PLAYBACK_INFO, "Playback information ok..");
    }

  }

  /**
   * Keeps the previous state so restorePlayState can resume it after a pause.
   */
  void setPlayState(int state, int speed) {
    this.previousPlayState = this.playState;
    this.playState = state;
    this.playSpeed = speed;
  }

  /**
   * Speed is 0 in realtime mode and 1 otherwise; refreshStream reissues the playback request with
   * the new state.
   */
  public void playForward() {
    setPlayState(PLAY_FORWARD, this.realtimeFlag != 0 ? 0 : 1);
    this.refreshStream();
  }

  public void rewind() {
    setPlayState(PLAY_REWIND, this.realtimeFlag != 0 ? 0 : 1);
    this.refreshStream();
  }

  /**
   * Resuming only changes the state, since resetSpeed passes 0 and sends nothing; pausing just
   * stops renderPlaybackFrame from taking records while the queue keeps filling.
   */
  public void togglePause() {
    if(this.playState == PLAY_PAUSE) {
      this.resetSpeed();
    } else {
      setPlayState(PLAY_PAUSE, this.playSpeed);
    }

  }

  /**
   * Repeated presses step the speed 2, 3, 4, 5 and back to 2, which updatePlayStatus shows as 2x,
   * 4x, 8x and 16x; from any other state it starts at 2.
   */
  public void fastForward() {
    int speed = 2;
    if(this.playState == PLAY_FAST_FORWARD) {
      speed = this.playSpeed + 1;
      if(speed > 5) {
        speed = 2;
      }
    }

    setPlayState(PLAY_FAST_FORWARD, speed);
    this.refreshStream();
  }

  /**
   * Same speed cycle as fastForward, in the rewind direction.
   */
  public void fastRewind() {
    int speed = 2;
    if(this.playState == PLAY_FAST_REWIND) {
      speed = this.playSpeed + 1;
      if(speed > 5) {
        speed = 2;
      }
    }

    setPlayState(PLAY_FAST_REWIND, speed);
    this.refreshStream();
  }

  /**
   * Acts only when paused: resumes the state held before the pause, or plain forward if that was
   * also a pause; refresh above 0 also reissues the request.
   */
  public void restorePlayState(int refresh) {
    if(this.playState == PLAY_PAUSE) {
      if(this.previousPlayState == PLAY_PAUSE) {
        setPlayState(PLAY_FORWARD, this.realtimeFlag != 0 ? 0 : 1);
      } else {
        setPlayState(this.previousPlayState, this.playSpeed);
      }

      if(refresh > 0) {
        this.refreshStream();
      }
    }

  }

  public void resetSpeed() {
    this.restorePlayState(0);
  }

  public void pausePlayback() {
    if(this.playState != PLAY_PAUSE) {
      this.setPlayState(PLAY_PAUSE, this.playSpeed);
    }

  }

  /**
   * Only stops live video and shows the playback controls; playback data is requested later
   * through startPlayback.
   */
  public void startPlaybackMode() {
    if(this.playbackMode > 0) {
      ;
    } else {
      this.playbackMode = 2;
      this.stopLiveStream();
      this.showControls();
    }
  }

  /**
   * Hides the controls, stops playback and then restarts live video, doing nothing when already
   * live.
   */
  public void exitPlaybackMode() {
    if(this.playbackMode == 0) {
      ;
    } else {
      this.playbackMode = 0;
      this.hideControls();
      this.stopPlaybackStream();
      this.restartLive();
    }
  }

  private void stopLiveStream() {
    try {
      // Sends position 65535 and then an end request; failures are only logged.
      this.session.sendPosition(65535);
      this.session.sendEnd();
    } catch (Exception e) {
      DebugLog.logException("STOP LIVE", e);
    }

  }

  private void stopPlaybackStream() {
    try {
      this.session.sendPlaybackStop();
    } catch (Exception e) {
      DebugLog.logException("STOP PB", e);
    }

  }

  /**
   * Sends an info request only once model info has arrived and while the viewer is running and
   * connected.
   */
  private void sendKeepAlive() {
    if(this.modelCount != 0) {
      if(running && this.connectedFlag != 0) {
        try {
          this.session.sendInfoRequest();
        } catch (Exception e) {
          DebugLog.logException("ALIVE", e);
        }
      }
    }
  }

  /**
   * Opens 8 kHz mono signed PCM: 16-bit little-endian with a 2048-byte buffer when audio16BitFlag
   * is set, else 8-bit with 512 bytes; on failure audioLine stays null so writes do nothing.
   */
  private void openAudioTrack() {
    try {
      if(this.audioLine == null) {
        if (audio16BitFlag > 0) {
          this.audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.F, 16, 1, 2, 8000.0f, false);
        } else {
          this.audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000.F, 8, 1, 1, 8000.0f, true);
        }
        this.lineInfo = new DataLine.Info(SourceDataLine.class, this.audioFormat);
        this.audioLine = (SourceDataLine) AudioSystem.getLine(this.lineInfo);
        this.audioLine.open(this.audioFormat, this.audio16BitFlag == 1 ? 2048 : 512);
        this.audioLine.start();
      }
    } catch (Exception e) {
      DebugLog.logException("openAudioTrack", e);
      this.audioLine = null;
    }

  }

  /**
   * Skips a 20-byte or 32-byte header and writes 512 or 2048 bytes, matching the line buffer;
   * returns milliseconds spent in write, or 0 when there is no line or writing fails.
   */
  long writeAudioFrame(RecordBuffer record) {
    try {
      if(this.audioLine == null) {
        return 0L;
      } else {
        byte[] bytes = record.data.toByteArray();
        long startTime = System.currentTimeMillis();
        if(this.audio16BitFlag == 0) {
          this.audioLine.write(bytes, 20, 512);
        } else {
          this.audioLine.write(bytes, 32, 2048);
        }

        return System.currentTimeMillis() - startTime;
      }
    } catch (Exception e) {
      DebugLog.logException("writeAudioTrack", e);
      return 0L;
    }
  }

  private void closeAudioTrack() {
    try {
      if(this.audioLine != null) {
        // Drain plays out the queued audio before the line is closed and released.
        this.audioLine.drain();
        this.audioLine.close();
        this.audioLine = null;
      }
    } catch (Exception e) {
      DebugLog.logException("closeAudioTrack", e);
    }

  }

  private void fillBlankCell(Graphics graphics) {
    graphics.setColor(Color.black);
    graphics.fillRect(this.cellRect.left, this.cellRect.top, this.cellRect.getWidth(), this.cellRect.getHeight());
  }


  /**
   * Channel -1 repaints every cell, otherwise only cells showing that channel. Grid cells walk
   * channels from the page start and wrap after 15; drawnMask blanks a channel's second cell, so a
   * 3x3 page at 9 shows 9 to 15, then 0 and 1.
   */
  private void paintGrid(Graphics graphics, int channel) {
    if(this.selectedChannel < 0) {
      int columns = 4;
      int rows = 4;
      int cellCount = 16;
      int startChannel = 0;

      if(this.gridMode == 1) {
        startChannel = this.pageIndex;
        columns = 2;
        rows = 2;
        cellCount = 4;
      } else if(this.gridMode == 2) {
        startChannel = this.pageIndex;
        columns = 3;
        rows = 3;
        cellCount = 9;
      } else {
        startChannel = 0;
        columns = 4;
        rows = 4;
        cellCount = 16;
      }

      int drawnMask = 0;
      int current = startChannel;

      for(int cell = 0; cell < cellCount; ++cell) {
        if(current >= 16) {
          current = 0;
        }

        if(channel == current || channel < 0) {
          // Column is cell % columns and row is cell / rows; rows equals columns in every layout.
          // For 2x2 on an 800-pixel width, cell 3 starts at x 400 and half height down.
          this.cellRect.left = this.sourceRect.getWidth() / columns * (cell % columns);
          this.cellRect.right = this.cellRect.left + this.sourceRect.getWidth() / columns;
          this.cellRect.top = this.sourceRect.getHeight() / rows * (cell / rows);
          this.cellRect.bottom = this.cellRect.top + this.sourceRect.getHeight() / rows;
          // Blank when no image exists yet for the channel or it was already drawn in an earlier
          // cell.
          if(this.channelImages == null || this.channelImages[current] == null || (drawnMask & 1 << current) != 0) {
            this.fillBlankCell(graphics);
          } else {
            drawnMask |= 1 << current;
            this.videoRect.top = 0;
            this.videoRect.left = 0;
            this.videoRect.right = this.channelWidths[current];
            this.videoRect.bottom = this.channelHeights[current];
            graphics.drawImage(this.channelImages[current], this.cellRect.left, this.cellRect.top, this.cellRect.getWidth(),  this.cellRect.getHeight(), this);

           // The label sits 14 pixels below the cell top so the text baseline falls inside the
           // cell.
           this.drawChannelLabel(graphics, this.cellRect.left, this.cellRect.top + 14, current, 1);
          }
        }

        ++current;
      }
    } else if(this.channelImages != null && this.channelImages[this.selectedChannel] != null) {
      this.videoRect.top = 0;
      this.videoRect.left = 0;
      this.videoRect.right = this.channelWidths[this.selectedChannel];
      this.videoRect.bottom = this.channelHeights[this.selectedChannel];

      graphics.drawImage(this.channelImages[this.selectedChannel], this.sourceRect.left, this.sourceRect.top,
          this.sourceRect.getWidth(), this.sourceRect.getHeight(), this);

      this.drawChannelLabel(graphics, 20, 40, this.selectedChannel, 0);
      if(this.secondaryChannel >= 0 && this.channelImages[this.secondaryChannel] != null) {
        // picture in picture in the lower right corner
        graphics.drawImage(this.channelImages[this.secondaryChannel], this.sourceRect.getWidth() * 3 / 4 - 20,
            this.sourceRect.getHeight() * 2 / 3,this.sourceRect.getWidth() / 4, this.sourceRect.getHeight() / 4, this);

        // For an 800 by 500 area the inset starts at x 580, y 333 and its label at x 585, y 347.
        this.drawChannelLabel(graphics, this.sourceRect.getWidth() * 3 / 4 - 15, this.sourceRect.getHeight() * 2 / 3 + 14,
            this.secondaryChannel, 1);
      }
    } else {
      // Selected channel with no image yet: the area is blanked, but any picture-in-picture is
      // still drawn.
      this.cellRect.left = 0;
      this.cellRect.right = this.sourceRect.getWidth();
      this.cellRect.top = 0;
      this.cellRect.bottom = this.sourceRect.getHeight();
      this.fillBlankCell(graphics);
      if(this.secondaryChannel >= 0 && this.channelImages != null && this.channelImages[this.secondaryChannel] != null) {
         graphics.drawImage(this.channelImages[this.secondaryChannel], this.sourceRect.getWidth() * 3 / 4 - 20,
            this.sourceRect.getHeight() * 2 / 3, this.sourceRect.getWidth() / 4, this.sourceRect.getHeight() / 4, this);

       this.drawChannelLabel(graphics, this.sourceRect.getWidth() * 3 / 4 - 15, this.sourceRect.getHeight() * 2 / 3 + 14,
            this.secondaryChannel, 1);

      }
    }
  }

  /**
   * Overrides the AWT method to paint every channel cell into the given graphics.
   */
  public void paintAll(Graphics graphics) {
    this.paintGrid(graphics, -1);
  }

  /**
   * Allocates the sixteen-slot arrays on first use, then creates or rebuilds the channel image so
   * its pixel count is always width * height of the latest frame.
   */
  private void ensureChannelImage(int channel, int width, int height) {
    if(this.channelImages == null) {
      this.channelImages = new BufferedImage[16];
      this.channelWidths = new int[16];
      this.channelHeights = new int[16];

      for(int index = 0; index < 16; ++index) {
        this.channelWidths[index] = this.channelHeights[index] = 0;
      }
    }

    if(this.channelImages[channel] == null) {
      this.channelWidths[channel] = width;
      this.channelHeights[channel] = height;
      this.videoRect.top = 0;
      this.videoRect.left = 0;
      this.videoRect.right = width;
      this.videoRect.bottom = height;
      this.channelImages[channel] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    // Only true when an existing image has a different size; a newly created image already
    // matches.
    if(this.channelWidths[channel] != width || this.channelHeights[channel] != height) {
      this.channelWidths[channel] = width;
      this.channelHeights[channel] = height;
      this.channelImages[channel] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

  }

  private void clearOverlay() {
  }

  /**
   * Draws nothing for channels without a camera name; a PTZ name other than NONE (any case) is
   * appended in brackets, and style 0 uses the larger font.
   */
  private void drawChannelLabel(Graphics graphics, int x, int y, int channel, int style) {
    if(this.cameraNames == null) {
      ;
    } else {
      String label = (String) this.cameraNames.get("" + channel);
      if(label == null) {
        ;
      } else {
        if(this.ptzNames != null) {
          String ptzName = (String) this.ptzNames.get("" + channel);
          if(ptzName != null && !ptzName.equalsIgnoreCase("NONE")) {
            label = label + " [" + ptzName + "]";

          }
        }

        if(style == 0) {
          graphics.setFont(this.titleFont);
        } else {
          graphics.setFont(this.smallFont);
        }

        graphics.drawString(label, x, y);
      }
    }
  }

  /**
   * In playback the scrollbar and time label follow the last frame, unless the user is dragging or
   * a jump is pending (seekState not 0).
   */
  private void updateClock(Graphics graphics) {
    Date date;
    int time;
    if(this.playbackMode > 0) {
      date = this.lastFrameTime;
      if(date != null && this.seekState == 0) {
        // HHmmss as an int, split into seconds since midnight: 13:05:09 gives 130509 and 13 * 3600
        // + 5 * 60 + 9 = 47109.
        time = Integer.parseInt(this.timeFormat.format(date));
        this.timeScrollbar.setValue(time / 10000 * 3600 + time % 10000 / 100 * 60 + time % 100);
        this.timeLabel.setText(this.shortTimeFormat.format(date));
      }
    } else {
      // Live view shows the newest live record date.
      date = this.firstFrameTime;
    }

    if(date != null) {
      this.dateLabel.setText(this.dateTimeFormat.format(date));

    }

  }

  /**
   * Returns the sleep before the next step in milliseconds; 0 when there is nothing to draw on.
   */
  private long renderFrame(Graphics graphics) {
    if(graphics == null) {
      return 0L;
    } else if(this.playbackMode > 0) {
      return this.renderPlaybackFrame(graphics);
    } else {
      return this.renderLive(graphics);
    }
  }

  /**
   * Counts unusable records at the front of the queue and removes them, stopping at the first
   * usable one.
   */
  private void discardStaleFrames() {
    int size = this.frameQueue.size();
    int discard = 0;

    for(int index = 0; index < size; ++index) {
      RecordBuffer record = (RecordBuffer) this.frameQueue.get(index);
      // Playback stops at the first current-handle record carrying 0x8000 whose channel passes the
      // mask; four-byte records skip the mask test.
      if(this.playbackMode > 0) {
        if(record.size > 4 && (this.channelMask & 1 << record.channelId) == 0) {
          ++discard;
        } else if(record.handle != this.liveHandle) {
          ++discard;
        } else {
          if((record.recordFlags & 0x8000) != 0) {
            break;
          }

          ++discard;
        }
      } else if((this.channelMask & 1 << record.channelId) == 0) {
        ++discard;
      } else if(record.handle != this.liveHandle) {
        ++discard;
      } else if((record.recordFlags & 0x8000) != 0) {
        ++discard;
      } else {
        if(record.flags == 1) {
          break;
        }

        ++discard;
      }
    }

    // Removes from index 0 each time, since the counted records are all at the front.
    for(int index = 0; index < discard; ++index) {
      this.frameQueue.remove(0);
    }

  }

  /**
   * Runs before each render step. A stream refresh drops stale records and resets timing; a change
   * to any staged view field applies it, reopens audio and restarts the stream.
   */
  private void checkLayoutChange(Graphics graphics) {
    int changes = 0;
    if(this.pixelBuffer == null) {
      this.pixelBuffer = new int[this.videoWidth * this.videoHeight];
    }

    // Set by stream restarts and playback requests; both are cleared here so the drop happens once
    // per request.
    if(this.refreshCounter > 0 || this.playbackRequestCount != 0) {
      this.discardStaleFrames();
      this.refreshCounter = 0;
      this.playbackRequestCount = 0;
      this.lastTimestamp = 0;
      this.syncDebtPlayback = 0L;
      this.syncDebt = 0L;
      this.playStartTime = 0L;
      ++changes;
    }

    if(this.selectedChannel != this.pendingChannel || this.secondaryChannel != this.pendingSecondary ||
        this.pageIndex != this.pendingPage || this.gridMode != this.layoutMode) {
      this.gridMode = this.layoutMode;
      this.pageIndex = this.pendingPage;
      this.selectedChannel = this.pendingChannel;
      this.secondaryChannel = this.pendingSecondary;
      // Audio is closed and reopened so the line is rebuilt with the current audio16BitFlag format
      // on each view change.
      this.closeAudioTrack();
      this.openAudioTrack();
      // refreshStream raises refreshCounter or playbackRequestCount, so the next call also drops
      // records queued for the old view.
      this.refreshStream();
      this.lastTimestamp = 0;
      this.syncDebtPlayback = 0L;
      this.syncDebt = 0L;
      this.playStartTime = 0L;
      ++changes;
    }

    if(changes > 0) {
      this.paintGrid(graphics, -1);
      // A released scrollbar jump ends here, so updateClock moves the scrollbar with the new
      // playback position again.
      if(this.seekState == 2) {
        this.seekState = 0;
      }
    }

  }

  /**
   * Passes 0 as the target in grid view, -1 for the selected channel and 1 for picture-in-picture;
   * records of other channels are not decoded and return 0. extraByte bit 2 clears the full-frame
   * argument.
   */
  private int decodeFrame(RecordBuffer record) {
    byte[] bytes = record.data.toByteArray();
    boolean fullFrame = true;
    if((record.extraByte & 2) != 0) {
      fullFrame = false;
    }

    int result;
    if(this.selectedChannel < 0) {
      result = XDecoder.decode(record.channelId, bytes, record.size, this.pixelBuffer, 0, fullFrame ? 1 : 0);
    } else if(this.selectedChannel == record.channelId) {
      result = XDecoder.decode(record.channelId, bytes, record.size, this.pixelBuffer, -1, fullFrame ? 1 : 0);
    } else if(this.secondaryChannel == record.channelId) {
      result = XDecoder.decode(record.channelId, bytes, record.size, this.pixelBuffer, 1, fullFrame ? 1 : 0);
    } else {
      result = 0;
    }

    return result;
  }

  // the decoder result packs the frame size as width * 1000 + height
  private void drawDecodedFrame(Graphics graphics, int channel, int frameSize) {
    // Outside the sixteen image slots.
    if(channel < 0 || channel >= 16) {
      return;
    }

    // With the packing above, 720480 gives 720 by 480; heights are limited to 999.
    int width = frameSize / 1000;
    int height = frameSize % 1000;
    // The long product avoids int overflow; frames larger than pixelBuffer are skipped.
    if(width <= 0 || height <= 0 || this.pixelBuffer == null || (long) width * height > this.pixelBuffer.length) {
      return;
    }

    this.ensureChannelImage(channel, width, height);

    int[] pixels = ((DataBufferInt) this.channelImages[channel].getRaster().getDataBuffer()).getData();
    // Copies width * height ints, since ensureChannelImage sized the image to this frame.
    System.arraycopy(this.pixelBuffer, 0, pixels, 0, pixels.length);
  }

  // live view: decodes one queued frame and returns the delay before the next one
  private long renderLive(Graphics graphics) {
    // Returned when no record is taken, so an idle loop sleeps 5 ms.
    long delay = 5L;
    long startTime = System.currentTimeMillis();
    this.lastActivity = startTime;
    this.pendingEndCounter = 0;
    this.checkLayoutChange(graphics);
    // Takes a record only while more than 30 are queued, keeping that many as a cushion; frozen
    // view takes none.
    if(this.frameQueue.size() > 30 && this.freezeState == 0) {
      RecordBuffer record = (RecordBuffer) this.frameQueue.remove(0);
      if(record == null) {
        return 0L;
      }

      // A playback record in live view is skipped with a 1 ms sleep.
      if((record.recordFlags & 0x8000) != 0) {
        return 1L;
      }

      Date date = record.getDate();
      // Keeps the newest date seen, so an older record never moves the clock back.
      if(this.firstFrameTime == null) {
        this.firstFrameTime = date;
      } else if(this.firstFrameTime.before(date)) {
        this.firstFrameTime = date;
      }

      // Queue length after removal; the pacing below shortens waits as it grows.
      int queued = this.frameQueue.size();
      long decodeStart = System.currentTimeMillis();
      // Audio records bypass decoding and are passed to audioFrames.
      if((record.recordFlags & 0x10) != 0) {
        this.audioFrames.add(record);
        return 0L;
      }

      int decoded = this.decodeFrame(record);
      // The record's data is released once decoded.
      record.data.reset();
      record.data = null;
      // Bit 1 of extraByte keeps the channel image unchanged; the cell is still repainted.
      if(decoded > 0 && (record.extraByte & 1) == 0) {
        this.drawDecodedFrame(graphics, record.channelId, decoded);
      }

      if(decoded > 0) {
        this.paintGrid(graphics, record.channelId);
        this.updateClock(graphics);
      }

      if(decoded == 0) {
        return 0L;
      }

      long frameGap = 0L;
      // No previous timestamp: show at once and clear the lag tracking.
      if(this.lastTimestamp == 0) {
        delay = 0L;
        this.lastSyncValue = 0L;
        this.lastTick = 0L;
      } else if(this.realtimeFlag == 1) {
        long decodeTime = System.currentTimeMillis() - decodeStart;
        long gap;
        // The timestamp counter wraps at 1036800000: with a last value of 1036799990 and a new one
        // of 10, the gap is 20.
        if(record.timestamp >= this.lastTimestamp) {
          gap = record.timestamp - this.lastTimestamp;
        } else {
          gap = 1036800000 - this.lastTimestamp + record.timestamp;
        }
        frameGap = gap;
        // The decode time already spent is taken off the gap.
        long wait = gap - decodeTime;

        // shorten the wait while the queue is growing
        if(queued > 50) {
          wait -= 2L;
        }
        if(queued > 100) {
          wait -= 3L;
          // With 16-bit audio and over 100 queued the wait is forced to -3, so the frame is not
          // delayed and lag grows instead.
          if(this.audio16BitFlag == 1) {
            wait = -3L;
          }
        }
        if(queued > 150) {
          wait -= 10L;
        }

        // Positive waits pay off lag first: wait 33 with debt 50 leaves debt 17 and sleeps 1 ms;
        // debt 10 sleeps 23 ms; a wait of -5 adds 5 to the debt and does not sleep.
        if(wait > 0L) {
          if(this.syncDebt > wait) {
            this.syncDebt -= wait;
            delay = 1L;
          } else {
            delay = wait - this.syncDebt;
            this.syncDebt = 0L;
          }
        } else {
          this.syncDebt += -wait;
          delay = 0L;
        }
      } else {
        // Non-realtime pacing: the gap wraps at 32767 and the rate is 60 plus the queue length
        // rounded down to tens; gap 100 with 45 queued gives 100000 / 100 = 1000 ms.
        long gap;
        if(this.lastTimestamp > record.timestamp) {
          gap = 32767 - this.lastTimestamp + record.timestamp;
        } else {
          gap = record.timestamp - this.lastTimestamp;
        }

        delay = gap * 1000L / (60 + queued / 10 * 10);
      }

      this.lastTimestamp = record.timestamp;
      if(delay > 2000L) {
        delay = 1000L;
      }

      // If more time passed since the last frame than that frame's gap, the excess is added to the
      // lag; a 33 ms gap that took 45 ms adds 12.
      long now = System.currentTimeMillis();
      if(this.lastTick != 0L) {
        long elapsed = now - this.lastTick;
        if(elapsed > this.lastSyncValue) {
          this.syncDebt += elapsed - this.lastSyncValue;
        }
      }

      this.lastSyncValue = frameGap;
      this.lastTick = now;
    } else {
      // No frame taken: tracking is cleared so idle time is not counted as lag.
      this.lastTick = 0L;
      this.lastSyncValue = 0L;
    }

    this.syncDebtPlayback = 0L;
    // Frozen: wait 200 ms and clear the timestamp so unfreezing starts without a wait.
    if(this.freezeState == 1) {
      this.lastTimestamp = 0;
      return 200L;
    } else {
      return delay > 2000L ? 1000L : delay;
    }
  }

  // remote playback: decodes one queued frame and returns the delay before the next one
  private long renderPlaybackFrame(Graphics graphics) {
    // Returned when paused or the queue is empty, so the loop goes straight on.
    long delay = 0L;
    this.checkLayoutChange(graphics);

    // After a four-byte record with a value above 1, once the queue is empty and more than 3 ms
    // passed since the last activity, the end-of-stream message is shown once.
    if(this.pendingEndCounter > 1 && this.frameQueue.isEmpty() && System.currentTimeMillis() - this.lastActivity > 3L) {
      this.lastActivity = System.currentTimeMillis();
      this.pendingEndCounter = 0;
      this.showMessage("Playback has reached end of stream, try another date time");
    }

    // Paused: nothing is taken and the queue keeps what arrives.
    if(!this.frameQueue.isEmpty() && this.playState != PLAY_PAUSE) {
      RecordBuffer record = (RecordBuffer) this.frameQueue.remove(0);
      int decoded = -1;
      this.pendingEndCounter = 0;
      if(record == null) {
        return 0L;
      }

      // A live record in playback is skipped with a 1 ms sleep.
      if((record.recordFlags & 0x8000) == 0) {
        return 1L;
      }

      // Marks the start of the current group of records for the 33 ms pacing below.
      if(this.playStartTime == 0L) {
        this.playStartTime = System.currentTimeMillis();
      }

      if(record.size > 4) {
        if((record.recordFlags & 0x10) != 0) {
          this.audioFrames.add(record);
          return 0L;
        }

        decoded = this.decodeFrame(record);
      } else if(record.size == 4) {
        // little-endian int
        byte[] bytes = record.data.toByteArray();
        // Bytes 02 00 00 00 give 2.
        this.pendingEndCounter = bytes[0] & 255;
        this.pendingEndCounter |= (bytes[1] & 255) << 8;
        this.pendingEndCounter |= (bytes[2] & 255) << 16;
        this.pendingEndCounter |= (bytes[3] & 255) << 24;
        this.lastActivity = System.currentTimeMillis();
      }

      record.data.reset();
      record.data = null;
      // Forward states draw every decoded frame; rewind states draw only records with extraByte
      // bit 1 clear when alternateFlag is set, or with flags 0 otherwise.
      if(decoded > 0 && ((this.playState & 0xf00) == 0 || this.alternateFlag != 0 && (record.extraByte & 1) == 0 ||
          this.alternateFlag == 0 && record.flags == 0)) {
        this.drawDecodedFrame(graphics, record.channelId, decoded);
        this.paintGrid(graphics, record.channelId);
      }

      // The four-byte record closes a group: the group is paced to 33 ms using the same debt
      // scheme as live view, so a group that took 20 ms sleeps 13 ms, then the position and clock
      // advance.
      if(record.size == 4) {
        long wait = 33L - (System.currentTimeMillis() - this.playStartTime);
        if(wait > 0L) {
          if(this.syncDebtPlayback > wait) {
            this.syncDebtPlayback -= wait;
            delay = 1L;
          } else {
            delay = wait - this.syncDebtPlayback;
            this.syncDebtPlayback = 0L;
          }
        } else {
          this.syncDebtPlayback += -wait;
          delay = 0L;
        }

        this.lastFrameTime = record.getDate();
        this.playStartTime = 0L;
        this.updateClock(graphics);
      } else if(decoded == 0) {
        // The decoder gave nothing for this record: sleep 10 ms.
        delay = 10L;
      }
    }

    // Keeps live pacing from using a timestamp taken before playback.
    this.lastTimestamp = 0;
    return delay;
  }

  private void requestPlaybackData() {
    try {
      if(this.session != null) {
        this.session.sendPlaybackDataRequest(this.fetchRequestSize);
      }
    } catch (Exception e) {
      DebugLog.logException("REQ PB DATA", e);
    }
  }

  /**
   * Two-step batching: when no request is outstanding and the queue is under the limit, ask for
   * limit records; once the queue reaches the limit, send a request of 0 and allow the next. With
   * limit 200 and 150 queued, 200 are asked for.
   */
  private void maybeRequestData() {
    if(this.playbackMode > 0) {
      int limit = this.audio16BitFlag == 1 ? 100 : frameBufferLimit;
      if(this.fetchRequestSize == 0 && this.frameQueue.size() < limit) {
        this.fetchRequestSize = limit;
        this.requestPlaybackData();
      }

      if(this.fetchRequestSize >= limit && this.frameQueue.size() >= limit) {
        this.fetchRequestSize = 0;
        this.requestPlaybackData();
      }
    }

  }

  @Override
  public void run() {
    // One Graphics on frameImage serves the whole loop and is disposed after it.
    Graphics graphics = this.frameImage.getGraphics();

    while(running) {
      try {
        graphics.setColor(Color.green);
        long delay = this.renderFrame(graphics);
        // Non-negative delays are slept as given; a negative one picks 200, 33 or 10 ms from the
        // queue state.
        if(delay >= 0L) {
          Thread.sleep(delay);
        } else if(this.frameQueue == null) {
          Thread.sleep(200L);
        } else if(this.frameQueue.isEmpty()) {
          Thread.sleep(33L);
        } else {
          Thread.sleep(10L);
        }

        // The panel is refreshed after every step, whether or not a frame was drawn.
        this.videoPanel.refresh();
        this.maybeRequestData();
      } catch (Exception e) {
        DebugLog.logException("Video RunLoop", e);
      }

      // Keep-alives go out every five seconds; the first pass only records the time.
      if(System.currentTimeMillis() - this.lastKeepAlive > 5000L) {
        if(this.lastKeepAlive != 0L) {
          this.sendKeepAlive();
        }

        this.lastKeepAlive = System.currentTimeMillis();
      }
    }

    graphics.dispose();
    // Records left when the loop ends are dropped.
    this.frameQueue.removeAllElements();
  }

  void showStatus(int code, String message) {
    // An empty message leaves the status label unchanged in onStatus.
    this.dispatchStatus(code, message == null ? "" : message);
  }

  void showStatusCode(int code) {
    this.dispatchStatus(code, null);
  }

  private void showMessage(String message) {
    this.showStatus(STATUS_PROGRESS, message);
  }

  /**
   * Stops whichever stream matches the mode; does nothing before a connection.
   */
  public void stopStreams() {
    if(this.connectedFlag == 0) {
      ;
    } else {
      if(this.playbackMode > 0) {
        this.stopPlaybackStream();
      } else {
        this.stopLiveStream();
      }

    }
  }

  /**
   * Stops the stream and raises refreshCounter; the video thread sees layoutMode differ from
   * gridMode, applies it and requests the new stream.
   */
  public void setLayoutMode(int mode) {
    this.layoutMode = mode;
    this.stopStreams();
    ++this.refreshCounter;
  }

  void clearPending() {
    this.dirtyFlag = 0;
  }

  @Override
  public void init() {
    Dimension size = this.getSize();
    this.initViewer(size.width, size.height);
  }

  /**
   * Single view returns the selected channel; in a grid the pixel maps to a cell, offset by the
   * page and wrapped at 16. In 2x2 at page 4 on 800 by 500, a click at (500, 100) gives 1 + 0 + 4
   * = 5.
   */
  final int channelAt(int x, int y) {
    if(this.selectedChannel >= 0) {
      return this.selectedChannel;
    }

    int startChannel;
    int columns;
    int rows;
    if(this.gridMode == 1) {
      startChannel = this.pageIndex;
      columns = 2;
      rows = 2;
    } else if(this.gridMode == 2) {
      startChannel = this.pageIndex;
      columns = 3;
      rows = 3;
    } else {
      startChannel = 0;
      columns = 4;
      rows = 4;
    }

    int cellWidth = this.videoPanel.getSize().width / columns;
    int cellHeight = this.videoPanel.getSize().height / rows;
    return (x / cellWidth + y / cellHeight * columns + startChannel) % 16;
  }

  /**
   * The stream is reissued so the new request leaves out the audio pairing.
   */
  final void turnAudioOff() {
    if(this.audioOn > 0) {
      this.audioOn = 0;
      this.refreshStream();
    }

  }

  /**
   * Audio can only be turned on in single view; the reissued request pairs audio with the selected
   * channel.
   */
  final void turnAudioOn() {
    if(this.audioOn == 0 && this.selectedChannel >= 0) {
      this.audioOn = 1;
      this.refreshStream();
    }

  }

  /**
   * Sets the menu items from the current state and rebuilds the picture-in-picture submenu each
   * time before showing the menu at the mouse.
   */
  void showContextMenu(MouseEvent event) {
    this.hoveredChannel = this.channelAt(event.getX(), event.getY());
    if(this.selectedChannel < 0) {
      this.pipMenu.setEnabled(false);
    } else {
      this.pipMenu.setEnabled(true);
    }

    this.pipMenu.removeAll();
    CommandListener listener = new CommandListener(this);
    MenuItem item = new MenuItem("Off");
    item.setActionCommand("off");
    item.addActionListener(listener);
    // Off and Toggle are disabled while there is no picture-in-picture channel.
    if(this.secondaryChannel < 0) {
      item.setEnabled(false);
    }

    this.pipMenu.add(item);
    item = new MenuItem("Toggle");
    item.setActionCommand("toggle");
    item.addActionListener(listener);
    this.pipMenu.add(item);
    if(this.secondaryChannel < 0) {
      item.setEnabled(false);
    }

    if(this.playbackMode == 0) {
      this.ptzItem.setEnabled(true);
    } else {
      this.ptzItem.setEnabled(false);
    }

    if(this.selectedChannel >= 0) {
      this.audioMenu.setEnabled(true);
      if(this.audioOn > 0) {
        this.audioOnItem.setEnabled(false);
        this.audioOffItem.setEnabled(true);
      } else {
        this.audioOnItem.setEnabled(true);
        this.audioOffItem.setEnabled(false);
      }
    } else {
      this.audioMenu.setEnabled(false);
    }

    if(this.gridMode == 1) {
      this.grid2x2Item.setEnabled(false);
    } else {
      this.grid2x2Item.setEnabled(true);
    }

    if(this.gridMode == 2) {
      this.grid3x3Item.setEnabled(false);
    } else {
      this.grid3x3Item.setEnabled(true);
    }

    if(this.selectedChannel < 0 && this.gridMode == 0) {
      this.grid4x4Item.setEnabled(false);
    } else {
      this.grid4x4Item.setEnabled(true);
    }

    // Device limits override the earlier choice: 4x4 needs at least 12 channels and 3x3 at least
    // 8.
    if(this.channelCount < 12) {
      this.grid4x4Item.setEnabled(false);
    }

    if(this.channelCount < 8) {
      this.grid3x3Item.setEnabled(false);
    }

    if(this.selectedChannel >= 0) {
      this.popupChannelItem.setEnabled(false);
    } else {
      this.popupChannelItem.setEnabled(true);
    }

    // One item per channel with its number as the action command, falling back to a one-based
    // Camera label; the selected channel is disabled.
    for(int channel = 0; channel < this.channelCount; ++channel) {
      String name = this.cameraNames == null ? null : (String) this.cameraNames.get("" + channel);
      MenuItem channelItem = new MenuItem(name == null ? "Camera " + (channel + 1) : name);
      this.pipMenu.add(channelItem);
      if(channel == this.selectedChannel) {
        channelItem.setEnabled(false);
      }

      channelItem.setActionCommand("" + channel);
      channelItem.addActionListener(listener);
    }

    this.contextMenu.show(event.getComponent(), event.getX(), event.getY());
  }

  Panel controlPanel;
  Scrollbar timeScrollbar;
  CalendarPanel eventSink;
  StatusListener statusListener = null;
  AlertDialog messageDialog = null;

  /**
   * Lays out the video area above the control panel, builds the context menu, wires all listeners
   * and raises STATUS_START, which starts the session and threads.
   */
  public void initViewer(int width, int height) {
    this.setLayout(null);
    // build the control panel once in a throwaway frame to measure its height
    this.controlPanel = this.buildControlPanel(false);
    Frame frame = new Frame();
    frame.add("Center", this.controlPanel);
    frame.pack();
    // Only this height is kept from the measuring frame; the panel is built again below with
    // listeners.
    int panelHeight = frame.getSize().height;
    frame.removeAll();
    frame.dispose();

    // The video area is the full height minus the measured panel height.
    if (this.frameImage == null) {
      this.frameImage = new BufferedImage(width, height - panelHeight, BufferedImage.TYPE_INT_RGB);
    }
    this.videoPanel = new ImageCanvas(frameImage);
    this.add(videoPanel);
    this.videoPanel.setBounds(0, 0, width, height - panelHeight);
      this.controlPanel = this.buildControlPanel(true);
      this.add(controlPanel);
      this.controlPanel.setBounds(0, height - panelHeight, width, panelHeight);
      this.audioMenu.add(this.audioOnItem);
      this.audioMenu.add(this.audioOffItem);
      this.contextMenu.add(this.popupChannelItem);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.colorItem);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.ptzItem);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.rotateRightItem);
      this.contextMenu.add(this.rotateLeftItem);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.grid2x2Item);
      this.contextMenu.add(this.grid3x3Item);
      this.contextMenu.add(this.grid4x4Item);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.pipMenu);
      this.contextMenu.addSeparator();
      this.contextMenu.add(this.audioMenu);
      this.add(this.contextMenu);
      this.audioOnItem.addActionListener(new FirstAction(this));
      this.audioOffItem.addActionListener(new SecondAction(this));
      this.popupChannelItem.addActionListener(new SyncPositionAction(this));
      this.colorItem.addActionListener(new SyncAction(this));
      this.ptzItem.addActionListener(new SpeedAction(this));
      this.rotateRightItem.addActionListener(new ResetAction(this));
      this.rotateLeftItem.addActionListener(new ReverseResetAction(this));
      this.grid2x2Item.addActionListener(new ModeOneListener(this));
      this.grid3x3Item.addActionListener(new ModeTwoListener(this));
      this.grid4x4Item.addActionListener(new ModeResetListener(this));
      this.videoPanel.addMouseListener(new DoubleClickHandler(this));
      // Must come before STATUS_START, since dispatchStatus drops events while no listener is set.
      this.setStatusListener(this);
      // sourceRect matches the video area, so paintGrid fills the whole panel.
      this.sourceRect.top = this.sourceRect.left = 0;
      this.sourceRect.right = width;
      this.sourceRect.bottom = height - panelHeight;
      this.showStatusCode(STATUS_START);

  }

  @Override
  public void stop() {
    this.stopStreams();
  }

  /**
   * Clears running first so both loops end, stops streams, disconnects and waits up to two seconds
   * for each thread; connectedFlag ends at 0 on every path.
   */
  void disconnect(boolean force) {
    if(!running) {
      ;
    } else {
      running = false;

      try {
        if(this.session != null) {
          this.stopStreams();
          this.freezeState = 0;
          // Raised so stale records are dropped if rendering continues.
          ++this.refreshCounter;
          this.session.disconnect();
        }

        this.connectedFlag = 0;
        this.videoThread.join(2000L);
        this.audioThread.join(2000L);
      } catch (Exception e) {
        this.connectedFlag = 0;
        DebugLog.logException("Disconnect", e);
      }

      this.connectedFlag = 0;
    }
  }

  /**
   * Disconnects, then drops the queue, session and thread references and cleans up the decoder.
   */
  @Override
  public void destroy() {
    this.disconnect(true);
    this.frameQueue.removeAllElements();
    this.session = null;
    this.frameQueue = null;
    this.videoThread = null;
    XDecoder.clean();
  }

  /**
   * restart 1 stops the current stream first and raises refreshCounter. The requested rate is 30
   * for single view (7 with 16-bit audio), 15 for 2x2, 12 for 3x3 and 6 for 4x4; device types 22,
   * 23 and 25 take the same values through a different branch order.
   */
  void startLiveStream(int restart) {
    if(this.session != null && this.connectedFlag != 0) {
      int frameRate;
      if(restart == 1) {
        this.stopLiveStream();
        ++this.refreshCounter;
      }

      int stream = 0;


      if(this.deviceType != 22 && this.deviceType != 23 && this.deviceType != 25) {
        if(this.selectedChannel >= 0) {
          if(this.audio16BitFlag == 1) {
            frameRate = 7;
          } else if(this.realtimeFlag == 1)
            frameRate = 30;
           else
            frameRate = 30;
        } else if(this.gridMode == 1) {
          frameRate = 15;
        } else if(this.gridMode == 2) {
          frameRate = 12;
        } else {
          frameRate = 6;
        }
      } else if(this.selectedChannel < 0) {
          if(this.gridMode == 1) {
          frameRate = 15;
        } else if(this.gridMode == 2) {
          frameRate = 12;
        } else {
          frameRate = 6;
        }
      } else if(this.audio16BitFlag == 1) {
        frameRate = 7;
      } else if(this.realtimeFlag == 1)
        frameRate = 30;
       else
        frameRate = 30;

      // The mask is rebuilt so the request matches the view in use.
      this.computeChannelMask();
      this.startLive(stream, this.audio16BitFlag == 1 ? 3 : 1, this.channelMask, frameRate);
      this.freezeState = 0;
    }

  }

  /**
   * Stores the returned handle, which discardStaleFrames compares records against, and pairs audio
   * with the selected channel when audio is on.
   */
  private void startLive(int stream, int mode, int mask, int frameRate) {
    try {
      this.streamIndex = stream;
      this.liveHandle = this.session.sendChannelRequest(stream, mode, mask, frameRate);
      if(this.audioOn > 0 && this.selectedChannel >= 0) {
        this.session.sendPair(this.selectedChannel, this.audio16BitFlag == 1 ? 4 : 1);
      }
    } catch (Exception e) {
      DebugLog.logException("startLive", e);
    }

  }

  void restartLive() {
    this.startLiveStream(1);
  }

  /**
   * Reissues the stream for the current mode; used after any play state, audio or view change.
   */
  void refreshStream() {
    if(this.connectedFlag == 0) {
      ;
    } else {
      if(this.playbackMode > 0) {
        this.startPlayback();
      } else {
        this.restartLive();
      }

    }
  }

  public void requestPlaybackInfo() {
    try {
      this.session.sendPlaybackInfoRequest();
      this.showStatus(STATUS_PLAYBACK_REQUEST, "Requesting playback info...");
    } catch (Exception e) {
      DebugLog.logException("PB INFO ERROR", e);
      this.showStatus(STATUS_PLAYBACK_INFO, "Playback information error..");
    }
  }

  /**
   * Resumes from seekTarget, else the last frame time, else the start of the recording range. The
   * position is sent as two ints, yyyyMMdd and HHmmss, with a new handle, and the first batch of
   * data is asked for at once.
   */
  void startPlayback() {
    try {
      Date date = this.seekTarget == null?this.lastFrameTime:this.seekTarget;
      this.seekTarget = null;
      if(date == null) {
        date = this.playbackStart;
      }

      if(date != null) {
        String day = this.dateFormat.format(date);
        String time = this.timeFormat.format(date);
        this.computeChannelMask();
        // Handles cycle from 0 to 126, so 126 becomes 0; records of the old request no longer
        // match and are dropped.
        ++this.liveHandle;
        if(this.liveHandle >= 127) {
          this.liveHandle = 0;
        }

        // A paused state is resumed first so the request carries a moving state.
        if(this.playState == PLAY_PAUSE) {
          this.resetSpeed();
        }

        ++this.playbackRequestCount;
        int withAudio = 0;
        // Audio is requested only for plain forward play with audio on; the selected channel goes
        // one-based, and 255 is sent otherwise.
        if(this.playState == PLAY_FORWARD && this.audioOn > 0) {
          withAudio = 1;
        }

        this.session.sendPlaybackRequest(this.liveHandle, 2, Integer.parseInt(day, 10), Integer.parseInt(time, 10), this.channelMask, withAudio != 0?this.selectedChannel + 1:255, this.playState, this.playSpeed | 128);

        // Marks a batch as outstanding so maybeRequestData waits for the queue to fill.
        this.fetchRequestSize = frameBufferLimit;
        this.requestPlaybackData();
      } else {
        this.showMessage("Playback start error, try another date/time...");
      }
    } catch (Exception e) {
      DebugLog.logException("PB PB DATA", e);
    }

  }

  /**
   * Single view sets the selected and picture-in-picture bits. A grid sets one bit per cell from
   * the page start, wrapping at 16, so a 3x3 page at 9 gives 0xFE03.
   */
  void computeChannelMask() {
    if(this.selectedChannel >= 0) {
      this.channelMask = 1 << this.selectedChannel;
      if(this.secondaryChannel >= 0) {
        this.channelMask |= 1 << this.secondaryChannel;
      }
    } else {
      int cellCount = 16;
      int startChannel = 0;
      if(this.gridMode == 1) {
        startChannel = this.pageIndex;
        cellCount = 4;
      } else if(this.gridMode == 2) {
        startChannel = this.pageIndex;
        cellCount = 9;
      } else {
        startChannel = 0;
        cellCount = 16;
      }

      int mask = 0;
      int channel = startChannel;

      for(int cell = 0; cell < cellCount; ++cell) {
        if(channel >= 16) {
          channel = 0;
        }

        mask |= 1 << channel;
        ++channel;
      }

      this.channelMask = mask;
    }

  }

  /**
   * Returns 1 in grid view and 0 in single view.
   */
  int isMultiView() {
    int multiView = 0;
    if(this.selectedChannel < 0) {
      multiView = 1;
    }

    return multiView;
  }

  /**
   * In playback it toggles pause, reports it and returns 1; live view freezes or unfreezes and
   * returns the new freeze state.
   */
  int toggleLiveMode() {
    if(this.playbackMode > 0) {
      this.togglePause();
      this.updatePlayStatus();
      return 1;
    } else {
      if(this.freezeState == 1) {
        this.startLiveStream(0);
        this.freezeState = 0;
      } else {
        this.stopLiveStream();
        // Freezing raises refreshCounter so records queued before the stop are dropped.
        ++this.refreshCounter;
        this.freezeState = 1;
      }

      return this.freezeState;
    }
  }

  /**
   * Returns -1 before STATUS_START has created the session; connects only when not yet connected,
   * and login goes on in onConnected.
   */
  int sendLoginAndSetup() {
    if(this.session == null) {
      return -1;
    } else {
      if(this.connectedFlag == 0) {
        this.session.connect(this.loginInfo.getHost(), this.loginInfo.getPort());
      }
      return 0;
    }
  }

  // moves the single view to the next or previous camera, or the grid to the next or previous page
  int rotateView(int direction) {
    // Nothing to step through before the device reports its channels.
    if(this.channelCount <= 0) {
      return this.selectedChannel;
    }

    this.showStatusCode(STATUS_ROTATE);
    // Stepping skips the picture-in-picture channel and wraps: with 16 channels, selected 15 and
    // picture-in-picture 0, forward gives 16, then 0, then 1. Grid view in this layout changes
    // nothing.
    if(this.gridMode == 0) {
      if(this.selectedChannel >= 0) {
        int channel = this.selectedChannel;
        if(direction == 0) {
          channel++;
          if(channel == this.secondaryChannel) {
            channel++;
          }
          if(channel >= this.channelCount) {
            channel = 0;
          }
          if(this.secondaryChannel == channel) {
            channel++;
          }
          if(channel >= this.channelCount) {
            channel = 0;
          }
        } else {
          channel--;
          if(channel == this.secondaryChannel) {
            channel--;
          }
          if(channel < 0) {
            channel = this.channelCount - 1;
          }
          if(channel == this.secondaryChannel) {
            channel--;
          }
          if(channel < 0) {
            channel = this.channelCount - 1;
          }
        }
        // Only staged; checkLayoutChange applies it on the next render step.
        this.pendingChannel = channel;
        this.pendingPage = channel;
      }
    } else if(this.gridMode == 1) {
      int page = this.pageIndex;
      if(direction == 0) {
        page += 4;
      } else {
        page -= 4;
      }
      if(page >= this.channelCount) {
        page -= this.channelCount;
      } else if(page < 0) {
        page = this.channelCount + page;
      }
      if(page < 0) {
        page = 0;
      }
      this.pendingPage = this.channelCount == 4 ? 0 : page;
    } else if(this.gridMode == 2) {
      int page = this.pageIndex;
      if(direction == 0) {
        page += 9;
      } else {
        page -= 9;
      }
      if(page >= this.channelCount) {
        page -= this.channelCount;
      } else if(page < 0) {
        page = this.channelCount + page;
      }
      if(page < 0) {
        page = 0;
      }
      this.pendingPage = page;
    } else {
      System.out.println("do nothing!!");
    }
    // Returns the staged single channel, which is unchanged when a grid page was rotated.
    return this.pendingChannel;
  }

  /**
   * PTZ commands go only to the selected channel in single view while connected.
   */
  void controlPtz(int action, int speed, int preset) {
    if(this.selectedChannel >= 0 && this.connectedFlag != 0) {
      try {
        this.session.sendPtzCommand(this.selectedChannel, action, speed, preset);
      } catch (Exception e) {
        DebugLog.logException("controlPtz", e);
      }
    }
  }

  /**
   * Buckets a value into levels 1 to 6 at 400, 600, 1000, 1500 and 2000; 750 gives 3.
   */
  private int rateLevel(float value) {
    if(value < 400.0F) {
      return 1;
    }
    if(value < 600.0F) {
      return 2;
    }
    if(value < 1000.0F) {
      return 3;
    }
    if(value < 1500.0F) {
      return 4;
    }
    if(value < 2000.0F) {
      return 5;
    }
    return 6;
  }

  /**
   * In playback, controls work only while the search dialog state is positive; otherwise only when
   * no transition is under way.
   */
  boolean canControl() {
    if(this.playbackMode > 0 && this.dialogState <= 0) {
      return false;
    } else {
      return !this.transitioning;
    }
  }

  /**
   * Centers window over frame, so a 400 by 200 window over an 800 by 600 frame at (100, 100) goes
   * to (300, 300); does nothing without a frame.
   */
  void centerWindow(Window window, Frame frame) {
    if(frame != null) {
      Dimension frameSize = frame.getSize();
      Dimension windowSize = window.getSize();
      Point location = frame.getLocation();
      window.setLocation(location.x + (frameSize.width - windowSize.width) / 2, location.y + (frameSize.height - windowSize.height) / 2);
    }

  }


  /**
   * Swaps the playback controls for two blank labels, which keep the panel layout steady.
   */
  void hideControls() {
    this.timeLabel.setVisible(false);
    this.timeScrollbar.setVisible(false);
    this.fastRewindButton.setVisible(false);
    this.stepBackButton.setVisible(false);
    this.pauseButton.setVisible(false);
    this.stepForwardButton.setVisible(false);
    this.fastForwardButton.setVisible(false);
    this.liveViewButton.setVisible(false);
    this.blankLabelLeft.setVisible(true);
    this.blankLabelRight.setVisible(true);
  }

  void showControls() {
    this.timeLabel.setVisible(true);
    this.timeScrollbar.setVisible(true);
    this.fastRewindButton.setVisible(true);
    this.stepBackButton.setVisible(true);
    this.pauseButton.setVisible(true);
    this.stepForwardButton.setVisible(true);
    this.fastForwardButton.setVisible(true);
    this.liveViewButton.setVisible(true);
    this.blankLabelLeft.setVisible(false);
    this.blankLabelRight.setVisible(false);
    // Validates the panel so controls made visible are laid out.
    this.controlPanel.validate();
  }

  /**
   * Speeds are indexed by playSpeed, so speed 2 shows 2x and speed 5 shows 16x.
   */
  void updatePlayStatus() {
    int[] speeds = new int[]{1, 1, 2, 4, 8, 16};
    if(this.playState == PLAY_PAUSE) {
      this.showMessage("Playback pause..");
    } else if(this.playState == PLAY_FORWARD) {
      this.showMessage("Playback forward..");
    } else if(this.playState == PLAY_REWIND) {
      this.showMessage("Playback rewind..");
    } else if(this.playState == PLAY_FAST_FORWARD) {
      this.showMessage("Playback fast forward at " + speeds[this.playSpeed] + "x");
    } else if(this.playState == PLAY_FAST_REWIND) {
      this.showMessage("Playback fast rewind at " + speeds[this.playSpeed] + "x");
    } else {
      this.showMessage("Playback play..");
    }

  }

  /**
   * In playback or in grid view from the button, only an alert is shown; the PTZ dialog opens only
   * when the selected channel has a PTZ name other than NONE.
   */
  void showPtzDialog(int fromMenu) {
    if(this.connectedFlag == 0) {
      ;
    } else {
      if(this.playbackMode > 0) {
        AlertDialog playbackAlert = new AlertDialog(this,
            "PTZ not available when playback\n Please try another in live mode..",
            this.findParentFrame());
        playbackAlert.setResizable(false);
        playbackAlert.setVisible(true);
      } else if(this.selectedChannel < 0 && fromMenu == 0) {
        AlertDialog alert = new AlertDialog(this, "Please change to single view mode\nwith double clicks",
            this.findParentFrame());
        alert.setResizable(false);
        alert.setVisible(true);
      } else {
        boolean hasPtz = false;
        if(this.ptzNames != null) {
          String ptzName = (String) this.ptzNames.get("" + this.selectedChannel);
          if(ptzName != null && !ptzName.equalsIgnoreCase("NONE")) {
            hasPtz = true;
          }
        }

        if(hasPtz) {
          PtzDialog dialog = new PtzDialog(this, this.findParentFrame());
          dialog.setResizable(false);
          dialog.setVisible(true);
        } else {
          AlertDialog channelAlert = new AlertDialog(this, "PTZ not available for this channel,\n Please try another channel..", this.findParentFrame());
          channelAlert.setResizable(false);
          channelAlert.setVisible(true);
        }
      }

    }
  }

  /**
   * In grid view from the button, only an alert asking for single view is shown; otherwise the
   * color dialog opens.
   */
  void showColorDialog(int fromMenu) {
    if(this.connectedFlag == 0) {
      ;
    } else {
      if(this.selectedChannel < 0 && fromMenu == 0) {
        AlertDialog alert = new AlertDialog(this, "Please change to single view mode\nwith double clicks",
            this.findParentFrame());
        alert.setResizable(false);
        alert.setVisible(true);
      } else {
        ColorDialog dialog = new ColorDialog(this, this.findParentFrame());
        dialog.setResizable(false);
        dialog.setVisible(true);
      }

    }
  }

  /**
   * 0 idle, 1 while the scrollbar is dragged, 2 after release until checkLayoutChange sees the new
   * playback request.
   */
  int seekState = 0;
  final Font titleFont = new Font("TimesRoman", Font.BOLD, 14);
  final Font smallFont = new Font("TimesRoman", Font.BOLD, 12);
  final Label timeLabel = new Label(" 00:00:00 -");
  final Label dateLabel = new Label(" 0000/00/00 00:00:00 ");
  final Button displayButton = new Button("Display");
  final Button rotateButton = new Button("Rotate");
  final Button freezeButton = new Button("Freeze");
  final Button colorButton = new Button("Color");
  final Button ptzButton = new Button("PTZ");
  final Button searchButton = new Button("Search");
  final Button connectButton = new Button("Connect");
  final Button disconnectButton = new Button("Disconnect");
  final Label statusLabel = new Label("Status:                                                      ");
  final Button fastRewindButton = new Button("<<");
  final Button stepBackButton = new Button("<");
  final Button pauseButton = new Button("||");
  final Button stepForwardButton = new Button(">");
  final Button fastForwardButton = new Button(">>");
  final Button liveViewButton = new Button("Back to live view");
  final Label blankLabelLeft = new Label("");
  final Label blankLabelRight = new Label("");

  /**
   * Builds four rows: time label and scrollbar, playback buttons with search and live buttons, the
   * date and main buttons, and the status label. Without listeners the panel is used only to
   * measure height.
   */
  Panel buildControlPanel(boolean withListeners) {
    GridBagConstraints constraints = new GridBagConstraints();
    Panel panel = new Panel(new GridBagLayout());
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    // GridBagConstraints constants: fill 0 is NONE and 2 is HORIZONTAL, gridx -1 is RELATIVE,
    // gridwidth 0 is REMAINDER and anchor 10 is CENTER.
    constraints.fill = 0;

    panel.add(this.blankLabelLeft, constraints);
    panel.add(this.timeLabel, constraints);
    constraints.fill = 2;
    constraints.gridx = -1;
    constraints.gridwidth = 0;
    // one scrollbar unit is one second of the day
    this.timeScrollbar = new Scrollbar(0, 0, 1, 0, 86400);
    panel.add(this.timeScrollbar, constraints);
    Panel playbackRow = new Panel(new GridLayout(1, 3));
    Panel playButtons = new Panel(new GridLayout(1, 5));
    Color background = playButtons.getBackground();

    playbackRow.add(new Label(""));
    playButtons.setBackground(background);
    playButtons.add(this.fastRewindButton);
    playButtons.add(this.stepBackButton);
    playButtons.add(this.pauseButton);
    playButtons.add(this.stepForwardButton);
    playButtons.add(this.fastForwardButton);
    playbackRow.add(playButtons);

    // FlowLayout 0 is LEFT alignment.
    Panel searchPanel = new Panel(new FlowLayout(0));
    searchPanel.setBackground(background);
    searchPanel.add(this.searchButton);
    searchPanel.add(this.blankLabelRight);
    searchPanel.add(this.liveViewButton);
    playbackRow.add(searchPanel);


    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridwidth = 0;
    panel.add(playbackRow, constraints);
    constraints.fill = 2;
    constraints.anchor = 10;
    Panel buttonPanel = new Panel();
    buttonPanel.add(this.dateLabel);
    buttonPanel.add(this.displayButton);
    buttonPanel.add(this.rotateButton);
    buttonPanel.add(this.freezeButton);
    buttonPanel.add(this.colorButton);
    buttonPanel.add(this.ptzButton);
    buttonPanel.add(this.connectButton);
    buttonPanel.add(this.disconnectButton);
    // A block step is one hour and a unit step ten minutes, matching the messages in
    // adjustmentValueChanged.
    this.timeScrollbar.setBlockIncrement(3600);
    this.timeScrollbar.setUnitIncrement(600);
    this.dateLabel.setFont(this.titleFont);
    this.searchButton.setEnabled(false);
    this.disconnectButton.setEnabled(false);

    constraints.gridx = 0;
    constraints.gridy = 2;
    panel.add(buttonPanel, constraints);

    constraints.gridx = 0;
    constraints.gridy = 3;
    panel.add(this.statusLabel, constraints);
    this.statusLabel.setBackground(Color.lightGray);

    if(!withListeners) {
      return panel;
    } else {
      this.timeScrollbar.addAdjustmentListener(this);
      this.fastRewindButton.addActionListener(new RefreshListener(this));
      this.stepBackButton.addActionListener(new ReloadListener(this));
      this.pauseButton.addActionListener(new ApplyListener(this));
      this.stepForwardButton.addActionListener(new StartListener(this));
      this.fastForwardButton.addActionListener(new StopListener(this));
      this.displayButton.addActionListener(new ModeCycleListener(this));
      this.rotateButton.addActionListener(new SelectFirstListener(this));
      this.freezeButton.addActionListener(new RestartListener(this));
      this.colorButton.addActionListener(new GroupZeroListener(this));
      this.ptzButton.addActionListener(new FrameZeroListener(this));
      this.searchButton.addActionListener(new ShowListener(this));
      this.liveViewButton.addActionListener(new LiveViewAction(this));
      this.connectButton.addActionListener(new LoginAction(this));
      this.disconnectButton.addActionListener(new CloseAction(this));

      return panel;
    }
  }

  /**
   * While dragging, only the time label follows. On release, the value is joined with the current
   * playback date into seekTarget and playback restarts there. AWT adjustment types: 1 unit
   * increment, 2 unit decrement, 3 block decrement, 4 block increment.
   */
  @Override
  public void adjustmentValueChanged(AdjustmentEvent event) {
    int value = this.timeScrollbar.getValue();
    int hours = value / 3600;
    int minutes = value % 3600 / 60;
    int seconds = value % 60;
    String direction = null;
    if(event.getAdjustmentType() == 3) {
      direction = "backward by 1 hour...";
    } else if(event.getAdjustmentType() == 4) {
      direction = "forward by 1 hour...";
    } else if(event.getAdjustmentType() == 1) {
      direction = "forward by 10 minutes...";
    } else if(event.getAdjustmentType() == 2) {
      direction = "backward by 10 minutes...";
    }

    if(event.getValueIsAdjusting()) {
      this.seekState = 1;
      // Zero-pads each field: 47109 shows as 13:05:09 -.
      this.timeLabel.setText((hours < 10?"0":"") + hours + (minutes < 10?":0":":") + minutes +
          (seconds < 10?":0":":") + seconds + " -");
    } else {
      this.seekState = 2;
      if(this.lastFrameTime != null) {
        // Time as an HHmmss int: 13 * 10000 + 5 * 100 + 9 = 130509.
        this.seekTarget = RecordBuffer.parseDate(Integer.parseInt(this.dateFormat.format(this.lastFrameTime)), hours * 10000 + minutes * 100 + seconds);
        if(direction != null) {
          this.statusLabel.setText("Status: Jump to " + this.dateTimeFormat.format(this.seekTarget) + " [" + direction + "]");
        } else {
          this.statusLabel.setText("Status: Jump to " + this.dateTimeFormat.format(this.seekTarget));
        }

        this.startPlayback();
      } else if(direction != null) {
        this.statusLabel.setText("Status: Jump " + direction);
      }

    }
  }

  /**
   * Walks up the parents and returns the first Frame, or null when the applet is not in one.
   */
  final Frame findParentFrame() {
    for (Container container = this; container != null; container = container.getParent()) {
      if (container instanceof Frame) {
        return (Frame)container;
      }
    }
    return null;
  }

  /**
   * Calls the listener directly on the current thread; events are dropped when no listener is set.
   */
  private void dispatchStatus(int code, String message) {
    StatusEvent event = new StatusEvent(this, code, message);
    if(this.statusListener != null) {
      this.statusListener.onStatus(event);
    }
  }

  /**
   * Updates the status label for any non-empty message, then acts on the code.
   */
  @Override
  public void onStatus(StatusEvent event) {
    if(event.message != null && !event.message.equalsIgnoreCase("")) {
      this.statusLabel.setText("Status: " + event.message);
    }

    switch(event.code) {
    // Starts the session and both threads at most once, since running guards the block; the
    // playback controls are hidden first.
    case STATUS_START:
      this.hideControls();
      this.controlPanel.invalidate();
      if(!running) {
        running = true;
        this.session = new NetClient(this);
        videoThread = new Thread(this);
        videoThread.start();
        audioThread = new Thread(this.audioTask);
        this.audioThread.start();
      }
      break;
    case STATUS_1:
    case STATUS_2:
    case STATUS_5:
    case STATUS_6:
    case STATUS_PROGRESS:
    case STATUS_11:
    case STATUS_PLAYBACK_REQUEST:
      break;
    case STATUS_CLOSE:
      this.stopStreams();
      // LiveStopTask runs later on the AWT event thread.
      EventQueue.invokeLater(new LiveStopTask(this));
      break;
    case STATUS_DISMISS:
      if(this.messageDialog != null) {
        this.messageDialog.dispose();
        this.messageDialog = null;
      }
      break;
    case STATUS_PLAYBACK_INFO:
      if(this.messageDialog != null) {
        this.messageDialog.dispose();
        this.messageDialog = null;
      }

      // Blocks controls while the search dialog decides; a playback status other than 0 leaves
      // playback and shows an alert instead.
      this.transitioning = true;
      if(this.playbackStatus == 0) {
        this.dialogState = 1;
        new RemoteSearchDialog(this, this.findParentFrame()).setVisible(true);
      } else {
        this.exitPlaybackMode();
        this.dialogState = -1;
        this.transitioning = false;
        AlertDialog alert = new AlertDialog(this, "Playback info realization fail!", this.findParentFrame());
        alert.setResizable(false);
        alert.setVisible(true);
      }
      break;
    case STATUS_CONNECT:
      this.sendLoginAndSetup();
      this.searchButton.setEnabled(true);
      this.disconnectButton.setEnabled(true);
      this.connectButton.setEnabled(false);
      break;
    case STATUS_LIVE_VIEW:
      // Only meaningful in playback; returning skips the rest in live view.
      if(this.playbackMode == 0) {
        return;
      }

      this.exitPlaybackMode();
      this.dialogState = -1;
      this.transitioning = false;
      break;
    case STATUS_ROTATE:
      this.clearPending();
      break;
    default:
      System.out.println("Unknown Dvr Event!!");
    }

  }

  /**
   * Only one listener is held; a new one replaces the old.
   */
  public void setStatusListener(StatusListener listener) {
    this.statusListener = listener;
  }

  /**
   * Clears the listener whatever is passed.
   */
  public void clearStatusListener(StatusListener listener) {
    this.statusListener = null;
  }

  /**
   * Runs the viewer outside a browser in a fixed-size frame 20 pixels taller than the viewer.
   */
  public static void main(String[] args) {
    Frame frame = new Frame("DVR Live Viewer");
    DvrLiveViewer viewer = new DvrLiveViewer();
    viewer.initViewer(DvrLiveViewer.DEFAULT_WIDTH, DvrLiveViewer.DEFAULT_HEIGHT);
    viewer.hideControls();
    frame.add("Center", viewer);
    frame.setSize(DvrLiveViewer.DEFAULT_WIDTH, DvrLiveViewer.DEFAULT_HEIGHT + 20);
    frame.setResizable(false);
    frame.setVisible(true);
    // Handles window closing with the viewer and frame passed in.
    frame.addWindowListener(new WindowCloseHandler(viewer, frame));
  }

}
