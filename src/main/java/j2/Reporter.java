package j2;

import android.app.Activity;

import com.ralronix.main.MainActivity;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.message.codes.MessageId;
import app.message.codes.MessageType;
import app.speedtest.InstrumentSettings;
import app.telemetry.DeviceInfoCollector;
import app.wifi.Notifier;
import logging.ErrorLogger;
import model.BaseModel;
import y1.SpeedTestController;
import y1.VoiceTestController;
import y1.WebTestController;

/**
 * Talks with the measuring instrument. Each connection is a session with its own token. The wire
 * format is one JSON object a line each way: the instrument sends {"type":..,"id":..} with the
 * values a command needs; the app answers with the fields of a BaseModel ("type", "code",
 * "token" and the model's own fields).
 */
public class Reporter {
    private static final Reporter instance = new Reporter();
    private volatile Session lastSession;

    public static Reporter getInstance() {
        return instance;
    }

    /** One instrument connection and its token. */
    public static class Session {
        private final String token = UUID.randomUUID().toString();
        private final Socket socket;

        Session(Socket socket) {
            this.socket = socket;
        }

        public String getToken() {
            return token;
        }

        synchronized void write(String line) throws java.io.IOException {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public Session getLastSession() {
        return lastSession;
    }

    public void handleConnection(int port, Socket socket, MainActivity activity) {
        Session session = new Session(socket);
        lastSession = session;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                BaseModel hello = new BaseModel();
                hello.setType(1);
                hello.setCode(1);
                hello.setToken(session.getToken());
                send(hello);
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handleMessage(new JSONObject(line), activity);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(Reporter.class, 60, "[계측기] " + e.getMessage(), e);
            }
        }, "instrument-" + port);
        reader.start();
    }

    private void handleMessage(JSONObject message, MainActivity activity) {
        int type = message.optInt("type");
        int id = message.optInt("id");
        ErrorLogger.logMessage(Reporter.class, 70, MessageType.name(type) + " " + MessageId.name(id));
        InstrumentSettings.currentCount = message.optInt("current_count", InstrumentSettings.currentCount);
        InstrumentSettings.repeatCount = message.optInt("total_count", InstrumentSettings.repeatCount);
        InstrumentSettings.userInfo = message.optString("mi_id", InstrumentSettings.userInfo);
        InstrumentSettings.timeline = message.optString("timeline", InstrumentSettings.timeline);
        switch (id) {
            case 0: // end all
            case 80: // stop
                SpeedTestController.stop();
                WebTestController.stop();
                VoiceTestController.stop();
                break;
            case 2: // phone info
                BaseModel info = (BaseModel) DeviceInfoCollector.collectDeviceInfo(activity);
                info.setType(2);
                info.setCode(2);
                info.setToken(lastSession.getToken());
                send(info);
                break;
            case 16: // Wi-Fi on/off
                Notifier.toggleWifi(activity);
                break;
            case 18: // Wi-Fi connection
                Notifier.connectToNetwork(activity, message.optString("ssid"), message.optString("password"));
                break;
            case 32: // TCP upload
            case 33: // TCP download
            case 48: // UDP
                SpeedTestController.start();
                break;
            case 64: // web
            case 65:
                WebTestController.start();
                break;
            case 129: // voice start
                VoiceTestController.start();
                break;
            case 130: // voice stop
                VoiceTestController.stop();
                break;
            default:
                break;
        }
    }

    public void send(BaseModel model) {
        Session session = lastSession;
        if (session == null || model == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", model.getType());
            json.put("code", model.getCode());
            json.put("token", model.getToken() != null ? model.getToken() : session.getToken());
            for (Class<?> c = model.getClass(); c != BaseModel.class && c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        json.put(f.getName(), String.valueOf(f.get(model)));
                    }
                }
            }
            session.write(json.toString());
        } catch (Exception e) {
            ErrorLogger.log(Reporter.class, 150, "[계측기] " + e.getMessage(), e);
        }
    }

    /** The activity shown in the given tab of MainActivity, or null. */
    public static Activity tabActivity(MainActivity activity, String tag) {
        return activity.getLocalActivityManager().getActivity(tag);
    }
}
