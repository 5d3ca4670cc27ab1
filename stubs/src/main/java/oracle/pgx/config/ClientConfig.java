// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.config;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client's settings, built by ClientConfigBuilder. A field that is not set has its default.
 */
public final class ClientConfig {

    public enum Field {
        BASE_URL(null),
        USERNAME(null),
        PASSWORD(null),
        TRUSTSTORE(null),
        KEYSTORE(null),
        PREFETCH_SIZE(1000),
        UPLOAD_BATCH_SIZE(1000),
        REMOTE_FUTURE_TIMEOUT(60000),
        REMOTE_FUTURE_PENDING_RETRY_INTERVAL(500),
        MAX_CLIENT_HTTP_CONNECTIONS(4),
        ENABLE_CCTRACE(false),
        CLIENT_SERVER_INTERACTION_MODE(InteractionMode.ASYNC_POLLING);

        private final Object defaultVal;

        Field(Object defaultVal) {
            this.defaultVal = defaultVal;
        }

        public Object getDefaultVal() {
            return defaultVal;
        }

        /**
         * @return the name in lower case, as the shell's options and config files spell it
         */
        public String toKey() {
            return name().toLowerCase();
        }
    }

    private final Map<Field, Object> values;

    ClientConfig(Map<Field, Object> values) {
        this.values = new EnumMap<>(values);
    }

    public Object get(Field field) {
        return values.containsKey(field) ? values.get(field) : field.getDefaultVal();
    }

    /**
     * Shows every field that has a value, the password masked.
     */
    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        for (Field field : Field.values()) {
            Object value = get(field);
            if (value != null) {
                shown.put(field.toKey(), field == Field.PASSWORD ? "****" : value);
            }
        }
        return shown.toString();
    }
}
