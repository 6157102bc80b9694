package com.mitebex.foundation.security;

import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 
 * This class encrypts and decrypts files and properties files using AES.
 * 
 *
 */
public class UniversalAES extends AES {
    
    private final static String[] SUPPORTED_MODES = {"encrypt", "decrypt"};

    public UniversalAES() throws SymmetricCipherException {
        super(); 
    }
 
    protected static void decryptPropertiesFile(String infile, String outfile) throws Exception {
 
        AES bullseye = new AES();
        Properties p = bullseye.loadProperties(infile);
        // add these properties to the decoded stream
        try (OutputStream out = bullseye.getFileOutputStream(outfile)){
            p.store(out, null);
        } 
    }
    
    /**
     * This operation decrypts the contents provided as an encrypted AES file,
     * and writes the clear text contents to the outfile supplied as a
     * parameter.
     * 
     * @param infile       The encrypted file to decrypt.
     * @param outfile      The output file.
     * @throws IOException              When the file could not be read or written
     *                                  to.
     * @throws SymmetricCipherException When the contents of the file could not be
     *                                  decrypted.
     */
    public static void decryptFile(String infile, String outfile) throws Exception {
        
        AES bullseye = new AES();
        AESHMACInputStream hmacIn = bullseye.load(infile);
        try (InputStream msg = hmacIn;
             OutputStream out = new FileOutputStream(outfile)) { 
            
            IOUtils.copy(msg, out); 
        } catch (IOException ex) {
            // a decryption failure means the file is not in this format
            if (ex.getCause() instanceof GeneralSecurityException) {
                throw new TamperedOrInvalidException("The encrypted file is not a valid AES file.");
            }
            throw ex;
        }

        if (!hmacIn.isValid()) {
            throw new TamperedOrInvalidException("The encrypted file appears to use an encryption algorithm that has since been updated. Run the APSecureClient utility using the 'migrate' option to re-encrypt this file using the updated algorithm.");
        }

    }
    
	/**
	 * This returns a decrypted InputStream for the clear text message. If this is a 
	 * encrypted property file, this will get the text contents of that file. NOTE: The
	 * caller is responsible to close this file when finished.
	 *
	 * @param infile The encrypted input file
	 * @return An input stream to the clear text contents of the message.
	 * @throws SymmetricCipherException When the contents of the file could not be
	 *                                  decrypted.
	 */
	public static AESHMACInputStream getDecryptedInputStream(String infile) throws SymmetricCipherException {
		
	    AES bullseye = new AES();

		return bullseye.load(infile);
		
	}

	/**
	 * This returns true if the HMAC of the file matches the decrypted data 
	 */
	
	public static boolean hasValidHash(String infile) throws SymmetricCipherException {
		AESHMACInputStream hmac = getDecryptedInputStream(infile);

		try (InputStream closeMe = hmac) {
			byte[] buffer = new byte[1000];
			while (closeMe.read(buffer) > -1) {}
		} catch (IOException e) {
			// a decryption failure means the file is not in this format, so its HMAC cannot match
			if (e.getCause() instanceof GeneralSecurityException) {
				return false;
			}
			throw new SymmetricCipherException(e);
		}
		
		return hmac.isValid();
	}

    protected static void encryptPropertiesFile(String infile, String outfile) throws Exception {
        AES bullseye = new AES();
        Properties p = new Properties();
        try (InputStream in = bullseye.getFileInputStream(infile)) {
            p.load(in);
            bullseye.storeProperties(p, outfile);
        } 
    }
       
    /**
     * Encrypts the infile provided as a parameter and stores the bytes to
     * outfile.
     * @param infile               The clear text file to encrypt.
     * @param outfile               The encrypted output file.
     * @throws SymmetricCipherException
     * @throws IOException
     */
    public static void encryptFile(String infile, String outfile) throws Exception {

        AES bullseye = new AES();
        try (InputStream in = bullseye.getFileInputStream(infile)) {
              bullseye.store(in, outfile);
        }
    }
        
    public static void main(String[] args)  {
        try {
            
           ConsoleUtil.Operation operation = ConsoleUtil.parseArguments(SUPPORTED_MODES, args);

            switch (operation.mode) {

            case ENCRYPT_FILE: {
                encryptFile(operation.inFile, operation.outFile);
                break;
            }

            case ENCRYPT_PROPERTIES: {
                encryptPropertiesFile(operation.inFile, operation.outFile);
                break;
            }

            case DECRYPT_FILE: {
                decryptFile(operation.inFile, operation.outFile);  
                break;
            }

            case DECRYPT_PROPERTIES: {
                decryptPropertiesFile(operation.inFile, operation.outFile); 													 	
                break;
            }

            default:
                throw new FoundationInvalidArgumentException("Unsupported mode");

            }
            System.out.println(operation);
        } catch (Exception e) {
            ConsoleUtil.usage(SUPPORTED_MODES, e);
            System.exit(-1);
        }

        System.exit(0);        
    }

} //end of class
