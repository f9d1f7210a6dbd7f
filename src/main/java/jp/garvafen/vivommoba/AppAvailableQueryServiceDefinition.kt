/*
 * Builds the AppAvailableQueryService for Koin by handing the version and reject repositories,
 * resolved from the calling scope, to AppAvailableQueryServiceImpl; the definition parameters are
 * ignored.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.AppAvailableQueryServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implementing Function2<Scope, ParametersHolder, T> matches Koin's definition lambda shape, so a
 * module can call it as AppAvailableQueryServiceDefinition(this, it) inside single or factory.
 */
internal object AppAvailableQueryServiceDefinition : Function2<Scope, ParametersHolder, AppAvailableQueryService> {
    override fun invoke(scope: Scope, parameter: ParametersHolder): AppAvailableQueryService {
        // Argument order is version repository, then reject repository; both must be declared in
        // the same Koin context or scope.get throws.
        return AppAvailableQueryServiceImpl(
                scope.get<AppVersionRepository>(),
                scope.get<AppRejectRepository>()
        )

    }
}
