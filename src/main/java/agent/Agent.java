package agent;

/**
 * The agent that a StatsTask is built for; StatsTask takes it and keeps nothing of it.
 */
public class Agent {
}
