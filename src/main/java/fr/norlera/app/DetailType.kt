/*
 * Enumerates three content kinds: EVENT, OFFER and MERCHANT, with no extra data.
 */
package fr.norlera.app

internal enum class DetailType { EVENT, OFFER, MERCHANT }
