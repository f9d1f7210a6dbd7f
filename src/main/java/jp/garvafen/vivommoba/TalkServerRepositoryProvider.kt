/*
 * Maps the TalkServerRepository type to a concrete object for Koin: ApiTalkServerRepository
 * through the internal provider and MockTalkServerRepository through the public one, and neither
 * provider reads its arguments.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiTalkServerRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import jp.garvafen.vivommoba.repository.MockTalkServerRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TalkServerRepositoryProvider :
    Function2<Scope, ParametersHolder, TalkServerRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TalkServerRepository {
        return ApiTalkServerRepository
    }
}

/**
 * Same signature as the API provider, so either can back the TalkServerRepository definition.
 */
object MockTalkServerRepositoryProvider : Function2<Scope, ParametersHolder, TalkServerRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkServerRepository = MockTalkServerRepository
}
