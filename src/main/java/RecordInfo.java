public final class RecordInfo {

  int code;
  String label;
  String name;
  int length;
  String startTime;
  String endTime;
  String comment;
  String note;

  public String getName() {
    return name;
  }

  public int getLength() {
    return length;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getEndTime() {
    return endTime;

  }
}
