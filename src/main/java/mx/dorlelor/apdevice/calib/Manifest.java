/*
 * Gives code a constant for the C2D_MESSAGE permission name.
 */
package mx.dorlelor.apdevice.calib;

public final class Manifest
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.namiki.getin.permission.C2D_MESSAGE";
    }
}
