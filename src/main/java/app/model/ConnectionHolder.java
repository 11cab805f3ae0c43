package app.model;

import y4.Config;

public class ConnectionHolder {
    protected final Session session;
    protected final Config config;

    public ConnectionHolder(Session session, Config config) {
        this.session = session;
        this.config = config;
    }

    public final Session getSession() {
        return this.session;
    }

    public final Config getConfig() {
        return this.config;
    }

}
