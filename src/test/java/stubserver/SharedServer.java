package stubserver;

/**
 * One stub server for the whole test run, outside Robolectric's sandboxes (AppRunner leaves this
 * package to the system class loader), so every test class talks to the same server that
 * URLStr's base points at.
 */
public class SharedServer {
    private static StubServer server;

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 0));
            System.setProperty("alumni.base", server.base());
            System.setProperty("alumni.protocol", "http://127.0.0.1:" + server.port() + "/agreement.html");
        }
        return server;
    }
}
