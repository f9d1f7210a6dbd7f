/*
 * Marker type letting signaling message parameters travel as Serializable values.
 */
package jp.co.bravino.softphone.shared

import java.io.Serializable

interface SignalingMessageParameter : Serializable
