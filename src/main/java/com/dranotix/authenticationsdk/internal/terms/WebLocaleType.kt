/*
 * Resolves a locale string to a country for choosing a terms page. fromWebLocal compares the whole
 * string, ignoring case, against a fixed list of language-region tags. Anything else becomes NONE,
 * including a bare language such as "en" or a tag written with an underscore.
 */
package com.dranotix.authenticationsdk.internal.terms

internal enum class WebLocaleType {
    US,
    CA,
    AU,
    NZ,
    UK,
    IE,
    MX,
    AT,
    PL,
    NO,
    FI,
    BE,
    CZ,
    SE,
    ZA,
    ES,
    DE,
    AE,
    NL,
    CH,
    DK,
    FR,
    /**
     * NONE is the fallback for unmatched tags, and TermsAndConditionsWebParams turns it into a
     * null result.
     */
    NONE;

    companion object {
        /**
         * Matching is exact apart from letter case, so "EN-gb" gives UK but "en_GB" gives NONE. No
         * tag is listed twice, so the order of the checks does not affect the result.
         */
        fun fromWebLocal(locale: String): WebLocaleType {
            return when {
                locale.equals("en-US", true) -> US
                locale.equals("en-AU", true) -> AU
                locale.equals("en-NZ", true) -> NZ
                locale.equals("en-GB", true) -> UK
                locale.equals("en-IE", true) -> IE
                locale.equals("es-MX", true) -> MX
                // fr-CA maps to FR rather than CA; only en-ca yields CA.
                locale.equals("fr-CA", true) -> FR
                locale.equals("en-ca", true) -> CA
                locale.equals("de-at", true) -> AT
                locale.equals("pl-pl", true) -> PL
                locale.equals("no-no", true) -> NO
                locale.equals("fi-fi", true) -> FI
                locale.equals("nl-be", true) -> BE
                locale.equals("cs-cz", true) -> CZ
                locale.equals("sv-se", true) -> SE
                locale.equals("en-za", true) -> ZA
                locale.equals("es-es", true) -> ES
                locale.equals("de-de", true) -> DE
                locale.equals("en-ae", true) -> AE
                locale.equals("nl-nl", true) -> NL
                locale.equals("de-ch", true) -> CH
                locale.equals("da-dk", true) -> DK
                else -> NONE
            }
        }
    }
}
