/*
 * Builds the LiveStartQueryService for Koin by resolving the account, live reservation and live
 * server repositories from the scope and passing them to LiveStartQueryServiceImpl; the parameters
 * are ignored.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.LiveStartQueryServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LiveStartQueryServiceDefinition : Function2<Scope, ParametersHolder, LiveStartQueryService> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): LiveStartQueryService {
        // Positional order must match the constructor: account, reservation, then server
        // repository; a missing declaration makes scope.get throw.
        return LiveStartQueryServiceImpl(
                scope.get<AccountRepository>(),
                scope.get<LiveReservationRepository>(),
                scope.get<LiveServerRepository>()
        )

    }
}
