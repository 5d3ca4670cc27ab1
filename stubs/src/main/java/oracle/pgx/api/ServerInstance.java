// Stand-in for the engine's client library, which can't be had here (see the README).
// The engine is not rebuilt: an instance keeps what it is given, and opens no connection.
package oracle.pgx.api;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfig;

public final class ServerInstance {

    private final ClientConfig config;
    private boolean engineRunning;
    private String engineConfig;
    final List<PgxSession> sessions = new ArrayList<>();

    ServerInstance(ClientConfig config) {
        this.config = config;
    }

    public boolean isEmbeddedInstance() {
        return config.get(ClientConfig.Field.BASE_URL) == null;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public void startEngine() {
        engineRunning = true;
    }

    /**
     * Starts the engine with the config read from the given stream.
     */
    public void startEngine(InputStream config) throws IOException {
        engineConfig = new String(config.readAllBytes(), StandardCharsets.UTF_8);
        startEngine();
    }

    public VersionInfo getVersion() {
        String version = Versions.getVersionOf(ServerInstance.class);
        return new VersionInfo(version, version, "none", "stand-in");
    }

    /**
     * A null timeout stands for the server's default.
     */
    public PgxSession createSession(String name, Long idleTimeout, Long taskTimeout, TimeUnit unit) {
        PgxSession session = new PgxSession(this, name, idleTimeout, taskTimeout, unit);
        sessions.add(session);
        return session;
    }

    @Override
    public String toString() {
        String where = isEmbeddedInstance() ? "embedded" : "remote " + config.get(ClientConfig.Field.BASE_URL);
        return "ServerInstance[" + where + ", engine running: " + engineRunning + ", open sessions: " + sessions.size()
                + ", client config: " + config
                + (engineConfig == null ? "" : ", engine config: " + engineConfig.strip()) + "]";
    }
}
