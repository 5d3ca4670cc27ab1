// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.api;

public final class Analyst {

    private final PgxSession session;

    Analyst(PgxSession session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "Analyst[" + session + "]";
    }
}
