/*
 * Offers two interchangeable IncomingRepository definitions for Koin: the internal one returns
 * ApiIncomingRepository and the public one MockIncomingRepository, and neither uses the scope or
 * parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiIncomingRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.MockIncomingRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IncomingRepositoryProvider :
    Function2<Scope, ParametersHolder, IncomingRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): IncomingRepository {
        return ApiIncomingRepository
    }
}

/**
 * Swap this in for IncomingRepositoryProvider to run without the API-backed repository.
 */
object MockIncomingRepositoryProvider : Function2<Scope, ParametersHolder, IncomingRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): IncomingRepository = MockIncomingRepository
}
