/*
 * Maps a locale string to the terms-and-conditions page for that market.
 * WebLocaleType.fromWebLocal picks the country. For countries with more than one language,
 * LanguageType.fromLanguageCode then picks the page language, and any other language falls back to
 * an English page. The result is a Params holding the URL, plus a LANGUAGE header for Mexico only.
 * A locale that resolves to NONE yields null, so callers must handle a missing page.
 */
package com.dranotix.authenticationsdk.internal.terms

internal class TermsAndConditionsWebParams {
    /**
     * url is the page to load. When header is non-null, it holds extra request headers; every
     * branch except Mexico leaves it null.
     */
    data class Params(
        val url : String,
        val header: Map<String, String>? = null
    )

    /**
     * The operator form lets an instance be called like a function, e.g. termsParams("de-de"). The
     * same full apigeeLocale string feeds both the country lookup and every language lookup.
     */
    operator fun invoke(apigeeLocale: String): Params? {
        /**
         * Every WebLocaleType except NONE has its own arm, so the trailing else returns null only
         * for NONE.
         */
        return (when (WebLocaleType.fromWebLocal(apigeeLocale))
        {
            WebLocaleType.US -> Params("https://www.events-us.example/h/terms.html")
            WebLocaleType.CA -> Params("https://www.events-ca.example/h/terms.html?lang=en-ca")
            WebLocaleType.AU -> Params("https://www.events-au.example/h/terms.html")
            WebLocaleType.NZ -> Params("https://www.events-nz.example/h/terms.html")
            WebLocaleType.UK -> Params("https://www.events-uk.example/legal")
            WebLocaleType.IE -> Params("https://www.events-ie.example/legal")
            // Mexico is the only branch that sets a LANGUAGE header, and the header always matches
            // the chosen page. Spanish gives es-mx in both the query and the header. Any other
            // language gives the URL without a query, with header en-mx.
            WebLocaleType.MX -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.SPANISH->Params("https://www.events-mx.example/h/terms.html?language=es-mx", hashMapOf("LANGUAGE" to "es-mx"))
                    else ->
                        Params("https://www.events-mx.example/h/terms.html", hashMapOf("LANGUAGE" to "en-mx"))
                }
            }
            // This is the pattern for the single-language countries that follow. If
            // fromLanguageCode returns the country's own language, the URL requests that language;
            // otherwise it requests the same page with language=en-us. Example: for "de-at", a
            // GERMAN result gives language=de-at, and any other result gives language=en-us.
            WebLocaleType.AT -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.GERMAN->Params("https://www.events-at.example/help/terms.html?language=de-at")
                    else ->
                        Params("https://www.events-at.example/help/terms.html?language=en-us")
                }
            }
            WebLocaleType.PL -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.POLISH->
                        Params("https://www.events-pl.example/help/terms.html?language=pl-pl")
                    else ->
                        Params("https://www.events-pl.example/help/terms.html?language=en-us")
                }
            }
            WebLocaleType.NO -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    // Both Norwegian variants share a percent-encoded path segment. The language
                    // appears twice, in the file name and in the query, so the two must be kept in
                    // step.
                    LanguageType.NORWEGIAN->
                        Params("https://www.events-no.example/help/footerny/vilk%C3%A5rforbruk/termsofuse.no-no.html?language=no-no")
                    else ->
                        Params("https://www.events-no.example/help/footerny/vilk%C3%A5rforbruk/termsofuse.en-us.html?language=en-us")
                }
            }
            // Finland accepts two local languages. Finnish and Swedish each get their own query
            // value before the en-us fallback.
            WebLocaleType.FI -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.FINNISH->
                        Params("https://www.events-fi.example/help/Customerpolicy/?language=fi-fi")
                    LanguageType.SWEDISH->
                        Params("https://www.events-fi.example/help/Customerpolicy/?language=sv-se")
                    else ->
                        Params("https://www.events-fi.example/help/Customerpolicy/?language=en-us")
                }
            }
            // Belgium checks Dutch first, then French, before falling back to en-us.
            WebLocaleType.BE -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.DUTCH->
                        Params("https://www.events-be.example/help/terms.html?language=nl-be")
                    LanguageType.FRENCH->
                        Params("https://www.events-be.example/help/terms.html?language=fr-be")
                    else ->
                        Params("https://www.events-be.example/help/terms.html?language=en-us")
                }
            }
            WebLocaleType.CZ -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.CZECH->
                        Params("https://www.events-cz.example/help/terms.html?language=cs-cz")
                    else ->
                        Params("https://www.events-cz.example/help/terms.html?language=en-us")
                }
            }
            // Sweden points to a privacy-policy page. The language is chosen by the sv or en path
            // segment rather than by a query parameter.
            WebLocaleType.SE -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.SWEDISH->
                        Params("https://privacy.events-se.example/sv/privacy-policy")
                    else ->
                        Params("https://privacy.events-se.example/en/privacy-policy")
                }
            }
            // South Africa returns one fixed English URL and does no language check.
            WebLocaleType.ZA -> Params("https://www.events-za.example/help/termsofuse.html?language=en-us")
            WebLocaleType.ES -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.SPANISH->
                        Params("https://www.events-es.example/help/condicionesuso.html?language=es-es")
                    // Catalan is served from a different path than the Spanish and English pages.
                    LanguageType.CATALAN->
                        Params("https://www.events-es.example/feature/condiciones/?language=ca-es")
                    else ->
                        Params("https://www.events-es.example/help/condicionesuso.html?language=en-us")
                }
            }
            WebLocaleType.DE -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.GERMAN->
                        Params("https://www.events-de.example/help/terms.html?language=de-de")
                    else ->
                        Params("https://www.events-de.example/help/terms.html?language=en-us")
                }
            }
            // The Emirates, like South Africa, return one fixed English URL and do no language
            // check.
            WebLocaleType.AE -> Params("https://www.events-ae.example/help/TermsAndConditions/?language=en-us")
            WebLocaleType.NL -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.DUTCH->
                        Params("https://www.events-nl.example/help/termsandconditions.html?language=nl-nl")
                    else ->
                        Params("https://www.events-nl.example/help/termsandconditions.html?language=en-us")
                }

            }
            // Switzerland checks German, French and Italian in that order before the en-us
            // fallback. Italian is requested as it-it, not with a ch region.
            WebLocaleType.CH -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.GERMAN->
                        Params("https://www.events-ch.example/help/terms/?language=de-ch")
                    LanguageType.FRENCH->
                        Params("https://www.events-ch.example/help/terms/?language=fr-ch")
                    LanguageType.ITALIAN->
                        Params("https://www.events-ch.example/help/terms/?language=it-it")
                    else ->
                        Params("https://www.events-ch.example/help/terms/?language=en-us")
                }
            }
            WebLocaleType.DK -> {
                val langType = LanguageType.fromLanguageCode(apigeeLocale)

                when (langType)
                {
                    LanguageType.DANISH->
                        Params("https://www.events-dk.example/help/retningslinjer_for_brug.html?language=da-dk")
                    else ->
                        Params("https://www.events-dk.example/help/retningslinjer_for_brug.html?language=en-us")
                }
            }
            // FR, which fromWebLocal returns for fr-CA, loads the Canadian page with lang=fr-ca.
            // CA itself uses lang=en-ca on the same page.
            WebLocaleType.FR -> Params("https://www.events-ca.example/h/terms.html?lang=fr-ca")
            else -> null
        })
    }
}
