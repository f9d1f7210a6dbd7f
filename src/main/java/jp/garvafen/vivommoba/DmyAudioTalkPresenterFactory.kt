/*
 * Creates a DmyAudioTalkPresenter with the same inputs as the audio talk factory: the view and
 * navigator come from the injection parameters, and the account, talking, incoming and
 * app-availability dependencies are pulled from the scope at creation time.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.presenter.DmyAudioTalkPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DmyAudioTalkPresenterFactory :
    Function2<Scope, ParametersHolder, DmyAudioTalkContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DmyAudioTalkContract.Presenter {
        // Callers must pass the View first and the Navigator second, or resolution throws.
        val view = parameters.elementAt<DmyAudioTalkContract.View>(0, DmyAudioTalkContract.View::class)
        val navigator = parameters.elementAt<DmyAudioTalkContract.Navigator>(1, DmyAudioTalkContract.Navigator::class)

        // Each scope.get throws if no matching definition is registered.
        return DmyAudioTalkPresenter(
            view,
            navigator,
            scope.get<AccountRepository>(),
            scope.get<TalkingRepository>(),
            scope.get<IncomingRepository>(),
            scope.get<AppAvailableQueryService>()
        )
    }
}
