/*
 * Defines how Koin obtains a LiveReservationRepository: the internal provider hands back
 * ApiLiveReservationRepository and the public mock provider hands back
 * MockLiveReservationRepository, each ignoring scope and parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiLiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.MockLiveReservationRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Being internal, this default is visible only within its module, whereas the mock below is
 * public.
 */
internal object LiveReservationRepositoryProvider :
    Function2<Scope, ParametersHolder, LiveReservationRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): LiveReservationRepository {
        return ApiLiveReservationRepository
    }
}

object MockLiveReservationRepositoryProvider : Function2<Scope, ParametersHolder, LiveReservationRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): LiveReservationRepository = MockLiveReservationRepository
}
