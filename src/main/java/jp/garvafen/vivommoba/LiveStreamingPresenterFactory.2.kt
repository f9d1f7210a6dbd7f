package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.presenter.LiveStreamingPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LiveStreamingPresenterFactory : Function2<Scope, ParametersHolder, LiveStreamingContract.Presenter> {
    /**
     * Parameters are positional: the view must be passed first and the navigator second. The other
     * three dependencies are resolved from this scope, so each must be registered there.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        LiveStreamingPresenter(
            parameterHolder.elementAt(0, LiveStreamingContract.View::class),
            parameterHolder.elementAt(1, LiveStreamingContract.Navigator::class),
            scope.get<AccountRepository>(),
            scope.get<LiveRepository>(),
            scope.get<AppAvailableQueryService>()
        )
}
