/*
 * Fetches member details for a SportXR session. It reads the stored SportXR access token from
 * AuthRepository, sends it as a request header, and hands the call to UserDetailsRepository,
 * returning that Either result unchanged. The token lookup has to come first, because no request
 * is made without a token.
 */
package com.dranotix.authenticationsdk.internal.sportxr.domain

import com.dranotix.authenticationsdk.AuthSource
import com.dranotix.authenticationsdk.Either
import com.dranotix.authenticationsdk.Error
import com.dranotix.authenticationsdk.TMMemberInfo
import com.dranotix.authenticationsdk.internal.di.Qualifiers
import com.dranotix.authenticationsdk.internal.login.data.AuthRepository
import com.dranotix.authenticationsdk.internal.userDetails.data.UserDetailsRepository
import com.dranotix.authenticationsdk.internal.userDetails.domain.UserDetailsFetcher
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class SportXRUserDetailsFetcher @Inject constructor(
    private val userDetailsRepository: UserDetailsRepository,
    private val authRepository: AuthRepository,
    @Qualifiers.ApiKey private val apiKey: String
) : UserDetailsFetcher {

    /**
     * Runs on the IO dispatcher, so the token read and the details request both stay off the
     * caller's thread.
     */
    override suspend fun fetch(memberId: String): Either<Error, TMMemberInfo?> = withContext(Dispatchers.IO) {
        val sportXRToken = authRepository.getAuthData(apiKey, AuthSource.SPORTXR, AuthRepository.AuthType.ACCESS_TOKEN)
        // A missing token ends the fetch early with a default Error and sends no request.
        if (sportXRToken == null) {
            Timber.i("Token null")
            return@withContext Either.Error(Error())
        }

        val headers: MutableMap<String, String> =
            mutableMapOf(
                "access-token-sportxr" to sportXRToken
            )

        // The source tag is passed as the literal "SPORTXR", and the three trailing arguments are
        // left null.
        return@withContext userDetailsRepository.fetchDetails(
            headers,
            "SPORTXR",
            null,
            null,
            null
        )
    }
}
