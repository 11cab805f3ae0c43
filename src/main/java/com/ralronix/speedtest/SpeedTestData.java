/*
 * Holds one speed test's state in three parts: the measured results, the configuration sent out,
 * and a packet header that is read from and written to bytes. Both binary forms use ByteBuffer's
 * default big-endian order with four-byte ints. reset clears the results and the header for a new
 * run but keeps the configuration.
 */
package com.ralronix.speedtest;

import app.speedtest.NetworkSpeedUtils;

import java.nio.ByteBuffer;

public class SpeedTestData {
	public TestResult testResult = null;

    public TestConfig config = null;

    public PacketHeader header = null;

    /**
     * Relies on the constructor having created both fields; config is left as it is.
     */
    public void reset() {
        testResult.clear();
        header.reset();
    }

    public SpeedTestData() {
        testResult = new TestResult();
        config = new TestConfig();
        header = new PacketHeader();
    }
    
    public static class PacketHeader {

		public int type = 0;

		public int sequence = 0;

		public int timestamp = 0;

		public int version = 1;

		/**
		 * toBytes writes only the first 16 bytes, so the last 8 keep whatever they held, zero at
		 * first, and reset does not clear them.
		 */
		public byte[] buffer = new byte[24];

		public void reset() {
			type = 0;
			sequence = 0;
			timestamp = 0;
			version = 1;
		}

		/**
		 * Reads four ints from the start of data, in the same order toBytes writes them; data
		 * needs at least 16 bytes, or ByteBuffer throws BufferUnderflowException.
		 */
		public void parse(byte[] data) {
			ByteBuffer bb = ByteBuffer.wrap(data);
			type = bb.getInt();
			sequence = bb.getInt();
			timestamp = bb.getInt();
			version = bb.getInt();
		}

		public byte[] toBytes() {
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			bb.putInt(type);
			bb.putInt(sequence);
			bb.putInt(timestamp);
			bb.putInt(version);

			// Returns the shared buffer itself, not a copy, so the next call or any later edit
			// changes the same 24-byte array.
			return bb.array();
		}
	}
    
    public static class TestConfig {

		public int mode = 0;

		public int threads = 1;

		public int port = 5001;

		public int durationSec = 0;

		public int intervalSec = 0;

		public int packetSize = 1024;

		public int flags = 0;

		public byte[] toBytes() {
			// Seven ints fill exactly 28 bytes, and a fresh array is made on each call.
			byte[] data = new byte[28];
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.putInt(mode); // mode
			bb.putInt(threads); // thread
			bb.putInt(port); // port
			bb.putInt(durationSec); // duration
			bb.putInt(intervalSec); // interval
			bb.putInt(packetSize); // size
			bb.putInt(flags);

			return bb.array();
		}
	}
    
    public static class TestResult {

		public class Measurement {
			/**
			 * These starting values of -1, "NOK" and "00" are the same ones clear() restores, so
			 * they mark a measurement not yet filled.
			 */
			public long bytes = -1;
			public float elapsedSec = -1;
			public float minimum = -1;
			public float maximum = -1;
			public float mbps = -1;
			public String status = "NOK";
			public String grade = "NOK";
			public String quality = "00";

			public void clear() {
				bytes = -1;
				elapsedSec = -1;
				minimum = -1;
				maximum = -1;
				mbps = -1;
				status = "NOK";
				grade = "NOK";
				quality = "00";
			}
		}

		public class LatencyStats {
			public float averageMs = 0;
			public float minMs = 0;
			public float maxMs = 0;

			public int lossPercent = 0;
			public int elapsedMs = 0;
			public int packetCount = 0;

			public void reset() {
				averageMs = 0;
				minMs = 0;
				maxMs = 0;
				lossPercent = 0;
				elapsedMs = 0;
				packetCount = 0;

			}
		}

		public class ThroughputStats {
			public int wcdmaCount = 0;
			public int lteCount = 0;
			public int nrCount = 0;
			public float wcdmaRscpSum = 0;
			public float lteRsrpSum = 0;
			public float nrRsrpSum = 0;
		}

		public int networkType = 0;

		public String testId = "";

		public String serverHost = "";

		public int state = 0;

		public int phase = 0;

		public int errorCode = 0;

		public Measurement download = new Measurement();

		public Measurement upload = new Measurement();

		public LatencyStats latency = new LatencyStats();

		/**
		 * clear() never resets these two, nor networkType, testId or serverHost.
		 */
		public ThroughputStats downloadSignal = new ThroughputStats();

		public ThroughputStats uploadSignal = new ThroughputStats();

		/**
		 * Returns the same object it was given, after setting bytes, elapsed time and speed;
		 * minimum, maximum, status, grade and quality are left alone.
		 */
		private Measurement fill(Measurement measurement, long bytes,
				float seconds) {
			measurement.bytes = bytes;
			measurement.elapsedSec = NetworkSpeedUtils
					.roundTwoDecimals(seconds);
			// The speed is worked out from the bytes and the rounded seconds.
			measurement.mbps = NetworkSpeedUtils.mbpsFromBytes(
					measurement.bytes, measurement.elapsedSec);

			return measurement;
		}

		public void clear() {
			state = 0;
			phase = 0;
			errorCode = 0;

			download.clear();
			upload.clear();
			latency.reset();
		}

		public void setDownload(long bytes, float seconds) {
			fill(download, bytes, seconds);
		}

		public void setLatency(int lossPercent, int elapsedMs, int packetCount, float avgMs,
				float minMs, float maxMs) {

			latency.lossPercent = lossPercent;
			latency.elapsedMs = elapsedMs;
			latency.packetCount = packetCount;
			latency.averageMs = NetworkSpeedUtils.roundTwoDecimals(avgMs);
			latency.minMs = NetworkSpeedUtils.roundTwoDecimals(minMs);
			latency.maxMs = NetworkSpeedUtils.roundTwoDecimals(maxMs);
		}

		public void setUpload(long bytes, float seconds) {
			fill(upload, bytes, seconds);
		}

	}

}
