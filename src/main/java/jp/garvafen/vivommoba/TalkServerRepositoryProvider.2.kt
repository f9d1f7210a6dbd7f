package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.MockTalkServerRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TalkServerRepositoryProvider : Function2<Scope, ParametersHolder, TalkServerRepository> {

    /**
     * Ignores scope and parameters; every call yields the same MockTalkServerRepository object.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder): TalkServerRepository = MockTalkServerRepository
}
