package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.presenter.NotificationDialogPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NotificationDialogPresenterFactory : Function2<Scope, ParametersHolder, NotificationDialogContract.Presenter> {
    /**
     * The caller must pass the view at index 0 and the navigator at 1. Only the account repository
     * comes from the scope.
     */
    override operator fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        NotificationDialogPresenter(
            parameterHolder.elementAt(0, NotificationDialogContract.View::class),
            parameterHolder.elementAt(1, NotificationDialogContract.Navigator::class),
            scope.get<AccountRepository>()
        )
}
