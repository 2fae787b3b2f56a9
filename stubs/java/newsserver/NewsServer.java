package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the news host that NewsFragment reads, which no run here can reach. It serves
 * GET /news/list/atom over HTTPS, on a port of this machine, as an Atom feed of the entries of a
 * file: one entry a line, its id, title, summary, link and updated date separated by tabs. The file
 * is read again at each request. Its certificate, self-signed for localhost, is made at the first
 * start with the JDK's keytool; a client trusts it through tls().
 *
 * Run: java stubs/java/newsserver/NewsServer.java FILE PORT
 * and point the app at it with the system property solnorix.news.host=localhost:PORT.
 */
public class NewsServer {

    public static SSLContext tls;

    public static HttpsServer start(final File entries, int port) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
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

    /** Key and certificate of the server, trusted by the same context. */
    public static SSLContext tls() throws IOException, GeneralSecurityException {
        if (tls != null)
            return tls;
        File store = File.createTempFile("newsserver", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "newsserver".toCharArray();
        try {
            int exit = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "news", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start().waitFor();
            if (exit != 0)
                throw new IOException("keytool failed: " + exit);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(store);
        keys.load(in, password);
        in.close();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls = context;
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        HttpsServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("News feed on https://localhost:" + server.getAddress().getPort() + "/news/list/atom");
    }
}
