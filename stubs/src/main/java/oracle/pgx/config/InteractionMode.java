// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.config;

public enum InteractionMode {
    ASYNC_POLLING,
    BLOCKING
}
