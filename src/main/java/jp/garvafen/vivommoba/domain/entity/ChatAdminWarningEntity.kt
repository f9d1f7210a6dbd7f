/*
 * An admin warning in chat, with exactly the fields of ChatCommentEntity.
 */
package jp.garvafen.vivommoba.domain.entity

class ChatAdminWarningEntity : ChatCommentEntity() {
}
