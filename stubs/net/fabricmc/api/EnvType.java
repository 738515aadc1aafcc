// Stand-in for Fabric Loader's EnvType: the side a class belongs to.
package net.fabricmc.api;

public enum EnvType {
    /**
     * Fabric Loader also defines SERVER; this stub has only CLIENT.
     */
    CLIENT
}
