/*
 * Builds a random non-negative integer below 2^130 with SecureRandom and returns it as decimal
 * digits.
 */
package co.solvalor.yelinformatica.utilities;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class SessionIdentifierGenerator {
    public static String nextSessionId()  {
        SecureRandom random = new SecureRandom();
        return new BigInteger(130, random).toString(10);
    }
}
