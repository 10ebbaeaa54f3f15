/*
 * Declares a single no-argument callback, getFondoPagina, that returns nothing.
 */
package it.misanor;

public interface ScrollViewListener {
    void getFondoPagina();
}
