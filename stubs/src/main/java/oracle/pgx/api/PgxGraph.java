// Stand-in for the engine's client library, which can't be had here (see the README).
// The shell imports the nested types by name; nothing in it uses their constants, so they have none.
package oracle.pgx.api;

public final class PgxGraph {

    private PgxGraph() {
    }

    public enum SortOrder {}

    public enum Degree {}

    public enum Mode {}

    public enum SelfEdges {}

    public enum MultiEdges {}

    public enum TrivialVertices {}
}
