package com.ralvinor.capitalmovie;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import cine.ServidorCine;

// Starts the cinema server's stand-in before the first test (surefire's listener).
public class ArranqueServidor extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Runs once before any test, so every test's first request finds the server already
        // listening.
        ServidorCine.iniciar();
    }
}
