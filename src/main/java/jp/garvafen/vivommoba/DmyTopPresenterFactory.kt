/*
 * Creates a DmyTopPresenter from a view and navigator passed as injection parameters, plus an
 * AccountRepository and TalkStartQueryService resolved from the Koin scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.presenter.DmyTopPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DmyTopPresenterFactory :
    Function2<Scope, ParametersHolder, DmyTopContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DmyTopContract.Presenter {
        // Parameters are positional, with the View at 0 and the Navigator at 1; swapping them
        // fails the type check.
        val view = parameters.elementAt<DmyTopContract.View>(0, DmyTopContract.View::class)
        val navigator = parameters.elementAt<DmyTopContract.Navigator>(1, DmyTopContract.Navigator::class)

        // Unlike the talk factories, this presenter needs no talking or incoming repository.
        return DmyTopPresenter(
            view,
            navigator,
            scope.get<AccountRepository>(),
            scope.get<TalkStartQueryService>()
        )
    }
}
