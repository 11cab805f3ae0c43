/*
 * Runs a speed test on a worker thread by polling a queue of integer commands: 1 downloads, 2
 * uploads, 3 measures latency with ping and then UDP, and 7 ends the run. Each test is handed to a
 * SpeedTester that shares this thread's listener map, recorder and SpeedTestData. Outcomes reach
 * the listeners through dispatchToListeners as codes 18 started, 19 cancelled, 20 result, 21
 * failed and 22 nothing measured. A tester return of 19 or 21 ends the run at once, and interrupt
 * sets the cancelled flag and stops the tester so the loop exits and reports 19.
 */
package com.ralronix.speedtest;

import android.content.Intent;
import android.content.SharedPreferences;

import config.AppConfig;
import app.speedtest.NetworkInfoHelper;
import app.speedtest.NetworkSpeedUtils;
import app.speedtest.InstrumentSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpeedTestThread extends Thread {
	private SpeedTestActivity activity = null;
	private HashMap listeners = null;
	private SpeedReporter session = null;
	private SpeedTester tester = null;

	private SpeedTestData data = null;
	/**
	 * volatile because interrupt sets it from another thread while the run loop reads it.
	 */
	private volatile boolean cancelled = false;
	private Queue commands = null;

	private void dispatchToListeners(int what) {

		if (listeners == null) {
			return;
		}

		Iterator iter = listeners.values().iterator();
		while (iter.hasNext()) {

			SpeedTestListener listener = (SpeedTestListener) iter.next();
			// A new timestamp string is taken for each listener, and the data fields are written
			// inside the loop. With an empty map nothing is stamped, and with several listeners
			// the last one's value stays.
			String testId = NetworkSpeedUtils.currentDateTime();

			switch (what) {
			case 18: // started
				// The network type comes from InstrumentSettings.currentCount when mGpsResponded
				// is set, and otherwise from AppConfig.defaultNetworkType.
				data.testResult.networkType = NetworkSpeedUtils.mGpsResponded ? InstrumentSettings.currentCount
						: AppConfig.defaultNetworkType;
				data.testResult.testId = testId;
				listener.onStarted();
				break;
			case 22: // no latency measured
				listener.onCompleted();
				break;
			case 19: // cancelled
				listener.onCancelled();
				break;
			case 20: // result
				data.testResult.serverHost = testId;
				listener.onResult(data);
				break;
			case 21: // failed
				data.testResult.serverHost = testId;
				listener.onFailed(data, AppConfig.lastErrorCode, AppConfig.lastError, AppConfig.failUrl);
				break;

			}
		}

	}

	private void runTests() {

		boolean abort = false;
		// Clears results and header left from a previous run before listeners hear about the
		// start.
		data.reset();

		dispatchToListeners(18);

		if (NetworkSpeedUtils.mGpsResponded) {

			startMonitorService();			
			SharedPreferences mPrefs;
			SharedPreferences.Editor mEditor;
			// Mode 0 makes the preferences private. clear() drops earlier entries before the three
			// values are written, and commit writes them synchronously.
			mPrefs = activity.getApplicationContext().getSharedPreferences(
					"SpeedTestResult", 0);
			mEditor = mPrefs.edit();
			mEditor.clear();
			mEditor.putLong("lastTestTime", System.currentTimeMillis());
			mEditor.putInt("totalCount", InstrumentSettings.timeout);
			mEditor.putInt("currentCount", InstrumentSettings.currentCount);
			mEditor.commit();
		}

		while (!abort && !cancelled) {

			// poll returns null on an empty queue, so the loop sleeps 100 ms between checks
			// instead of blocking, and commands added later by enqueueCommands are picked up on a
			// following pass.
			Integer command = (Integer) commands.poll();

			if (command == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {

				switch (command) {

				case 1: // download

					int networkType = NetworkInfoHelper.getNetworkTypeCode(activity);
					int downloadResult = tester.runSpeedTest(
							1, networkType);

					// Only 19 and 21 end the run here; any other result moves on to the next
					// command.
					switch (downloadResult) {
					case 19:
						dispatchToListeners(19);
						return;

					case 21:
						dispatchToListeners(21);
						return;
					}

					break;
					
				case 2: // upload
					
					networkType = NetworkInfoHelper.getNetworkTypeCode(activity);
					int uploadResult = tester.runSpeedTest(
							2, networkType);

					switch (uploadResult) {
					case 19:
						dispatchToListeners(19);
						return;

					case 21:
						dispatchToListeners(21);
						return;
					}

					break;
					
				case 3: // latency
					
					tester.runPingTest(
							"/system/bin/ping -s24 -c5 -i0.2 -w1 www.google.com", 3, false); 

					networkType = NetworkInfoHelper
							.getNetworkTypeCode(activity);
					
					// With either flag set, the UDP test runs directly and the break below leaves
					// the switch, so the empty-latency check further down runs only after the else
					// branch.
					if (NetworkSpeedUtils.mNoticeLoaded || NetworkSpeedUtils.mGpsResponded) {
						
						int udpResult = tester.runUdpTest(networkType);


						switch (udpResult) {
						case 19:
							dispatchToListeners(19);
							return;

						case 21:
							dispatchToListeners(21);
							return;
						}

						break;

						
					}else {
						// For codes 1 to 5 the host starts as AppConfig.defaultUdpHost. It becomes
						// that code's IPv6 host when hasWlanIpv6 (code 2) or hasRmnetIpv6 (the
						// others) is true, and it falls back to the default when isMacAddress
						// accepts the chosen value. Other codes keep the empty string.
						String tempUdpHost="";
						if (networkType == 2) {

							tempUdpHost = AppConfig.defaultUdpHost;
							if (NetworkInfoHelper.hasWlanIpv6()) {

								tempUdpHost = AppConfig.wifiIpv6UdpHost;
								if (NetworkInfoHelper.isMacAddress(tempUdpHost)) {
									tempUdpHost = AppConfig.defaultUdpHost;
								}
							}

						} else if (networkType == 3) {

							tempUdpHost = AppConfig.defaultUdpHost;
							if (NetworkInfoHelper.hasRmnetIpv6()) {

								tempUdpHost = AppConfig.ipv6UdpHostType3;
								if (NetworkInfoHelper.isMacAddress(tempUdpHost)) {
									tempUdpHost = AppConfig.defaultUdpHost;
								}
							}

						} else if (networkType == 4) {

							tempUdpHost = AppConfig.defaultUdpHost;
							if (NetworkInfoHelper.hasRmnetIpv6()) {

								tempUdpHost = AppConfig.ipv6UdpHostType4;
								if (NetworkInfoHelper.isMacAddress(tempUdpHost)) {
									tempUdpHost = AppConfig.defaultUdpHost;
								}
							}

						} else if (networkType == 1) {

							tempUdpHost = AppConfig.defaultUdpHost;
							if (NetworkInfoHelper.hasRmnetIpv6()) {

								tempUdpHost = AppConfig.ipv6UdpHostType1;
								if (NetworkInfoHelper.isMacAddress(tempUdpHost)) {
									tempUdpHost = AppConfig.defaultUdpHost;
								}
							}
						}else if(networkType == 5){
							tempUdpHost = AppConfig.defaultUdpHost;
							if(NetworkInfoHelper.hasRmnetIpv6()){
								tempUdpHost = AppConfig.ipv6UdpHostType5;
								if(NetworkInfoHelper.isMacAddress(tempUdpHost)){
									tempUdpHost = AppConfig.defaultUdpHost;
								}
							}
						}

						int udpResult = tester.runUdpTest(networkType);


						switch (udpResult) {
						case 19:
							dispatchToListeners(19);
							return;

						case 21:
							dispatchToListeners(21);
							return;
						}

					}

					// Nothing measured: stop the test run
					if (data.testResult.latency.minMs <= 0.0f
							&& data.testResult.latency.lossPercent <= 0) {

						// Example: minMs 0 with lossPercent 0 sends 22 and ends the thread without
						// a result, while minMs 0 with lossPercent 100 goes on to the next
						// command.
						dispatchToListeners(22);
						return;

					}

					break;

				case 7: // finish

					abort = true;
					break;
				}

			}

		}

		// Reached only when command 7 set abort or cancelled became true; each early return above
		// has already sent its own code.
		if (cancelled) {

			dispatchToListeners(19);

		} else {

			dispatchToListeners(20);

		}

	}

	private int cancelTests() {

		// The flag is set before the tester is stopped, so once the tester returns, the run loop
		// exits instead of taking another command.
		cancelled = true;
		tester.stop();
		return 0;

	}

	/**
	 * A null list is ignored; items are appended in order behind any commands still waiting.
	 */
	public void enqueueCommands(ArrayList commands) {
		if (commands != null) {
			this.commands.addAll(commands);
		}
	}

	/**
	 * Calls the tester's cancel, unlike interrupt, which calls stop and also sets the cancelled
	 * flag; does nothing before the tester exists.
	 */
	public void cancelTester() {
		if (tester != null)
			tester.cancel();
	}

	protected void startMonitorService() {

		// This local Intent hides the data field. It names the monitoring service by package and
		// class and starts it through the application context.
		Intent data = new Intent();
		data.setClassName("com.ralronix.monitor", "com.ralronix.monitor.MonitoringService");
		activity.getApplicationContext().startService(data);

	}

	public SpeedTestThread(SpeedTestActivity activity,
			ArrayList commands, HashMap listeners) {

		super();
		// The queue must exist before enqueueCommands, or addAll would hit null; it is a concurrent
		// queue because enqueueCommands can be called from other threads.
		this.commands = new ConcurrentLinkedQueue();

		enqueueCommands(commands);
		this.activity = activity;
		this.listeners = listeners;
		// The tester is built last so it gets the same listener map, recorder and SpeedTestData
		// that this thread reads.
		this.session = activity.getRecorder();
		this.data = new SpeedTestData();
		this.tester = new SpeedTester(this.listeners, this.session, this.data);

		cancelled = false;
	}

	public void interrupt() {

		super.interrupt();
		cancelTests();
	}

	public void run() {
		// Thread.run does nothing here because no Runnable was passed to super(), so runTests does
		// all the work on this thread.
		super.run();
		runTests();

	}
}
