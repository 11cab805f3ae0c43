package app.wifi;

import com.ralronix.main.MainActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import j2.Reporter;
import logging.ErrorLogger;

public abstract class AppExitHelper {
    private static ListenerThread server;

    /**
     * 소켓 Accept Server 시작.
     */
    public static void start(MainActivity mainActivity, int port) {
        if (server == null) {
            server = new ListenerThread(mainActivity, port);
            server.start();
        }
    }

    /**
     * Accept 서버 종료.
     */
    public static void stop() {
        if (server != null) {
            server.interrupt();
            server = null;
        }
    }

    private static class ListenerThread extends Thread {
        private ServerSocket serverSocket = null;
        private int port;
        private MainActivity activity;

        public ListenerThread(MainActivity activity, int port) {
            this.activity = activity;
            this.port = port;
        }

        /**
         * ServerSocket 을 닫는다.
         */
        public void closeServerSocket() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                String message = ex.getMessage();
                ErrorLogger.log(AppExitHelper.class, 102, "[계측기] " + message, ex);
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            closeServerSocket();
        }

        @Override
        public void run() {
            super.run();

            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));

                while (!isInterrupted()) {
                    try {
                        Socket socket = serverSocket.accept();

                        Reporter.getInstance().handleConnection(this.port, socket, this.activity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String message = ex.getMessage();
                        ErrorLogger.log(AppExitHelper.class, 76, "[계측기] " + message, ex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                String message = ex.getMessage();
                ErrorLogger.log(AppExitHelper.class, 83, "[계측기] " + message, ex);
            } finally {
                closeServerSocket();
            }
        }
    }
}
