package n;

import androidx.core.provider.FontRequest;

import java.util.List;

/**
 * A font to ask a font provider for: the provider's authority and package, the query and the
 * provider's certificates.
 */
public class FontQuery {
    private final FontRequest request;

    public FontQuery(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.request = new FontRequest(providerAuthority, providerPackage, query, certificates);
    }

    FontRequest getRequest() {
        return this.request;
    }
}
