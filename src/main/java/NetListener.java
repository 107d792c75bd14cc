import java.util.Date;
import java.util.Hashtable;

public interface NetListener {

  public void onConnected(NetClient source);

  public void onError(NetClient source, String msg);

  public void onStatus(NetClient source, int len);

  public void onSize(NetClient source, int width, int height);

  public void onCount(NetClient source, int length);

  public void onNameList(NetClient source, Hashtable names);

  public void onMessage(NetClient source, int errorCode, String msg);

  public void onChannelStatus(NetClient source, int channel, int playmode, int flags, int currentTime);

  public void onRecord(NetClient source, RecordBuffer buf);

  public void onClosed(NetClient source);

  public void onRecordList(NetClient source, Date d1, Date d2, int state, int[] recordlist);

}
