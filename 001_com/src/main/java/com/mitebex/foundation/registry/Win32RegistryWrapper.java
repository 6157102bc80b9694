package com.mitebex.foundation.registry;

import com.mitebex.foundation.exceptions.FoundationNativeException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps Registry access on Windows NT based systems through a native
 * library.
 */
public final class Win32RegistryWrapper {
	
	private static final String LIBRARY_PATH = "alarmpoint_registry";
	
	private static boolean libraryLoaded;
	
	/**
	 * Lock to guard concurrent calls to library loader.
	 */
	private static ReentrantLock lock = new ReentrantLock();

	/**
	 * Perform write on registry with escapes. This method will create the key
	 * and write key/value pair when an upper "level" exists in the registry
	 * path.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Registry value for the key.
	 * @return Error code. 0 = All Clear.
	 */
	private native int nativeWriteString2Registry(
			String keyName, 
			String keyValue);  

	/**
	 * Perform write on registry with escapes. This method will create the key
	 * and write key/value pair when an upper "level" exists in the registry
	 * path.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Registry value for the key.
	 * @return Error code. 0 = All Clear.
	 */
	private native int nativeWriteNumeric2Registry(
			String keyName, 
			int keyValue);  
	
	/**
	 * Perform read from registry.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Location in which the key value is to be placed. The key
	 *            value is converted to a String.
	 * @return Error code. 0 = All Clear.
	 */
	private native int nativeReadStringFromRegistry(
			String keyName, 
			StringBuffer keyValue);
	
	/**
	 * Perform read from registry.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Location in which the numeric key value is to be placed.
	 * @return Error code. 0 = All Clear.
	 */
	private native int nativeReadNumericFromRegistry(
			String keyName, 
			int[] keyValue);
	
	/**
	 * Returns the String description for a given error code.
	 * 
	 * @param errorCode System Error code.
	 * @return Description of error code as a String.
	 */
	private native String nativeGetErrorDescription(
			int errorCode);
	
	/**
	 * Loads the native library once; later calls do nothing.
	 * 
	 * @see java.lang.System#loadLibrary(String)
	 */
	public static void loadLibrary() {
		getLock().lock();
		try {
			if (!isLibraryLoaded()) {
				// Load library
				System.loadLibrary(LIBRARY_PATH);
				setLibraryLoaded(true);
			}
		}
		catch (Exception ex) {
			throw new FoundationRuntimeException(ex);
		}
		finally {
			getLock().unlock();
		}
	}

	/**
	 * Perform write on registry with escapes. This method will create the key
	 * and write key/value pair when an upper "level" exists in the registry
	 * path.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Registry value for the key.
	 * @throws FoundationNativeException If the native call reports an error.
	 */
	public void writeString2Registry(
			String keyName, 
			String keyValue) {
		int result = nativeWriteString2Registry(keyName, keyValue);
		if (result != 0) {
			String errDes = nativeGetErrorDescription(result);
			if (errDes != null) {

				errDes = errDes.trim();
			}
			throw new FoundationNativeException("Error writing to registry with key: " + keyName + " and value: " + keyValue + ". Native error: "
					+ errDes);
		}
	}

	/**
	 * Perform write on registry with escapes. This method will create the key
	 * and write key/value pair when an upper "level" exists in the registry
	 * path.
	 * 
	 * @param keyName Registry key name
	 * @param keyValue Registry value for the key.
	 * @throws FoundationNativeException If the native call reports an error.
	 */
	public void writeNumeric2Registry(
			String keyName, 
			int keyValue) {
		int result = nativeWriteNumeric2Registry(keyName, keyValue);
		if (result != 0) {
			String errDes = nativeGetErrorDescription(result);
			if (errDes != null) {

				errDes = errDes.trim();
			}
			throw new FoundationNativeException("Error writing to registry with key: " + keyName + " and value: " + keyValue + ". Native error: "
					+ errDes);
		}
	}

	/**
	 * Read a string value from the Windows registry.
	 * 
	 * @param keyName The registry key.
	 * @return The Windows Registry contents as a String.
	 * @throws FoundationNativeException If the native call reports an error.
	 */
	public String readStringFromRegistry(
			String keyName) {
		StringBuffer value = new StringBuffer();
		int result = nativeReadStringFromRegistry(keyName, value);
		if (result != 0) {
			String errDes = nativeGetErrorDescription(result);
			if (errDes != null) {

				errDes = errDes.trim();
			}
			throw new FoundationNativeException("Error reading from registry with key: " + keyName + ". Native error: " + errDes);
		}
		return value.toString();
	}
	
	/**
	 * Read a numeric value from the Windows registry.
	 * 
	 * @param keyName The registry key.
	 * @return The Windows Registry contents as a numerical value.
	 * @throws FoundationNativeException If the native call reports an error.
	 */
	public long readNumericFromRegistry(
			String keyName) {
		int[] value = new int[1];
		int result = nativeReadNumericFromRegistry(keyName, value);
		if (result != 0) {
			String errDes = nativeGetErrorDescription(result);
			if (errDes != null) {

				errDes = errDes.trim();
			}
			throw new FoundationNativeException("Error reading from registry with key: " + keyName + ". Native error: " + errDes);
		}
		return value[0];
	}

	private static ReentrantLock getLock() {
		return lock;
	}
	
	private static boolean isLibraryLoaded() {
		return libraryLoaded;
	}
	
	private static void setLibraryLoaded(
			boolean libraryLoaded) {
		Win32RegistryWrapper.libraryLoaded = libraryLoaded;
	}
}
