/*
 * A Koin definition that assembles a new LiveStartQueryServiceImpl on each call from the account,
 * live reservation and live server repositories found in the scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.LiveStartQueryServiceImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockLiveStartQueryServiceDefinition : Function2<Scope, ParametersHolder, LiveStartQueryService> {
    /**
     * Parameters are not read. Because LiveServerRepository is resolved from the scope, whichever
     * binding the module registers for it, such as MockLiveServerRepositoryDefinition, feeds this
     * service.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): LiveStartQueryService =
        LiveStartQueryServiceImpl(
                scope.get(AccountRepository::class, null, null),
                scope.get(LiveReservationRepository::class, null, null),
                scope.get(LiveServerRepository::class, null, null)
        )
}
