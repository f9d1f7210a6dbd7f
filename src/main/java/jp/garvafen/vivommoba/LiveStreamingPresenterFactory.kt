/*
 * Creates a LiveStreamingPresenter: the view and navigator come positionally from the injection
 * parameters, and the AccountRepository, LiveRepository and AppAvailableQueryService are resolved
 * from the Koin scope when the presenter is requested.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.presenter.LiveStreamingPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LiveStreamingPresenterFactory :
    Function2<Scope, ParametersHolder, LiveStreamingContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): LiveStreamingContract.Presenter {
        // The View must be argument 0 and the Navigator argument 1; fewer than two arguments or
        // the wrong order throws.
        val view = parameters.elementAt<LiveStreamingContract.View>(0, LiveStreamingContract.View::class)
        val navigator = parameters.elementAt<LiveStreamingContract.Navigator>(1, LiveStreamingContract.Navigator::class)

        // Uses LiveRepository instead of the talking and incoming repositories.
        return LiveStreamingPresenter(
            view,
            navigator,
            scope.get<AccountRepository>(),
            scope.get<LiveRepository>(),
            scope.get<AppAvailableQueryService>()
        )
    }
}
