/*
 * Creates a NotificationDialogPresenter from the view and navigator passed at injection time and
 * the AccountRepository resolved from the Koin scope, which is its only scope dependency.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.presenter.NotificationDialogPresenter
import jp.garvafen.vivommoba.repository.AccountRepository

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationDialogPresenterFactory :
    Function2<Scope, ParametersHolder, NotificationDialogContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): NotificationDialogContract.Presenter {
        // Reads the View at index 0 and the Navigator at index 1, so callers must keep that order.
        val view = parameters.elementAt<NotificationDialogContract.View>(0, NotificationDialogContract.View::class)
        val navigator = parameters.elementAt<NotificationDialogContract.Navigator>(1, NotificationDialogContract.Navigator::class)

        return NotificationDialogPresenter(
            view,
            navigator,
            scope.get<AccountRepository>()
        )
    }
}
