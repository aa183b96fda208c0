/*
 * Exception with no message, cause or fields; only its type means anything.
 */
package jp.co.lorsanor.ekinet.custom.exception

class InterruptionException : Exception()
