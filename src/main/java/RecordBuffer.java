/*
 * Mutable holder for one record built by NetClient: header fields plus a growing byte stream,
 * complete once the stream holds at least size bytes. parseDate turns a date integer and an HHMMSS
 * time integer into a Date.
 */
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class RecordBuffer {

  public int recordFlags;
  public int channelId;
  public int flags;
  public int timestamp;
  public int date;
  public int size = 0;
  public int time;
  public ByteArrayOutputStream data;
  public int handle;
  public int extraByte;

  public RecordBuffer() {
    recordFlags = 0;
    channelId = -1;
    timestamp = 0;
    time = 0;
    date = 0;
    handle = 0;
    extraByte = 0;
    data = new ByteArrayOutputStream();
  }

  /**
   * Appends the zero-padded time to the date digits and parses the result with yyyyMMddHHmmss; for
   * example, time 93005 adds 093005. If parsing fails, the current time is returned.
   */
  public static Date parseDate(int daydate, int dayTime) {

    try {
      String datestr = "" + daydate;
      int hour = dayTime / 10000;
      int min = (dayTime % 10000) / 100;
      int sec = dayTime % 100;

      String timestr = datestr + ((hour < 10) ? "0" : "") + hour;
      timestr += ((min < 10) ? "0" : "") + min;
      timestr += ((sec < 10) ? "0" : "") + sec;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

      return sdf.parse(timestr);

    } catch (ParseException e) {

    }
    return new java.util.Date();
  }

  /**
   * Unlike the constructor, it leaves flags and extraByte unchanged.
   */
  public void reset() {
    size = 0;
    recordFlags = 0;
    channelId = -1;
    timestamp = 0;
    time = 0;
    date = 0;
    handle = 0;
    data.reset();
  }

  public Date getDate() {

    return parseDate(date, time);
  }

  boolean isComplete() {
    if (size > 0 && data.size() >= size) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "CHID:" + channelId + ", flags:" + flags + ", size:" + size;
  }
}
