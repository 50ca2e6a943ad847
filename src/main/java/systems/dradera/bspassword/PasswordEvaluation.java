/*
 * Rates password strength as a whole number, using the size of the character pool the password
 * draws on and its count of distinct characters. It also builds a generation alphabet from four
 * boolean preferences. Creating an instance writes all four preferences as true, so setDictionary
 * on a fresh instance returns the full alphabet until the preferences are changed.
 */
package systems.dradera.bspassword;

public class PasswordEvaluation {

    public PasswordEvaluation() {
        setDefaultDictionary();
    }

    /**
     * Raises N to the power L as a double and passes that to SecurityUtils.log2; a large pool and
     * length can exceed the double range and become infinity before that call.
     */
    public double calcEntropy(int N, int L) {
        double entropy = 0.0;

        entropy = SecurityUtils.log2(Math.pow(N, L));
        return entropy;
    }

    /**
     * Example: "aA1!!" has 4 distinct characters (a, A, 1, !) and a pool of 26+26+10+1 = 63, so
     * the result is calcEntropy(63, 4) truncated to int.
     */
    public int getPasswordEntropy(String pas) {
        int i = 0;
        int len = 0;

        // count distinct characters
        while (i < pas.length()) {
            // A character counts only at its first occurrence, so repeats add nothing to the
            // length.
            if (i == pas.indexOf(pas.charAt(i))) {
                len = len + 1;
            }
            i++;
        }

        // get pool count
        int pool_count = 0;
        String seenSymbols = "";
        boolean hasLower = false, hasUpper = false, hasNumbers = false, hasSymbols = false;

        for (int j = 0; j < pas.length(); j++) {
            String ch = String.valueOf(pas.charAt(j));
            if ("abcdefghijklmnopqrstuvwxyz".contains(ch)) {
                pool_count = pool_count + (hasLower ? 0 : 26);
                hasLower = true;
            } else if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(ch)) {
                pool_count = pool_count + (hasUpper ? 0 : 26);
                hasUpper = true;
            } else if ("0123456789".contains(ch)) {
                pool_count = pool_count + (hasNumbers ? 0 : 10);
                hasNumbers = true;
            } else if (!seenSymbols.contains(ch)) {
                pool_count += 1;
                seenSymbols = seenSymbols + ch;
            }
        }

        return (int) calcEntropy(pool_count, len);
    }

    public void setDefaultDictionary() {
        Boolean isLower = true;
        Boolean isUpper = true;
        Boolean hasNumbers = true;
        Boolean hasSymbols = true;

        Utils.setBooleanPref("isLower", isLower);
        Utils.setBooleanPref("isUpper", isUpper);
        Utils.setBooleanPref("hasNumbers", hasNumbers);
        Utils.setBooleanPref("hasSymbols", hasSymbols);
    }

    // settings
    public String setDictionary() {
        StringBuilder dictionary = new StringBuilder();

        Boolean isLower = Utils.getBooleanPref("isLower");
        Boolean isUpper = Utils.getBooleanPref("isUpper");
        Boolean hasNumbers = Utils.getBooleanPref("hasNumbers");
        Boolean hasSymbols = Utils.getBooleanPref("hasSymbols");

        // With every preference on, the result has 26+26+10+13 = 75 characters in this fixed
        // order.
        String lowerChars = "abcdefghijklmnopqrstuvwxyz";
        String upperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String digChars = "0123456789";
        String specials = "!@#$%^&*_=+-/";

        if (isLower) {
            dictionary.append(lowerChars);
        }
        if (isUpper) {
            dictionary.append(upperChars);
        }
        if (hasNumbers) {
            dictionary.append(digChars);
        }
        if (hasSymbols) {
            dictionary.append(specials);
        }

        dictionary.length();
        return dictionary.toString();
    }
}
