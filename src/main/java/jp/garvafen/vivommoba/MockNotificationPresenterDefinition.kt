/*
 * A Koin definition that creates a NotificationPresenter for an Android Service. It takes the
 * service and a navigator from the call parameters, and it takes the AccountRepository and
 * TalkStartQueryService from the scope.
 */
package jp.garvafen.vivommoba

import android.app.Service

import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.presenter.NotificationPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MockNotificationPresenterDefinition : Function2<Scope, ParametersHolder,
    NotificationContract.Presenter> {
    /**
     * Position 0 must hold the Service and position 1 the Navigator, or elementAt fails. Each call
     * yields a new presenter.
     */
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): NotificationContract.Presenter =
        NotificationPresenter(parameters.elementAt<Service>(0,
            Service::class),
            parameters.elementAt(1, NotificationContract.Navigator::class),
            scope.get(AccountRepository::class, null, null),
            scope.get(TalkStartQueryService::class, null, null)
        )
}
