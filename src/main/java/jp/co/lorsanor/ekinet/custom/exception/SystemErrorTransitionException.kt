/*
 * RuntimeException whose message must be a non-null String given at construction.
 */
package jp.co.lorsanor.ekinet.custom.exception

class SystemErrorTransitionException(
    override var message: String
) : RuntimeException(message)
