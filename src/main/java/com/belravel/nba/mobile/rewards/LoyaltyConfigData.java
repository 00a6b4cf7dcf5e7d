/*
 * A serializable holder for a single loyalty description text.
 */
package com.belravel.nba.mobile.rewards;

import java.io.Serializable;

public class LoyaltyConfigData implements Serializable {

    public String description;
}
