/*
 * Stand-in for the speed test's target server (started with StandInServer), on this machine at
 * the port that ispIPCall announces. TCP: each connection first sends its 28-byte config header
 * (seven big-endian ints); when the last int is 1 (upload) the server reads and discards until
 * the client closes, when it is 2 (download) it streams zero bytes until the client closes. UDP:
 * each probe (a 24-byte header whose first int is the probe id) with a positive id is echoed as
 * received, id 0 gets no answer; a negative id asks for the final report, answered as the id, the number of probes
 * with a positive id received from that client since its last report, and two zero ints.
 */
package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeedTarget {
    public static final int PORT = 5001;
    /** Connections taken, by the direction their header asked for (1 upload, 2 download). */
    public static final Map<Integer, AtomicInteger> CONNECTIONS = new ConcurrentHashMap<>();
    private static final Map<SocketAddress, Integer> PROBES = new ConcurrentHashMap<>();

    private SpeedTarget() {
    }

    static void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(local, PORT), 50);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(local, PORT));
        daemon(() -> {
            while (true) {
                try {
                    Socket socket = tcp.accept();
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        daemon(() -> echo(udp));
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "speed-target");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            byte[] header = new byte[28];
            new DataInputStream(s.getInputStream()).readFully(header);
            int direction = ByteBuffer.wrap(header).getInt(24);
            CONNECTIONS.computeIfAbsent(direction, k -> new AtomicInteger()).incrementAndGet();
            byte[] buffer = new byte[64 * 1024];
            if (direction == 2) {
                OutputStream out = s.getOutputStream();
                while (true) {
                    out.write(buffer);
                }
            }
            InputStream in = s.getInputStream();
            while (in.read(buffer) >= 0) {
                // upload: what the client sends is counted by the client and discarded here
            }
        } catch (IOException e) {
            // the client closed the connection: the run is over
        }
    }

    private static void echo(DatagramSocket udp) {
        byte[] buffer = new byte[1500];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                int id = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).getInt();
                if (id > 0) {
                    PROBES.merge(packet.getSocketAddress(), 1, Integer::sum);
                    udp.send(packet);
                } else if (id < 0) {
                    Integer received = PROBES.remove(packet.getSocketAddress());
                    udp.send(new DatagramPacket(ByteBuffer.allocate(24).putInt(id).putInt(received == null ? 0 : received)
                            .array(), 24, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
