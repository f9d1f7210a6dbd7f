package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.presenter.DmyTopPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DmyTopPresenterFactory : Function2<Scope, ParametersHolder, DmyTopContract.Presenter> {
    /**
     * The view is read from parameter index 0 and the navigator from index 1. Account repository
     * and talk-start query service resolve from the scope.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        DmyTopPresenter(
            parameterHolder.elementAt(0, DmyTopContract.View::class),
            parameterHolder.elementAt(1, DmyTopContract.Navigator::class),
            scope.get<AccountRepository>(),
            scope.get<TalkStartQueryService>()
        )
}
