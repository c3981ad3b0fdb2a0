// Stand-in for the poster store's download server (cdn.example: the resource tree zip, poster,
// font and filter packages, icons): a local server on the JDK's com.sun.net.httpserver that serves
// the files kept under stubs/localserver/store. A request path "/<host>/<path>", as ServerAddress builds
// it, is the file store/<host>/<path>; anything else is 404.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PosterStoreServer {

    /**
     * Serves root on 127.0.0.1; port 0 takes a free one (see getAddress()).
     */
    public static HttpServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String base = root.getCanonicalPath() + File.separator;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(base + exchange.getRequestURI().getPath()).getCanonicalFile();
                boolean found = file.getPath().startsWith(base) && file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * java localserver.PosterStoreServer [port [root]]: runs until stopped; point the app at it with
     * -Dapril.server=http://127.0.0.1:port.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File root = new File(args.length > 1 ? args[1] : "stubs/localserver/store");
        HttpServer server = start(port, root);
        System.out.println("Poster store on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
