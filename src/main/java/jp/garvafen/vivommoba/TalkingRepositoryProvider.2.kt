package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.MockTalkingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TalkingRepositoryProvider : Function2<Scope, ParametersHolder, TalkingRepository> {

    /**
     * Ignores both arguments and always returns the single MockTalkingRepository object.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkingRepository = MockTalkingRepository
}
