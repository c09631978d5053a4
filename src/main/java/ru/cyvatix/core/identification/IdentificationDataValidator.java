/*
 * Checks IdentificationData by throwing a RuntimeException with a setup message. The token must
 * always be non-null and non-empty. The referrer is checked only when CoreDefined.isSDK returns
 * true for the CyvatixSDK context.
 */
package ru.cyvatix.core.identification;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.utils.CoreDefined;

public class IdentificationDataValidator {

    /**
     * A null argument throws NullPointerException here. The token is checked first, so when both
     * values are missing the error names the token.
     */
    public void validate(IdentificationData identificationData) {
        validateToken(identificationData.getApiToken());
        if (CoreDefined.isSDK(CyvatixSDK.getInstance().getContext())) {
            validateReferrer(identificationData.getReferrer());
        }
    }

    private void validateToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new RuntimeException("Cyvatix sdk error: token is null or empty. You should pass your cyvatix token in IdentificationData. Check manual for more information.");
        }
    }

    private void validateReferrer(String referrer) {
        if (referrer == null || referrer.isEmpty()) {
            throw new RuntimeException("Cyvatix sdk error: marker is null or empty. You should pass your cyvatix marker in IdentificationData. Check manual for more information.");
        }
    }

}
