/*
 * Builds the NotificationContract presenter for Koin from two positional parameters, an Android
 * Service and a navigator, plus the AccountRepository and TalkStartQueryService resolved from the
 * scope. Callers must pass parametersOf(service, navigator) in exactly that order.
 */
package jp.garvafen.vivommoba

import android.app.Service
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.presenter.NotificationPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationPresenterDefinition : Function2<Scope, ParametersHolder, NotificationContract.Presenter> {
    override fun invoke(scope: Scope, holder: ParametersHolder): NotificationContract.Presenter {
        // Index 0 is taken as the Service; with fewer than two parameters Koin's elementAt throws
        // rather than returning null.
        val service = holder.elementAt<Service>(0, Service::class)
        val navigator = holder.elementAt<NotificationContract.Navigator>(1, NotificationContract.Navigator::class)
        return NotificationPresenter(
                service,
                navigator,
                scope.get<AccountRepository>(),
                scope.get<TalkStartQueryService>()
        )
    }
}
