// Starts the app the way the README says: the stub server on 127.0.0.1 first, then the app's launcher screen
// under Robolectric (LaunchScreen), printing what it shows.
package stubserver;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class RunApp {
    private RunApp() {
    }

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stub.http.port", 18080), Integer.getInteger("stub.tcp.port", 23000));
        System.setProperty("chat.base_url", server.baseUrl());
        System.out.println("stub server: http " + server.baseUrl() + " tcp 127.0.0.1:" + server.tcpPort());
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
