package systems.dradera.bspassword.utils;

import java.util.Arrays;
import java.util.List;

import systems.dradera.bspassword.models.CardModel;

/**
 * Tells a card's type from its number. The type names are those of the card images the app
 * saves (amex, diners, jcb, master, visa, discover); a number that fits none gives "none".
 */
public class CardUtils {

    private static final List<CardModel> CARD_TYPES = Arrays.asList(
            new CardModel("visa", "^4[0-9]{12}(?:[0-9]{3})?$"),
            new CardModel("master",
                    "^(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}$"),
            new CardModel("amex", "^3[47][0-9]{13}$"),
            new CardModel("diners", "^3(?:0[0-5]|[68][0-9])[0-9]{11}$"),
            new CardModel("discover", "^6(?:011|5[0-9]{2})[0-9]{12}$"),
            new CardModel("jcb", "^(?:2131|1800|35[0-9]{3})[0-9]{11}$"));

    /**
     * Spaces and dashes between the digits are ignored, so "4111 1111 1111 1111" is a visa.
     */
    public static String getCardType(String cardNumber) {
        String digits = cardNumber.replaceAll("[\\s-]", "");
        for (CardModel card : CARD_TYPES) {
            if (digits.matches(card.getmCardPattern())) {
                return card.getmCardType();
            }
        }
        return "none";
    }
}
