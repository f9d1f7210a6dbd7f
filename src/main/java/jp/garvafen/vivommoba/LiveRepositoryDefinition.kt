/*
 * Supplies the LiveRepository binding for Koin by returning the same ApiLiveRepository reference
 * each call, ignoring the scope and parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiLiveRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LiveRepositoryDefinition : Function2<Scope, ParametersHolder, LiveRepository> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): LiveRepository {
        return ApiLiveRepository
    }

}
