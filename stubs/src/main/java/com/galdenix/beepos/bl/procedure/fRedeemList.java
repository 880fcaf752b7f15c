// Stand-in for the host POS program's redeem list screen state (com.galdenix.beepos.bl.procedure.fRedeemList).
package com.galdenix.beepos.bl.procedure;

/**
 * The partner chosen in the host's redeem list screen. This stand-in has no such screen, so no
 * partner is ever chosen and getBpid gives null.
 */
public class fRedeemList {

    private static Long bpid;

    public static Long getBpid() {
        return bpid;
    }
}
