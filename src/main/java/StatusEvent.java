/*
 * Event carrying a numeric code and a message, with the control as its source.
 */
import java.util.EventObject;

final class StatusEvent extends EventObject {
  public int code;
  public String message;

  public StatusEvent(Object control_, int code_, String message_) {
    super(control_);
    code = code_;
    message = message_;
  }
}
