// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.api;

import oracle.pgx.config.ClientConfig;

public final class Pgx {

    private Pgx() {
    }

    /**
     * @return an embedded instance when the config has no base URL, else a remote one for that URL
     */
    public static ServerInstance getInstance(ClientConfig config) {
        return new ServerInstance(config);
    }
}
