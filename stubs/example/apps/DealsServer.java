// Stand-in for the app maker's deals page, https://apps.example/alirus/, which can't be had here: an
// HTTPS server on this machine's port 443 that serves the deals listed in stubs/deals.tsv (text, a
// tab, the link) as links with class alirus. The JVM's jdk.net.hosts.file (stubs/hosts) points
// apps.example at 127.0.0.1; its key and trust stores hold the certificate that build/aapt.sh makes.
package example.apps;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

public class DealsServer {

    public static HttpsServer start(Path deals) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/alirus/", exchange -> {
            StringBuilder page = new StringBuilder("<html><body>\n");
            for (String line : Files.readAllLines(deals, StandardCharsets.UTF_8)) {
                String[] deal = line.split("\t");
                if (deal.length == 2) {
                    page.append("<a class=\"alirus\" href=\"").append(deal[1]).append("\">")
                            .append(deal[0]).append("</a>\n");
                }
            }
            byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/deals.tsv"));
    }
}
