/*
 * The phone's part: starts the content-server stand-in when the test JVM starts (Surefire's
 * listener), before any test can load MyConfig, so every MyConfig.URL_BASE points at it.
 */
package phone;

import org.junit.runner.notification.RunListener;

public class ServerAtStart extends RunListener {

    public ServerAtStart() {
        ContentServer.start(0);
    }
}
