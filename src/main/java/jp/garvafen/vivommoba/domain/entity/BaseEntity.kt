/*
 * Common base for API responses. It holds result and error_code, counts a response as successful
 * only when result is 0, and prints all fields by reflection.
 */
package jp.garvafen.vivommoba.domain.entity

import org.apache.commons.lang3.builder.ToStringBuilder
import org.apache.commons.lang3.builder.ToStringStyle

open class BaseEntity {
    open val isResultSuccess: Boolean
        get() = result == 0

    open val showLog: Boolean
        get() = true

    override fun toString() = ToStringBuilder.reflectionToString(this,
            ToStringStyle.DEFAULT_STYLE)

    /**
     * Integer.MIN_VALUE marks an int the JSON did not supply, so it cannot be mistaken for a real
     * 0 or 1.
     */
    companion object {
        // 取得に失敗した時用
        val INT_NOT_INITIALIZED = Integer.MIN_VALUE
    }

    /**
     * If the response lacks result it stays at MIN_VALUE, and isResultSuccess is then false.
     */
    var result = INT_NOT_INITIALIZED // 0 or 1 or ...? ok==0
    var error_code = INT_NOT_INITIALIZED

}
