/**
 * Plain holder of connection settings; only host, port, user and password have getters.
 */
public final class RecordInfo {

  int code;
  String label;
  String host;
  int port;
  String user;
  String password;
  String comment;
  String note;

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;

  }
}
