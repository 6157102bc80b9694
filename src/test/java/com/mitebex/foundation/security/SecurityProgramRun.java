package com.mitebex.foundation.security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.KeyGenerator;

/**
 * Runs a program of this package as a user starts it, in its own JVM (it ends through
 * System.exit), in a folder that holds a new APUniversal keystore with generated keys.
 */
public class SecurityProgramRun {

    public final File folder;
    public int exitCode;
    public String output;

    public SecurityProgramRun(File folder) throws Exception {
        this.folder = folder;
        writeKeyStore(new File(folder, "APUniversal"));
    }

    /**
     * Writes a new APUniversal keystore with generated AES and DESede keys to the file.
     */
    public static void writeKeyStore(File file) throws Exception {
        char[] password = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JCEKS");
        keyStore.load(null, null);
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(128);
        keyStore.setEntry(AES.DEFAULT_KEY_ALIAS, new KeyStore.SecretKeyEntry(aes.generateKey()),
                new KeyStore.PasswordProtection(password));
        keyStore.setEntry("APUniversal TripleDES Cipher Key",
                new KeyStore.SecretKeyEntry(KeyGenerator.getInstance("DESede").generateKey()),
                new KeyStore.PasswordProtection(password));
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }

    /**
     * Runs the main of {@code program} with the folder as working folder; with
     * {@code keyStoreOnClassPath} the folder also leads the class path.
     */
    public void run(Class<?> program, boolean keyStoreOnClassPath, String... args) throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        if (keyStoreOnClassPath) {
            classPath = folder.getPath() + File.pathSeparator + classPath;
        }
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, program.getName()));
        command.addAll(Arrays.asList(args));
        File log = new File(folder, "output.txt");
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError(program.getSimpleName() + " did not end");
        }
        exitCode = process.exitValue();
        output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
    }

    public void write(String name, String content) throws IOException {
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a zip upload as the programs read it once decrypted: a gzip of a zip of the entries
     * (name, content, name, content, ...).
     */
    public void writeZipUpload(String name, String... entries) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, name)))) {
            out.write(zip.toByteArray());
        }
    }
}
