package jp.garvafen.vivommoba.contract

import io.reactivex.Single
import jp.garvafen.vivommoba.shared.ActionCode

/**
 * Viewの共通コントラクト
 */
interface BaseView {
    /** ダイアログ1（OKボタンのみ・フルスクリーン対応） */
    fun showDialog(title: CharSequence, message: CharSequence, fullScreen: Boolean = false)

    /** ダイアログ2（OK/キャンセルボタン付き・フルスクリーン対応） */
    fun showDialogWithAction(title: CharSequence, message: CharSequence, positiveTitle: CharSequence, cancelTitle: CharSequence, fullScreen: Boolean = false): Single<ActionCode>

    /** ダイアログ2（OKボタン付き・フルスクリーン対応） */
    fun showDialogWithAction(title: CharSequence, message: CharSequence, positiveTitle: CharSequence, fullScreen: Boolean = false): Single<ActionCode>

    /** ダイアログ3（OK/キャンセルボタン付き・フルスクリーン対応・タイムリミット付き） */
    fun showDialogWithActionAndTimeLimit(title: CharSequence, message: CharSequence, positiveTitle: CharSequence, cancelTitle: CharSequence, limitSec: Int, fullScreen: Boolean = false): Single<ActionCode>

    /** 権限ダイアログ */
    fun showPermissionDialog(fullScreen: Boolean = false): Single<Boolean>

    /** トースト */
    fun showToast(message: CharSequence)

    /** 画面ロック */
    fun lockScreen(lock: Boolean)
}
