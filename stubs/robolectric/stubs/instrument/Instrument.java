/*
 * Stand-in for the measuring instrument, another program that drives the app in its
 * instrument-driven mode: it connects to the port that the app was started with, sends commands
 * as one JSON object a line ({"type":..,"id":..}) and keeps, and prints, each line that comes
 * back. Run on its own: java stubs.instrument.Instrument <port> '<command json>' [seconds].
 */
package stubs.instrument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Instrument implements AutoCloseable {
    private final Socket socket;
    private final List<String> received = new CopyOnWriteArrayList<>();

    public Instrument(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                    System.out.println("instrument <- " + line);
                }
            } catch (IOException e) {
                // the app closed the connection
            }
        }, "instrument");
        reader.setDaemon(true);
        reader.start();
    }

    public void send(String json) throws IOException {
        System.out.println("instrument -> " + json);
        OutputStream out = socket.getOutputStream();
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Every line the app has sent back so far. */
    public List<String> received() {
        return received;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        try (Instrument instrument = new Instrument(Integer.parseInt(args[0]))) {
            instrument.send(args[1]);
            Thread.sleep(1000L * (args.length > 2 ? Integer.parseInt(args[2]) : 5));
        }
    }
}
