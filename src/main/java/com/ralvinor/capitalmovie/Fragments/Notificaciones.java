/*
 * Declares an empty class with no fields or methods.
 */
package com.ralvinor.capitalmovie.Fragments;

public class Notificaciones {
}
