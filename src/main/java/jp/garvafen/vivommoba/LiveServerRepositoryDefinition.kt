/*
 * Supplies the LiveServerRepository binding for Koin by returning the same ApiLiveServerRepository
 * reference on every call, ignoring both the scope and the parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiLiveServerRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LiveServerRepositoryDefinition : Function2<Scope, ParametersHolder, LiveServerRepository> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): LiveServerRepository {
        return ApiLiveServerRepository
    }

}
