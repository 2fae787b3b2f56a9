package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the news host that NewsFragment reads, which no run here can reach. It serves
 * GET /news/list/atom, on a port of this machine, as an Atom feed of the entries of a file: one
 * entry a line, its id, title, summary, link and updated date separated by tabs. The file is read
 * again at each request.
 *
 * Run: java stubs/java/newsserver/NewsServer.java FILE PORT
 * and point the app at it with the system property solnorix.news.host=localhost:PORT.
 */
public class NewsServer {

    public static HttpServer start(final File entries, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/news/list/atom", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = atom(Files.readAllLines(entries.toPath(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=utf-8");
                exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static String atom(List<String> lines) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>Actualités</title>\n");
        for (String line : lines) {
            String[] field = line.split("\t");
            if (field.length < 5)
                continue;
            xml.append("<entry><id>").append(escape(field[0])).append("</id><title>").append(escape(field[1]))
                    .append("</title><summary>").append(escape(field[2])).append("</summary><link href=\"")
                    .append(escape(field[3])).append("\"/><updated>").append(escape(field[4])).append("</updated></entry>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("News feed on http://localhost:" + server.getAddress().getPort() + "/news/list/atom");
    }
}
