/*
 * Empty class that declares no fields, members or supertype.
 */
package jp.garvafen.vivommoba.domain.entity

class SendDtmfEntity
