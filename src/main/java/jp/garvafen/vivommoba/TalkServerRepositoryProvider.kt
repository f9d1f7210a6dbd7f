package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiTalkServerRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TalkServerRepositoryProvider :
    Function2<Scope, ParametersHolder, TalkServerRepository> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): TalkServerRepository {
        // Ignores the parameters and always hands back the single ApiTalkServerRepository object.
        return ApiTalkServerRepository
    }
}
