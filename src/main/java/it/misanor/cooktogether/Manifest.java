/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package it.misanor.cooktogether;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="it.misanor.cooktogether.permission.C2D_MESSAGE";
  }
}
