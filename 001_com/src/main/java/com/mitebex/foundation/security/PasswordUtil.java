package com.mitebex.foundation.security;

import org.springframework.security.crypto.bcrypt.BCrypt;

/**
 * Hashes passwords with bcrypt and checks them against such hashes.
 */
public class PasswordUtil {

	/**
	 * @return the bcrypt hash of the password, with a new random salt.
	 */
	public static String generateBCryptHash(String password) {
		return BCrypt.hashpw(password, BCrypt.gensalt());
	}

	/**
	 * @return true if the password matches the bcrypt hash; false if there is no hash.
	 */
	public static boolean checkBCryptPassword(String password, String hash) {
		if (hash == null || password == null) {
			return false;
		}
		return BCrypt.checkpw(password, hash);
	}
}
