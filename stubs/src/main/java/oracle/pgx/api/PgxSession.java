// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.util.AuthCertUtils;

public final class PgxSession {

    private final ServerInstance instance;
    private final String name;
    private final Long idleTimeout;
    private final Long taskTimeout;
    private final TimeUnit unit;
    private final List<String> keystores = new ArrayList<>();

    PgxSession(ServerInstance instance, String name, Long idleTimeout, Long taskTimeout, TimeUnit unit) {
        this.instance = instance;
        this.name = name;
        this.idleTimeout = idleTimeout;
        this.taskTimeout = taskTimeout;
        this.unit = unit;
    }

    /**
     * Opens the keystore with the given password and registers it with this session.
     *
     * @throws ExecutionException when the keystore can't be opened with that password
     */
    public void registerKeystore(String path, char[] password) throws ExecutionException {
        try {
            AuthCertUtils.openJksKeystore(path, password);
        } catch (Exception e) {
            throw new ExecutionException("cannot register keystore " + path, e);
        }
        keystores.add(path);
    }

    /**
     * Releases this session on its instance.
     */
    public void close() {
        instance.sessions.remove(this);
    }

    public Analyst createAnalyst() {
        return new Analyst(this);
    }

    @Override
    public String toString() {
        return "PgxSession[" + name + ", idle timeout: " + timeout(idleTimeout) + ", task timeout: "
                + timeout(taskTimeout) + ", keystores: " + keystores + "]";
    }

    private String timeout(Long value) {
        return value == null ? "server default" : value + " " + unit.name().toLowerCase();
    }
}
