/*
 * Measures network performance against a configured target server with three tests: a TCP
 * throughput test that uploads or downloads over up to three parallel sockets, a latency test that
 * runs a shell ping command and parses its output, and a UDP round-trip test using timestamped
 * probe packets. runSpeedTest first runs a short ping, then picks the server address and buffer
 * size from the server index and connects the sockets. It then starts worker threads that add to
 * the shared bytesTransferred, while the calling thread advances elapsedSec and a ProgressThread
 * reports interim results. Results are written into the shared SpeedTestData and pushed to every
 * SpeedTestListener in the listeners map. stop() and cancel() set flags that the loops poll, and
 * they close the sockets. The run methods return 19 when stopped, 20 on normal completion and 21
 * on connection failure or a detected network change.
 */
package com.ralronix.speedtest;

import android.os.SystemClock;
import android.util.Log;

import config.AppConfig;
import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;
import logging.ErrorLogger;

import com.ralronix.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

public class SpeedTester {
	/**
	 * Fixed size of the per-session arrays below; sessionCount decides how many of these slots a
	 * test actually uses.
	 */
	private final int maxSessions = 3;
	/**
	 * Only the values are used: each dispatch casts them to SpeedTestListener, and the keys are
	 * never read here.
	 */
	private HashMap listeners = null;
	private SpeedReporter reporter = null;
	private SpeedTestData testData = null;
	private InetSocketAddress remoteAddress = null;
	private Socket sockets[] = new Socket[maxSessions];
	private OutputStream outputStreams[] = new OutputStream[maxSessions];
	private InputStream	inputStreams[] = new InputStream[maxSessions];
	private Runnable workers[] = new Runnable[maxSessions];
	private Thread threads[] = new Thread[maxSessions];
	private DatagramSocket udpSocket = null;
	private DatagramPacket udpPacket = null;
	private ArrayList rttSamples = new ArrayList();	
	private PingThread pingThread = null;
	
	/**
	 * Running byte total across all sessions of the current TCP test. Workers add to it under the
	 * tester's lock, runSpeedTest resets it after the warm-up, and ProgressThread reads it for
	 * interim reports.
	 */
	private long bytesTransferred = 0;
	private long lastRead = 0;
	/**
	 * Seconds since the measurement start. Only the runSpeedTest loop writes it; workers read it
	 * to decide when to stop, and ProgressThread reads it to report.
	 */
	private float elapsedSec = 0.0f;
	/**
	 * stopped is never reset in this class, so after stop() every run method returns 19 at once.
	 * cancelled is reset at the start of each TCP test and makes that test's loop end with 20.
	 */
	private boolean stopped = false;
	private boolean cancelled = false;
	/**
	 * 1 for upload; for download, 3 when NetworkSpeedUtils.reportEnabled is 1 and 1 otherwise.
	 */
	private int sessionCount = 1;
	/**
	 * Probes that awaited a reply and probes whose reply timed out; runUdpTest derives the loss
	 * percentage from the pair.
	 */
	private int packetCount = 0;
	private int lostCount = 0;
	
	public SpeedTester(HashMap listeners, SpeedReporter reporter, SpeedTestData testData) {
		this.listeners = listeners;
		this.reporter = reporter;
		this.testData = testData;
	}

	/**
	 * Closing the sockets makes workers blocked in read or write throw, so they reach their flag
	 * check. Closing the UDP socket does the same for a pending receive in sendUdpProbe.
	 */
	public void cancel() {
		cancelled = true;
		closeAll();
		closeUdpSocket();
	}

	/**
	 * Same teardown as cancel, but the flag persists and turns every later result into 19.
	 */
	public void stop() {
		stopped = true;
		closeAll();
		closeUdpSocket();
	}
	
	/**
	 * Interrupt alone does not wake a worker blocked on a socket stream, which is why runSpeedTest
	 * calls this only after closeAll has closed those streams.
	 */
	private void stopThreads() {
		for (int i = 0; i < maxSessions; i++) {
			if (threads[i] != null) {
				threads[i].interrupt();
				threads[i] = null;
			}
			if (workers[i] != null)
				workers[i] = null;
		}
	}
	
	/**
	 * Each close sits in its own try, so one failure does not skip the remaining resources. The
	 * method holds the same lock that workers take when adding bytes.
	 */
	private synchronized void closeAll() {
		try {
			for (int i = 0; i < maxSessions; i++) {
				if (inputStreams[i] != null) {
					try {
						inputStreams[i].close();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				inputStreams[i] = null;
				if (outputStreams[i] != null) {
					try {
						outputStreams[i].close();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				outputStreams[i] = null;
				if (sockets[i] != null) {
					// Each single-pass loop runs only when that direction is not already shut
					// down, so input and output are shut down once each before the socket is
					// closed.
					for (int j = (sockets[i].isInputShutdown()) ? 0 : 1; j > 0; j--) {
						try {
							sockets[i].shutdownInput();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					for (int j = (sockets[i].isOutputShutdown()) ? 0 : 1; j > 0; j--) {
						try {
							sockets[i].shutdownOutput();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					for (int j = 1; j > 0; j--) {
						try {
							sockets[i].close();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					sockets[i] = null;
				}
				else {
					if (inputStreams[i] != null) {
						inputStreams[i].close();
					}
					inputStreams[i] = null;
					if (outputStreams[i] != null) {
						outputStreams[i].close();
					}
					outputStreams[i] = null;
					sockets[i] = null;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			String errormsg = e.getMessage();
			ErrorLogger.logException(SpeedTester.class, 375, "[타겟서버] " + errormsg, e);
		}
		
	}
	
	/**
	 * The field is nulled only when close succeeds; after a failed close it still refers to the
	 * old socket.
	 */
	private void closeUdpSocket() {
		if (udpSocket != null) {
			try {
				udpSocket.close();
				udpSocket = null;
			}
			catch (Exception e) {
				e.printStackTrace();
				String errormsg = e.getMessage();
				ErrorLogger.logException(SpeedTester.class, 1006, "[타겟서버] " + errormsg, e);
			}
		}
	}

	/**
	 * Closes any earlier sessions, then connects sessionCount sockets one after another and times
	 * the whole phase. A socket whose connect fails is left unconnected and skipped later. If none
	 * connects, the method records error level 16, raises phase 33 and returns the time without
	 * throwing, so the caller carries on. Any other exception is logged and rethrown.
	 */
	private float connectSockets(int mode, String addr, int port) throws IOException {
		try {
			closeAll();
			remoteAddress = new InetSocketAddress(addr, port);
			Log.d("test","mRemoteAddr : "+remoteAddress.toString());
			long saved = System.nanoTime();
			float elapsed = 0.0f;
			
			int connected_cnt=0;
			boolean bcheckConnect = false;
			for (int i = 0; i < sessionCount; i++) {
				try {
					sockets[i] = new Socket();
					sockets[i].setSoTimeout(AppConfig.socketTimeout);
					sockets[i].setTcpNoDelay(true);
					sockets[i].connect(remoteAddress, AppConfig.connectTimeout);
					Log.d("test","mRemoteAddr : "+remoteAddress.toString()+" / "+sockets[i].getSoLinger());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// connection setup time in seconds
			elapsed = NetworkSpeedUtils.roundTwoDecimals((System.nanoTime() - saved) / 1e09f);
			for(int i=0;i<sessionCount;i++)
			{
				if(sockets[i]!=null&&sockets[i].isConnected())
				{
					connected_cnt++;
					bcheckConnect=true;
				}
			}
			Log.d("multi_session","connected_cnt1 : "+connected_cnt);
			// With no connected socket, nothing is sent; runSpeedTest's loop then finds no
			// connection and goes through its reconnect path.
			if (bcheckConnect==false) {	// 미 연결 관련
				recordError(mode, 16);
				AppConfig.lastError = null;
				AppConfig.lastErrorCode = 16;
				dispatchPhase(33, mode);
				return elapsed;
			}
			reporter.setSpeed(testData, mode, elapsed);
			connected_cnt=0;

			for (int i = 0; i < sessionCount; i++) {
				if(sockets[i]!=null&&sockets[i].isConnected())
				{
					outputStreams[i] = sockets[i].getOutputStream();
					inputStreams[i] = sockets[i].getInputStream();
					// flags carries the mode in the config bytes sent on every connected socket,
					// so the server receives the same mode on each session.
					testData.config.flags = mode;
					outputStreams[i].write(testData.config.toBytes());
					outputStreams[i].flush();
					connected_cnt++;
				}
			}
			Log.d("multi_session","connected_cnt2 : "+connected_cnt);
			return elapsed;
		} catch (Exception e1) {
			String errormsg = e1.getMessage();
			ErrorLogger.logException(SpeedTester.class, 354, "[타겟서버] " + errormsg, e1);
			throw e1;
		}
	}
	
	/**
	 * Worker loop for one session. Mode 1 writes the zero-filled buffer repeatedly, and any other
	 * mode reads. Byte counting adds to the shared bytesTransferred under the tester's lock. A worker
	 * also ends when its thread is interrupted (stopThreads).
	 */
	private Runnable runMultiSessionThread(final int workerIndex, final int mode, final int bufLen) {
		return new Runnable() {
			@Override
			public void run() {
				Log.d("thread","runMultiSessionThread : "+workerIndex+" started(buf_len : "+bufLen+")");
				byte buffer[] = new byte[bufLen];
				while (!stopped && !cancelled && !Thread.currentThread().isInterrupted()) {
					try {
						if (mode == 1) {
							// If the socket is closed mid-test, the write throws. The exception is
							// printed and the loop goes on until a flag, an interrupt or the time
							// limit ends it.
							if (sockets[workerIndex] != null && sockets[workerIndex].isConnected()) {
								outputStreams[workerIndex].write(buffer, 0, bufLen);
								outputStreams[workerIndex].flush();
								synchronized (SpeedTester.this) {
									bytesTransferred += bufLen;
								}
							}
						}
						else if (sockets[workerIndex] != null && sockets[workerIndex].isConnected()) {
							// read returns -1 at end of stream, so only positive counts are added
							// and EOF adds nothing while the loop keeps polling.
							lastRead = inputStreams[workerIndex].read(buffer, 0, bufLen);
							if (lastRead > 0) {
								synchronized (SpeedTester.this) {
									bytesTransferred += lastRead;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// elapsedSec is written by runSpeedTest. Workers stop once it reaches
					// AppConfig.tcpTestTime, or when stopped or cancelled is set.
					if (!(elapsedSec < AppConfig.tcpTestTime)) {
						break;
					}
				} 
				Log.d("thread","runMultiSessionThread : "+workerIndex+" stopped("+stopped+"/"+cancelled+")");
			}
		};
	}

	/**
	 * All runnables are built before any thread starts. Each worker then moves bufLen bytes per
	 * write or read.
	 */
	private void startSessionThreads(int mode, int bufLen) {
		for (int i = 0; i < sessionCount; i++) {
			workers[i] = runMultiSessionThread(i, mode, bufLen);
		}
		for (int i = 0; i < sessionCount; i++) {
			threads[i] = new Thread(workers[i]);
			threads[i].setPriority(Thread.MAX_PRIORITY);
			threads[i].start();
		}
	}
	
	/**
	 * ORs level into the result field picked by mode (1 errorCode, 2 phase, 3 state), so repeated
	 * levels build up as bit flags, then logs the combined value in hex. For example, 16 followed
	 * by 64 gives 0x000050. Any other mode is ignored.
	 */
	private void recordError(int mode, int level) {
		int[] errorCode = null;
		String errorMessage = "";
		StringBuilder builder = new StringBuilder();
		int logLineNumber = 0;
		switch (mode) {
		case 1:
			testData.testResult.errorCode |= level;
			errorCode = new int[]{ testData.testResult.errorCode };
			errorMessage = "[UploadErrorCode] : " + String.format("0x%06X", errorCode[0]);
			logLineNumber = 405;
			break;
		case 2:
			testData.testResult.phase|= level;
			errorCode = new int[]{ testData.testResult.phase };
			errorMessage = "[DownloadErrorCode] : " + String.format("0x%06X", errorCode[0]);
			logLineNumber = 401;
			break;
		case 3:
			testData.testResult.state |= level;
			errorCode = new int[]{ testData.testResult.state };
			errorMessage = "[PingErrorCode] : " + String.format("0x%06X", errorCode[0]);
			logLineNumber = 397;
			break;
		default:
			return;
		}
		builder.setLength(0);
		builder.append(errorMessage);
		ErrorLogger.logMessage(SpeedTester.class, logLineNumber, builder.toString());
	}

	/**
	 * Works on a snapshot of the listener values. 80 calls onRangeChanged with value, 81
	 * onPhaseChanged and 82 onAbort; any other code reaches no listener method.
	 */
	private void dispatchProgressEvent(int what, int mode, int value) {
		int i = 0;
		Object[] labels = listeners.values().toArray();
		while (i < labels.length) {
			SpeedTestListener listener = (SpeedTestListener)labels[i];
			switch(what) {
			case 80:
				listener.onRangeChanged(mode, value);
				break;
			case 81:
				listener.onPhaseChanged(mode);
				break;
			case 82:
				listener.onAbort();
				break;
			}
			i++;
		}
	}

	/**
	 * Maps phase codes to listener callbacks, passing arg1 where the callback takes an argument;
	 * unknown codes are ignored.
	 */
	private void dispatchPhase(int phase, int arg1) {
		int i = 0;
		Object[] labels = listeners.values().toArray();
		while (i < labels.length) {
			SpeedTestListener listener = (SpeedTestListener)labels[i];
			switch(phase) {
			case 33:
				listener.onProgress(arg1);
				break;
			case 32:
				listener.onStageChanged(arg1);
				break;
			case 37:
				listener.onStopped();
				break;
			case 36:
				listener.onIdle();
				break;
			case 34:
				listener.onError(arg1);
				break;
			}
			i++;
		}
	}
	
	/**
	 * Converts timeCost into a percentage of tcpTestTime and recomputes the upload or download
	 * figure before notifying each listener. A listener is notified only when the resulting mbps
	 * is non-negative, and modes other than 1 and 2 notify nobody.
	 */
	private void reportResult(int mode, long speedBytes, float timeCost, boolean shouldReport) {
		try {
			int percent = NetworkSpeedUtils.percentOf(timeCost, AppConfig.tcpTestTime);
			SpeedTestData.TestResult result = testData.testResult;
			Object[] labels = listeners.values().toArray();
			int i = 0;
			while (i < labels.length) {
				SpeedTestListener listener = (SpeedTestListener)labels[i];
				switch(mode) {
				case 1:
					result.setUpload(speedBytes, timeCost);
					if (result.upload.mbps >= 0.0f) {
						listener.onMeasured(mode, result, percent, shouldReport);
					}
					break;
				case 2:
					result.setDownload(speedBytes, timeCost);
					if (result.download.mbps >= 0.0f) {
						listener.onMeasured(mode, result, percent, shouldReport);
					}
					break;
				}
				i++;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String errormsg = ex.getMessage();
			ErrorLogger.logException(SpeedTester.class, 989, "[타겟서버] " + errormsg, ex);
		}
	}
	
	/**
	 * Publishes interim results every AppConfig.tcpInterval seconds until interrupted. The
	 * interrupt sets the flag, and the flag is checked only after the report that follows the
	 * wake-up.
	 */
	private class ProgressThread extends Thread {
		/**
		 * This field shadows the tester's stopped and is set only by this thread's interrupt
		 * override.
		 */
		private boolean stopped = false;
		private int mode;
		
		public ProgressThread(int mode) {
			this.mode = mode;
		}
		
		@Override
		public void interrupt() {
			super.interrupt();
			stopped = true;
		}

		@Override
		public void run() {
			super.run();
			reportLoop();
		}

		private void reportLoop() {
			while (!stopped) {
				try {
					// tcpInterval is in seconds, so 0.5 sleeps 500 ms.
					Thread.sleep((int)(AppConfig.tcpInterval * 1000.0f));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// shouldReport is false here, which marks these results as interim; runSpeedTest
				// sends the final one with true.
				reportResult(mode, bytesTransferred, elapsedSec, false);
			}
		}
		
	}
	
	/**
	 * The elapsed milliseconds are converted to seconds before the percentage, so 2500 ms with
	 * udpTestTime 5 calls percentOf(2.5, 5). lat1 is stored as minimum, average and maximum alike
	 * until saveStats writes the real spread.
	 */
	public void publishSample(int mode, int missed, int elpased, int transferred, float lat1, boolean shouldReport) {
		try {
			int percent = NetworkSpeedUtils.percentOf(elpased / 1000.0f, AppConfig.udpTestTime);
			testData.testResult.setLatency(missed, elpased, transferred, lat1, lat1, lat1);
			Object[] items = listeners.values().toArray();
			int i = 0;
			while (i < items.length) {
				((SpeedTestListener)items[i]).onSample(testData.testResult, percent, shouldReport);
				i++;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String errormsg = ex.getMessage();
			ErrorLogger.logException(SpeedTester.class, 1006, "[타겟서버] " + errormsg, ex);
		}
	}
	
	/**
	 * Final write of the latency statistics, with separate minimum, average and maximum.
	 */
	public void saveStats(int missed, int elapsed, int transferred, float lat1, float lat2, float lat3) {
		testData.testResult.setLatency(missed, elapsed, transferred, lat1, lat2, lat3);
	}

	private class PingThread extends Thread {
		private Process process = null;
		private String command;
		private int mode;
		private boolean internalTest;
		/**
		 * Cleared and set around runPing; runPingTest polls it every 100 ms to end its wait early.
		 */
		private boolean finished = false;
		
		public PingThread(String command, int mode, boolean internalTest) {
			this.command = command;
			this.mode = mode;
			this.internalTest = internalTest;
		}
		
		public boolean isFinished() {
			return finished;
		}

		@Override
		public void interrupt() {
			super.interrupt();
		}
		
		@Override
		public void run() {
			super.run();
			finished = false;
			runPing();
			finished = true;
		}

		private void runPing() {
			try {
				if (internalTest) {
					// Only an internal test announces its duration range, udpTestTime, to
					// listeners.
					dispatchProgressEvent(80, 3, AppConfig.udpTestTime);
				}

				process = Runtime.getRuntime().exec(command);
				// Only standard output is read, so stderr and stdin are closed at once.
				process.getErrorStream().close();
				process.getOutputStream().close();
	
					
				InputStream iputStream = null;
				BufferedReader in = null;
				try {
					ArrayList latencies = new ArrayList();
					String str;
					
					float minLat = 0.0f;
					float maxLat = 0.0f;
					float avgLat = 0.0f;
					int lossPct = 0;
					int elapsedMs = 0;
					int receivedBytes = 0;
					
					iputStream = process.getInputStream();
					in = new BufferedReader(new InputStreamReader(iputStream));
					// stopped here is the tester's field, because PingThread has no flag of its
					// own. Reading ends at the end of the process output or on stop.
					while (((str = in.readLine() ) != null) && !stopped) {
						try {
							// For a reply such as "64 bytes from host: icmp_seq=1 ttl=115
							// time=12.3 ms", the text from "time=" up to the last space yields
							// "12.3". Replies of 1000 ms or more are dropped.
							int time = str.lastIndexOf("time=");
							if (time >= 0) {
								str = str.substring(time, str.lastIndexOf(" "));
								str = str.replace("time=", "");
								float lat1 = Float.valueOf(str);
								if (!stopped && lat1 < 1000) {
									latencies.add(Float.valueOf(lat1));
									if (internalTest) {
										publishSample(3, lossPct, elapsedMs, receivedBytes, lat1, false);
									}
								}
								// Reply lines skip summary parsing. A line without "time=", or one
								// whose number fails to parse, falls through to the summary
								// parser.
								continue;
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
							String errormsg = ex.getMessage();
							ErrorLogger.logException(SpeedTester.class, 510, "[타겟서버] " + errormsg, ex);
						}
						try {
							// summary line: "N packets transmitted, N received, N% packet loss, time Nms"
							int comma = str.indexOf(", ");
							if (comma < 0) {
								continue;
							}
							// Drops the transmitted count before the first ", ". For example, "5
							// packets transmitted, 5 received, 0% packet loss, time 802ms" splits
							// into " 5 received", " 0% packet loss" and " time 802ms".
							str = str.substring(comma + 1);
							String[] summary = str.split(",");
							if (summary == null) {
								continue;
							}
							for (String item : summary) {
								if (item.contains("received")) {
									item = item.replace("received", "").trim();
									try {
										// The received count is scaled by 24, so 5 replies become
										// 120.
										receivedBytes = Integer.parseInt(item)*24;
									}
									catch (Exception e) {
										e.printStackTrace();
										String errormsg = e.getMessage();
										ErrorLogger.logException(SpeedTester.class, 529, "[타겟서버] " + errormsg, e);
									}
								}
								else if (item.contains("% packet loss")) {
									item = item.replace("% packet loss", "").trim();
									try {
										lossPct = Integer.parseInt(item);
									}
									catch (Exception e) {
										e.printStackTrace();
										String errormsg = e.getMessage();
										ErrorLogger.logException(SpeedTester.class, 538, "[타겟서버] " + errormsg, e);
									}
								}
								else if (item.contains("time")) {
									item = item.replace("time", "");
									item = item.replace("ms", "");
									item = item.trim();
									try {
										elapsedMs = Integer.parseInt(item);
									}
									catch (Exception e) {
										e.printStackTrace();
										String errormsg = e.getMessage();
										ErrorLogger.logException(SpeedTester.class, 548, "[타겟서버] " + errormsg, e);
									}
								}
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
							String errormsg = ex.getMessage();
							ErrorLogger.logException(SpeedTester.class, 558, "[타겟서버] " + errormsg, ex);
						}
					}
					
					// Minimum and maximum are seeded from the first sample. With no samples avgLat
					// stays 0, so the division is skipped; for samples 10, 12 and 14 the result is
					// average 12, minimum 10 and maximum 14.
					int size = latencies.size();
					for (int j = 0; j < size; j++) {
						float lat2 = (Float)latencies.get(j);
						avgLat += lat2;

						if (j == 0) {
							maxLat = minLat = lat2;
						}

						maxLat = Math.max(maxLat, lat2);
						minLat = Math.min(minLat, lat2);
					}

					if (avgLat > 0.0f) {
						avgLat /= size;
					}
					
					// An internal test always saves its statistics, but publishes them and records
					// level 2 only when not stopped. An external test records level 1 when no
					// latency was measured.
					if (internalTest) {
						if (!stopped) {
							publishSample(3, lossPct, elapsedMs, receivedBytes, avgLat, true);
							if (avgLat <= 0.0f) {
								recordError(mode, 2);
							}
						}
						saveStats(lossPct, elapsedMs, receivedBytes, minLat, avgLat, maxLat);
					} else {
						if (!stopped && avgLat <= 0.0f) {
							recordError(mode, 1);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					String errormsg = e.getMessage();
					ErrorLogger.logException(SpeedTester.class, 601, "[타겟서버] " + errormsg, e);
				}
				finally {
					if (in != null) {
						in.close();
					}
					if (iputStream != null) {
						iputStream.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String errormsg = e.getMessage();
				ErrorLogger.logException(SpeedTester.class, 597, "[타겟서버]" + errormsg, e);
			}
			// Streams are closed and the process destroyed whatever the outcome, which also ends a
			// ping that outlived runPingTest's wait.
			if (process != null) {
				try {
					process.getErrorStream().close();
					process.getOutputStream().close();
					process.getInputStream().close();
				}
				catch (IOException e) {
					e.printStackTrace();
					String errormsg = e.getMessage();
					ErrorLogger.logException(SpeedTester.class, 607, "[타겟서버] " + errormsg, e);
				}
				process.destroy();
			}
		}

	}
	
	/**
	 * Starts a PingThread and waits for it in 100 ms polls. An internal test is framed by phases
	 * 36 and 37, any other by events 81 and 82. The thread is not stopped when the wait runs out.
	 * Returns 19 if stopped, otherwise 20.
	 */
	public int runPingTest(String cmd, int mode, boolean internalTest) {
		Log.d("@@@", "cmd:" + cmd + ", mode:" + mode + ", isInternaltest:" + internalTest);
		int ret = 19;
		if (stopped) return 19;
		if (internalTest) {
			dispatchPhase(36, mode);
		}
		else {
			dispatchProgressEvent(81, mode, 0);
		}
		try {
			pingThread = new PingThread(cmd, mode, internalTest);
			pingThread.start();
			// Allows udpTestTime + 1 seconds in 100 ms polls; udpTestTime 5 gives 60 polls, about
			// 6 s.
			int timeout = (AppConfig.udpTestTime + 1) * 10;
			int i;
			for (i = 0; i < timeout; i++) {
				if (pingThread.isFinished()) {
					break;
				}
				Thread.sleep(100);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String errormsg = ex.getMessage();
			ErrorLogger.logException(SpeedTester.class, 832, "[타겟서버] " + errormsg, ex);
		}
		if (internalTest) {
			dispatchPhase(37, mode);
		}
		else {
			dispatchProgressEvent(82, mode, 0);
		}
		ret = (stopped) ? 19 : 20;
		return ret;
	}

	public int runSpeedTest(int mode, int serverIdx) {
		
		// When mGpsResponded is false, the test first waits 2 s.
		if (!NetworkSpeedUtils.mGpsResponded) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		
		int ret;
		if (stopped) return 19;
		// A quick non-internal ping, set to 5 packets of 24 bytes, 0.2 s apart with a 1 s
		// deadline, whose only effect on results is recording error level 1 when no latency is
		// measured.
		runPingTest("/system/bin/ping -s24 -c5 -i0.2 -w1 www.google.com", mode, false);
		dispatchPhase(32, mode);
		
		String socketPort = "";
		String socketAddr = "";
		// The server index picks address and port. The IPv6 address replaces the IPv4 one when the
		// matching interface reports IPv6 and the configured address passes
		// NetworkInfoHelper.isMacAddress; the port stays the same.
		if (serverIdx == 2) {
			socketAddr = AppConfig.targetWifiIp;
			socketPort = AppConfig.targetWifiPort;	
			if(NetworkInfoHelper.hasWlanIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetWifiIpv6))
			{
				socketAddr = AppConfig.targetWifiIpv6;
				socketPort = AppConfig.targetWifiPort;
			}
		}
		else if(serverIdx == 3) {
			socketAddr = AppConfig.targetLteIp;
			socketPort = AppConfig.targetLtePort;
			if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetLteIpv6))
			{
				socketAddr = AppConfig.targetLteIpv6;
				socketPort = AppConfig.targetLtePort;
			}
		}
		else if(serverIdx == 4) {
			socketAddr = AppConfig.targetLteaIp;
			socketPort = AppConfig.targetLteaPort;
			if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetLteaIpv6))
			{
				socketAddr = AppConfig.targetLteaIpv6;
				socketPort = AppConfig.targetLteaPort;
			}
		}
		else if(serverIdx == 1) {
			socketAddr = AppConfig.target3gIp;
			socketPort = AppConfig.target3gPort;
			if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.target3gIpv6))
			{
				socketAddr = AppConfig.target3gIpv6;
				socketPort = AppConfig.target3gPort;
			}
		}
		else if(serverIdx == 5) {
			socketAddr = AppConfig.target5gIp;
			socketPort = AppConfig.target5gPort;
			if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.target5gIpv6))
			{
				socketAddr = AppConfig.target5gIpv6;
				socketPort = AppConfig.target5gPort;
			}
		}
		
		Log.d("@@@","targetIp:"+socketAddr+", targetPort:"+socketPort);
		
		// Upload uses 4 KB per write and download 8 KB per read; indices 3 to 5 raise these to 24
		// KB and 256 KB.
		int bufLen;
		if (mode == 1) {
			bufLen = 4 * 1024;
			switch(serverIdx) {
			case 3:
			case 4:
			case 5:
				bufLen = 24 * 1024;
				break;
			}
		}
		else {
			bufLen = 8 * 1024;
			switch(serverIdx) {
			case 3:
			case 4:
			case 5:
				bufLen = 256 * 1024;
				break;
			}
		}
		// Only the length of this array is used, passed on to the workers, which allocate their
		// own buffers.
		byte buffer[] = new byte[bufLen];

		dispatchPhase(34, mode);
		sessionCount = 1;
		if (mode == 1) {
			sessionCount = 1;
		}
		else {
			sessionCount = (NetworkSpeedUtils.reportEnabled == 1) ? 3 : 1;
		}

		try
		{
			// connectSockets returns normally even when nothing connected, so the test still
			// starts and the loop below handles the missing connection.
			float lat = connectSockets(mode, socketAddr, Integer.parseInt(socketPort));
			reporter.setSpeed(testData, mode, lat);
		}
		catch (Exception e2) {
			e2.printStackTrace();
			String errormsg = e2.getMessage();
			ErrorLogger.logException(SpeedTester.class, 179, "[타겟서버] " + errormsg, e2);
			recordError(mode, 16);
			AppConfig.lastError = e2.getMessage();
			AppConfig.lastErrorCode = 16;
			dispatchPhase(33, mode);
			// A thrown connect error ends the test with 21 before any thread is started.
			return 21;
		}

		ProgressThread progressThread = new ProgressThread(mode);
		progressThread.start();
		// Counters and cancelled are reset for this test before any worker starts.
		bytesTransferred = 0;
		elapsedSec = 0;
		cancelled = false;
		
		reporter.setNetworkType(testData, mode);
		
		long saved = System.nanoTime();
		// The announced range covers the warm-up as well as the measured time.
		dispatchProgressEvent(80, mode, AppConfig.tcpTestTime + AppConfig.slowStartTime);
		startSessionThreads(mode, buffer.length);
		
		SystemClock.elapsedRealtime();
		// Starts at 0, so the first pass samples the signal right away.
		long savedElapsed = 0;
		
		// Ensures the warm-up reset happens only once.
		boolean isEndCount = true;
		while (true) {
			if (stopped) {
				ret = 19;
				break;
			}
			if (cancelled) {
				ret = 20;
				break;
			}
			
			// The labeled block lets the recovery path skip the timing update when at least one
			// session turns out to be connected; otherwise an exception is thrown deliberately to
			// enter recovery.
			sample: {
				try {
					boolean bConnectingTemp = false;
					for(int i=0;i<sessionCount;i++)
					{
						if(sockets[i]!=null&&sockets[i].isConnected())
						{
							bConnectingTemp=true;
						}
					}
					if (bConnectingTemp==false) 
					{
						throw new Exception();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					String errormsg = e1.getMessage();
					ErrorLogger.logException(SpeedTester.class, 237, "[타겟서버] " + errormsg, e1);
					if (!stopped && !cancelled)
					{
						int connected_cnt=0;
						boolean bcheckConnect = false;
						for(int i=0;i<sessionCount;i++)
						{
							if(sockets[i]!=null&&sockets[i].isConnected())
							{
								connected_cnt++;
								bcheckConnect=true;
							}
						}
						Log.d("multi_session","connected_cnt9 : "+connected_cnt);
						if(bcheckConnect)
						{
							break sample;
						}
						// Upload failures record level 64 and download failures level 32.
						if(mode == 1)
							recordError(mode, 64);
						else	// 다운로드
							recordError(mode, 32);
						
						// When neither flag is set, the test ends with 21 instead of reconnecting.
						if(!NetworkSpeedUtils.mNoticeLoaded && !NetworkSpeedUtils.mGpsResponded)
						{
							AppConfig.lastError = e1.getMessage();
							ret = 21;
							break;
						}
						// try to reconnect
						try {
							// connectSockets closes and reconnects every session and resends the
							// config. Its failure is only logged, so the next pass tries again.
							Thread.sleep(100);
							connectSockets(mode, socketAddr, Integer.parseInt(socketPort));
						}
						catch (Exception e2) {
							e2.printStackTrace();
							errormsg = e2.getMessage();
							ErrorLogger.logException(SpeedTester.class, 253, "[타겟서버] " + errormsg, e2);
						}
						AppConfig.lastError = e1.getMessage();
					}
				}
				
				elapsedSec = (System.nanoTime() - saved) / 1e09f;
				// once the warm-up period has passed, restart the measurement from zero
				if (isEndCount && elapsedSec >= AppConfig.slowStartTime && elapsedSec <= AppConfig.slowStartTime + 1) {
					bytesTransferred = 0;
					elapsedSec = 0;
					saved = System.nanoTime();
					isEndCount = false;
				}
				long currElapsed = 0;
				currElapsed = SystemClock.elapsedRealtime();
				// 1초 체크
				if((currElapsed - savedElapsed)>= 1000)
				{
					// Once per second, the first reading for the current network type is added to
					// the upload or download signal sums, and the matching count goes up by one.
					if(NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("LTE"))
					{
						float[] lteRsrp = NetworkInfoHelper.mobileQualityInfo.speedStats.rsrps;
						if(lteRsrp.length>0)
						{
							if(mode == 1)							// 업로드
							{
								++testData.testResult.uploadSignal.lteCount;
								testData.testResult.uploadSignal.lteRsrpSum += lteRsrp[0];
							}
							else
							{
								++testData.testResult.downloadSignal.lteCount;
								testData.testResult.downloadSignal.lteRsrpSum += lteRsrp[0];
							}
						}
					}
					
					if(NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("WCDMA"))
					{
						if(mode == 1)							// 업로드
						{
							++testData.testResult.uploadSignal.wcdmaCount;
							testData.testResult.uploadSignal.wcdmaRscpSum += (float) NetworkInfoHelper.mobileQualityInfo.pingStats.activesetRscp;
						}
						else
						{
							++testData.testResult.downloadSignal.wcdmaCount;
							testData.testResult.downloadSignal.wcdmaRscpSum += (float) NetworkInfoHelper.mobileQualityInfo.pingStats.activesetRscp;
						}
					}
					
					// 5G and ENDC both read their RSRP from webStats.
					if(NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("5G")||NetworkInfoHelper.mobileQualityInfo.networkName.equalsIgnoreCase("ENDC")) 
					{
						float[] nrRsrp = NetworkInfoHelper.mobileQualityInfo.webStats.rsrps;
						if(nrRsrp.length>0)
						{
							if(mode == 1)							// 업로드
							{
								++testData.testResult.uploadSignal.nrCount;
								testData.testResult.uploadSignal.nrRsrpSum += nrRsrp[0];
							}
							else
							{
								++testData.testResult.downloadSignal.nrCount;
								testData.testResult.downloadSignal.nrRsrpSum += nrRsrp[0];
							}
						}
					}
					
					savedElapsed = currElapsed;
				}
			}

			// The loop never sleeps outside the reconnect path. It ends with 20 once elapsedSec,
			// counted from the warm-up reset, reaches tcpTestTime.
			if (elapsedSec < AppConfig.tcpTestTime) {
				
				
			}
			else {
				ret = 20;
				break;
			}
		} 
		elapsedSec = (System.nanoTime() - saved) / 1e09f;
		
		int connected_cnt=0;
		for(int i=0;i<sessionCount;i++)
		{
			if(sockets[i]!=null&&sockets[i].isConnected())
			{
				connected_cnt++;
			}
		}
		
		if(mode == 1)
			Log.d("multi_session","upload connected_cnt : "+connected_cnt);
		else
			Log.d("multi_session","download connected_cnt : "+connected_cnt);
		
		// The progress reporting stops first, then after 500 ms the sockets close, which unblocks
		// the workers before they are interrupted.
		progressThread.interrupt();
		try {
			Thread.sleep(500);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		closeAll();
		stopThreads();
		
		// When either flag is set, the rate uses the nominal tcpTestTime instead of the measured
		// elapsedSec.
		if(NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded)
		{
			reportResult(mode, bytesTransferred, AppConfig.tcpTestTime, true);
		}
		else
		{
			reportResult(mode, bytesTransferred, elapsedSec, true);
		}
	
		
		reporter.appendNetworkType(testData, mode);
		// A normal finish becomes 21, with a network-changed message, when the reporter's result
		// check returns true.
		if (reporter.checkResult(testData, mode) && ret == 20) {
			AppConfig.lastError = reporter.getString(R.string.error_network_changed);
			ret = 21;
		}
		dispatchPhase(33, mode);
		// Being stopped overrides any other result.
		ret = (stopped) ? 19 : ret;
		return ret;
	}
	
	public int runUdpTest(int mode) {
		int ret = 20;
		if (stopped) return 19;
		// These bytes only seed the packet; sendUdpProbe replaces its data on every send.
		byte[] bytes = testData.header.toBytes();
		rttSamples.clear();
		packetCount = 0;
		lostCount = 0;
		int packetsSent = 0;
		float elapsedSec = 0.0f;
		int elapsedMs = 0;
		long saved = 0;
	
		try {
			dispatchPhase(36, 3);
			closeUdpSocket();
			
			String socketAddr = "";
			String socketPort = "";
			if (mode == 2) {
				socketAddr = AppConfig.targetWifiIp;
				socketPort = AppConfig.targetWifiPort;
				if(NetworkInfoHelper.hasWlanIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetWifiIpv6))
				{
					socketAddr = AppConfig.targetWifiIpv6;
					socketPort = AppConfig.targetWifiPort;
				}
			}
			else if(mode == 3) {
				socketAddr = AppConfig.targetLteIp;
				socketPort = AppConfig.targetLtePort;
				
				if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetLteIpv6))
				{
					socketAddr = AppConfig.targetLteIpv6;
					socketPort = AppConfig.targetLtePort;
				}
			}
			else if(mode == 4) {
				socketAddr = AppConfig.targetLteaIp;
				socketPort = AppConfig.targetLteaPort;
				if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.targetLteaIpv6))
				{
					socketAddr = AppConfig.targetLteaIpv6;
					socketPort = AppConfig.targetLteaPort;
				}
			}
			else if(mode == 1) {
				socketAddr = AppConfig.target3gIp;
				socketPort = AppConfig.target3gPort;
				if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.target3gIpv6))
				{
					socketAddr = AppConfig.target3gIpv6;
					socketPort = AppConfig.target3gPort;
				}
			}
			else if(mode == 5) {
				socketAddr = AppConfig.target5gIp;
				socketPort = AppConfig.target5gPort;
				if(NetworkInfoHelper.hasRmnetIpv6() && NetworkInfoHelper.isMacAddress(AppConfig.target5gIpv6))
				{
					socketAddr = AppConfig.target5gIpv6;
					socketPort = AppConfig.target5gPort;
				}
			}
			
			Log.d("@@@","targetIp:"+socketAddr+", targetPort:"+socketPort);
			
			remoteAddress = new InetSocketAddress(socketAddr, Integer.parseInt(socketPort));
			
			udpSocket = new DatagramSocket();
			// A receive that exceeds udpTimeout counts as a lost probe in sendUdpProbe.
			udpSocket.setSoTimeout(AppConfig.udpTimeout);
			
			Log.i("@@@","Size:"+udpSocket.getReceiveBufferSize());
	
			dispatchProgressEvent(80, 3, AppConfig.udpTestTime);
			
			Log.i("@@@","Packet:"+bytes.length);
					
			udpPacket = new DatagramPacket(bytes, bytes.length, remoteAddress);
			saved = System.nanoTime();
			packetCount = 0;
			lostCount = 0;
			
			while (true) {
				if (stopped) {
					ret = 19;
					// A stop sends the final-report request with the negated count before leaving
					// the loop.
					sendUdpProbe(-packetsSent, 0);
					break;
				}
				try {
					// Time is measured from the first probe. The loop ends after the first send
					// past AppConfig.udpTestTime seconds.
					float elapsedNs = System.nanoTime() - saved;
					elapsedSec = elapsedNs / 1e09f;
					elapsedMs = (int)(elapsedNs / 1e06f);	
					sendUdpProbe(packetsSent++, elapsedMs);
				}
				catch (Exception e) {
					e.printStackTrace();
					String errormsg = e.getMessage();
					ErrorLogger.logException(SpeedTester.class, 741, "[타겟서버] " + errormsg, e);
				}
				// One probe goes out per pass. sendUdpProbe sleeps 100 ms after each good reply,
				// which paces the loop.
				if (elapsedSec <= AppConfig.udpTestTime) {
					continue;
				}
				ret = 20;
				break;
			}
			// a negative id asks the server for its final report
			sendUdpProbe(-packetsSent, 0);
			
			// Answered probes times 24 bytes; 50 probes with 2 lost give 1152.
			int bytesTransferred = (packetCount - lostCount) * 24;
			// Statistics are skipped only when stopped with no loss recorded.
			if (!stopped || lostCount > 0) {
				int sampleCount = rttSamples.size();
				float avgRtt = 0.0f;
				float minRtt = 0.0f;
				float maxRtt = 0.0f;
				for (int i = 0; i < sampleCount; i++) {
					float rtt = (Float)rttSamples.get(i);
					avgRtt += rtt;
					if (i == 0) {
						maxRtt = minRtt = rtt;
					}
					maxRtt = Math.max(maxRtt, rtt);
					minRtt = Math.min(minRtt, rtt);
				}
				if (avgRtt > 0.0f) {
					avgRtt /= sampleCount;
				}
				else {
					// No positive round-trip sample records level 2 in the ping field.
					recordError(3, 2);
				}
	
				int lossPct = NetworkSpeedUtils.percentOfInt(lostCount, packetCount);
	           	publishSample(3, lossPct, elapsedMs, bytesTransferred, avgRtt, true);
	           	saveStats(lossPct, elapsedMs, bytesTransferred, minRtt, avgRtt, maxRtt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String errormsg = e.getMessage();
			ErrorLogger.logException(SpeedTester.class, 832, "[타겟서버] " + errormsg, e);
			// An exception gives 21 unless stopped, and then it stays 19.
			if (!stopped) ret = 21;
		}
		
		
		closeUdpSocket();
		dispatchPhase(37, 3);
		if (stopped) ret = 19;
		return ret;
	}
	
	/**
	 * type carries the probe id, sequence the whole seconds and timestamp the millisecond
	 * remainder in microseconds; currTime 12345678 ms gives sequence 12345 and timestamp 678000. A
	 * positive id waits for the reply with the same id, resending on each mismatch for up to 51
	 * receives. A negative id reads the server's final report into testData.header. An id of 0 is
	 * only sent.
	 */
	private long sendUdpProbe(int packetsSent, int elapsedMs) {
		try {
			long currTime = System.currentTimeMillis();
			SpeedTestData.PacketHeader sendData = new SpeedTestData.PacketHeader();
	    	sendData.type = packetsSent;
	    	sendData.sequence = (int)(currTime / 1e03);
	    	sendData.timestamp = (int)(currTime % 1e03) * 1000;
	    	
	    	byte[] bytes = sendData.toBytes();
	    	
	    	Log.d("@@@", "#0 sendData.id:" + sendData.type + ", sendData.sec:" + sendData.sequence + ", sendData.usec:" + sendData.timestamp);
	    	
	    	udpPacket.setData(bytes);
	    	udpSocket.send(udpPacket);
	    	
			if (packetsSent > 0) {
				try {
					// Counted before waiting, so a probe that times out still appears in the loss
					// ratio.
					packetCount++;
					SpeedTestData.PacketHeader recvData = new SpeedTestData.PacketHeader();
					for (int i = 0; i <= 50; i++) {
						udpSocket.receive(udpPacket);
						recvData.parse(udpPacket.getData());
						if (sendData.type == recvData.type) {
							Log.d("@@@", "Packet matched: retry=" + i);
							break;
						}
						
						currTime = System.currentTimeMillis();
						sendData.type = packetsSent;
						sendData.sequence = (int)(currTime / 1e03);
						sendData.timestamp = (int)(currTime % 1e03) * 1000;
						
						bytes = sendData.toBytes();
						udpPacket.setData(bytes);
						udpSocket.send(udpPacket);
					}
					currTime = System.currentTimeMillis();
					Log.d("@@@", "currTime:" + currTime);
					sendData.sequence = (int)(currTime / 1e03);
					sendData.timestamp = (int)(currTime % 1e03) * 1000;
					Log.d("@@@", "#1 currTime.sec:" + sendData.sequence + ", currTime.usec:" + sendData.timestamp);
				    		
					Log.d("@@@", "#2 recvData.id:" + recvData.type + ", recvData.sec:" + recvData.sequence + ", recvData.usec:" + recvData.timestamp);
					recvData.sequence = sendData.sequence - recvData.sequence;
					recvData.timestamp = sendData.timestamp - recvData.timestamp;
					Log.d("@@@", "#3 recvData.id:" + recvData.type + ", recvData.sec:" + recvData.sequence + ", recvData.usec:" + recvData.timestamp);
	    			
					// round trip time in milliseconds
					float rtt = NetworkSpeedUtils.roundTwoDecimals((recvData.sequence * 1e06f + recvData.timestamp) / 1e03f);
	    			
					int lossPct = NetworkSpeedUtils.percentOfInt(lostCount, packetCount);
					// Only positive round-trip times are kept, and the 100 ms sleep spaces out
					// consecutive probes.
					if (!stopped && rtt > 0) {
						Thread.sleep(100);
						rttSamples.add(Float.valueOf(rtt));
						publishSample(3, lossPct, elapsedMs, packetCount, rtt, false);
						Log.d("@@@", "lossPer:" + lossPct + ", elapse:" + elapsedMs + ", received:" + packetCount + ", rtt:" + rtt);
					}
					return udpPacket.getData().length;
				}
				catch(SocketTimeoutException we)
				{
					we.printStackTrace();
					String errormsg = we.getMessage();
					ErrorLogger.logException(SpeedTester.class, 912, "[타겟서버] " + errormsg, we);
					// A timed-out reply counts as lost, and the method returns 0.
					lostCount++;
				}
				catch (Exception e) {
					e.printStackTrace();
					String errormsg = e.getMessage();
					ErrorLogger.logException(SpeedTester.class, 832, "[타겟서버] " + errormsg, e);
				}
			}
			else if (packetsSent < 0) {
				try {
					udpSocket.receive(udpPacket);
					testData.header.parse(udpPacket.getData());
				}
				catch (Exception ex) {
					ex.printStackTrace();
					String errormsg = ex.getMessage();
					ErrorLogger.logException(SpeedTester.class, 846, "[타겟서버] " + errormsg, ex);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			String errormsg = ex.getMessage();
			ErrorLogger.logException(SpeedTester.class, 851, "[타겟서버] " + errormsg, ex);
		}
		return 0;
	}
}
