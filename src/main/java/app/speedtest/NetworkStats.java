package app.speedtest;

import java.lang.reflect.Method;

public class NetworkStats {
    public String networkName = "";
    public SpeedStats speedStats = new SpeedStats();
    public PingStats pingStats = new PingStats();
    public WebStats webStats = new WebStats();

    // Reads a value through the first method; if that fails, parses the string returned by the second.
    public static float readFloat(final Method getter, final Method stringGetter, final Object target, final String key) {
        boolean read = false;
        float value = 0.0f;
        try {
            // Any exception, including a value of an unexpected type, falls through to the string
            // method.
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
     * Same two-step fallback as readFloat; the first method's result must box to an Integer or the
     * cast throws and the second method is tried.
     */
    public static int readInt(final Method getter, final Method stringGetter, final Object target, final String key) {
        boolean read = false;
        int value = 0;
        try {
            // A null result makes the unboxing cast throw, which also triggers the fallback.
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
    public static long readLong(final Method getter, final Method stringGetter, final Object target, final String key) {
        boolean read = false;
        long value = 0L;
        try {
            // Needs a boxed Long; an Integer result throws on the cast and falls back to parsing
            // the string.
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
        if (!read) {
            try {
                // Reached for any non-Float, so a Double or Long lands here, fails the cast and
                // yields 0.
                value = (float) (int) number;
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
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

    public static class SpeedStats {
        public int dlConnect;
        public int[] dlConnectArr;
        public int[] dlCompleteArr;
        public int dlComplete;
        public int[] dlValidateArr;
        public int dlValidate;
        public int dlByte;
        public int[] ulConnectArr;
        public int ulConnect;
        public int[] ulByteArr;
        public float dlElapse;
        public float[] dlElapseArr;
        public float dlMbps;
        public float[] dlMbpsArr;
        public int ulComplete;
        public float[] ulElapseArr;
        public int ulValidate;
        public float[] pingRttArr;
        public float[] pingLossArr;
        public float[] pingJitterArr;
        public int[] pingCountArr;

        /**
         * Per-run slots hold 5 entries and ping and upload byte slots hold 32; callers must keep
         * indexes inside these sizes.
         */
        public SpeedStats() {
            dlConnectArr = new int[5];
            dlCompleteArr = new int[5];
            dlValidateArr = new int[5];
            ulConnectArr = new int[5];
            ulByteArr = new int[32];
            dlElapseArr = new float[5];
            dlMbpsArr = new float[5];
            ulElapseArr = new float[5];
            pingRttArr = new float[32];
            pingLossArr = new float[32];
            pingJitterArr = new float[32];
            pingCountArr = new int[32];
        }
    }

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

    public static class WebStats {
        public int webConnect;
        public int[] webUrl1Bytes;
        public int webComplete;
        public int[] webUrl2Bytes;
        public int webValidate;
        public int[] webUrl3Bytes;
        public int webByte;
        public long webTime;
        public float webMbps;
        public float webUrl1Elapse;
        public float webUrl2Elapse;
        public float webUrl3Elapse;
        public int webUrlCount;
        public int webStatus;
        public int[] webUrl4Bytes;
        public float[] webUrl5Bytes;
        public float[] webUrl6Bytes;
        public float[] webUrl7Bytes;
        public int[] webUrl8Bytes;
        public int[] webUrl9Bytes;
        public int webUnit;
        public int[] webUrlTimes;
        public float[] webUrlSpeeds;
        public float[] webUrlRates;
        public float[] webUrlLoads;
        public int[] webUrlCodes;
        public int[] webUrlFlags;

        /**
         * URL byte arrays hold 5 entries and the per-URL timing, speed, code and flag arrays hold
         * 32.
         */
        public WebStats() {
            webUrl1Bytes = new int[5];
            webUrl2Bytes = new int[5];
            webUrl3Bytes = new int[5];
            webUrl4Bytes = new int[5];
            webUrl5Bytes = new float[5];
            webUrl6Bytes = new float[5];
            webUrl7Bytes = new float[5];
            webUrl8Bytes = new int[5];
            webUrl9Bytes = new int[5];
            webUrlTimes = new int[32];
            webUrlSpeeds = new float[32];
            webUrlRates = new float[32];
            webUrlLoads = new float[32];
            webUrlCodes = new int[32];
            webUrlFlags = new int[32];
        }
    }
}
