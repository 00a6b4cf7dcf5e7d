/*
 * Registers the ticketing, activity and AR feature resolvers plus the Lanretra integration
 * resolver on the shared YCUrlResolver, so URLs the app handles can be routed to them.
 */
package com.belravel.nba.mobile.application;

import android.app.Activity;

import com.lanretra.belravel.LanreTraResolver;
import com.belravel.integrations.ticketmaster.resolver.TMIgniteGateResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketMasterTicketsUrlResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterPreRetailResolver;
import com.belravel.integrations.ticketmaster.resolver.TicketmasterRetailResolver;
import com.belravel.nba.mobile.resolvers.ChargersUnityARResolver;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SelroDorActivityResolver;

public class IntegrationInitializer {
    public void init(Activity baseCmpActivity) {
        // Each call goes through YCUrlResolver.get(), the instance that
        // NBAMobileApplication.onCreate sets up with YCUrlResolver.init, so this method is meant
        // to run after application startup.
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketMasterTicketsUrlResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TMIgniteGateResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterRetailResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new TicketmasterPreRetailResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new SelroDorActivityResolver());
        YCUrlResolver.get().addOrOverrideFeatureResolver(new ChargersUnityARResolver());

        // Lanretra is added as an integration resolver rather than a feature resolver; the SDK
        // itself is initialized in ChargersApplication.onCreate.
        YCUrlResolver.get().addIntegrationResolver(new LanreTraResolver());
    }
}
