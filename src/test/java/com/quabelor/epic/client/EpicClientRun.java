/*
 * Lays out a client install folder with conf and bin, then starts the client's Main in a child JVM
 * whose working directory is bin. The call order is to construct the helper, call
 * transportProperties when the client must reach a server, and then call run. After run, exitCode
 * and output describe that run; stdout and stderr are merged into home/output.txt, which each run
 * overwrites. errorReport reads the validation log the client writes under logs, and zip builds a
 * fixed upload with caller-supplied email device rows.
 */
package com.quabelor.epic.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs the client as its README starts it, in its own JVM (it ends through System.exit), from
 * the bin folder of an install folder that holds conf/transport.properties.
 */
class EpicClientRun {

    final File home;
    final File bin;
    /**
     * exitCode and output are set by run() and keep their defaults until it has been called.
     */
    int exitCode;
    String output;

    EpicClientRun(File home) throws IOException {
        this.home = home;
        this.bin = new File(home, "bin");
        // The mkdirs results are not checked.
        new File(home, "conf").mkdirs();
        bin.mkdirs();
    }

    void transportProperties(int port) throws IOException {
        // The settings point the client at a server on the loopback address and the given port;
        // the credentials and company name match those the tests give EpicUploadServer.
        write(new File(home, "conf/transport.properties"), "WS_URL=http://127.0.0.1:" + port + "\n"
                + "WS_USERNAME=admin\nWS_PASSWORD=secret\nCOMPANY_NAME=Acme\n");
    }

    void run(String... args) throws Exception {
        // Under Maven Surefire the test class path is read from surefire.test.class.path;
        // otherwise the JVM's own class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dlog4j.configuration=epic-client-log4j.properties",
                "-cp", classPath, Main.class.getName()));
        command.addAll(Arrays.asList(args));
        File log = new File(home, "output.txt");
        // With the working directory set to bin, relative paths the client resolves, such as files
        // next to bin, are found in this install folder.
        Process process = new ProcessBuilder(command).directory(bin).redirectErrorStream(true)
                .redirectOutput(log).start();
        // A client that runs past 120 seconds is killed and the test fails, rather than hanging
        // the build.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the client did not end");
        }
        exitCode = process.exitValue();
        output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    String errorReport() throws IOException {
        // Throws NoSuchFileException when the client wrote no validation log.
        return new String(Files.readAllBytes(new File(home, "logs/epic-validation-errors.log").toPath()),
                StandardCharsets.UTF_8);
    }

    /**
     * A ZIP upload of manifest version 1.3 with a site, two users and the given email devices
     * rows.
     */
    File zip(String name, String emailDeviceRows) throws IOException {
        File zip = new File(home, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, "manifest.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                    + "<properties><entry key=\"autoDataSyncVersion\">1.3</entry></properties>\n");
            entry(out, "sites.csv", "EXTERNAL_KEY,NAME,TIME_ZONE\nS1,Head Office,America/Toronto\n");
            entry(out, "users.csv", "EXTERNAL_KEY,TARGET_NAME,FIRST_NAME,LAST_NAME,SITE_KEY\n"
                    + "U1,jdoe,Jane,Doe,S1\nU2,bsmith,Bob,Smith,S1\n");
            // The caller's rows follow the header directly, so each must end with a newline.
            entry(out, "email_devices.csv", "EXTERNAL_KEY,OWNER_KEY,NAME,EMAIL_ADDRESS,SEQUENCE_NUMBER\n"
                    + emailDeviceRows);
        }
        return zip;
    }

    private static void entry(ZipOutputStream out, String name, String content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    /**
     * Files.write replaces any existing content of the file.
     */
    static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
