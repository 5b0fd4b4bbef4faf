package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's online ranking server, on this machine only. It keeps in memory the
 * entries it is sent (GET /?nick=N&amp;score=S&amp;mode=M) and answers each with every entry it
 * holds, one "score nick" line each. Start it with the port as its argument (default 8765).
 */
public final class RankingServer implements Runnable {
    private final ServerSocket socket;
    private final List<String> entries = new ArrayList<String>();

    public RankingServer(int port) throws Exception {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws Exception {
        new RankingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).run();
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                String request = in.readLine();
                while (in.readLine().length() > 0) {
                    // the headers are not needed
                }
                String query = request.split(" ")[1];
                String nick = null, score = null;
                for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].equals("nick")) nick = URLDecoder.decode(kv[1], "UTF-8");
                    if (kv[0].equals("score")) score = Long.toString(Long.parseLong(kv[1]));
                }
                StringBuilder body = new StringBuilder();
                synchronized (entries) {
                    if (nick != null && score != null) entries.add(score + " " + nick.replace('\n', ' '));
                    for (String entry : entries) body.append(entry).append('\n');
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("UTF-8"));
                out.write(bytes);
                out.flush();
            } catch (Exception ex) {
                if (!socket.isClosed()) ex.printStackTrace();
            }
        }
    }

    public void close() throws Exception {
        socket.close();
    }
}
