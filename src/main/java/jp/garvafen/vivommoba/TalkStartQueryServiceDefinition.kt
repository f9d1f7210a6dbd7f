/*
 * Builds the TalkStartQueryService for Koin by resolving five repositories (account, talk
 * reservation, talk server, incoming and user) from the scope and passing them to
 * TalkStartQueryServiceImpl; the parameters are ignored.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import jp.garvafen.vivommoba.repository.UserRepository
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TalkStartQueryServiceDefinition : Function2<Scope, ParametersHolder, TalkStartQueryService> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): TalkStartQueryService {
        // Arguments are positional, so this order must track the TalkStartQueryServiceImpl
        // constructor; each repository must be declared in the same Koin context or scope.get
        // throws.
        return TalkStartQueryServiceImpl(
                scope.get<AccountRepository>(),
                scope.get<TalkReservationRepository>(),
                scope.get<TalkServerRepository>(),
                scope.get<IncomingRepository>(),
                scope.get<UserRepository>()
        )

    }
}
