/*
 * Contract for producing a session token and saving it.
 */
package systems.dradera.bspassword;

public interface SessionGenerator {

    String generateToken();

    void saveToken(String token);

}
