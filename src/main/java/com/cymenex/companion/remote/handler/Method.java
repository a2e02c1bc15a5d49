/*
 * Names whose name() strings Handler mixes into each request checksum; each constant is used by
 * the public Handler method of the same name.
 */
package com.cymenex.companion.remote.handler;

/** APIs Cymenex specifies. */
public enum Method {
    Balance,
    Deduct,
    DeductAdjustment,
    DeductReversal,
    LoadAdjustment,
    LoadReversal,
    ValidatePIN,
    Stop,
    Alive
}
