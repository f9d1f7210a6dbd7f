/*
 * Builds the splash screen presenter for Koin. The view and navigator come from the caller, and
 * the account repository and app-availability service come from the scope. Each call makes a new
 * SplashPresenter.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.presenter.SplashPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definitions have the type Scope.(ParametersHolder) -> T, which is Function2<Scope,
 * ParametersHolder, T>, so this object can be passed anywhere such a definition is expected.
 */
object MockSplashPresenterDefinition : Function2<Scope, ParametersHolder, SplashContract.Presenter> {
    /**
     * Expects parametersOf(view, navigator) in that order: index 0 a SplashContract.View, index 1
     * a SplashContract.Navigator. Swapping them fails the type check.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SplashContract.Presenter =
        SplashPresenter(parameters.elementAt(0, SplashContract.View::class),
                parameters.elementAt(1, SplashContract.Navigator::class),
                scope.get(AccountRepository::class, null, null),
                scope.get(AppAvailableQueryService::class, null, null)
        )
}
