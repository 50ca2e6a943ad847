/*
 * Declares an empty public class with no members.
 */
package systems.dradera.bspassword;

public class SecurityConstants {
}
