package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ConsoleUtil {
    /**
     * These are the accepted first arguments, matched without regard to case.
     */
    private static String[] SUPPORTED_MODES = {"encrypt", "decrypt", "migrate"};

    // a list of supported modes
    public enum Mode {
        ENCRYPT_FILE, ENCRYPT_PROPERTIES, DECRYPT_FILE, DECRYPT_PROPERTIES,
        MIGRATE_FILE {
            @Override
            public String getOperator() {
                return "migrated";
            }
        },
        MIGRATE_PROPERTIES {
            @Override
            public String getOperator() {
                return "migrated";
            }
        };

        /**
         * By default the operator follows this convention:<br/>
         * <ol><li>Remove the characters after and including the first '_'</li>
         * <li>Append 'ed' to the value</li>
         * </ol>
         * {@link #MIGRATE_FILE} and {@link #MIGRATE_PROPERTIES} override this to
         * return "migrated".
         *
         * @return The {encrypted,decrypted,migrated} string.
         */
        public String getOperator() {
            final String name = name();
            // For example, ENCRYPT_FILE gives "encrypt" + "ed" = "encrypted". Every constant needs
            // an '_' in its name, or indexOf returns -1 and substring throws.
            return name.substring(0, name.indexOf('_')).toLowerCase() + "ed";
        }
    }

    // we collect the parsed information in a DTO
    public static class Operation {
        public final String inFile;
        public final String outFile;
        public final Mode mode;

        public Operation(String inFile, String outFile, Mode mode) {
            this.inFile = inFile;
            this.outFile = outFile;
            this.mode = mode;
        }

        @Override
        public String toString() {
            return "[" + inFile + "] has been successfully " + mode.getOperator() + " to [" + outFile + "]";
        }
    }

    /**
     * Prints the usage message followed by the given exception.
     *
     * @param supportedModes an argument list
     * @param e              an Exception to print guidance from after the usage message
     */
    public static void usage(String[] supportedModes, Exception e) {
        System.out.println("\nUSAGE: <operation> [file type] <infile> <outfile>");
        System.out.println("WHERE:");
        System.out.println("   <operation> is one of " + StringUtils.join(supportedModes, ", "));
        System.out.println("   [file type] is either 'properties'(default) or 'file'");
        System.out.println("   <infile> is the input file to encrypt/decrypt");
        System.out.println("   <outfile> is the output file to encrypt/decrypt" + "\n");
        System.out.println(e.getLocalizedMessage());
        e.printStackTrace();
    }

    /**
     * Parses the {@code arguments} to determine what kind of operation
     * should be performed. This does not stop the JVM when invalid arguments
     * are passed in (see {@link ConsoleUtil#main(String[])}).
     *
     * @param supportedModes the accepted operations
     * @param arguments      from the user
     * @throws FoundationInvalidArgumentException
     */
    public static Operation parseArguments(String[] supportedModes, String[] arguments)
            throws FoundationInvalidArgumentException {

        if (arguments.length < 3) {
            throw new FoundationInvalidArgumentException("One or more command line parameters is missing.");
        }

        // make sure we support the first param
        final String operation = arguments[0];
        boolean isModeSupported = false;
        for (final String supportedMode : supportedModes) {
            if (supportedMode.equalsIgnoreCase(operation)) {
                isModeSupported = true;
                break;
            }
        }
        if (!isModeSupported) {
            throw new FoundationInvalidArgumentException("Invalid operation requested.");
        }

        // check for the non-default param
        String fileType, infile, outfile;
        fileType = "properties";
        // With exactly 4 arguments the second one is the file type. With 3 the type defaults to
        // "properties". Any arguments beyond 4 are treated like the 3-argument form.
        if (arguments.length == 4) {
            fileType = arguments[1];
            if (!fileType.equalsIgnoreCase("properties") && !fileType.equalsIgnoreCase("file")) {
                throw new FoundationInvalidArgumentException("Invalid file type requested.");
            }
            infile = arguments[2];
            outfile = arguments[3];
        } else {
            infile = arguments[1];
            outfile = arguments[2];
        }

        // make sure the input file exists
        if (!new File(infile).exists()) {
            throw new FoundationInvalidArgumentException("[" + infile + "] does not exist.");
        }

        // translate the raw params into something usable
        final boolean isFile = fileType.equalsIgnoreCase("file");

        Mode mode = null;
        if (operation.equalsIgnoreCase("encrypt")) {
            if (isFile) {
                mode = Mode.ENCRYPT_FILE;
            } else {
                mode = Mode.ENCRYPT_PROPERTIES;
            }
        } else if (operation.equalsIgnoreCase("decrypt")) {
            if (isFile) {
                mode = Mode.DECRYPT_FILE;
            } else {
                mode = Mode.DECRYPT_PROPERTIES;
            }
        } else if (operation.equalsIgnoreCase("migrate")) {
            if (isFile) {
                mode = Mode.MIGRATE_FILE;
            } else {
                mode = Mode.MIGRATE_PROPERTIES;
            }
        }
        // The operation was already checked against supportedModes, so this only triggers when
        // that list holds a name not mapped above. Usage is printed but a null mode is still
        // returned, which fails later in the switch.
        if (mode == null) {
            usage(SUPPORTED_MODES, new FoundationInvalidArgumentException("Unrecognized arguments"));
        }

        return new Operation(infile, outfile, mode);
    }

    public static void main(String[] arguments) {
        try {
            final Operation operation = parseArguments(SUPPORTED_MODES, arguments);
            // Creating the instance loads the default AES key from the key store, so a missing key
            // store fails here before any operation runs.
            AES aes = new AES();
            // Perform the correct operation, then notify the user
            switch (operation.mode) {
                case ENCRYPT_FILE: {
                    UniversalAES.encryptFile(operation.inFile, operation.outFile);
                    break;
                }
                case ENCRYPT_PROPERTIES: {
                    UniversalAES.encryptPropertiesFile(operation.inFile, operation.outFile);
                    break;
                }
                case DECRYPT_FILE: {
                    try {
                        UniversalAES.decryptFile(operation.inFile, operation.outFile);
                    } catch (TamperedOrInvalidException ex) {
                        System.out.println(ex.getMessage() + "\n>> This file will be decrypted using the older algorithm.");
                        UniversalTripleDES.decryptFile(operation.inFile, operation.outFile);
                    }
                    break;
                }
                case DECRYPT_PROPERTIES: {
                    try {
                        UniversalAES.decryptPropertiesFile(operation.inFile, operation.outFile);
                    } catch (TamperedOrInvalidException ex) {
                        System.out.println(ex.getMessage() + "\n>> This file will be decrypted using the older algorithm.");
                        UniversalTripleDES.decrypt(operation.inFile, operation.outFile);
                    }
                    // make sure the output can be read back as properties
                    try (InputStream is = aes.getFileInputStream(operation.outFile)) {
                        final Properties p = new Properties();
                        p.load(is);
                    }
                    break;
                }
                case MIGRATE_FILE: {
                    try (InputStream is = UniversalTripleDES.getDecryptedInputStream(operation.inFile)) {
                        aes.store(is, operation.outFile);
                    }
                    break;
                }
                case MIGRATE_PROPERTIES: {
                    final UniversalTripleDES tripleDES = new UniversalTripleDES();
                    // The Triple DES key must be loaded explicitly before its properties can be
                    // read.
                    tripleDES.loadKey();
                    aes.storeProperties(tripleDES.loadProperties(operation.inFile), operation.outFile);
                    break;
                }
                default: {
                    throw new FoundationInvalidArgumentException("Unsupported mode");
                }
            }
            System.out.println(operation);
        } catch (Exception e) {
            usage(SUPPORTED_MODES, e);
            // Every failure prints usage and exits with -1. Success exits with 0.
            System.exit(-1);
        }
        System.exit(0);
    }

}
