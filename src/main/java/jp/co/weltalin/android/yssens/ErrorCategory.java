/*
 * Groups logged SDK errors; NETWORK covers failed or non-2xx beacon sends.
 */
package jp.co.weltalin.android.yssens;

enum ErrorCategory {
    NETWORK
}
