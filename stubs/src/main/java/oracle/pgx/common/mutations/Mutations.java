// Stand-in for the engine's client library, which can't be had here (see the README).
// The shell imports oracle.pgx.common.mutations.* at start, which fails for a package with no type in it.
package oracle.pgx.common.mutations;

public final class Mutations {

    private Mutations() {
    }
}
