/*
 * Builds the Top presenter for Koin from a view and a navigator passed by position, plus the
 * AccountRepository and the talk and live start query services resolved from the scope. Callers
 * must pass parametersOf(view, navigator) in that order.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.presenter.TopPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TopPresenterDefinition : Function2<Scope, ParametersHolder, TopContract.Presenter> {
    override fun invoke(scope: Scope, holder: ParametersHolder): TopContract.Presenter {
        // Reads the first two parameters; with fewer than two, Koin's elementAt throws instead of
        // yielding null.
        val view = holder.elementAt<TopContract.View>(0, TopContract.View::class)
        val navigator = holder.elementAt<TopContract.Navigator>(1, TopContract.Navigator::class)

        return TopPresenter(
                view,
                navigator,
                scope.get<AccountRepository>(),
                scope.get<TalkStartQueryService>(),
                scope.get<LiveStartQueryService>()
        )
    }
}
