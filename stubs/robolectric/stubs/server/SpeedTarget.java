/*
 * Stand-in for the speed test's target server (part of StandInServer): the port it announces.
 */
package stubs.server;

public final class SpeedTarget {
    public static final int PORT = 5001;
}
