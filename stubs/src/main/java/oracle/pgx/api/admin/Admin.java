// Stand-in for the engine's client library, which can't be had here (see the README).
// The shell imports oracle.pgx.api.admin.* at start, which fails for a package with no type in it.
package oracle.pgx.api.admin;

public final class Admin {

    private Admin() {
    }
}
