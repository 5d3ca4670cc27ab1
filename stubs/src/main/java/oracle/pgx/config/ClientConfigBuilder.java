// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.config;

import java.util.EnumMap;
import java.util.Map;

import oracle.pgx.config.ClientConfig.Field;

public final class ClientConfigBuilder {

    private final Map<Field, Object> values = new EnumMap<>(Field.class);

    private ClientConfigBuilder() {
    }

    /**
     * @param baseUrl the server to connect to, or null for an embedded engine
     */
    public static ClientConfigBuilder forBaseUrl(String baseUrl) {
        return new ClientConfigBuilder().set(Field.BASE_URL, baseUrl);
    }

    public ClientConfigBuilder setUsername(String username) {
        return set(Field.USERNAME, username);
    }

    public ClientConfigBuilder setPassword(String password) {
        return set(Field.PASSWORD, password);
    }

    public ClientConfigBuilder setPrefetchSize(int prefetchSize) {
        return set(Field.PREFETCH_SIZE, prefetchSize);
    }

    public ClientConfigBuilder setUploadBatchSize(int uploadBatchSize) {
        return set(Field.UPLOAD_BATCH_SIZE, uploadBatchSize);
    }

    public ClientConfigBuilder setRemoteFutureTimeout(int millis) {
        return set(Field.REMOTE_FUTURE_TIMEOUT, millis);
    }

    public ClientConfigBuilder setRemoteFuturePendingRetryInterval(int millis) {
        return set(Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL, millis);
    }

    public ClientConfigBuilder setMaxClientHttpConnections(int connections) {
        return set(Field.MAX_CLIENT_HTTP_CONNECTIONS, connections);
    }

    public ClientConfigBuilder setEnableCctrace(boolean enableCctrace) {
        return set(Field.ENABLE_CCTRACE, enableCctrace);
    }

    public ClientConfigBuilder setClientServerInteractionMode(InteractionMode mode) {
        return set(Field.CLIENT_SERVER_INTERACTION_MODE, mode);
    }

    public ClientConfig build() {
        return new ClientConfig(values);
    }

    private ClientConfigBuilder set(Field field, Object value) {
        values.put(field, value);
        return this;
    }
}
