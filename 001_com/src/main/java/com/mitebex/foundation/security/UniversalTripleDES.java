package com.mitebex.foundation.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Universal Cipher
 * 
 * All information is encrypted in this cipher.
 */
public class UniversalTripleDES extends TripleDES {
	
	/**
	 * Encryption key password     
	 */
	private final static char[] ENCRYPTION_KEY_PASSWORD =
		"KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
	
	/**
	 * Key store file name for common platforms     
	 */
	private final static String KEYSTORE_FILENAME_COMMON =
		"APUniversal";
	
	/**
	 * Key store file name for AIX
	 */
	private final static String KEYSTORE_FILENAME_AIX =
		"APUniversalAIX";
	
	/**
	 * Key alias     
	 */
	private final static String KEY_ALIAS =
		"APUniversal TripleDES Cipher Key";	

	/**
	 * Creates a new <code>UniversalTripleDES</code> instance and loads
	 * the common properties into it.
	 * 
	 * @throws SymmetricCipherException 
	 */
	public UniversalTripleDES() throws SymmetricCipherException {
		super();
		
		boolean isAix =
			System.getProperty("os.name").equalsIgnoreCase("AIX");

		setKeyStore(isAix ? 
				KEYSTORE_FILENAME_AIX	:
				KEYSTORE_FILENAME_COMMON);
		setKeyPassword(ENCRYPTION_KEY_PASSWORD);
		setKeyAlias(KEY_ALIAS);
	}

	/**
	 * Initialize 	
	 * @throws SymmetricCipherException
	 */
	public void initialize()
	throws SymmetricCipherException {
		// Since Keystore is required, the Key must be loaded
		loadKey();
	}

	/**
	 * Decrypt the given filename printing to the output file.
	 * 
	 * @param infile The input filename
	 * @param outfile The output filename
	 * @throws Exception For errors in processing
	 */
	protected static void decrypt(String infile, String outfile)
	throws Exception {
		
	      UniversalTripleDES des = new UniversalTripleDES();
	      des.initialize();
	      Properties newProps = des.loadProperties(infile);
	      newProps.store(new FileOutputStream(outfile), null);
	}

	/**
	 * Decrypt the given filename printing to the output file.
	 * 
	 * @param infile The input filename
	 * @param outfile The output filename
	 * @throws Exception For errors in processing
	 */
	public static void decryptFile(String infile, String outfile)
	throws Exception {
		
	      UniversalTripleDES des = new UniversalTripleDES();
	      des.initialize();
	      InputStream inputStream = des.load(infile);
	      
	      FileOutputStream out = new FileOutputStream(outfile);
	      try {
	        IOUtils.copy(inputStream, out);
	      } finally {
	    	  out.close();
	    	  inputStream.close();
	      }
	}

	/**
	 * Get an input stream with automatic decryption of the requested file
	 * 
	 * @param infile The file to load and decrypt to the returned  
	 * 		<code>java.io.InputStream</code>
	 * @return InputStream
	 * @throws SymmetricCipherException For errors in loading the InputStream
	 */
	public static InputStream getDecryptedInputStream(String infile)
	throws SymmetricCipherException {

	      UniversalTripleDES des = new UniversalTripleDES();
	      des.initialize();
	      return des.load(infile);
	}

	/**
	 * Encrypt the given filename printing to the output file.
	 * 
	 * @param infile 
	 * 		The input filename
	 * @param outfile 
	 * 		The output filename
	 * @throws Exception 
	 * 		For errors in processing
	 */
	protected static void encrypt(String infile, String outfile)
	throws Exception {
		
	      UniversalTripleDES des = new UniversalTripleDES();
	      des.initialize();
	      
	      Properties newProps = new Properties();
	      newProps.load(new FileInputStream(infile));
	      des.storeProperties(newProps, outfile);
	}

	/**
	 * Encrypt the given <code>InputStream</code> printing to the output file.
	 * 
	 * @param inputStream 
	 * 		The input <code>InputStream</code> to encrypt
	 * @param outfile 
	 * 		The output filename
	 * @throws Exception
	 * 		For errors in processing
	 */
	public static void encrypt(InputStream inputStream, String outfile)
	throws Exception {

		UniversalTripleDES des = new UniversalTripleDES();
		des.initialize();
		des.store(inputStream, outfile);
	}

	/**
	 * Encrypt the given <code>Properties</code> printing to the output file.
	 * 
	 * @param properties The properties to encrypt
	 * @param outfile The output filename
	 * @throws Exception For errors in processing
	 */
	public static void encryptProperties(Properties properties, String outfile)
	throws Exception {
	      UniversalTripleDES des = new UniversalTripleDES();
	      des.initialize();
	      des.storeProperties(properties, outfile);
	}

	/**
	 * Print the usage
	 * 
	 * @param e The exception to print
	 */
	protected static void usage(Exception e) {
		System.out.println("\nUSAGE: <operation> [file type] <infile> <outfile>");
		System.out.println("WHERE:");
		System.out.println("   <operation> is either 'encrypt' or 'decrypt'");
		System.out.println("   [file type] is either 'properties'(default) or 'file'");
		System.out.println("   <infile> is the input file to encrypt/decrypt");
		System.out.println("   <outfile> is the output file to encrypt/decrypt\n");
		System.out.println(e.getLocalizedMessage());
		e.printStackTrace();
	}

	/**
	 * @param args Expects 3 or 4 command line arguments: 
	 * 		<li><code>operation</code> is either 'encrypt' or 'decrypt'
	 * 		<li><code>types</code> is either 'properties' or 'file'
	 * 		<li><code>infile</code> is the input file to encrypt/decrypt
	 * 		<li><code>outfile</code> is the output file to encrypt/decrypt
	 */
	public static void main(String[] args) {

		try {
			if (args.length < 3) {
				throw new Exception("One or more command line parameters is missing.");
			}
			
			String operation = args[0];
			if (!operation.equalsIgnoreCase("encrypt") &&
			    !operation.equalsIgnoreCase("decrypt")) {
				throw new Exception("Invalid operation requested.");
			}

			String infile = "";
			String outfile = "";
			String fileType = "";
			if (args.length == 4) {
				fileType = args[1];
				if (!fileType.equalsIgnoreCase("properties") &&
						!fileType.equalsIgnoreCase("file")) {
					throw new Exception("Invalid file type requested.");
				}
				infile = args[2];
				outfile = args[3];
			}
			else {
				infile = args[1];
				outfile = args[2];
			}
			
			if (!new File(infile).exists()) {
				throw new Exception("[" + infile + "] does not exist.");
			}
			
			if (operation.equalsIgnoreCase("encrypt")) {
				if (fileType.equalsIgnoreCase("file")) {
					encrypt(new FileInputStream(new File(infile)), outfile);
				} else {
					encrypt(infile, outfile);
				}
				System.out.println("[" + 
					infile +
					"] has been successfully " +
					"encrypted to [" +
					outfile + "]");
			} else {
				if (fileType.equalsIgnoreCase("file")) {
					decryptFile(infile, outfile);
				} else {
					decrypt(infile, outfile);
				}
				System.out.println("[" +
					infile +
					"] has been successfully " +
					"decrypted to [" +
					outfile + "]");
			}
		} catch (Exception e) {
			usage(e);
			System.exit(-1); // non-successful completion
		}

		System.exit(0);	// Exit explicitly in case other
						// threads are still running
	}
}
