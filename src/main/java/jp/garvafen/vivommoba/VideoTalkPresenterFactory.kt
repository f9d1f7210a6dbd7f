/*
 * Creates a VideoTalkPresenter with the same dependency set as the audio talk factory: the view
 * and navigator are taken positionally from the injection parameters, then the account, talking,
 * incoming and app-availability services are resolved from the scope.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.VideoTalkContract
import jp.garvafen.vivommoba.presenter.VideoTalkPresenter
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VideoTalkPresenterFactory :
    Function2<Scope, ParametersHolder, VideoTalkContract.Presenter> {

    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): VideoTalkContract.Presenter {
        // The View must be passed first and the Navigator second, otherwise elementAt throws.
        val view = parameters.elementAt<VideoTalkContract.View>(0, VideoTalkContract.View::class)
        val navigator = parameters.elementAt<VideoTalkContract.Navigator>(1, VideoTalkContract.Navigator::class)

        // Any unregistered dependency makes scope.get throw at presenter creation.
        return VideoTalkPresenter(
            view,
            navigator,
            scope.get<AccountRepository>(),
            scope.get<TalkingRepository>(),
            scope.get<IncomingRepository>(),
            scope.get<AppAvailableQueryService>()
        )
    }
}
