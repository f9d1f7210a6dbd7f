/*
 * Supplies the AppRejectRepository binding for Koin by returning the same ApiAppRejectRepository
 * reference on every call, ignoring both the scope and the parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiAppRejectRepository
import jp.garvafen.vivommoba.repository.AppRejectRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppRejectRepositoryDefinition : Function2<Scope, ParametersHolder, AppRejectRepository> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): AppRejectRepository {
        return ApiAppRejectRepository
    }

}
