/*
 * Adds nothing to BaseEntity, so a response parses into inherited fields only.
 */
package jp.garvafen.vivommoba.domain.entity

class UpdateBeforeDisconEntity: BaseEntity()
