package com.mitebex.foundation.security;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip TDES Cryptor
 * 
 * All information is decrypted in this cipher.
 */
public class ZipTripleDES {

	/**
	 * Decrypt the given file and unzip its entries into the current
	 * directory.
	 * 
	 * @param infile The input filename
	 * @throws Exception For errors in processing
	 */
	protected static void decryptZip(String infile)
	throws Exception {
		InputStream decryptdInputStream =
			UniversalTripleDES.getDecryptedInputStream(infile);
		
		ZipInputStream zipInputStream = new ZipInputStream(
				new GZIPInputStream(decryptdInputStream));

		ZipEntry ze = null;
		while ((ze = zipInputStream.getNextEntry()) != null) {
			System.out.println("Unzipping " + ze.getName());
			FileOutputStream fout = new FileOutputStream(ze.getName());
			for (int c = zipInputStream.read(); c != -1; c = zipInputStream
					.read()) {
				fout.write(c);
			}
			zipInputStream.closeEntry();
			fout.close();
		}
		
		decryptdInputStream.close();
		zipInputStream.close();
	}
	
	/**
	 * Print the usage
	 * 
	 * @param e The exception to print
	 */
	protected static void usage(Exception e) {
		System.out.println("\nUSAGE: <operation> <filetype> <infile>");
		System.out.println("WHERE:");
		System.out.println("   <operation> is 'decrypt'");
		System.out.println("   <filetype> is the filetype");
		System.out.println("   <infile> is the input file to decrypt");
		System.out.println(e.getLocalizedMessage());
		e.printStackTrace();
	}

	/**
	 * @param args Expects 3 command line arguments: 
	 * 		<li><code>operation</code> is 'decrypt'
	 * 		<li><code>filetype</code> is the filetype
	 * 		<li><code>infile</code> is the input file to decrypt
	 */
	public static void main(String[] args) {

		try {
			if (args.length != 3) {
				throw new Exception("There should be 3 command line parameters.");
			}
			
			String operation = args[0];
			if (!operation.equalsIgnoreCase("decrypt")) {
				throw new Exception("Invalid operation requested.");
			}

			String fileType = args[1];
			if (!fileType.equalsIgnoreCase("zipsync")) {
				throw new Exception("Invalid file type requested.");
			}

			String infile = args[2];
			
			if (!new File(infile).exists()) {
				throw new Exception("[" + infile + "] does not exist.");
			}
			
			if (operation.equalsIgnoreCase("decrypt") &&
					fileType.equalsIgnoreCase("zipsync")) {
					decryptZip(infile);
					System.out.println("[" +
						infile +
						"] has been successfully " +
						"decrypted");
			}
		} catch (Exception e) {
			usage(e);
			System.exit(-1); // non-successful completion
		}

		System.exit(0);	// Exit explicitly in case other
						// threads are still running
	}
}
