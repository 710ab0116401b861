/*
 * The symbol and separators are static, so every setter changes all later format calls across the
 * app. They must be set before the first price is shown.
 */
package personal.narudore.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats prices as the currency symbol followed by the digits in groups of three, for example
 * "Rp 1.500.000". The symbol and separators are set once at start from the app's resources.
 */
public final class PriceFormatter {
    private static String currencySymbol = "";
    /**
     * Locale.ROOT gives fixed default separators until the setters replace them.
     */
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);

    public static void setCurrencySymbol(String symbol) {
        currencySymbol = symbol;
    }

    public static void setGroupingSeparator(char separator) {
        symbols.setGroupingSeparator(separator);
    }

    public static void setDecimalSeparator(char separator) {
        symbols.setDecimalSeparator(separator);
    }

    public static String format(long price) {
        // A new DecimalFormat is built per call from the shared symbols. "#,##0" groups by three
        // with no decimals, so 2500 with '.' grouping and symbol "Rp" gives "Rp 2.500".
        return currencySymbol + " " + new DecimalFormat("#,##0", symbols).format(price);
    }
}
