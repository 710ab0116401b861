// Stand-in for the app's data server, which cannot be had here, written from the app's calls
// (provider/PartDataRepository): a small HTTP server on loopback that serves the files of one
// folder by name, such as the newest catalog ("catalog.json") and its version number ("version").
// README's start command and the catalog-update tests start it; the app's setting
// R.string.data_server_url points at it.
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class DataServer {
    private final HttpServer server;

    private DataServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the files directly in folder on the loopback port until stop. */
    public static DataServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
                boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                        && folder.equals(file.getParentFile());
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new DataServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
