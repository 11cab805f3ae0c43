/*
 * Holds one snapshot of measurements: a network name plus three nested record objects, all created
 * along with the instance. The static helpers read values by reflection. readFloat, readInt and
 * readLong each call a typed getter with a key and, if that call throws, parse the text returned
 * by a second getter; they return zero when both fail. readFloat sends the typed result through
 * toFloat, which accepts a Float or an Integer and shortens long string forms. toProductId is a
 * separate code lookup.
 */
package app.speedtest;

import java.lang.reflect.Method;

public class NetworkStats {
    /**
     * Starts as an empty string, not null, so callers can compare or concatenate it before any
     * name is set.
     */
    public String networkName = "";
    /**
     * Each instance allocates its own three stats objects up front, so these fields are non-null
     * unless a caller reassigns them.
     */
    public SpeedStats speedStats = new SpeedStats();
    public PingStats pingStats = new PingStats();
    public WebStats webStats = new WebStats();

    // Reads a value through the first method; if that fails, parses the string returned by the second.
    public static float readFloat(final Method getter, final Method stringGetter, final Object target, final String key) {
        // The fallback runs only when invoking getter throws. A null result is not a failure here,
        // because toFloat turns null into 0 without throwing. When both steps fail the method
        // returns 0.0f, which looks the same as a real zero.
        boolean read = false;
        float value = 0.0f;
        try {
            value = toFloat(getter.invoke(target, key));
            read = true;
        } catch (Exception ex) {
        }
        if (!read) {
            try {
                value = Float.parseFloat((String) stringGetter.invoke(target, key));
            } catch (Exception ex2) {
            }
        }
        return value;
    }
    /**
     * The cast only unboxes an Integer; a Long, String or null result throws, so stringGetter is
     * tried next, and unparsable text leaves 0. For example, an Integer 7 gives 7, and a Long
     * result followed by stringGetter returning "7" also gives 7.
     */
    public static int readInt(final Method getter, final Method stringGetter, final Object target, final String key) {
        boolean read = false;
        int value = 0;
        try {
            value = (int) getter.invoke(target, key);
            read = true;
        } catch (Exception ex) {
        }
        if (!read) {
            try {
                value = Integer.parseInt((String) stringGetter.invoke(target, key));
            } catch (Exception ex2) {
            }
        }
        return value;
    }
    /**
     * The cast here needs a Long, so a getter that returns an Integer always throws
     * ClassCastException and falls back to string parsing.
     */
    public static long readLong(final Method getter, final Method stringGetter, final Object target, final String key) {
        boolean read = false;
        long value = 0L;
        try {
            value = (long) getter.invoke(target, key);
            read = true;
        } catch (Exception ex) {
        }
        if (!read) {
            try {
                value = Long.parseLong((String)stringGetter.invoke(target, key));
            } catch (Exception ex2) {
            }
        }
        return value;
    }

    // Accepts a Float or an Integer; long string forms are cut to 8 characters.
    public static float toFloat(final Object number) {
        boolean read = false;
        float value = 0.0f;
        try {
            if (number instanceof Float) {
                value = (float) number;
                read = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only Float and Integer are handled: a Double, Long or null makes the (int) cast throw,
        // the trace is printed and the value stays 0.0f. An Integer 5 becomes 5.0f.
        if (!read) {
            try {
                value = (float) (int) number;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        // Shortening works on the string form: without an exponent only the first 8 characters are
        // kept, and a minus sign or decimal point counts toward them, so digits are cut off rather
        // than rounded.
        final String text = String.valueOf(value);
        // Only string forms longer than 10 characters are shortened; an exponent is kept, e.g.
        // 1.23456789E10 becomes "1.234567E10".
        if (text.length() > 10) {
            try {
                value = Float.parseFloat(text.substring(0, 8) + (text.indexOf('E') == -1 ? "" : text.substring(text.indexOf('E'))));
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
        return value;
    }
    // Maps a known code to its product id; 0 for any other code.
    public static int toProductId(final int code) {
        // Each listed code maps to code + 18000; for example, 1550 gives 19550. An unlisted code,
        // even a close one such as 1551, gives 0.
        int productId = 0;
        if (code == 100) {
            productId = 18100;
        } else if (code == 275) {
            productId = 18275;
        } else if (code == 475) {
            productId = 18475;
        } else if (code == 1350) {
            productId = 19350;
        } else if (code == 1550) {
            productId = 19550;
        } else if (code == 1694) {
            productId = 19694;
        } else if (code == 2500) {
            productId = 20500;
        } else if (code == 2600) {
            productId = 20600;
        } else if (code == 2850) {
            productId = 20850;
        } else if (code == 3050) {
            productId = 21050;
        } else if (code == 3200) {
            productId = 21200;
        } else if (code == 3743) {
            productId = 21743;
        }
        return productId;
    }

    /**
     * The arrays are indexed by carrier or neighbour slot, and neighborCount is a separate field,
     * so entries past it are not cleared and keep their last value or 0.
     */
    public static class SpeedStats {
        public int tac;
        public int[] cas;
        public int[] pcis;
        public int earfcnDownlink;
        public int[] earfcns;
        public int earfcnUplink;
        public int cellId;
        public int[] bandwidths;
        public int ri;
        public int[] neighborPcis;
        public float rssi;
        public float[] rsrps;
        public float txPower;
        public float[] rsrqs;
        public int cqi;
        public float[] sinrs;
        public int neighborCount;
        public float[] neighborRsrps;
        public float[] neighborRsrqs;
        public float[] neighborSinrs;
        public int[] neighborFreqs;

        /**
         * Per-carrier arrays hold 5 entries and neighbour-cell arrays hold 32; callers must keep
         * indexes inside these sizes.
         */
        public SpeedStats() {
            cas = new int[5];
            pcis = new int[5];
            earfcns = new int[5];
            bandwidths = new int[5];
            neighborPcis = new int[32];
            rsrps = new float[5];
            rsrqs = new float[5];
            sinrs = new float[5];
            neighborRsrps = new float[32];
            neighborRsrqs = new float[32];
            neighborSinrs = new float[32];
            neighborFreqs = new int[32];
        }
    }

    /**
     * Has no constructor and no arrays, so every field starts at 0 and an unset value cannot be
     * told apart from a reported 0.
     */
    public static class PingStats {
        public int pingCount;
        public int pingSeq;
        public int pingElapse;
        public int pingLossPer;
        public int pingReceived;
        public int pingRttMin;
        public int pingRttAvg;
        public int pingRttMax;
        public int pingTimeout;
        public int pingSent;
        public int pingDropped;
        public int pingStatus;
        public int pingFlag;
        public float pingAverage;
        // WCDMA radio quality values
        public int downlinkChannel;
        public int uplinkChannel;
        public int cellId;
        public int rssi;
        public int txPower;
        public int ulInterference;
        public int activesetPsc;
        public int activesetRscp;
        public int activesetEcio;
        public int neighborsetPsc;
        public int neighborsetRscp;
        public int neighborsetEcio;
        public int cqi;
        public float bler;
    }

    /**
     * Uses the same slot sizes as SpeedStats, and adds per-carrier beams and tas arrays plus a
     * per-neighbour neighborBeams array.
     */
    public static class WebStats {
        public int tac;
        public int[] cas;
        public int arfcnDownlink;
        public int[] pcis;
        public int earfcnUplink;
        public int[] arfcns;
        public int ssbIndex;
        /**
         * A long here, unlike the int cellId in the other two classes, so ids above
         * Integer.MAX_VALUE fit.
         */
        public long cellId;
        public float rssi;
        public float csiRsrp;
        public float ssRsrp;
        public float txPower;
        public int ri;
        public int cqi;
        public int[] bandwidths;
        public float[] rsrps;
        public float[] rsrqs;
        public float[] sinrs;
        public int[] beams;
        public int[] tas;
        public int neighborCount;
        public int[] neighborPcis;
        public float[] neighborRsrps;
        public float[] neighborRsrqs;
        public float[] neighborSinrs;
        public int[] neighborFreqs;
        public int[] neighborBeams;

        /**
         * Per-carrier arrays hold 5 entries and the neighbour-cell arrays hold 32.
         */
        public WebStats() {
            cas = new int[5];
            pcis = new int[5];
            arfcns = new int[5];
            bandwidths = new int[5];
            rsrps = new float[5];
            rsrqs = new float[5];
            sinrs = new float[5];
            beams = new int[5];
            tas = new int[5];
            neighborPcis = new int[32];
            neighborRsrps = new float[32];
            neighborRsrqs = new float[32];
            neighborSinrs = new float[32];
            neighborFreqs = new int[32];
            neighborBeams = new int[32];
        }
    }
}
