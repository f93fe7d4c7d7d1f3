package jp.co.weltalin.android.yssens;

enum ErrorCode {
    /** The beacon answered with a status outside 2xx. */
    HTTP_STATUS,
    /** The beacon could not be reached. */
    CONNECTION
}
