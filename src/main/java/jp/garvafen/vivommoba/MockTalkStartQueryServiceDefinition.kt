/*
 * Builds the talk-start query service for Koin from repositories in the calling scope. The
 * ParametersHolder is never read, so any parameters a caller passes have no effect on the service
 * that is returned.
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

/**
 * Builds a new TalkStartQueryServiceImpl on every call. Its five repositories are looked up by
 * type alone, with no qualifier.
 */
object MockTalkStartQueryServiceDefinition : Function2<Scope, ParametersHolder, TalkStartQueryService> {
    /**
     * The arguments are passed by position, so their order must match TalkStartQueryServiceImpl's
     * constructor: account, talk reservation, talk server, incoming, then user repository. If any
     * one has no definition, the lookup fails before the service is built.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): TalkStartQueryService =
        TalkStartQueryServiceImpl(
                scope.get(AccountRepository::class, null, null),
                scope.get(TalkReservationRepository::class, null, null),
                scope.get(TalkServerRepository::class, null, null),
                scope.get(IncomingRepository::class, null, null),
                scope.get(UserRepository::class, null, null)
        )
}
