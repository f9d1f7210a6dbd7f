/*
 * Base for chat entities whose toString lists every field by reflection, without BaseEntity's
 * result fields.
 */
package jp.garvafen.vivommoba.domain.entity

import org.apache.commons.lang3.builder.ToStringBuilder
import org.apache.commons.lang3.builder.ToStringStyle

open class BaseChatEntity {
    override fun toString() = ToStringBuilder.reflectionToString(this,
            ToStringStyle.DEFAULT_STYLE)
}
