/*
 * Supplies the MockAppVersionRepository object for AppVersionRepository and ignores both scope and
 * parameters, so every resolution yields that one instance.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.repository.MockAppVersionRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockAppVersionRepositoryDefinition : (Scope, ParametersHolder) -> AppVersionRepository {

    // モックの設定
    override fun invoke(scope: Scope, parameters: ParametersHolder) = MockAppVersionRepository

}
