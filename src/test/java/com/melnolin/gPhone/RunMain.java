package com.melnolin.gPhone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command's host (README, "Start"): runs the app's launch under Robolectric through
 * JUnitCore, with StartScreen doing what a new user does. One optional argument (or the property
 * start.link): a melnolin:// link, handed to the app as Android hands a tapped link.
 */
public class RunMain {
    public static void main(String[] args) {
        String link = args.length > 0 ? args[0] : System.getProperty("start.link", "");
        if (args.length > 1 || (link.length() > 0 && !link.startsWith("melnolin://"))) {
            System.err.println("usage: RunMain [melnolin://...]");
            System.exit(2);
        }
        System.setProperty("start.link", link);
        // the app's own error output (stack traces it prints and goes on) goes to a file, so that
        // the screens' texts read plainly
        File log = new File(System.getProperty("screenshot.dir", "target/screenshots"), "run-main.log");
        log.getParentFile().mkdirs();
        try {
            System.setErr(new PrintStream(new FileOutputStream(log), true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("the app's error output: " + log.getPath());
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED: " + f.getTestHeader());
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
