/*
 * Supplies the AppVersionRepository binding for Koin by returning the same ApiAppVersionRepository
 * reference on every call, ignoring both the scope and the parameters.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.ApiAppVersionRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppVersionRepositoryDefinition : Function2<Scope, ParametersHolder, AppVersionRepository> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): AppVersionRepository {
        return ApiAppVersionRepository
    }

}
