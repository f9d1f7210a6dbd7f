/*
 * Provides TalkingRepository for Koin: the internal provider yields ApiTalkingRepository and the
 * public one MockTalkingRepository, both ignoring scope and parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiTalkingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.repository.MockTalkingRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TalkingRepositoryProvider :
    Function2<Scope, ParametersHolder, TalkingRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TalkingRepository {
        return ApiTalkingRepository
    }
}

/**
 * Public mock alternative; since it ignores its inputs, it can be bound without any parameters.
 */
object MockTalkingRepositoryProvider : Function2<Scope, ParametersHolder, TalkingRepository> {

    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkingRepository = MockTalkingRepository
}
