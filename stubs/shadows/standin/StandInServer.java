/* Stand-in for the servers the network jobs talk to, for the tests. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the servers the launcher's jobs talk to (release check, download information and files, icons,
 * app categories, tracker upload, weather), none of which can be reached here: an HTTP server on 127.0.0.1 on a
 * free port that answers each path with the status and body it was given (the longest given path that the
 * request's path starts with; 404 when none) and keeps the requests it received. It knows no answer of its own.
 */
public final class StandInServer {

    /** One received request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final class Reply {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Reply> mReplies = new ConcurrentHashMap<String, Reply>();
    private final BlockingQueue<Request> mRequests = new LinkedBlockingQueue<Request>();

    public StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address of path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** Answers requests under path with status and body from now on. */
    public StandInServer serve(String path, int status, byte[] body) {
        mReplies.put(path, new Reply(status, body));
        return this;
    }

    public StandInServer serve(String path, int status, String body) {
        return serve(path, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The next request received, waiting up to timeoutMs; null if none came. */
    public Request nextRequest(long timeoutMs) throws InterruptedException {
        return mRequests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(in);
        String path = exchange.getRequestURI().getPath();
        mRequests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                in.toString(StandardCharsets.UTF_8)));
        Reply reply = null;
        int matched = -1;
        for (Map.Entry<String, Reply> entry : mReplies.entrySet()) {
            if (path.startsWith(entry.getKey()) && entry.getKey().length() > matched) {
                reply = entry.getValue();
                matched = entry.getKey().length();
            }
        }
        byte[] body = reply == null ? new byte[0] : reply.body;
        exchange.sendResponseHeaders(reply == null ? 404 : reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
