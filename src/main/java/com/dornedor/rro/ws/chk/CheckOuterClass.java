/*
 * Holder that cannot be instantiated; its registerAllExtensions leaves any given registry
 * unchanged.
 */
package com.dornedor.rro.ws.chk;

import com.google.protobuf.ExtensionRegistryLite;

public final class CheckOuterClass {
    private CheckOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
