/*
 * Registers mock bindings for repositories, query services and contract presenters into a Koin
 * module that the caller passes in. Repositories and query services are bound with single, so Koin
 * builds each once and reuses it; presenters are bound with factory, so each lookup builds a new
 * one. Every definition hands its Koin scope and the lookup parameters to a helper callable that
 * builds the instance, and nothing is built until something asks Koin for that type.
 */
package jp.garvafen.vivommoba

import jp.garvafen.vivommoba.contract.ApplicationContract
import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.contract.VideoTalkContract
import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.repository.LiveReservationRepository
import jp.garvafen.vivommoba.repository.LiveServerRepository
import jp.garvafen.vivommoba.repository.TalkReservationRepository
import jp.garvafen.vivommoba.repository.TalkServerRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.repository.UserRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.koin.core.module.Module

/**
 * Being a Function1, the object can be applied straight to a module, as MockModulesInit(module),
 * and it holds no state of its own.
 */
object MockModulesInit : Function1<Module, Unit> {

  /**
   * Running under with makes the passed module the receiver, so each single and factory call below
   * adds its definition to that module; the module gains none of these bindings until this runs.
   */
  override fun invoke(domainModule: Module): Unit = with(domainModule) {
    // Inside each lambda, this is the resolving Koin scope and it is the ParametersHolder given at
    // lookup; both go to the helper, whose result must be of the bound type.
    single<AppVersionRepository> { MockAppVersionRepositoryDefinition(this, it) }
    single<AppRejectRepository> { MockAppRejectRepositoryDefinition(this, it) }
    single<AccountRepository> { MockAccountRepositoryProvider(this, it) }
    single<TalkReservationRepository> { MockTalkReservationRepositoryProvider(this, it) }
    single<TalkServerRepository> { MockTalkServerRepositoryProvider(this, it) }
    single<TalkingRepository> { MockTalkingRepositoryProvider(this, it) }
    single<IncomingRepository> { MockIncomingRepositoryProvider(this, it) }
    single<UserRepository> { MockUserRepositoryProvider(this, it) }
    single<LiveReservationRepository> { MockLiveReservationRepositoryProvider(this, it) }
    single<LiveServerRepository> { MockLiveServerRepositoryDefinition(this, it) }
    single<LiveRepository> { MockLiveRepositoryDefinition(this, it) }
    single<TalkStartQueryService> { MockTalkStartQueryServiceDefinition(this, it) }
    single<LiveStartQueryService> { MockLiveStartQueryServiceDefinition(this, it) }
    single<AppAvailableQueryService> { MockAppAvailableQueryServiceDefinition(this, it) }

    // From here on factory is used, so two lookups of the same presenter yield two separate
    // instances, unlike the singletons above.
    factory<ApplicationContract.Presenter> { MockApplicationPresenterDefinition(this, it) }
    // notification
    factory<NotificationContract.Presenter> { MockNotificationPresenterDefinition(this, it) }
    // webrtc
    factory<WebRtcContract.Presenter> { MockWebRtcPresenterDefinition(this, it) }
    // splash
    factory<SplashContract.Presenter> { MockSplashPresenterDefinition(this, it) }
    // top
    factory<TopContract.Presenter> { MockTopPresenterDefinition(this, it) }
    // AudioTalk
    factory<AudioTalkContract.Presenter> { MockAudioTalkPresenterFactory(this, it) }
    // VideoTalk
    factory<VideoTalkContract.Presenter> { MockVideoTalkPresenterFactory(this, it) }
    // LiveStreaming
    factory<LiveStreamingContract.Presenter> { LiveStreamingPresenterFactory(this, it) }
    // NotificationDialog
    factory<NotificationDialogContract.Presenter> { NotificationDialogPresenterFactory(this, it) }
    factory<DmyTopContract.Presenter> { DmyTopPresenterFactory(this, it) }
    factory<DmyAudioTalkContract.Presenter> { DmyAudioTalkPresenterFactory(this, it) }
  }
}
