/*
 * Builds the Splash presenter for Koin from a view and a navigator passed by position, plus the
 * AccountRepository and AppAvailableQueryService resolved from the scope. Callers must pass
 * parametersOf(view, navigator) in that order.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.presenter.SplashPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SplashPresenterDefinition : Function2<Scope, ParametersHolder, SplashContract.Presenter> {
    override fun invoke(scope: Scope, holder: ParametersHolder): SplashContract.Presenter {
        // Index 0 must hold the view and index 1 the navigator; a shorter parameter list makes
        // elementAt throw.
        val view = holder.elementAt<SplashContract.View>(0, SplashContract.View::class)
        val navigator = holder.elementAt<SplashContract.Navigator>(1, SplashContract.Navigator::class)
        return SplashPresenter(
                view,
                navigator,
                scope.get<AccountRepository>(),
                scope.get<AppAvailableQueryService>()
        )
    }
}
