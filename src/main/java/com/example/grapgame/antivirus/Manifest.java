/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.example.grapgame.antivirus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.antiviruspro.totalsecurity.permission.C2D_MESSAGE";
    }
}
