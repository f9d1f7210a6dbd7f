/*
 * Picks a transition by chaining three checks in a fixed order: a permission dialog on the view,
 * then the reject repository, then the version repository. A later check runs only if the earlier
 * one did not settle the result, so a denial or a reject dialog skips the remaining lookups.
 * Dialogs are shown through the view, and the result is mapped once the dialog's Single emits. The
 * value it emits is ignored.
 */
package jp.garvafen.vivommoba.useCase

import io.reactivex.Single

import jp.garvafen.vivommoba.contract.BaseView
import jp.garvafen.vivommoba.repository.AppRejectRepository
import jp.garvafen.vivommoba.repository.AppVersionRepository
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService.Transition.AppStore
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService.Transition.DeviceSetting
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService.Transition.Nothing

import timber.log.Timber

class AppAvailableQueryServiceImpl(
    private val versionRepository: AppVersionRepository,
    private val rejectRepository: AppRejectRepository
) : AppAvailableQueryService {

    override fun get(view: BaseView): Single<AppAvailableQueryService.Dto> {

        return view.showPermissionDialog().flatMap { authorized ->
            Timber.i("authorized is $authorized")
            if (!authorized) {
                // A denied permission ends the chain here without querying either repository, and
                // the URL stays empty.
                Single.just(AppAvailableQueryService.Dto(DeviceSetting))

            } else {
                rejectRepository.get().flatMap { rejectEntity ->
                    Timber.i("reject check result is $rejectEntity")
                    val rejectDialog = rejectEntity.shouldShowDialog
                    // A non-null pair means a reject dialog is shown. Its first and second
                    // elements are passed after an empty first argument, and the version check is
                    // then skipped entirely.
                    if (rejectDialog != null) {
                        // 配信拒否時のチェック
                        view.showDialogWithAction(
                            "",
                            rejectDialog.first, rejectDialog.second
                        )
                            .map {
                                // The reject entity's URL is used whatever the dialog emits.
                                AppAvailableQueryService.Dto(AppStore, rejectEntity.url)
                            }
                    } else {
                        // バージョンチェック
                        versionRepository.get().flatMap {versionEntity ->
                            Timber.i("version check result is $versionEntity")
                            val versionDialog = versionEntity.shouldShowDialog
                            // A null pair means no dialog, so the result is Nothing even if
                            // shouldShowAppStore would be set.
                            if (versionDialog != null) {
                                view.showDialogWithAction(
                                    "",
                                    versionDialog.first, versionDialog.second
                                )
                                    .map {
                                        // Read only after the version dialog completes. A non-null
                                        // URL gives AppStore with that URL, and a null one gives
                                        // Nothing.
                                        val url = versionEntity.shouldShowAppStore
                                        if (url != null) {
                                            AppAvailableQueryService.Dto(AppStore, url)
                                        } else {
                                            AppAvailableQueryService.Dto(Nothing)
                                        }
                                    }
                            } else {
                                Single.just(AppAvailableQueryService.Dto(Nothing))
                            }
                        }
                    }
                }
            }
        }
    }
}
