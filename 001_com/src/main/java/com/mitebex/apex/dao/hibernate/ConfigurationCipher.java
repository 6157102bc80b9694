/*
 * Declares the encryption and decryption of configuration parameter values, and the loading and
 * storing of bootstrap property files that may be plaintext or encrypted.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.config.Configuration;
import com.mitebex.apex.model.config.ConfigurationParameter;
import com.mitebex.apex.model.config.QualifiedConfigurationParameter;

import java.util.Collection;
import java.util.Properties;

/**
 * Encrypts and decrypts configuration parameters.
 *
 */
public interface ConfigurationCipher {
    
    public abstract void decrypt(Collection<QualifiedConfigurationParameter> parameters);
    
    public abstract void encrypt(Collection<QualifiedConfigurationParameter> parameters);
    
    public abstract void encrypt(QualifiedConfigurationParameter parameter);
    
    public abstract Configuration loadBootstrapConfiguration(String propertyFile);
    
    public abstract boolean storeBootstrapProperty(String propertyFile,
            ConfigurationParameter value);
    
    /**
     * In ConfigurationCipherImpl a file counts as encrypted when it cannot be loaded as plain
     * properties, and storing keeps whichever form the file already has.
     */
    boolean isEncrypted(String propertyFile);
    
    boolean storeBootstrapConfiguration(String propertyFile, Configuration configuration);
    
    Configuration parseProperties(Properties properties);
}
