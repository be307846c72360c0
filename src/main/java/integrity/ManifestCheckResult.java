/*
 * Holds only the code passed to the constructor; index and name are accepted and discarded, and
 * getCode returns the code unchanged.
 */
package integrity;

/**
 * The outcome of a manifest check: the code that ManifestVerifier's comments describe.
 */
public class ManifestCheckResult {
    private final int code;

    public ManifestCheckResult(int index, int code, String name) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
