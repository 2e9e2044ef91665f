package com.lansatra.simbox.util

import java.util.Currency
import java.util.Locale

object CurrencyUtil {

    /**
     * The symbol of an ISO 4217 code in the current locale, e.g. "CNY" gives "¥" in China; an
     * unknown code is shown as it is.
     */
    @JvmStatic
    fun getSymbol(currencyType: String?): String {
        // Currency.getInstance throws on a null or an unknown code. Both cases land here, with
        // null shown as "".
        return try {
            Currency.getInstance(currencyType).getSymbol(Locale.getDefault())
        } catch (e: Exception) {
            currencyType ?: ""
        }
    }
}
