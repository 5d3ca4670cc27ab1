// Stand-in for the engine's client library, which can't be had here (see the README).
package oracle.pgx.common;

public final class VersionInfo {

    private final String releaseVersion;
    private final String apiVersion;
    private final String pgqlVersion;
    private final String serverType;

    public VersionInfo(String releaseVersion, String apiVersion, String pgqlVersion, String serverType) {
        this.releaseVersion = releaseVersion;
        this.apiVersion = apiVersion;
        this.pgqlVersion = pgqlVersion;
        this.serverType = serverType;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getPgqlVersion() {
        return pgqlVersion;
    }

    public String getServerType() {
        return serverType;
    }
}
