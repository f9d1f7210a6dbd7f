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
 * Registers every binding into the module it is handed, so that module is mutated in place and
 * nothing is returned.
 */
object MockModulesInit : Function1<Module, Unit> {

  override fun invoke(domainModule: Module): Unit = with(domainModule) {
    // Each single is built lazily on first lookup and then shared, so repositories and query
    // services keep one state for the whole Koin container.
    single<AppVersionRepository> { AppVersionRepository() }
    single<AppRejectRepository> { AppRejectRepository() }
    single<AccountRepository> { AccountRepository() }
    single<TalkReservationRepository> { TalkReservationRepository() }
    single<TalkServerRepository> { TalkServerRepository() }
    single<TalkingRepository> { TalkingRepository() }
    single<IncomingRepository> { IncomingRepository() }
    single<UserRepository> { UserRepository() }
    single<LiveReservationRepository> { LiveReservationRepository() }
    single<LiveServerRepository> { LiveServerRepository() }
    single<LiveRepository> { LiveRepository() }
    single<TalkStartQueryService> { TalkStartQueryService() }
    single<LiveStartQueryService> { LiveStartQueryService() }
    single<AppAvailableQueryService> { AppAvailableQueryService() }

    // Factories build a fresh presenter on every lookup, so no presenter state carries over
    // between screens or repeated injections.
    factory<ApplicationContract.Presenter> { ApplicationPresenter() }
    // notification
    factory<NotificationContract.Presenter> { NotificationPresenter() }
    // webrtc
    factory<WebRtcContract.Presenter> { WebRtcPresenter() }
    // splash
    factory<SplashContract.Presenter> { SplashPresenter() }
    // top
    factory<TopContract.Presenter> { TopPresenter() }
    // AudioTalk
    factory<AudioTalkContract.Presenter> { AudioTalkPresenter() }
    // VideoTalk
    factory<VideoTalkContract.Presenter> { VideoTalkPresenter() }
    // LiveStreaming
    factory<LiveStreamingContract.Presenter> { LiveStreamingPresenter() }
    // NotificationDialog
    factory<NotificationDialogContract.Presenter> { NotificationDialogPresenter() }
    factory<DmyTopContract.Presenter> { DmyTopPresenter() }
    factory<DmyAudioTalkContract.Presenter> { DmyAudioTalkPresenter() }
  }
}
