/*
 * Builds an AppAvailableQueryService for Koin. Each call makes a new AppAvailableQueryServiceImpl
 * from the version and reject repositories in the given scope, and the caller's parameters are
 * ignored.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.AppAvailableQueryServiceImpl

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockAppAvailableQueryServiceDefinition : Function2<Scope, ParametersHolder, AppAvailableQueryService> {
    /**
     * Both repositories are looked up by type with no qualifier, so resolution fails if either one
     * has no definition.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): AppAvailableQueryService =
        AppAvailableQueryServiceImpl(
                scope.get(AppVersionRepository::class, null, null),
                scope.get(AppRejectRepository::class, null, null)
        )
}
