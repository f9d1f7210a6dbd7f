/*
 * Creates an AudioTalkPresenter when Koin resolves it. The view and navigator arrive as injection
 * parameters, while the account, talking, incoming and app-availability dependencies are looked up
 * in the scope, so the caller supplies only the screen-side objects.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.presenter.AudioTalkPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AudioTalkPresenterFactory :
    Function2<Scope, ParametersHolder, AudioTalkContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): AudioTalkContract.Presenter {
        // Order matters: index 0 must be the View and index 1 the Navigator, and a missing or
        // mistyped argument throws.
        val view = parameters.elementAt<AudioTalkContract.View>(0, AudioTalkContract.View::class)
        val navigator = parameters.elementAt<AudioTalkContract.Navigator>(1, AudioTalkContract.Navigator::class)

        return AudioTalkPresenter(
            view,
            navigator,
            scope.get<AccountRepository>(),
            scope.get<TalkingRepository>(),
            scope.get<IncomingRepository>(),
            scope.get<AppAvailableQueryService>()
        )
    }
}
