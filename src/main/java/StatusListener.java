/*
 * Receiver interface for StatusEvent notifications carrying a code and a message.
 */
import java.util.EventListener;

public interface StatusListener extends EventListener {

  public void onStatus(StatusEvent evt);
}
