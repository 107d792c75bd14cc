/*
 * Callbacks through which NetClient reports connection events, errors and decoded replies.
 * onConnected and some onError calls run on the thread calling connect or disconnect; all others
 * run on the client's reader thread.
 */
import java.util.Date;
import java.util.Hashtable;

public interface NetListener {

  public void onConnected(NetClient source);

  public void onError(NetClient source, String msg);

  public void onStatus(NetClient source, int len);

  public void onSize(NetClient source, int width, int height);

  public void onCount(NetClient source, int length);

  public void onNameList(NetClient source, Hashtable names);

  public void onMessage(NetClient source, int channel, String name);

  public void onChannelStatus(NetClient source, int deviceType, int channelCount, int flags, int capabilities);

  public void onRecord(NetClient source, RecordBuffer buf);

  public void onClosed(NetClient source);

  public void onRecordList(NetClient source, Date start, Date end, int state, int[] recordDates);

}
