package testsupport;

import java.io.File;
import java.net.Socket;

/**
 * Starts the server stand-in (stubs/server/server.js) once per test JVM, on the loopback port
 * that the build reserved and handed to ApiUrls through app.baseUrl / app.staticUrl.
 */
public final class StubServer {
    private static Process process;
    /** The stand-in's console, where it prints the SMS codes it makes. */
    public static final File LOG = new File(System.getProperty("java.io.tmpdir"),
            "stub-server-" + System.getProperty("stub.port") + ".log");

    public static synchronized String start() {
        String port = System.getProperty("stub.port");
        if (process == null) {
            try {
                process = new ProcessBuilder("node", "stubs/server/server.js", port)
                        .redirectErrorStream(true)
                        .redirectOutput(LOG)
                        .start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                for (int i = 0; i < 100; i++) {
                    try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
                        break;
                    } catch (Exception notYet) {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return "http://127.0.0.1:" + port;
    }
}
